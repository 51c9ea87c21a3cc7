/*
 * Sends a message to Android's Log at the priority chosen by one of Macro's level codes, and drops
 * it while the private logEnabled flag is false.
 */
package com.lorverex.lspo.global;

import android.util.Log;

public class LogUtil {

    private static boolean logEnabled = true;

    public static void log(String TAG, String logContent, int logLevel) {
        if (logEnabled) {
            switch (logLevel) {
                case Macro.LogLevelDebug:
                    Log.d(TAG, logContent);
                    break;
                case Macro.LogLevelError:
                    Log.e(TAG, logContent);
                    break;
                case Macro.LogLevelInfo:
                    Log.i(TAG, logContent);
                    break;
                case Macro.LogLevelWarn:
                    Log.w(TAG, logContent);
                    break;
                // Codes other than the four Macro levels are discarded rather than logged at some
                // fallback priority.
                default:
                    break;
            }
        }
    }
}
