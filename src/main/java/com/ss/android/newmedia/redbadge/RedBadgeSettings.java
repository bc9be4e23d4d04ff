package com.ss.android.newmedia.redbadge;

import android.content.Context;

import com.ss.android.newmedia.message.JsonStringSetting;

import org.json.JSONObject;

/**
 * The launcher badge settings sent by the server, kept as one JSON string under tt_red_badge_setting.
 */
public class RedBadgeSettings extends JsonStringSetting {
    private static RedBadgeSettings sInstance;
    private boolean mEnabled;

    private RedBadgeSettings(Context context) {
        super("tt_red_badge_setting");
    }

    public static synchronized RedBadgeSettings getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new RedBadgeSettings(context);
        }
        return sInstance;
    }

    @Override
    protected void parse(JSONObject json) {
        mEnabled = json.optInt("is_enable", 0) > 0;
    }
}
