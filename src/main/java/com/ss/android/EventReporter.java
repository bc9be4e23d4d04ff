/*
 * Reports app events either as a name and label, optionally with refer, duration, an extra value
 * and JSON params, or as a JSON object alone.
 */
package com.ss.android;

import android.content.Context;

import org.json.JSONObject;

/**
 * Where modules without their own analytics report events.
 */
public interface EventReporter {
    void onEvent(Context context, String event, String label);

    void onEvent(Context context, String event, String label, String refer, long duration, long extValue,
                 JSONObject extraParams);

    void onEvent(Context context, JSONObject extraParams);
}
