package com.ss.android.newmedia.redbadge;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The launcher badge settings sent by the server, kept as one JSON string under tt_red_badge_setting.
 */
public class RedBadgeSettings {
    private static RedBadgeSettings sInstance;
    private String mSetting = "";
    private boolean mEnabled;

    private RedBadgeSettings(Context context) {
    }

    public static synchronized RedBadgeSettings getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new RedBadgeSettings(context);
        }
        return sInstance;
    }

    /**
     * Takes the server's "tt_red_badge_setting" string; true when it changed.
     */
    public boolean updateSettings(JSONObject settings) {
        String setting = settings.optString("tt_red_badge_setting", "");
        if (setting.equals(mSetting)) {
            return false;
        }
        mSetting = setting;
        parse();
        return true;
    }

    public void saveSettings(SharedPreferences.Editor editor) {
        editor.putString("tt_red_badge_setting", mSetting);
    }

    public void loadSettings(SharedPreferences sp) {
        mSetting = sp.getString("tt_red_badge_setting", "");
        parse();
    }

    private void parse() {
        if (TextUtils.isEmpty(mSetting)) {
            return;
        }
        try {
            JSONObject json = new JSONObject(mSetting);
            mEnabled = json.optInt("is_enable", 0) > 0;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
