package com.ss.android;

import android.content.SharedPreferences;

import com.ss.android.common.app.AbsApplication;

import org.json.JSONObject;

/**
 * The app's settings store as other modules see it. Modules read and write it through the short
 * names (getSettings, getSharedPreferences, setInt...), which map onto the store's own methods.
 */
public interface AppSettingsService {

    SharedPreferences getSettingsPrefs();

    /**
     * The settings last received from the server, or null.
     */
    JSONObject getRemoteSettings();

    /**
     * Queues a user setting for the next upload.
     */
    void addSettingItem(String key, int value);

    void notifyAppHintChanged();

    String getAppChannel();

    default SharedPreferences getSharedPreferences() {
        return getSettingsPrefs();
    }

    default JSONObject getSettings() {
        return getRemoteSettings();
    }

    default void setInt(String key, int value) {
        addSettingItem(key, value);
    }

    /**
     * Uploaded as 1 or 0.
     */
    default void setBoolean(String key, boolean value) {
        addSettingItem(key, value ? 1 : 0);
    }

    default int getAppId() {
        return AbsApplication.getInst().getAid();
    }
}
