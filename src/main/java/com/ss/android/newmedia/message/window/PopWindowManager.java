/*
 * Holds whether the in-app pop window is on. JsonStringSetting saves, loads and updates the string
 * under tt_pop_window_setting and calls parse on each non-empty value.
 */
package com.ss.android.newmedia.message.window;

import android.content.Context;

import com.ss.android.newmedia.message.JsonStringSetting;

import org.json.JSONObject;

/**
 * The in-app pop window settings sent by the server, kept as one JSON string under tt_pop_window_setting.
 */
public class PopWindowManager extends JsonStringSetting {
    private static PopWindowManager sInstance;
    private boolean mEnabled;

    private PopWindowManager(Context context) {
        super("tt_pop_window_setting");
    }

    public static synchronized PopWindowManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PopWindowManager(context);
        }
        return sInstance;
    }

    @Override
    protected void parse(JSONObject json) {
        // Any positive is_show_pop_window turns the window on; a missing key reads as 0, which
        // means off.
        mEnabled = json.optInt("is_show_pop_window", 0) > 0;
    }

    /**
     * False until a non-empty setting is parsed; a later empty string leaves the last parsed value
     * in place.
     */
    public boolean shouldShowPopWindow() {
        return mEnabled;
    }
}
