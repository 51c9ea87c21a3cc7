package com.lorverex.lspo;

import android.app.ActivityGroup;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own shadows of the tab classes never start a tab's activity; these empty ones
 * (listed in robolectric.properties) let the real TabHost and LocalActivityManager run it.
 */
public class TabShadows {
    /**
     * Each empty shadow extends the shadow of its Android superclass, so the shadow chain matches
     * the class chain.
     */
    @Implements(ActivityGroup.class)
    public static class RealActivityGroup extends ShadowActivity {
    }

    @Implements(TabActivity.class)
    public static class RealTabActivity extends RealActivityGroup {
    }

    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    /** The hidden check that SDK 35's ActivityThread makes when it runs an embedded activity. */
    @Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority",
            isInAndroidSdk = false)
    public static class SandboxAuthority {
        @Implementation
        public static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
            // Treating every intent as an ordinary one lets tab activities start without going
            // through this check.
            return false;
        }
    }
}
