/*
 * Tests the party-member roster with its letter side bar and overlay, a member's detail screen and
 * the user's own record, by driving the app with Driver. Separately, it checks PingYinUtil,
 * PartyInfoMemberActivity.SortMemberList and the section lookups of PartyInfoMemberAdapter on a
 * list it builds itself. The static helpers signedIn and roster are also used by NewsTest and by
 * this file's tests to reach a signed-in state and an open roster.
 */
package com.lorverex.lspo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityGroup;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManagerImpl;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorverex.lspo.app.adapter.PartyInfoMemberAdapter;
import com.lorverex.lspo.app.util.PingYinUtil;
import com.lorverex.lspo.entry.MemberInfoEntry;
import com.lorverex.lspo.global.Macro;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Party info -- the roster with its A-Z side bar, a member's detail, the own record. */
@RunWith(RobolectricTestRunner.class)
public class PartyInfoTest {

    static Driver signedIn(String user, String password) throws Exception {
        // Opens the login screen from its tab, types the credentials and taps sign in. back() then
        // leaves the login flow, closing a showing dialog first if there is one.
        Driver app = Driver.start();
        app.click("我的");
        app.click("go_to_login");
        app.type("user_name", user);
        app.type("password", password);
        app.click("sign_in_button");
        app.back();
        return app;
    }

    /** The roster is sorted on a thread (pinyin4j loads its table the first time): wait for it. */
    static ListView roster(Driver app) throws Exception {
        app.click("党员信息");
        // Settles up to 50 times until the side bar in the tab host's current activity is VISIBLE.
        // It does not fail after 50 tries, so a later assertion catches a roster that never
        // loaded. The cast requires the top screen to be an ActivityGroup.
        for (int i = 0; i < 50 && ((ActivityGroup) app.top()).getCurrentActivity().findViewById(R.id.sideBar).getVisibility() != View.VISIBLE; i++) {
            app.settle();
        }
        return (ListView) app.find("lvContact", 1);
    }

    static int image(View v) {
        // The drawable resource id Robolectric records, compared with R.drawable constants.
        return shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
    }

