/*
 * Robolectric tests that open the About screen and check the version line, the new-version badge
 * and the update dialog. They also cover the download, which ends by handing an install intent
 * outside the app, the "later" choice saved with its time, and the toasts for an up-to-date or
 * offline check.
 */
package com.lorverex.lspo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.lorverex.lspo.version.Const;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;

/** The about screen, the update check, the download and the install. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    /**
     * Starts the app and opens About through the personal tab; every test begins here.
     */
    private static Driver about() throws Exception {
        Driver app = Driver.start();
        app.click("我的");
        app.click("unlogin_about_us");
        return app;
    }

    private static boolean badge(Driver app) {
        return app.top().findViewById(R.id.version_new).isShown();
    }

    private static void toast(Driver app, String text) throws Exception {
        app.click("检查更新");
        // The toast appears only after the check completes, so this waits for the exact text
        // instead of reading it right after the click.
        app.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aboutShowsTheVersionAndInstallsTheNewOne() throws Exception {
        Driver app = about();
        String name = app.top().getPackageManager().getPackageInfo(app.top().getPackageName(), 0).versionName;
        assertEquals("当前版本：" + name, app.text("version_info"));
        // The badge becomes visible only later, so the test waits for it instead of asserting at
        // once.
        app.await(() -> badge(app));
        app.click("检查更新");
        app.await(() -> Driver.dialog() != null);
        assertEquals("更新提示(V1.1.0)", app.text("versionInfo"));
        assertTrue(app.text("updateInfo").startsWith("1. 新增党务秘书党务工作栏目。"));
        app.click("立即更新");
        // app.outside collects intents aimed outside the app; the first one is the install request
        // made after the download.
        app.await(() -> !app.outside.isEmpty());
        Intent install = app.outside.get(0);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(Const.apkSavepath, install.getData().getPath());
        byte[] apk = Files.readAllBytes(Paths.get(Const.apkSavepath));
        // An APK is a zip archive, so a real download begins with the zip signature bytes 'P' 'K'.
        assertTrue(apk.length > 100 && apk[0] == 'P' && apk[1] == 'K');
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals(100, progress.getProgress());
        assertFalse(progress.isShowing());
    }

    @Test
    public void laterClosesTheDialogAndRecordsTheTime() throws Exception {
        Driver app = about();
        // Truncated to whole seconds because the saved text has no milliseconds. At 12,345,678 ms,
        // before is 12,345,000, and a save in that same second parses back to 12,345,000, which
        // still passes.
        long before = System.currentTimeMillis() / 1000 * 1000;
        app.click("检查更新");
        app.await(() -> Driver.dialog() != null);
        app.click("以后再说");
        assertNull(Driver.dialog());
        String at = RuntimeEnvironment.getApplication()
                .getSharedPreferences("cbt_upgrade_setting", 0).getString("updatedate", "");
        long time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(at).getTime();
        assertTrue(at, time >= before && time <= System.currentTimeMillis());
        assertTrue(app.outside.isEmpty());
    }

    @Test
    public void updateButtonToastsWhenUpToDateOrOffline() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        // Raising the installed versionCode to 2 makes the check report that no update is needed.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).versionCode = 2;
        Driver app = about();
        toast(app, "当前已是最新版本");
        // Lets pending work finish so the badge check sees the final state.
        app.settle();
        assertFalse(badge(app));
        assertNull(Driver.dialog());
        // Removing the active network makes the same button report a connection failure.
        shadowOf((ConnectivityManager) context.getSystemService(Application.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        toast(app, "网络连接失败");
    }
}
