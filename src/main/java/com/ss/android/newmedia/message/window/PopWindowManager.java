package com.ss.android.newmedia.message.window;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The in-app pop window settings sent by the server, kept as one JSON string under tt_pop_window_setting.
 */
public class PopWindowManager {
    private static PopWindowManager sInstance;
    private String mSetting = "";
    private boolean mEnabled;

    private PopWindowManager(Context context) {
    }

    public static synchronized PopWindowManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PopWindowManager(context);
        }
        return sInstance;
    }

    /**
     * Takes the server's "tt_pop_window_setting" string; true when it changed.
     */
    public boolean updateSettings(JSONObject settings) {
        String setting = settings.optString("tt_pop_window_setting", "");
        if (setting.equals(mSetting)) {
            return false;
        }
        mSetting = setting;
        parse();
        return true;
    }

    public void saveSettings(SharedPreferences.Editor editor) {
        editor.putString("tt_pop_window_setting", mSetting);
    }

    public void loadSettings(SharedPreferences sp) {
        mSetting = sp.getString("tt_pop_window_setting", "");
        parse();
    }

    private void parse() {
        if (TextUtils.isEmpty(mSetting)) {
            return;
        }
        try {
            JSONObject json = new JSONObject(mSetting);
            mEnabled = json.optInt("is_show_pop_window", 0) > 0;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public boolean shouldShowPopWindow() {
        return mEnabled;
    }
}
