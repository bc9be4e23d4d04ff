package com.ss.android.newmedia.message.permission;

import android.content.Context;

import com.ss.android.newmedia.message.JsonStringSetting;

import org.json.JSONObject;

/**
 * When to ask the user to turn system notifications on: the server's rule, kept as one JSON string under tt_push_permission_dialog_rule.
 */
public class PushSystemPermissionDlgRuleManager extends JsonStringSetting {
    private static PushSystemPermissionDlgRuleManager sInstance;
    private int mMaxShowTimes;

    private PushSystemPermissionDlgRuleManager(Context context) {
        super("tt_push_permission_dialog_rule");
    }

    public static synchronized PushSystemPermissionDlgRuleManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PushSystemPermissionDlgRuleManager(context);
        }
        return sInstance;
    }

    @Override
    protected void parse(JSONObject json) {
        mMaxShowTimes = json.optInt("max_show_times", 0);
    }
}
