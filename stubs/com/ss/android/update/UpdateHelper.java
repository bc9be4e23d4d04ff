// Stand-in for the maker's update SDK: holds the update check's answer and tells the app when a session starts. No update server is rebuilt.
package com.ss.android.update;

import android.content.Context;

public class UpdateHelper {
    private static volatile Context sContext;
    private static volatile UpdateSessionHook sSessionHook;
    private static final UpdateInfo sUpdateInfo = new UpdateInfo();

    public static void init(Context context, UpdateSessionHook sessionHook) {
        sContext = context != null ? context.getApplicationContext() : null;
        sSessionHook = sessionHook;
    }

    /**
     * The answer of the last check; with no update server it offers no newer version.
     */
    public static UpdateInfo getUpdateInfo() {
        return sUpdateInfo;
    }
}
