/*
 * Implements the JSON serializer contract by passing each call to one shared Gson instance.
 */
package com.bytedance.services.serilization.impl;

import com.bytedance.services.serialization.api.JsonSerializer;
import com.google.gson.Gson;

import java.lang.reflect.Type;

public class GsonSerializer implements JsonSerializer {
    /**
     * Created once at class load and shared by all instances.
     */
    private static final Gson gson = new Gson();

    @Override
    public <T> T fromJson(String json, Class<T> classOfT) {
        return gson.fromJson(json, classOfT);
    }

    @Override
    public <T> T fromJson(String json, Type type) {
        // The Type overload keeps generic arguments such as List<Foo>, which a Class token loses
        // to erasure.
        return gson.fromJson(json, type);
    }

    @Override
    public String toJson(Object object) {
        return gson.toJson(object);
    }

    @Override
    public <T> String toJson(Object src, Type typeOfSrc) {
        return gson.toJson(src, typeOfSrc);
    }
}
