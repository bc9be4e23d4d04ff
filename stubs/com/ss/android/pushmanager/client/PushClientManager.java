// Stand-in for the maker's push SDK client. The push servers are not rebuilt: the switches the app
// sets are kept (in PushSettingsStore and in the "push_client_settings" preferences) and read back.
package com.ss.android.pushmanager.client;

import android.content.Context;
import android.content.SharedPreferences;

import com.ss.android.pushmanager.setting.PushSettingsStore;

public class PushClientManager {
    private static final String PREFS = "push_client_settings";
    private static final PushClientManager sInstance = new PushClientManager();
    private volatile boolean mLoaded;

    public static PushClientManager getInstance() {
        return sInstance;
    }

    private SharedPreferences prefs(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (!mLoaded) {
            mLoaded = true;
            PushSettingsStore store = PushSettingsStore.getInstance();
            store.setShutPushOnStopService(sp.getBoolean("shut_push_on_stop_service", store.isShutPushOnStopService()));
            store.setAllowSettingsNotifyEnable(sp.getBoolean("allow_settings_notify_enable", store.isAllowSettingsNotifyEnable()));
            store.setUninstallQuestionUrl(sp.getString("uninstall_question_url", store.getUninstallQuestionUrl()));
            store.setAllowPushJobService(sp.getBoolean("allow_push_job_service", store.isAllowPushJobService()));
            store.setAllowOffAlive(sp.getBoolean("allow_off_alive", store.isAllowOffAlive()));
            store.setAllowPushDaemonMonitor(sp.getBoolean("allow_push_daemon_monitor", store.isAllowPushDaemonMonitor()));
            store.setPushWakeupBlackList(sp.getString("push_wakeup_black_list", store.getPushWakeupBlackList()));
            store.setRequestPushSenderInterval(sp.getInt("request_push_sender_interval", store.getRequestPushSenderInterval()));
            store.setNotifyEnabled(sp.getBoolean("push_notify_enable", store.isNotifyEnabled()));
        }
        return sp;
    }

    public boolean isPushNotifyEnable(Context context) {
        prefs(context);
        return PushSettingsStore.getInstance().isNotifyEnabled();
    }

    public void setPushNotifyEnable(Context context, boolean enable) {
        prefs(context).edit().putBoolean("push_notify_enable", enable).apply();
        PushSettingsStore.getInstance().setNotifyEnabled(enable);
    }

    public void setShutPushOnStopService(Context context, boolean value) {
        prefs(context).edit().putBoolean("shut_push_on_stop_service", value).apply();
        PushSettingsStore.getInstance().setShutPushOnStopService(value);
    }

    public void setAllowSettingsNotifyEnable(Context context, boolean value) {
        prefs(context).edit().putBoolean("allow_settings_notify_enable", value).apply();
        PushSettingsStore.getInstance().setAllowSettingsNotifyEnable(value);
    }

    public void setUninstallQuestionUrl(Context context, String value) {
        prefs(context).edit().putString("uninstall_question_url", value).apply();
        PushSettingsStore.getInstance().setUninstallQuestionUrl(value);
    }

    public void setAllowPushJobService(Context context, boolean value) {
        prefs(context).edit().putBoolean("allow_push_job_service", value).apply();
        PushSettingsStore.getInstance().setAllowPushJobService(value);
    }

    public void setAllowOffAlive(Context context, boolean value) {
        prefs(context).edit().putBoolean("allow_off_alive", value).apply();
        PushSettingsStore.getInstance().setAllowOffAlive(value);
    }

    public void setAllowPushDaemonMonitor(Context context, boolean value) {
        prefs(context).edit().putBoolean("allow_push_daemon_monitor", value).apply();
        PushSettingsStore.getInstance().setAllowPushDaemonMonitor(value);
    }

    public void setPushWakeupBlackList(Context context, String value) {
        prefs(context).edit().putString("push_wakeup_black_list", value).apply();
        PushSettingsStore.getInstance().setPushWakeupBlackList(value);
    }

    public void setRequestPushSenderInterval(Context context, int value) {
        prefs(context).edit().putInt("request_push_sender_interval", value).apply();
        PushSettingsStore.getInstance().setRequestPushSenderInterval(value);
    }
}
