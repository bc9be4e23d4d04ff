// Stand-in for the maker's analytics SDK: v3 events, recorded through AppLog's local log.
package com.ss.android.common.lib;

import android.os.Bundle;

import com.ss.android.common.applog.AppLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A v3 event is logged under the category "event_v3" with the event name as its tag.
 */
public class AppLogNewUtils {

    public static void onEventV3(String eventName, JSONObject params) {
        AppLog.onEvent(null, "event_v3", eventName, null, 0, 0, params);
    }

    /**
     * Every bundle entry becomes a parameter, with its value as put.
     */
    public static void onEventV3Bundle(String eventName, Bundle bundle) {
        JSONObject params = new JSONObject();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                try {
                    params.put(key, JSONObject.wrap(bundle.get(key)));
                } catch (JSONException ignored) {
                }
            }
        }
        onEventV3(eventName, params);
    }
}
