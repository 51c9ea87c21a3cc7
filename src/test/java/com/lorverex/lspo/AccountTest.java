/*
 * Robolectric tests of the account screens: register, sign in, password recovery, sign out, and
 * changing password or e-mail. They check each form's local rules, shown as field errors, and the
 * server's refusals, shown as field errors or toasts. They also check what a successful step
 * leaves in the static Macro fields and the private "user" preferences, including that sign-in
 * survives a restart through those preferences.
 */
package com.lorverex.lspo;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.lorverex.lspo.global.Macro;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Register, sign in, forgot password, sign out, change password, change e-mail. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Error text that every required field shows when left empty.
     */
    private static final String REQUIRED = "此项不能为空";

    /**
     * A unique name per call, so repeated runs don't reuse an account name. For example, nanoTime
     * 1,000,000 in base 36 is "lfls", giving "ulfls".
     */
    private static String fresh() {
        return "u" + Long.toString(System.nanoTime(), 36);
    }

    private static String error(Driver app, String id) {
        // find(id, 1) takes the first view with this id; a field showing no error gives null
        // rather than a string.
        CharSequence e = ((TextView) app.find(id, 1)).getError();
        return e == null ? null : e.toString();
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE);
    }

    private static void screen(Driver app, Class<?> expected) {
        // Compares the exact class of the top activity, so a subclass would not pass.
        assertEquals(expected, app.top().getClass());
    }

    /** From the home screen to the sign-in screen. */
    private static void toLogin(Driver app) throws Exception {
        app.click("我的");
        app.click("go_to_login");
    }

    private static void fillRegister(Driver app, String name, String pw, String pw2, String mail) throws Exception {
        app.type("reg_user_name", name);
        app.type("reg_password", pw);
        app.type("rereg_password", pw2);
        app.type("reg_user_mail", mail);
        app.click("register_button");
    }

    /** A new account through the screens; ends on PersonalSettings. */
    private static Driver registered(String name, String pw, String mail) throws Exception {
        Driver app = Driver.start();
        toLogin(app);
        app.click("user_register_btn");
        fillRegister(app, name, pw, pw, mail);
        screen(app, PersonalSettingsActivity.class);
        return app;
    }

    private static void signIn(Driver app, String name, String pw) throws Exception {
        app.type("user_name", name);
        app.type("password", pw);
        app.click("sign_in_button");
    }

    @Test
    public void registerCreatesTheAccountAndSignsIn() throws Exception {
        Driver app = Driver.start();
        toLogin(app);
        app.click("user_register_btn");
        String name = fresh();
        fillRegister(app, name, "secret1", "secret2", name + "@example.com");
        // A mismatched confirmation is flagged on the confirm field. Registering with the same
        // name then succeeds, which shows the refused attempt made no account.
        assertEquals("密码不一致", error(app, "rereg_password"));
        app.type("rereg_password", "secret1");
        app.click("register_button");
        screen(app, PersonalSettingsActivity.class);
        assertEquals(name, Macro.CurrentUserName);
        assertEquals(name, prefs().getString("userName", ""));
    }

    @Test
    public void registerFormChecksAndTakenName() throws Exception {
        Driver app = Driver.start();
        toLogin(app);
        app.click("user_register_btn");
        app.click("register_button");
        for (String id : new String[] {"reg_user_name", "reg_password", "rereg_password", "reg_user_mail"}) {
            // Submitting the empty form flags all four fields at once, not just the first.
            assertEquals(REQUIRED, error(app, id));
        }
        // Five characters is too short for both password fields, and this mail text is rejected by
        // the format check.
        fillRegister(app, "x", "12345", "12345", "no-at-sign");
        assertEquals("密码至少6位", error(app, "reg_password"));
        assertEquals("密码至少6位", error(app, "rereg_password"));
        assertEquals("邮箱格式不正确", error(app, "reg_user_mail"));
        // "demo" already exists on the server, so the form stays open with a name error and nobody
        // is signed in.
        fillRegister(app, "demo", "secret1", "secret1", "other@example.com");
        screen(app, UserRegister.class);
        assertEquals("用户名已存在", error(app, "reg_user_name"));
        assertEquals("", Macro.CurrentUserName);
    }

    @Test
    public void signInRefusesWrongPasswordThenSignsInAndStaysAfterRestart() throws Exception {
        Driver app = Driver.start();
        toLogin(app);
        // A wrong password keeps the login screen open and marks the password field.
        signIn(app, "demo", "demo999");
        screen(app, LoginActivity.class);
        assertEquals("密码错误", error(app, "password"));
        signIn(app, "demo", "demo123");
        screen(app, PersonalSettingsActivity.class);
        assertEquals("张伟", Macro.ConfirmRealName);
        assertEquals(Macro.ConfirmLevelMember, Macro.Confirm_level);
        // Sign-in also stores name, organisation, ID number and level in the "user" preferences,
        // which the restart below relies on.
        SharedPreferences sp = prefs();
        assertEquals("demo", sp.getString("userName", ""));
        assertEquals("崂山区科技创新园党支部", sp.getString("userOrg", ""));
        assertEquals("370212198503151019", sp.getString("userIdCard", ""));
        assertEquals(1, sp.getInt("userLevel", 0));

        // The process ends (static state lost) and the app starts again.
        Macro.CurrentUserName = "";
        Macro.ConfirmRealName = "";
        Macro.Confirm_level = 0;
        // A fresh start must restore the signed-in user and level from the preferences alone, and
        // the personal tab must then open the signed-in screen.
        app = Driver.start();
        assertEquals("demo", Macro.CurrentUserName);
        assertEquals("张伟", Macro.ConfirmRealName);
        assertEquals(Macro.ConfirmLevelMember, Macro.Confirm_level);
        app.click("我的");
        screen(app, PersonalSettingsActivity.class);
    }

    @Test
    public void signInFormChecksAndItsButtons() throws Exception {
        Driver app = Driver.start();
        toLogin(app);
        app.click("sign_in_button");
        assertEquals(REQUIRED, error(app, "user_name"));
        assertEquals(REQUIRED, error(app, "password"));
        // An unknown user name gets the same password error as a wrong password.
        signIn(app, "nobody-" + fresh(), "secret1");
        screen(app, LoginActivity.class);
        assertEquals("密码错误", error(app, "password"));
        app.click("passwd_forget_btn");
        screen(app, GetBackPassword.class);
        // Back from password recovery returns to the login screen, where the register button is
        // found.
        app.back();
        app.click("user_register_btn");
        screen(app, UserRegister.class);
    }

    @Test
    public void forgotPasswordChecksTheMailAndSendsIt() throws Exception {
        Driver app = Driver.start();
        toLogin(app);
        app.click("passwd_forget_btn");
        app.type("get_password_user_mail", "demo.example.com");
        app.click("get_password_button");
        // The format is checked on the form and shown as a field error, while the two server
        // answers below arrive as toasts.
        assertEquals("邮箱格式不正确", error(app, "get_password_user_mail"));
        app.type("get_password_user_mail", "nobody-" + fresh() + "@example.com");
        app.click("get_password_button");
        assertEquals("该邮箱未注册", ShadowToast.getTextOfLatestToast());
        app.type("get_password_user_mail", "demo@example.com");
        app.click("get_password_button");
        assertEquals("密码已发至邮箱", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signOutClearsTheUser() throws Exception {
        Driver app = Driver.start();
        toLogin(app);
        signIn(app, "demo", "demo123");
        app.click("unlogin_btn");
        screen(app, UnloginPersonalSettingsActivity.class);
        assertEquals("", Macro.CurrentUserName);
        assertEquals(0, Macro.Confirm_level);
        // The defaults differ from the expected values, so these checks pass only when sign-out
        // writes an empty name and level 0, not when the keys are simply missing.
        assertEquals("", prefs().getString("userName", "x"));
        assertEquals(0, prefs().getInt("userLevel", 9));
        // Back from the signed-out screen lands on the main screen, and the personal tab now opens
        // the signed-out page.
        app.back();
        screen(app, MainActivity.class);
        app.click("我的");
        screen(app, UnloginPersonalSettingsActivity.class);
    }

    @Test
    public void changePasswordThenTheNewOneSignsIn() throws Exception {
        String name = fresh();
        Driver app = registered(name, "secret1", name + "@example.com");
        app.click("go_to_safe");
        app.click("change_password");
        app.type("change_password_current_view", "secret1");
        app.type("change_password_new_view", "secret1");
        app.type("change_password_new_confirm_view", "secret1");
        app.click("change_password_btn");
        // A new password equal to the current one is refused first, before the confirmation check.
        assertEquals("新密码不能与原密码相同", error(app, "change_password_new_view"));
        app.type("change_password_new_view", "secret2");
        app.type("change_password_new_confirm_view", "secret3");
        app.click("change_password_btn");
        assertEquals("两次密码不一致", error(app, "change_password_new_confirm_view"));
        // The new field still holds "secret2" from above, so only the current password is wrong
        // here, and the server refuses it with a toast.
        app.type("change_password_current_view", "wrong11");
        app.type("change_password_new_confirm_view", "secret2");
        app.click("change_password_btn");
        screen(app, SettingChangePassword.class);
        assertEquals("原密码错误", ShadowToast.getTextOfLatestToast());
        app.type("change_password_current_view", "secret1");
        // With all three fields right, the screen closes back to the account settings.
        app.click("change_password_btn");
        screen(app, SettingsAccountActivity.class);

        app.back();
        app.click("unlogin_btn");
        app.click("go_to_login");
        // Signing in again shows the server stored the change: the old password is now refused.
        signIn(app, name, "secret1");
        assertEquals("密码错误", error(app, "password"));
        signIn(app, name, "secret2");
        screen(app, PersonalSettingsActivity.class);
    }

    @Test
    public void changeEmailChecksTheOldOne() throws Exception {
        String name = fresh();
        String old = name + "@example.com";
        Driver app = registered(name, "secret1", old);
        app.click("go_to_safe");
        app.click("change_mail");
        app.type("change_mail_current_mail", old);
        app.type("change_mail_new_mail", old);
        app.click("change_mail_btn");
        // The same old and new mail is refused before the format check.
        assertEquals("新邮箱不能与原邮箱相同", error(app, "change_mail_new_mail"));
        app.type("change_mail_new_mail", "new-" + name);
        app.click("change_mail_btn");
        assertEquals("邮箱格式不正确", error(app, "change_mail_new_mail"));
        app.type("change_mail_current_mail", "other@example.com");
        app.type("change_mail_new_mail", "new-" + old);
        // A wrong current mail with a valid new one gets a server toast, and the screen stays
        // open.
        app.click("change_mail_btn");
        screen(app, SettingChangeEmail.class);
        assertEquals("原邮箱不正确", ShadowToast.getTextOfLatestToast());
        app.type("change_mail_current_mail", old);
        app.click("change_mail_btn");
        screen(app, SettingsAccountActivity.class);
        app.click("change_mail");
        app.type("change_mail_current_mail", "new-" + old);
        app.type("change_mail_new_mail", "third-" + old);
        app.click("change_mail_btn");
        screen(app, SettingsAccountActivity.class); // the new e-mail is now the old one
    }
}
