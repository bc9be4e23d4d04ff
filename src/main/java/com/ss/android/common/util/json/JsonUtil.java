/*
 * Small string-in, string-out JSON helpers that parse the text on each call and turn errors into
 * null, an empty string or the unchanged input.
 */
package com.ss.android.common.util.json;

import android.text.TextUtils;

import org.json.JSONObject;

public class JsonUtil {
    private static Object sJsonInstanceFactory;

    public static void setJsonInstanceFactory(Object factory) {
        sJsonInstanceFactory = factory;
    }

    public static String parseValueByName(String json, String name) {
        if (TextUtils.isEmpty(json) || TextUtils.isEmpty(name)) {
            return null;
        }
        try {
            JSONObject obj = new JSONObject(json);
            // A missing key and a JSON null both give null, so optString returns "" for both.
            return obj.has(name) && !obj.isNull(name) ? obj.optString(name) : null;
        } catch (Exception e) {
            return null;
        }
    }

    public static String optString(String json, String name) {
        String value = parseValueByName(json, name);
        return value != null ? value : "";
    }

    public static String addOrUpdateValue(String json, String name, String value) {
        if (TextUtils.isEmpty(name)) {
            return json;
        }
        try {
            // An empty input starts a new object; unparseable input, like an empty name, returns
            // the input unchanged.
            JSONObject obj = TextUtils.isEmpty(json) ? new JSONObject() : new JSONObject(json);
            obj.put(name, value);
            return obj.toString();
        } catch (Exception e) {
            return json;
        }
    }
}
