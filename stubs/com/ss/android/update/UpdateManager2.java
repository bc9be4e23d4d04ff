// Stand-in for the maker's update SDK: entry point to the update check's answer and checker.
package com.ss.android.update;

import com.bytedance.frameworks.runtime.decouplingframework.ServiceManager;

public class UpdateManager2 {
    private static final UpdateManager2 sInstance = new UpdateManager2();
    private UpdateInfo mDefaultInfo;

    public static UpdateManager2 getInstance() {
        return sInstance;
    }

    /**
     * The UpdateInfo registered with ServiceManager, or one that has no update.
     */
    public synchronized UpdateInfo getUpdateInfo() {
        UpdateInfo info = ServiceManager.getService(UpdateInfo.class);
        if (info != null) {
            return info;
        }
        if (mDefaultInfo == null) {
            mDefaultInfo = new UpdateInfo();
        }
        return mDefaultInfo;
    }

    public UpdateManager getChecker() {
        return UpdateManager.getInstance();
    }

    public UpdateManager getUpdateChecker() {
        return getChecker();
    }

    public UpdateHelper getUpdateHelper() {
        return UpdateHelper.getInstance();
    }
}
