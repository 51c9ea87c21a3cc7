/*
 * Drives the news-style lists and detail screens with Driver and compares what they show against
 * the expected data read from stubs/data.json. Each list item is an ObjectEntry whose JSON object
 * holds one or more of the block keys. rows() gives those objects, blocks() gives their sizes as a
 * digit string, and entries() gives the blocks in display order. Expected titles are taken from
 * the JSON arrays by index, so the tests depend on the order the file lists the items in.
 */
package com.lorverex.lspo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorverex.lspo.entry.ObjectEntry;
import com.lorverex.lspo.global.Macro;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** The policy and secretary lists (paging, row grouping, refresh, cache), news detail, business pages. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {
    /**
     * The order in which entries() reads a row's blocks. A row's length is the number of these
     * keys it holds.
     */
    private static final String[] BLOCKS = {"oneBlockContent", "firstBlockContent", "secondBlockContent", "thirdBlockContent"};

    /** The stand-in's items of one kind, newest first (as it serves them). */
    private static JSONArray news(String kind) throws Exception {
        // The root folder comes from the system property lspo.root and defaults to the working
        // directory. The file is read again on every call.
        String json = new String(Files.readAllBytes(Paths.get(System.getProperty("lspo.root", "."), "stubs/data.json")),
                StandardCharsets.UTF_8);
        return new JSONObject(json).getJSONObject("news").getJSONArray(kind);
    }

    private static JSONObject process(String type) throws Exception {
        // Reads the same file, here the object under "process" for one type. The business pages
        // are compared against it.
        String json = new String(Files.readAllBytes(Paths.get(System.getProperty("lspo.root", "."), "stubs/data.json")),
                StandardCharsets.UTF_8);
        return new JSONObject(json).getJSONObject("process").getJSONObject(type);
    }

    private static ListView list(Driver app) {
        // The first shown ListView, with a showing dialog's views checked first.
        return app.first(ListView.class);
    }

    /** The list's rows (the header and footer left out), each the row object the adapter lays out. */
    private static List<JSONObject> rows(ListView l) {
        List<JSONObject> rows = new ArrayList<>();
        // Positions between the header views and the footer views are the data rows. The cast
        // fails if the adapter serves anything other than ObjectEntry.
        for (int i = l.getHeaderViewsCount(); i < l.getCount() - l.getFooterViewsCount(); i++) {
            rows.add(((ObjectEntry) l.getItemAtPosition(i)).getObject());
        }
        return rows;
    }

    private static String blocks(ListView l) {
        // One digit per row, so rows of 1, 2, 1 and 3 blocks give "1213". This reads correctly
        // only while no row has ten or more keys.
        StringBuilder s = new StringBuilder();
        for (JSONObject row : rows(l)) {
            s.append(row.length());
        }
        return s.toString();
    }

    /** The entries shown, block by block, row by row. */
    private static List<JSONObject> entries(ListView l) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        // Blocks are read in BLOCKS order rather than by iterating the JSONObject's keys, whose
        // order is not fixed.
        for (JSONObject row : rows(l)) {
            for (String key : BLOCKS) {
                if (row.has(key)) {
                    out.add(row.getJSONObject(key));
                }
            }
        }
        return out;
    }

    private static List<String> titles(List<JSONObject> entries) throws Exception {
        List<String> out = new ArrayList<>();
        for (JSONObject e : entries) {
            out.add(e.getString("title"));
        }
        return out;
    }

    private static List<String> titles(JSONArray items, int from, int to) throws Exception {
        List<String> out = new ArrayList<>();
        // from is inclusive and to is exclusive.
        for (int i = from; i < to; i++) {
            out.add(items.getJSONObject(i).getString("title"));
        }
        return out;
    }

    /** Scrolls to the end of the list and taps its footer ("查看更多"). */
    private static void loadMore(Driver app) throws Exception {
        // The scroll comes first because find only sees shown views, and the footer is shown only
        // once the list's end is laid out.
        app.scroll(null, 1);
        app.click("查看更多");
    }

    @Test
    public void policyListLoadsPagesOf14InRowsOf1213AndRefreshesOnAPull() throws Exception {
        // On the first page, "12131213" makes 1+2+1+3+1+2+1+3 = 14 entries in 8 rows. Row heights
        // are checked against Macro.winWidth: with a width of 1080, a one-block row is
        // (1080-32)*3/8 = 393 px and a three-block row is (1080-42)/3 = 346 px.
        JSONArray policy = news("policy");
        Driver app = Driver.start();
        app.click("惠企政策");
        ListView l = list(app);
        // getCount includes the pull-down header and the footer, so a count above 2 means at least
        // one row has loaded.
        app.await(() -> l.getCount() > 2);
        // the first page: 14 entries in rows of 1, 2, 1, 3 blocks; the pull-down header has closed again
        assertEquals("12131213", blocks(l));
        assertEquals(titles(policy, 0, 14), titles(entries(l)));
        // Child 0 is the pull-down header, which has height 0 when it is closed.
        assertEquals(0, l.getChildAt(0).getHeight());
        assertEquals((Macro.winWidth - 32) * 3 / 8, l.getChildAt(1).getHeight());
        assertEquals((Macro.winWidth - 42) / 3, l.getChildAt(2).getHeight());
        // the next page starts below the date of the last entry: the other 9, the last one alone
        loadMore(app);
        // The first page gives 8 rows plus the header and the footer, 10 in all, so a count above
        // 10 means the second page has arrived. "121311" is 9 more entries.
        app.await(() -> l.getCount() > 10);
        assertEquals("12131213" + "121311", blocks(l));
        assertEquals(titles(policy, 0, policy.length()), titles(entries(l)));
        // a short page was the last: nothing more is asked for
        loadMore(app);
        // The count is unchanged after this click. find would have thrown had the footer text not
        // been shown.
        assertEquals(policy.length(), entries(l).size());
        // a pull starts again from the first page
        l.setSelection(0);
        app.settle();
        app.pull(null, 1);
        app.await(() -> l.getCount() == 10);
        assertEquals(titles(policy, 0, 14), titles(entries(l)));
        assertEquals(0, l.getChildAt(0).getHeight());
    }

    @Test
    public void secretaryTabsLoadTheirKindsInPagesOf12AndRowsOf12() throws Exception {
        JSONArray notice = news("notice");
        Driver app = Driver.start();
        app.click("党务秘书");
        // not signed in: no party-work tab, notices first
        try {
            app.find("secretary_tab_suggest", 1);
            throw new AssertionError("party-work tab shown below level 1");
        } catch (IllegalArgumentException expected) {
        }
        ListView l = list(app);
        app.await(() -> l.getCount() > 2);
        assertEquals("12121212", blocks(l));
        assertEquals(titles(notice, 0, 12), titles(entries(l)));
        assertEquals(0, l.getChildAt(0).getHeight());
        assertEquals((Macro.winWidth - 32) * 3 / 8, l.getChildAt(1).getHeight());
        assertEquals((Macro.winWidth - 37) * 3 / 8, l.getChildAt(2).getHeight());
        loadMore(app);
        app.await(() -> l.getCount() > 10);
        assertEquals("12121212" + "121", blocks(l));
        assertEquals(titles(notice, 0, notice.length()), titles(entries(l)));
        // the other tabs load their own kinds
        String[][] tabs = {{"secretary_tab_mind", "spirit"}, {"secretary_tab_active", "pioneer"}};
        // Each pair gives a tab's view id and its kind in the data file. The list is looked up
        // again after each tab switch, since it may be a different ListView.
        for (String[] tab : tabs) {
            app.click(tab[0]);
            ListView other = list(app);
            app.await(() -> other.getCount() > 2);
            assertEquals(titles(news(tab[1]), 0, 12), titles(entries(other)));
        }
    }

    @Test
    public void newsDetailShowsTheTappedEntrysTitleContentDateAndImage() throws Exception {
        JSONArray policy = news("policy");
        Driver app = Driver.start();
        app.click("惠企政策");
        app.await(() -> list(app).getCount() > 2);
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        // blocks of a one-, a two- and a three-block row: entries 0 (image), 2 (image) and 3 (none)
        String[][] taps = {{"one_block", "1", "0"}, {"two_second_form", "1", "2"}, {"one_block", "2", "3"}};
        for (String[] tap : taps) {
            app.click(tap[0], Integer.parseInt(tap[1]));
            JSONObject item = policy.getJSONObject(Integer.parseInt(tap[2]));
            assertTrue(app.top() instanceof NewsInfoDetailActivity);
            assertEquals(item.getString("title"), ((TextView) app.find("news_title", 1)).getText().toString());
            assertEquals(item.getString("content"), ((TextView) app.find("news_detail_content", 1)).getText().toString());
            assertEquals(day.format(new Date(item.getLong("date") * 1000L)),
                    ((TextView) app.find("news_time", 1)).getText().toString());
            // findViewById is used rather than find because find cannot reach a hidden view, and
            // the image may be hidden.
            ImageView image = (ImageView) app.top().findViewById(R.id.news_detail_view);
            if (item.getString("url").isEmpty()) {
                assertFalse(image.isShown());
            } else {
                app.await(() -> image.getDrawable() != null);
                app.await(() -> !app.top().findViewById(R.id.news_progress_bar).isShown());
            }
            // Tapping the back button finishes the detail screen. The settle inside click removes
            // it and resumes the list.
            app.click("返回");
        }
    }

    @Test
    public void businessTabsShowTheirPagesTitleContentAndDate() throws Exception {
        // Each triple gives the tab's view id, its key under "process" and the id stem of its
        // title, content and time views. The wait lets the page's answer fill the title before it
        // is compared.
        Driver app = Driver.start();
        app.click("业务办理");
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        String[][] tabs = {{"business_tab_join", "join", "join"}, {"business_tab_build", "setup", "build"},
                {"business_tab_comment", "record", "comment"}};
        for (String[] tab : tabs) {
            app.click(tab[0]);
            JSONObject page = process(tab[1]);
            String title = "business_" + tab[2] + "_title";
            app.await(() -> ((TextView) app.find(title, 1)).getText().length() > 0);
            assertEquals(page.getString("title"), ((TextView) app.find(title, 1)).getText().toString());
            assertEquals(page.getString("content"),
                    ((TextView) app.find("business_" + tab[2] + "_detail_content", 1)).getText().toString());
            assertEquals(day.format(new Date(page.getLong("date") * 1000L)),
                    ((TextView) app.find("business_" + tab[2] + "_time", 1)).getText().toString());
        }
    }

    @Test
    public void partyWorkShowsItsCachedEntriesWhenTheServerAnswersAnError() throws Exception {
        JSONArray partywork = news("partywork");
        // The first session, signed in with a member account, loads both tabs so their entries are
        // cached.
        Driver app = PartyInfoTest.signedIn("demo", "demo123");
        app.click("党务秘书");
        app.await(() -> list(app).getCount() > 2);
        assertEquals(titles(partywork, 0, 12), titles(entries(list(app))));
        app.click("secretary_tab_notify");
        app.await(() -> list(app).getCount() > 2);
        // the app starts again for a signed-in level-1 user whom the stand-in does not know as a member
        RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE).edit()
                .putString("userName", "news" + System.nanoTime()).putInt("userLevel", 1).commit();
        Driver again = Driver.start();
        again.click("党务秘书");
        again.await(() -> list(again).getCount() > 2);
        assertEquals("12121212", blocks(list(again)));
        assertEquals(titles(partywork, 0, 12), titles(entries(list(again))));
        assertNotNull(again.find("secretary_tab_suggest", 1));
        // loading more is answered with an error too: the cache has nothing older, and 查看更多 shows again
        loadMore(again);
        assertEquals(titles(partywork, 0, 12), titles(entries(list(again))));
        assertNotNull(again.find("查看更多", 1));
    }
}
