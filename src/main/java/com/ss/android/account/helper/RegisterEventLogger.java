/*
 * Sends registration events with a small JSON payload. Both public methods use the fixed category
 * "register_new". logEvent writes a debug line, fills in a default source, adds the sim value only
 * when it is non-negative, and hands the event to MobClickCombiner.
 */
package com.ss.android.account.helper;

import android.content.Context;

import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.StringUtils;
import com.ss.android.common.lib.MobClickCombiner;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterEventLogger {

    public static void logRegisterEvent(Context context, String event, String source) {
        // -1 tells logEvent to leave out the sim field.
        logEvent(context, "register_new", event, source, -1);
    }

    public static void logRegisterEventWithSim(Context context, String event, String source, int sim) {
        logEvent(context, "register_new", event, source, sim);
    }
    
    /**
     * The log line shows the raw source. An empty or null source is then reported as "other".
     */
    private static void logEvent(Context context, String category, String event, String source, int sim) {
        Logger.i("event:" + category + " label:" + event + " source:" +source);

        if (StringUtils.isEmpty(source)) {
            source = "other";
        }

        JSONObject object = new JSONObject();
        try {
            object.put("source", source);
            if (sim >= 0) {
                object.put("sim", sim);
            }
        } catch (JSONException e) {
            //Impossible
        }

        MobClickCombiner.onEvent(context, null, category, event, 0L, 0L, object);

    }
}
