// Stand-in for the maker's push SDK: the push switches it keeps for every process. Values live in
// memory; PushClientManager sets them and keeps them in its preferences.
package com.ss.android.pushmanager.setting;

public class PushSettingsStore {
    private static final PushSettingsStore sInstance = new PushSettingsStore();

    private volatile boolean mShutPushOnStopService = false;
    private volatile boolean mAllowSettingsNotifyEnable = true;
    private volatile String mUninstallQuestionUrl = "";
    private volatile boolean mAllowPushJobService = true;
    private volatile boolean mAllowPushDaemonMonitor = true;
    private volatile boolean mAllowOffAlive = true;
    private volatile String mPushWakeupBlackList = "";
    private volatile int mRequestPushSenderInterval = 10800;
    private volatile boolean mNotifyEnabled = true;

    public static PushSettingsStore getInstance() {
        return sInstance;
    }

    public boolean isShutPushOnStopService() {
        return mShutPushOnStopService;
    }

    public void setShutPushOnStopService(boolean value) {
        mShutPushOnStopService = value;
    }

    public boolean isAllowSettingsNotifyEnable() {
        return mAllowSettingsNotifyEnable;
    }

    public void setAllowSettingsNotifyEnable(boolean value) {
        mAllowSettingsNotifyEnable = value;
    }

    public String getUninstallQuestionUrl() {
        return mUninstallQuestionUrl;
    }

    public void setUninstallQuestionUrl(String value) {
        mUninstallQuestionUrl = value;
    }

    public boolean isAllowPushJobService() {
        return mAllowPushJobService;
    }

    public void setAllowPushJobService(boolean value) {
        mAllowPushJobService = value;
    }

    public boolean isAllowPushDaemonMonitor() {
        return mAllowPushDaemonMonitor;
    }

    public void setAllowPushDaemonMonitor(boolean value) {
        mAllowPushDaemonMonitor = value;
    }

    public boolean isAllowOffAlive() {
        return mAllowOffAlive;
    }

    public void setAllowOffAlive(boolean value) {
        mAllowOffAlive = value;
    }

    public String getPushWakeupBlackList() {
        return mPushWakeupBlackList;
    }

    public void setPushWakeupBlackList(String value) {
        mPushWakeupBlackList = value;
    }

    public int getRequestPushSenderInterval() {
        return mRequestPushSenderInterval;
    }

    public void setRequestPushSenderInterval(int value) {
        mRequestPushSenderInterval = value;
    }

    public boolean isNotifyEnabled() {
        return mNotifyEnabled;
    }

    public void setNotifyEnabled(boolean value) {
        mNotifyEnabled = value;
    }
}