    /** Touches the side bar on its letter number (0 '#', 1 'A' ... 26 'Z'). */
    static void touch(SideBar bar, int action, int letter) {
        long now = SystemClock.uptimeMillis();
        // The bar's height is split into 27 equal bands and the touch lands at the centre of the
        // chosen one. For example, with a height of 540, letter 26 is at y = 20 * 26.5 = 530.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, bar.getHeight() * (letter + 0.5f) / 27, 0));
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void rosterSideBarDetailAndOwnRecord() throws Exception {
        Driver app = signedIn("demo", "demo123");
        // Names are read from the adapter in roster order, then compared against the expected
        // pinyin order.
        ListView list = roster(app);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            names.add(((MemberInfoEntry) list.getItemAtPosition(i)).getMemberName());
        }
        assertEquals(Arrays.asList("陈静", "李娜", "刘洋", "欧阳晓明", "王芳", "张伟", "赵磊"), names);
        // The catalog letter is shown on the first row of a letter group and hidden (GONE) on the
        // next row of the same group.
        assertEquals("L", text(list.getChildAt(1), R.id.party_member_item_catalog));
        assertEquals(View.GONE, list.getChildAt(2).findViewById(R.id.party_member_item_catalog).getVisibility());
        assertEquals(R.drawable.female_member, image(list.getChildAt(1).findViewById(R.id.party_member_header)));
        assertEquals(R.drawable.male_member, image(list.getChildAt(2).findViewById(R.id.party_member_header)));

        SideBar bar = app.first(SideBar.class);
        // Letter 26 is 'Z', which selects position 5, the first member under Z.
        touch(bar, MotionEvent.ACTION_DOWN, 26);
        assertEquals(5, list.getSelectedItemPosition());
        TextView big = null;
        // The letter overlay is found among the window manager's views as the last visible
        // TextView.
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract((WindowManagerImpl) app.top().getWindowManager())).getViews()) {
            if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
                big = (TextView) v;
            }
        }
        assertEquals("Z", big.getText().toString());
        // Moving to letter 12 ('L') updates both the overlay and the selection.
        touch(bar, MotionEvent.ACTION_MOVE, 12);
        assertEquals("L", big.getText().toString());
        assertEquals(1, list.getSelectedItemPosition());
        touch(bar, MotionEvent.ACTION_UP, 12);
        assertEquals(View.INVISIBLE, big.getVisibility());
        app.settle();

        // The name has no click listener of its own, so Driver.click sends an item click for its
        // roster row.
        app.click("李娜");
        assertEquals(MemberInfoDetailActivity.class, app.top().getClass());
        assertEquals("李娜", ((TextView) app.find("member_info_name", 1)).getText().toString());
        assertEquals("女", ((TextView) app.find("member_info_sex", 1)).getText().toString());
        assertEquals("青岛蓝谷生物科技有限公司", ((TextView) app.find("member_info_company", 1)).getText().toString());
        assertEquals(R.drawable.female_header, image(app.find("member_info_detail_header", 1)));
        app.back();

        app.click("main_tab_personal");
        ListView own = (ListView) app.find("party_info_personal_detail", 1);
        // Own-record items are strings made of a Macro label and the value. Item 10 carries a
        // full-width colon.
        assertEquals(Macro.MemberInfoname + "张伟", own.getItemAtPosition(0));
        assertEquals(Macro.MemberInfoFamilyAddress + "：青岛市崂山区松岭路10号", own.getItemAtPosition(10));
        assertEquals(R.drawable.male_header, image(app.find("party_info_personal_header", 1)));
    }

    @Test
    public void aNewUserGetsTheErrorUntilVerifiedThenSeesTheirOwnRecord() throws Exception {
        // nanoTime modulo 1000000 gives a short name that is unlikely to be registered already.
        // Resetting the toasts means the toast checked below comes from the roster.
        String user = "pi" + System.nanoTime() % 1000000;
        Driver app = ConsultationTest.registered(user);
        ShadowToast.reset();
        ListView list = roster(app);
        // An unverified user gets an empty roster and the network error toast.
        assertEquals(0, list.getCount());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_network),
                ShadowToast.getTextOfLatestToast());
        app.back();
        // After back, no TextView is left in the window manager's views.
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract((WindowManagerImpl) app.top().getWindowManager())).getViews()) {
            assertFalse(v instanceof TextView); // the closed roster's letter overlay went with it
        }

        app.click("我的");
        app.click("party_go_to_confirm");
        app.type("party_confirm_name", "周杰");
        app.type("party_confirm_identity", "37021219910525181x"); // the roster has an upper-case X
        app.click("party_confirm_btn");
        app.back();
        app.back();
        // Once the user is confirmed, the roster loads with 5 members.
        assertEquals(5, roster(app).getCount());
        app.click("main_tab_personal");
        ListView own = (ListView) app.find("party_info_personal_detail", 1);
        assertEquals(Macro.MemberInfoname + "周杰", own.getItemAtPosition(0));
        assertEquals(R.drawable.male_header, image(app.find("party_info_personal_header", 1)));
    }

    static MemberInfoEntry member(String name) {
        // Only the name and sex are set, which is enough for sorting and for the section lookups.
        MemberInfoEntry m = new MemberInfoEntry();
        m.setMemberName(name);
        m.setMemberSex(Macro.MALE);
        return m;
    }

    @SuppressWarnings("unchecked")
    @Test
    public void pinyinOrderAndLetterIndex() throws Exception {
        // A leading space is dropped, the character read as "lv" keeps that spelling, and digits
        // pass through.
        assertEquals("ouyangxiaoming", PingYinUtil.getPingYin(" 欧阳晓明"));
        assertEquals("lvli", PingYinUtil.getPingYin("吕丽"));
        assertEquals("9hao", PingYinUtil.getPingYin("9号"));

        // The activity is built with new and no lifecycle, so SortMemberList runs on the private
        // mEntries filled by reflection.
        PartyInfoMemberActivity screen = new PartyInfoMemberActivity();
        List<MemberInfoEntry> members = new ArrayList<>();
        for (String n : new String[] {"赵磊", "吕丽", "9号", "张伟", "李娜", "安然"}) {
            members.add(member(n));
        }
        Field f = PartyInfoMemberActivity.class.getDeclaredField("mEntries");
        f.setAccessible(true);
        ((List<MemberInfoEntry>) f.get(screen)).addAll(members);
        screen.SortMemberList();
        List<String> sorted = new ArrayList<>();
        for (MemberInfoEntry m : (List<MemberInfoEntry>) f.get(screen)) {
            sorted.add(m.getMemberName());
        }
        // The entry starting with a digit sorts first, followed by pinyin order: anran, lina,
        // lvli, zhangwei, zhaolei.
        assertEquals(Arrays.asList("9号", "安然", "李娜", "吕丽", "张伟", "赵磊"), sorted);

        PartyInfoMemberAdapter adapter = new PartyInfoMemberAdapter(RuntimeEnvironment.getApplication(),
                (List<MemberInfoEntry>) f.get(screen));
        // getPositionForSection returns the first position of a letter, so 'Z' gives 4 (position 5
        // is also Z), and a letter no member has gives -1. Position 3 sorts under "lvli", so its
        // section is 'L'.
        assertEquals(0, adapter.getPositionForSection('#'));
        assertEquals(1, adapter.getPositionForSection('A'));
        assertEquals(2, adapter.getPositionForSection('L'));
        assertEquals(4, adapter.getPositionForSection('Z'));
        assertEquals(-1, adapter.getPositionForSection('B'));
        assertEquals('L', adapter.getSectionForPosition(3));
    }
}
