/*
 * Static logging helpers over android.util.Log that use the SmartRouter tag unless a tag is given.
 * A process-wide flag gates only debug output, while warnings and errors are always written.
 */
package com.bytedance.router.util;

import android.util.Log;

public final class Logger2 {
    /**
     * Starts false, so debug messages are dropped until setEnabled(true) is called.
     */
    private static boolean enabled;

    public static void setEnabled(boolean enabled) {
        Logger2.enabled = enabled;
    }

    public static boolean isEnabled() {
        return Logger2.enabled;
    }

    public static void debug(String msg) {
        debug("SmartRouter", msg);
    }

    public static void warn(String msg) {
        warn("SmartRouter", msg);
    }

    public static void error(String msg) {
        error("SmartRouter", msg);
    }

    public static void debug(String cls, String msg) {
        if (enabled) {
            Log.d(cls, msg);
        }
    }

    public static void warn(String cls, String msg) {
        Log.w(cls, msg);
    }

    public static void error(String cls, String msg) {
        Log.e(cls, msg);
    }
}
