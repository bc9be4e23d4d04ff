// Stand-in for the maker's update SDK: the update manager, answering from UpdateHelper's update info; no update server is rebuilt, so a check finds nothing.
package com.ss.android.update;

import android.content.Context;

public class UpdateManagerImpl implements UpdateManager {

    @Override
    public boolean isUpdateAvailable() {
        return UpdateHelper.getUpdateInfo().isUpdateAvailable();
    }

    @Override
    public boolean isSilentUpdate() {
        return UpdateHelper.getUpdateInfo().isPreDownload();
    }

    @Override
    public boolean isUpdateForced() {
        return UpdateHelper.getUpdateInfo().isForceUpdate();
    }

    @Override
    public void startUpdate(Context context, String url, String md5) {
    }

    @Override
    public boolean isDownloading() {
        return false;
    }

    @Override
    public boolean checkUpdate() {
        return false;
    }

    @Override
    public boolean hasUpdate() {
        return UpdateHelper.getUpdateInfo().isNewVersion();
    }

    @Override
    public void showUpdateDialog(Context context, String source, String event) {
    }
}
