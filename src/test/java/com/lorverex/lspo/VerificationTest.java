/*
 * Runs member verification, manager requests and feedback through the UI, each test signed in as a
 * newly registered user. Outcomes are checked in four places together: button text and toasts on
 * screen, the static Macro fields Confirm_level and During_Confirm, and the "user" shared
 * preferences. The helpers assume PersonalSettingsActivity is on top when they start, and
 * requestManager returns there with Back.
 */
package com.lorverex.lspo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.TabActivity;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.lorverex.lspo.global.Macro;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Member and manager verification and feedback, signed in as a fresh user. */
@RunWith(RobolectricTestRunner.class)
public class VerificationTest {
    private static final String ORG = "崂山区科技创新园党支部";
    /**
     * Appended to every generated name so two users made in the same millisecond still differ;
     * also bumped for the unknown name in the review-answer test.
     */
    private static int users;

    private static Driver signedIn() throws Exception {
        Driver app = Driver.start();
        app.click("我的");
        signUp(app);
        return app;
    }

    /** Registers a fresh user through UserRegister, which signs in and opens PersonalSettings. */
    private static void signUp(Driver app) throws Exception {
        // The name is the current time in base 36 plus the counter, e.g. 1000 ms with users at 0
        // gives "verrs0".
        String name = "ver" + Long.toString(System.currentTimeMillis(), 36) + users++;
        app.click("go_to_login");
        app.click("user_register_btn");
        app.type("reg_user_name", name);
        app.type("reg_password", "secret1");
        app.type("rereg_password", "secret1");
        app.type("reg_user_mail", name + "@example.com");
        app.click("register_button");
        // Every later step assumes registration lands here, signed in.
        assertEquals(PersonalSettingsActivity.class, app.top().getClass());
    }

    private static SharedPreferences user() {
        // Mode 0 is MODE_PRIVATE; the tests read userLevel, userConfirming and userOrg from this
        // file.
        return RuntimeEnvironment.getApplication().getSharedPreferences("user", 0);
    }

    /**
     * Leaves the confirm screen open without checking anything; each caller asserts the outcome.
     */
    private static void verifyMember(Driver app, String name, String id) throws Exception {
        app.click("party_go_to_confirm");
        app.type("party_confirm_name", name);
        app.type("party_confirm_identity", id);
        app.click("party_confirm_btn");
    }

    private static void requestManager(Driver app, String name, String id) throws Exception {
        app.click("manger_go_to_confirm");
        app.type("manager_confirm_name", name);
        app.type("manager_confirm_identity", id);
        app.type("manager_confirm_org", ORG);
        app.click("manager_confirm_btn");
        // The request must stay pending here, not be approved at once, before Back returns to
        // settings.
        assertEquals("等待人工审核", app.text("manager_confirm_btn"));
        app.back();
    }

    @Test
    public void memberVerificationGivesLevelOneAndThePartyWorkTab() throws Exception {
        Driver app = signedIn();
        verifyMember(app, "李娜", "37021219900107122");
        // The ID has 17 digits, one short, so the field gets a length error instead of a request.
        assertEquals("无效身份证长度", ((TextView) app.find("party_confirm_identity", 1)).getError().toString());
        app.type("party_confirm_identity", "370212199001071224");
        app.click("party_confirm_btn");
        assertEquals("已认证", app.text("party_confirm_btn"));
        assertEquals(1, Macro.Confirm_level);
        // Default 0 means a missing key fails the check like an unverified user.
        assertEquals(1, user().getInt("userLevel", 0));
        app.back();
        // Two Backs leave the confirm screen and then settings, returning to the home screen.
        app.back();
        app.click("党务秘书");
        // At level 1 the secretary screen opens on the suggestion tab.
        assertEquals("party_secretary_suggest", ((TabActivity) app.top()).getTabHost().getCurrentTabTag());
        assertTrue(app.find("secretary_tab_suggest", 1).isShown());
    }

