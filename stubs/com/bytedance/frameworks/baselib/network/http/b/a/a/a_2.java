// Stand-in for the maker's network library: the converter factory that reads JSON reply bodies with Gson.
package com.bytedance.frameworks.baselib.network.http.b.a.a;

import com.bytedance.retrofit2.Converter;
import com.bytedance.retrofit2.Retrofit;
import com.bytedance.retrofit2.mime.TypedInput;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;

public final class a_2 extends Converter.Factory {
    private final Gson mGson;

    private a_2(Gson gson) {
        mGson = gson;
    }

    // a Void reply data (SimpleApiResponse<Void>) reads as null, whatever the server sent in it
    public static a_2 a() {
        return new a_2(new GsonBuilder().registerTypeAdapter(Void.class, (JsonDeserializer<Void>) (json, type, context) -> null)
                .create());
    }

    /**
     * Any type: the UTF-8 JSON body parsed with Gson; text that is not such JSON fails the call
     * with an IOException.
     */
    @Override
    public Converter<TypedInput, ?> responseBodyConverter(final Type type, Annotation[] annotations, Retrofit retrofit) {
        return new Converter<TypedInput, Object>() {
            @Override
            public Object convert(TypedInput value) throws IOException {
                if (value == null) {
                    return null;
                }
                Reader reader = new InputStreamReader(value.in(), StandardCharsets.UTF_8);
                try {
                    return mGson.fromJson(reader, type);
                } catch (JsonParseException e) {
                    throw new IOException("reply is not the expected JSON: " + e.getMessage(), e);
                } finally {
                    reader.close();
                }
            }
        };
    }
}
