/*
 * Adapter factory that accepts only return types whose raw class is Call. It reports the Call's
 * type argument as the response type and hands each call back unchanged.
 */
package com.bytedance.retrofit2;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

final class DefaultCallAdapterFactory extends CallAdapter.Factory {
    static final CallAdapter.Factory INSTANCE = new DefaultCallAdapterFactory();

    @Override
    public CallAdapter<?> createCallAdapter(Type returnType, Annotation[] annotations, final Retrofit retrofit) {
        // Null tells the caller that this factory does not handle the given return type.
        if (getRawType(returnType) != Call.class) {
            return null;
        }
        final Type responseType = TypeUtils.getCallResponseType(returnType);
        return new CallAdapter() {
            @Override
            public Type getResponseType() {
                return responseType;
            }

            public <R> Call<R> passThrough(Call<R> call) {
                return call;
            }

            @Override
            public Object adapt(Call call) {
                return passThrough(call);
            }
        };
    }
}