    @Test
    public void memberOffTheRosterIsShownTheServersAnswer() throws Exception {
        Driver app = signedIn();
        verifyMember(app, "李娜", "370212199001071225");
        // Only the last digit differs from the accepted ID; the server's refusal is shown as a
        // toast and level stays 0.
        assertEquals("姓名与身份证号不在党员名册中", ShadowToast.getTextOfLatestToast());
        assertEquals("去认证", app.text("party_confirm_btn"));
        assertEquals(0, Macro.Confirm_level);
    }

    @Test
    public void managerRequestIsKeptAndApprovedOnReopening() throws Exception {
        Driver app = signedIn();
        requestManager(app, "陈静", "370212197908221121");
        assertTrue(user().getBoolean("userConfirming", false));
        // Reopening the confirm screen after a fresh start must pick the pending request up from
        // userConfirming and find it approved.
        app = Driver.start(); // the app starts again: the request comes back from the preferences
        app.click("我的");
        app.click("manger_go_to_confirm");
        assertEquals(ORG, app.text("manager_confirm_org"));
        assertEquals("已认证", app.text("manager_confirm_btn"));
        assertEquals(2, Macro.Confirm_level);
        assertEquals(2, user().getInt("userLevel", 0));
        // Default true, so this only passes if the key was written as false.
        assertFalse(user().getBoolean("userConfirming", true));
        assertEquals(ORG, user().getString("userOrg", ""));
    }

    @Test
    public void reviewAnswerOfAnotherShapeHidesTheProgress() throws Exception {
        Driver app = signedIn();
        requestManager(app, "陈静", "370212197908221121");
        // A name never registered makes the review query come back in another shape, which must
        // hide the status view and show the network-error toast.
        Macro.CurrentUserName = "gone" + users++; // the server answers an error with empty data
        app.click("manger_go_to_confirm");
        assertEquals(View.GONE, app.top().findViewById(R.id.manager_confirm_status).getVisibility());
        assertEquals("网络错误", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rejectedRequestOpensTheFormAgain() throws Exception {
        // Not a member: the form is open again with what was asked for, level stays 0.
        Driver app = signedIn();
        requestManager(app, "李娜", "370212199001071224");
        // After the rejection the form reopens holding the submitted name, with the ID field
        // editable again.
        app.click("manger_go_to_confirm");
        assertEquals("去认证", app.text("manager_confirm_btn"));
        assertEquals("李娜", app.text("manager_confirm_name"));
        assertTrue(app.find("manager_confirm_identity", 1).isFocusableInTouchMode());
        assertEquals(0, Macro.Confirm_level);
        assertFalse(Macro.During_Confirm);
        // A verified member keeps level 1, the name and ID stay locked, the party is open.
        app.back();
        // Signs out and registers a second user in the same run, so that user's state replaces the
        // first.
        app.click("unlogin_btn");
        signUp(app);
        verifyMember(app, "王芳", "370212198806301328");
        app.back();
        requestManager(app, "王芳", "370212198806301328");
        app.click("manger_go_to_confirm");
        assertEquals("去认证", app.text("manager_confirm_btn"));
        assertEquals(1, Macro.Confirm_level);
        assertEquals(1, user().getInt("userLevel", 0));
        // The verified member's name field is locked while the organisation field stays editable.
        assertFalse(app.find("manager_confirm_name", 1).isFocusable());
        assertTrue(app.find("manager_confirm_org", 1).isFocusableInTouchMode());
    }

    @Test
    public void feedbackRefusesEmptyAndOverlongTextAndSendsTheRest() throws Exception {
        Driver app = signedIn();
        app.click("go_to_feedback");
        // Whitespace-only text counts as empty.
        app.type("feedback_content_edit", "   ");
        app.click("feedback_btn");
        assertEquals("意见为空, 不能提交！", ShadowToast.getTextOfLatestToast());
        String text = new String(new char[500]).replace('\0', '好');
        // 500 characters plus "!" makes 501, one over the limit; the 500-character text alone is
        // accepted, so 500 is the largest allowed length.
        app.type("feedback_content_edit", text + "!");
        app.click("feedback_btn");
        assertEquals("内容过长", ShadowToast.getTextOfLatestToast());
        app.type("feedback_content_edit", text);
        app.click("feedback_btn");
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
    }
}
