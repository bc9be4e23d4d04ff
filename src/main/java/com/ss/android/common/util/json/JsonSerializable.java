package com.ss.android.common.util.json;

import org.json.JSONObject;

import java.lang.reflect.Field;

/**
 * A model that reads (parse) and writes (seri) some of its @KeyName fields itself; true means
 * the field was handled.
 */
public interface JsonSerializable {
    boolean parseSpecialField(String key, Field field, JSONObject obj);

    boolean seriSpecialField(String key, Field field, JSONObject obj);
}
