// Stand-in for the maker's utility library: leveled logging over android.util.Log.
package com.bytedance.common.utility;

import android.util.Log;

public class Logger {
    private static final String TAG = "Logger";
    private static int sLogLevel = Log.INFO;

    public static void setLogLevel(int level) {
        sLogLevel = level;
    }

    public static boolean debug() {
        return sLogLevel <= Log.DEBUG;
    }

    public static void v(String tag, String msg) {
        if (sLogLevel <= Log.VERBOSE) {
            Log.v(tag, String.valueOf(msg));
        }
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (sLogLevel <= Log.DEBUG) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        if (sLogLevel <= Log.INFO) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void w(String msg) {
        w(TAG, msg);
    }

    public static void w(String tag, String msg) {
        if (sLogLevel <= Log.WARN) {
            Log.w(tag, String.valueOf(msg));
        }
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        if (sLogLevel <= Log.ERROR) {
            Log.e(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (sLogLevel <= Log.ERROR) {
            Log.e(tag, String.valueOf(msg), tr);
        }
    }

    public static void alertErrorInfo(String msg) {
        if (debug()) {
            throw new IllegalStateException(msg);
        }
        e(TAG, msg);
    }

    public static void throwException(Throwable t) {
        if (debug()) {
            throw t instanceof RuntimeException ? (RuntimeException) t : new RuntimeException(t);
        }
        if (sLogLevel <= Log.ERROR) {
            Log.e(TAG, "exception", t);
        }
    }
}
