package com.bytedance.article.common.setting;

import android.content.SharedPreferences;

import org.json.JSONObject;

/**
 * A group of app settings kept in the app's preferences and updated from the server's settings.
 */
public interface ISettings {

    void loadData(SharedPreferences settings);

    void saveData(SharedPreferences.Editor editor);

    /**
     * Returns true when a value changed, so the caller saves the group again.
     */
    boolean tryUpdateAppSetting(JSONObject json);
}
