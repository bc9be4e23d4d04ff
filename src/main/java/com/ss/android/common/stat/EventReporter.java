package com.ss.android.common.stat;

import android.content.Context;

import com.ss.android.common.lib.MobClickCombiner;

import org.json.JSONObject;

/**
 * Reports a categorised event with its value, extra value and parameters.
 */
public class EventReporter {

    public static void report(Context context, String category, String tag, long value, long extValue, JSONObject params) {
        MobClickCombiner.onEvent(context, category, tag, value, extValue, params);
    }
}
