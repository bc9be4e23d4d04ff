package com.ss.android.common.util.json;

import org.json.JSONObject;

/**
 * Told when all @KeyName fields of a model have been read from its JSON.
 */
public interface JsonParseListener {
    void onFinishParse(JSONObject jsonObject);
}
