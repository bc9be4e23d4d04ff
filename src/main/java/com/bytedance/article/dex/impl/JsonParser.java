/*
 * A shared GsonSerializer whose parse method turns a JSON string into an instance of the requested
 * class by calling fromJson.
 */
package com.bytedance.article.dex.impl;

import com.bytedance.services.serilization.impl.GsonSerializer;

public class JsonParser extends GsonSerializer {
    private static final JsonParser sInstance = new JsonParser();

    public static JsonParser getInstance() {
        return sInstance;
    }

    public <T> T parse(String json, Class<T> classOfT) {
        return fromJson(json, classOfT);
    }
}
