/*
 * Drives the home screen through Driver: each of five tiles is clicked in turn, the activity on
 * top must be that tile's screen (and, for a tab screen, its embedded tab activity must exist),
 * and Back must return to MainActivity. The settings entry then opens the signed-out settings
 * screen, and Back twice from there must close every screen.
 */
package com.lorverex.lspo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.TabActivity;

import com.lorverex.lspo.global.Macro;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The home screen, its tiles and settings button, and Back closing every screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void tilesOpenTheirScreensAndBackClosesAll() throws Exception {
        Driver app = Driver.start();
        // Start-up must already have set a positive window width in Macro, which the screens read.
        assertTrue(Macro.winWidth > 0);
        String[] tiles = {"党员信息", "惠企政策", "党务秘书", "业务办理", "咨询服务"};
        // Matched to tiles by index: tiles[i] must open screens[i].
        Class<?>[] screens = {PartyInfoActivity.class, PartyPolicyActivity.class,
                PartySecretaryActivity.class, PartyBusinessActivity.class, PartyServiceActivity.class};
        for (int i = 0; i < tiles.length; i++) {
            app.click(tiles[i]);
            Activity top = app.top();
            assertEquals(screens[i], top.getClass());
            if (top instanceof TabActivity) {
                // A TabActivity only passes if its current tab's activity was actually started,
                // not just its tab host built.
                assertNotNull(((TabActivity) top).getLocalActivityManager().getCurrentActivity());
            }
            app.back();
            assertEquals(MainActivity.class, app.top().getClass());
        }
        app.click("我的");
        assertEquals(UnloginPersonalSettingsActivity.class, app.top().getClass());
        app.back();
        assertEquals(MainActivity.class, app.top().getClass());
        app.click("我的");
        app.back();
        // The first Back leaves settings and the second closes MainActivity itself, so the screen
        // stack must end empty.
        app.back();
        assertTrue(app.screens.isEmpty());
    }
}
