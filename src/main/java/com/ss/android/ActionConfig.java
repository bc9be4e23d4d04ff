package com.ss.android;

import android.content.SharedPreferences;

import org.json.JSONObject;

/**
 * A part of the app that keeps its own server settings. The app's settings code calls every
 * registered one when settings are collected, loaded, saved, received or refreshed, and when
 * the account changes.
 */
public interface ActionConfig {

    /**
     * Settings are being collected for upload; isHello for the first report of a launch.
     */
    void onCollectSettings(boolean isHello);

    /**
     * The locally changed settings.
     */
    void onLocalSettings(JSONObject localSettings);

    void onLoadSettings(SharedPreferences preferences);

    void onSaveSettings(SharedPreferences.Editor editor);

    /**
     * True when this part's settings changed and must be saved.
     */
    boolean onServerSettings(JSONObject settings);

    /**
     * The device configuration (ids) was updated.
     */
    void onConfigUpdate();

    void onSettingsFetched();

    void onAccountRefresh();
}
