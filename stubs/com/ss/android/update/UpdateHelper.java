// Stand-in for the maker's update SDK: holds the update check's answer and tells the app when a session starts.
package com.ss.android.update;

import android.content.Context;

public class UpdateHelper {
    static volatile Context sContext;
    private static volatile UpdateSessionHook sSessionHook;
    private static final UpdateInfo sUpdateInfo = new UpdateInfo();
    private static final UpdateHelper sInstance = new UpdateHelper();

    private volatile boolean mCheckSignature = true;

    public static UpdateHelper getInstance() {
        return sInstance;
    }

    /**
     * Whether a downloaded package must carry the app's own signature before it is installed.
     */
    public void setCheckSignature(boolean checkSignature) {
        mCheckSignature = checkSignature;
    }

    public static void init(Context context, UpdateSessionHook sessionHook) {
        sContext = context != null ? context.getApplicationContext() : null;
        sSessionHook = sessionHook;
    }

    /**
     * The answer of the last check (UpdateManagerImpl.checkUpdate); none before it.
     */
    public static UpdateInfo getUpdateInfo() {
        return sUpdateInfo;
    }
}
