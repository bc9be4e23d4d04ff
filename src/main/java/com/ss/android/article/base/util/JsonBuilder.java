/*
 * Wraps a JSONObject in chainable put calls. Each put swallows and prints a JSONException, then
 * removes the field, so a failed put leaves no earlier value under that name. getJson returns the
 * live object, and later puts still change it.
 */
package com.ss.android.article.base.util;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonBuilder {

    private JSONObject json = new JSONObject();

    public JsonBuilder put(String field, long value) {
        try {
            json.put(field, value);
        } catch (JSONException ex) {
            ex.printStackTrace();
            json.remove(field);
        }
        return this;
    }

    public JsonBuilder put(String field, Object value) {
        try {
            json.put(field, value);
        } catch (JSONException ex) {
            ex.printStackTrace();
            json.remove(field);
        }
        return this;
    }

    public JSONObject getJson() {
        return json;
    }
}
