// Stand-in for the maker's analytics SDK: the app-side entry that holds the session hook and the config listener of the log.
package com.ss.android.common.applog;

public class AppLogWrapper {
    private static volatile boolean sInited;
    private static volatile AppLog.ILogSessionHook sSessionHook;
    private static volatile AppLog.ConfigUpdateListener sConfigUpdateListener;

    public static void init() {
        sInited = true;
    }

    public static void setSessionHook(AppLog.ILogSessionHook hook) {
        sSessionHook = hook;
    }

    static AppLog.ILogSessionHook getSessionHook() {
        return sSessionHook;
    }

    public static void setConfigUpdateListener(AppLog.ConfigUpdateListener listener) {
        sConfigUpdateListener = listener;
    }
}
