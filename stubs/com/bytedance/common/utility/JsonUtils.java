// Stand-in for the maker's utility library: JSON put helpers that swallow JSONException.
package com.bytedance.common.utility;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

    public static void put(JSONObject json, String key, Object value) {
        if (json == null || key == null) {
            return;
        }
        try {
            json.put(key, value);
        } catch (JSONException e) {
        }
    }

    public static void putString(JSONObject json, String key, String value) {
        put(json, key, value);
    }
}
