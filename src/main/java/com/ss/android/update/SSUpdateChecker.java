/*
 * Implements UpdateDelegate by forwarding every query and startUpdate to the UpdateManager
 * singleton, which the constructor fetches once.
 */
package com.ss.android.update;

import android.content.Context;

public class SSUpdateChecker implements UpdateDelegate {

    private UpdateManager updateManager;

    public SSUpdateChecker() {
        this.updateManager = UpdateManager.getInstance();
    }

    @Override
    public boolean isUpdateAvailable() {
        return updateManager.isUpdateAvailable();
    }

    @Override
    public boolean isSilentUpdate() {
        return updateManager.isSilentUpdate();
    }

    @Override
    public boolean isUpdateForced() {
        return updateManager.isUpdateForced();
    }

    @Override
    public void startUpdate(Context context, String url, String md5) {
        // The download url and md5 are passed on unchanged.
        updateManager.startUpdate(context, url, md5);
    }
}
