package com.ss.android.wenda.api.network;

import com.google.gson.JsonObject;

import java.util.Map;

public class ParamsEncoder {
    /**
     * The parameters as the text of a JSON object, the form a String body is sent in.
     */
    public static String encode(Map<String, String> params) {
        JsonObject json = new JsonObject();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null) {
                    json.addProperty(entry.getKey(), entry.getValue());
                }
            }
        }
        return json.toString();
    }
}
