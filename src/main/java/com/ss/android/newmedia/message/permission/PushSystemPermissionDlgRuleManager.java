package com.ss.android.newmedia.message.permission;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * When to ask the user to turn system notifications on: the server's rule, kept as one JSON string under tt_push_permission_dialog_rule.
 */
public class PushSystemPermissionDlgRuleManager {
    private static PushSystemPermissionDlgRuleManager sInstance;
    private String mSetting = "";
    private int mMaxShowTimes;

    private PushSystemPermissionDlgRuleManager(Context context) {
    }

    public static synchronized PushSystemPermissionDlgRuleManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PushSystemPermissionDlgRuleManager(context);
        }
        return sInstance;
    }

    /**
     * Takes the server's "tt_push_permission_dialog_rule" string; true when it changed.
     */
    public boolean updateSettings(JSONObject settings) {
        String setting = settings.optString("tt_push_permission_dialog_rule", "");
        if (setting.equals(mSetting)) {
            return false;
        }
        mSetting = setting;
        parse();
        return true;
    }

    public void saveSettings(SharedPreferences.Editor editor) {
        editor.putString("tt_push_permission_dialog_rule", mSetting);
    }

    public void loadSettings(SharedPreferences sp) {
        mSetting = sp.getString("tt_push_permission_dialog_rule", "");
        parse();
    }

    private void parse() {
        if (TextUtils.isEmpty(mSetting)) {
            return;
        }
        try {
            JSONObject json = new JSONObject(mSetting);
            mMaxShowTimes = json.optInt("max_show_times", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
