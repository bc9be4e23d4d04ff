package com.ss.android.newmedia.deviceinfo;

import com.ss.android.common.applog.AppLog;

/**
 * The ids the device was registered under, for the libraries that report them.
 */
public class InstallInfoHolder {
    private static final InstallInfoHolder sInstance = new InstallInfoHolder();

    public static InstallInfoHolder getInstance() {
        return sInstance;
    }

    public String getDeviceId() {
        return AppLog.getServerDeviceId();
    }

    public String getInstallId() {
        return AppLog.getInstallId();
    }
}
