/*
 * Holds a lazily created singleton that registers itself as the ActionConfig service and watches
 * server settings to learn when the server device id becomes available. On the first non-null
 * settings object seen after AppLog reports a non-empty device id, it sets deviceIdReady. Unless
 * monitor_switch is false, it then fires the registered OnReadyCallback.
 */
package com.ss.android.article.wenda;

import android.content.SharedPreferences;

import com.bytedance.common.utility.StringUtils;
import com.bytedance.frameworks.runtime.decouplingframework.ServiceManager;
import com.bytedance.frameworks.runtime.decouplingframework.ServiceRegistry;
import com.ss.android.ActionConfig;
import com.ss.android.common.applog.AppLog;
import com.ss.android.AppSettingsService;

import org.json.JSONObject;

public class WendaSettingsManager implements ActionConfig {

    private static WendaSettingsManager instance = null;
    /**
     * Once true, later settings updates skip the device id check and do not fire the callback
     * again.
     */
    public boolean deviceIdReady = false;

    private OnReadyCallback callback;

    public synchronized static WendaSettingsManager getInstance() {
        if (instance == null) {
            instance = new WendaSettingsManager();
        }
        return instance;
    }

    /**
     * Registering first and then pulling settings means current settings are applied at once, if
     * AppSettingsService is available.
     */
    private WendaSettingsManager() {
        ServiceRegistry.register(ActionConfig.class, this);
        onConfigUpdate();
    }

    @Override
    public void onConfigUpdate() {
        AppSettingsService appSettingsService = ServiceManager.getService(AppSettingsService.class);
        if (null != appSettingsService) {
            onServerSettings(appSettingsService.getSettings());
        }
    }

    /**
     * The remaining ActionConfig hooks do nothing; only onConfigUpdate and onServerSettings act.
     */
    @Override
    public void onCollectSettings(boolean isPersood) {

    }

    @Override
    public void onLoadSettings(SharedPreferences pref) {

    }

    @Override
    public void onSaveSettings(SharedPreferences.Editor editor) {

    }

    @Override
    public void onSettingsFetched() {

    }

    @Override
    public void onLocalSettings(JSONObject jsonObject) {

    }

    @Override
    public void onAccountRefresh() {

    }

    @Override
    public boolean onServerSettings(JSONObject obj) {
        if (obj != null && !deviceIdReady) {
            String did = AppLog.getServerDeviceId();
            if (!StringUtils.isEmpty(did)) {
                deviceIdReady = true;
                // monitor_switch defaults to true when absent. A callback set after the device id
                // is first seen is not called.
                if (obj.optBoolean("monitor_switch", true) && callback != null) {
                    callback.onReady();
                }
            }
        }
        return false;
    }


    /**
     * Only the first non-null callback is kept; later calls are ignored.
     */
    public void setCallback(OnReadyCallback callback) {
        if (this.callback == null) {
            this.callback = callback;
        }
    }

    public interface OnReadyCallback {
        void onReady();
    }

}
