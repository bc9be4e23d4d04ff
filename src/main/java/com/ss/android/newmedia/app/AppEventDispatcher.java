/*
 * Single shared object implementing the lifecycle, activity result, background switch, start
 * monitor, log session, config update and update session hooks, and forwarding every callback
 * unchanged to BaseAppData. It keeps no state of its own. BaseAppData.inst() is looked up on each
 * call, so each callback reaches whatever instance that returns at the time.
 */
package com.ss.android.newmedia.app;

import android.app.Activity;
import android.content.Intent;

import com.ss.android.common.app.AppHooks;
import com.ss.android.common.applog.AppLog;
import com.ss.android.newmedia.BaseAppData;
import com.ss.android.update.UpdateSessionHook;

import org.json.JSONObject;

public class AppEventDispatcher
        implements AppHooks.ActivityLifeCycleHook,
        AppHooks.ActivityResultHook,
        AppHooks.AppBackgroundHook,
        AppHooks.AppStartMonitorHook,
        AppLog.ConfigUpdateListener,
        AppLog.ILogSessionHook,
        UpdateSessionHook {
    /**
     * Shared instance; the class has no fields, so any other instance would behave the same.
     */
    public static final AppEventDispatcher INSTANCE = new AppEventDispatcher();

    @Override
    public void onActivityResumed(Activity activity) {
        BaseAppData.inst().onActivityResumed(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        BaseAppData.inst().onActivityPaused(activity);
    }

    @Override
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Returns BaseAppData's answer as is, so whether the result counts as handled is decided
        // there.
        return BaseAppData.inst().onActivityResult(activity, requestCode, resultCode, data);
    }

    @Override
    public void onAppStartMonitor() {
        BaseAppData.inst().onAppStartMonitor();
    }

    @Override
    public void onSessionStarted() {
        BaseAppData.inst().onSessionStarted();
    }


    @Override
    public void onLogSessionTerminate(long sessionStart, String reportTag, JSONObject reportData) {
        BaseAppData.inst().onLogSessionTerminate(sessionStart, reportTag, reportData);
    }

    @Override
    public void onLogSessionStart(long sessionStartTime) {
        BaseAppData.inst().onLogSessionStart(sessionStartTime);
    }

    @Override
    public void onLogSessionBatchEvent(long start, String reportTag, JSONObject reportData) {
        BaseAppData.inst().onLogSessionBatchEvent(start, reportTag, reportData);
    }

    @Override
    public void onConfigUpdate() {
        BaseAppData.inst().onConfigUpdate();
    }

    @Override
    public void onRemoteConfigUpdate(boolean success) {
        BaseAppData.inst().onRemoteConfigUpdate(success);
    }

    @Override
    public void onAppBackgroundSwitch(boolean change, boolean isBackground) {
        BaseAppData.inst().onAppBackgroundSwitch(change, isBackground);
    }
}
