/*
 * Contract for turning a Call into another return type, with a Factory that picks an adapter from
 * the method's declared type and annotations.
 */
package com.bytedance.retrofit2;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

public interface CallAdapter<T> {

    Type getResponseType();

    <R> T adapt(Call<R> call);

    public static abstract class Factory {

        public abstract CallAdapter<?> createCallAdapter(Type type, Annotation[] annotationArr, Retrofit retrofit);

        protected static Class<?> getRawType(Type type) {
            return TypeUtils.getRawType(type);
        }
    }
}
