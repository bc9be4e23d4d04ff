/*
 * Contract for converting objects to JSON strings and back, by class or by reflected Type.
 */
package com.bytedance.services.serialization.api;

import java.lang.reflect.Type;

public interface JsonSerializer {
    String toJson(Object object);

    <T> String toJson(Object object, Type type);

    <T> T fromJson(String json, Class<T> classOfT);

    <T> T fromJson(String json, Type type);
}
