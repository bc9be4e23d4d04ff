package com.ss.android.newmedia.message;

import android.content.SharedPreferences;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A server setting kept as one JSON string under one key: taken from the settings response,
 * saved to and loaded from the preferences, and parsed whenever it is set.
 */
public abstract class JsonStringSetting {
    private final String mKey;
    private String mSetting = "";

    protected JsonStringSetting(String key) {
        mKey = key;
    }

    /**
     * Takes the server's string under the key; true when it changed.
     */
    public boolean updateSettings(JSONObject settings) {
        String setting = settings.optString(mKey, "");
        if (setting.equals(mSetting)) {
            return false;
        }
        mSetting = setting;
        parse();
        return true;
    }

    public void saveSettings(SharedPreferences.Editor editor) {
        editor.putString(mKey, mSetting);
    }

    public void loadSettings(SharedPreferences sp) {
        mSetting = sp.getString(mKey, "");
        parse();
    }

    private void parse() {
        if (TextUtils.isEmpty(mSetting)) {
            return;
        }
        try {
            parse(new JSONObject(mSetting));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    protected abstract void parse(JSONObject json);
}
