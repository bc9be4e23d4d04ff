/*
 * Registers itself with ServiceRegistry as an ActionConfig on first getInstance; of the settings
 * hooks, only onServerSettings does work. It copies frontier_urls and frontier_enabled from the
 * server settings into the multi-process preferences file named by WsChannelService.PREFS_NAME. A
 * key is written only when its value differs from the stored one, and each write is announced on
 * that key's uri from WsChannelService.getSettingsUri.
 */
package com.ss.android.newmedia.wschannel;

import android.content.Context;
import android.content.SharedPreferences;

import com.bytedance.frameworks.runtime.decouplingframework.ServiceRegistry;
import com.ss.android.ActionConfig;
import com.ss.android.common.app.AbsApplication;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Takes the push channel's settings (frontier_urls, frontier_enabled) from the server's settings
 * and stores them where the channel's process reads them, announcing each change.
 */
public class FrontierManager implements ActionConfig {
    static final String KEY_FRONTIER_URLS = "frontier_urls";
    static final String KEY_FRONTIER_ENABLED = "frontier_enabled";
    /**
     * Volatile so the double-checked locking in getInstance hands out only a fully built instance;
     * the lock makes the constructor, and with it the registration, run once.
     */
    private static volatile FrontierManager sInstance;

    public static FrontierManager getInstance() {
        if (sInstance == null) {
            synchronized (FrontierManager.class) {
                if (sInstance == null) {
                    sInstance = new FrontierManager();
                }
            }
        }
        return sInstance;
    }

    private FrontierManager() {
        ServiceRegistry.register(ActionConfig.class, this);
    }

    @Override
    public void onCollectSettings(boolean isHello) {
    }

    @Override
    public void onLocalSettings(JSONObject localSettings) {
    }

    @Override
    public void onLoadSettings(SharedPreferences preferences) {
    }

    @Override
    public void onSaveSettings(SharedPreferences.Editor editor) {
    }

    /**
     * Stores a changed url list or switch; returns false since nothing goes to the app's own
     * settings file.
     */
    @Override
    public boolean onServerSettings(JSONObject settings) {
        Context context = AbsApplication.getInst();
        if (settings == null || context == null) {
            return false;
        }
        SharedPreferences prefs = context.getSharedPreferences(WsChannelService.PREFS_NAME, Context.MODE_MULTI_PROCESS);
        JSONArray urls = settings.optJSONArray(KEY_FRONTIER_URLS);
        // The array is compared in its string form against the stored string, whose default is
        // empty; an array's text starts with a bracket, so the first array received is always
        // stored.
        if (urls != null && !urls.toString().equals(prefs.getString(KEY_FRONTIER_URLS, ""))) {
            prefs.edit().putString(KEY_FRONTIER_URLS, urls.toString()).commit();
            notifyChange(context, KEY_FRONTIER_URLS, String.class);
        }
        // The switch is read only when the key is present. A value that is not a number reads as
        // -1, which matches an unset stored value. Example: stored 1 and server 0, so 0 is
        // committed and a change is announced.
        if (settings.has(KEY_FRONTIER_ENABLED)) {
            int enabled = settings.optInt(KEY_FRONTIER_ENABLED, -1);
            if (enabled != prefs.getInt(KEY_FRONTIER_ENABLED, -1)) {
                prefs.edit().putInt(KEY_FRONTIER_ENABLED, enabled).commit();
                notifyChange(context, KEY_FRONTIER_ENABLED, int.class);
            }
        }
        return false;
    }

    private void notifyChange(Context context, String key, Class<?> type) {
        AbsApplication app = AbsApplication.getInst();
        context.getContentResolver().notifyChange(
                WsChannelService.getInstance(app).getSettingsUri(context, key, type), null);
    }

    @Override
    public void onConfigUpdate() {
    }

    @Override
    public void onSettingsFetched() {
    }

    @Override
    public void onAccountRefresh() {
    }
}
