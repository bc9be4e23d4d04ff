package com.ss.android.downloadlib.util;

import org.json.JSONObject;

public class JsonUtils {

    /**
     * The long under key, or 0 when the object or the key is missing or not a number.
     */
    public static long optLong(JSONObject json, String key) {
        if (json == null || key == null) {
            return 0;
        }
        return json.optLong(key, 0);
    }
}
