package com.ss.android.common.stat;

import com.ss.android.common.lib.AppLogNewUtils;

import org.json.JSONObject;

/**
 * Logs a v3 event with its parameters.
 */
public class EventLogger {

    public static void log(String eventName, JSONObject params) {
        AppLogNewUtils.onEventV3(eventName, params);
    }
}
