// Stand-in for the maker's update SDK: the update check's answer; no update server is rebuilt, so no newer version is offered.
package com.ss.android.update;

import android.content.Context;

import java.io.File;

public class UpdateInfo {

    public boolean isUpdateAvailable() {
        return false;
    }

    public boolean isNewVersion() {
        return false;
    }

    public boolean isForceUpdate() {
        return false;
    }

    public boolean isTipsEnabled() {
        return false;
    }

    public int getVersionCode() {
        return 0;
    }

    public String getVersionName() {
        return null;
    }

    public int getCheckDelaySeconds() {
        return 0;
    }

    public boolean isPreDownload() {
        return false;
    }

    public int getPreDownloadDelayDays() {
        return 0;
    }

    /**
     * -1 when the delay is given in days.
     */
    public long getPreDownloadDelaySecond() {
        return -1;
    }

    public File getDownloadedFile() {
        return null;
    }

    /**
     * Nothing to download without an available update.
     */
    public void startPreDownload() {
    }

    /**
     * Nothing to offer without an available update.
     */
    public void showUpdateDialog(Context context, boolean auto) {
    }
}
