// Stand-in for the maker's retrofit fork: makes service interfaces whose methods build and send HTTP requests.
package com.bytedance.retrofit2;

import com.bytedance.retrofit2.client.a_2;
import com.bytedance.retrofit2.mime.TypedInput;
import com.bytedance.ttnet.c.b_2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Retrofit {
    private final String mBaseUrl;
    private final a_2 mClient;
    private final b_2 mInterceptor;
    private final List<Converter.Factory> mConverterFactories;
    private final Map<Method, ServiceMethod> mServiceMethods = new ConcurrentHashMap<>();

    /**
     * Requests go to baseUrl through client; interceptor (may be null) sees each request before it
     * is sent and each reply after conversion. Reply bodies become String or TypedInput as they are,
     * other types through the first converter factory that takes them.
     */
    public Retrofit(String baseUrl, a_2 client, b_2 interceptor, List<Converter.Factory> converterFactories) {
        mBaseUrl = baseUrl;
        mClient = client;
        mInterceptor = interceptor;
        mConverterFactories = new ArrayList<>();
        if (converterFactories != null) {
            mConverterFactories.addAll(converterFactories);
        }
    }

    @SuppressWarnings("unchecked")
    public <T> T create(final Class<T> service) {
        return (T) Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service},
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        if (method.getDeclaringClass() == Object.class) {
                            return method.invoke(this, args);
                        }
                        ServiceMethod serviceMethod = loadServiceMethod(method);
                        return serviceMethod.adapt(new SsHttpCall<Object>(Retrofit.this, serviceMethod, args));
                    }
                });
    }

    String baseUrl() {
        return mBaseUrl;
    }

    a_2 client() {
        return mClient;
    }

    b_2 interceptor() {
        return mInterceptor;
    }

    private ServiceMethod loadServiceMethod(Method method) {
        ServiceMethod serviceMethod = mServiceMethods.get(method);
        if (serviceMethod == null) {
            serviceMethod = new ServiceMethod(this, method);
            mServiceMethods.put(method, serviceMethod);
        }
        return serviceMethod;
    }

    /**
     * Only the built-in default adapter factory is asked here. Retrofit also asks the call adapter
     * factories added to it, and this constructor takes none.
     */
    CallAdapter<?> callAdapter(Type returnType, Annotation[] annotations) {
        CallAdapter<?> adapter = DefaultCallAdapterFactory.INSTANCE.createCallAdapter(returnType, annotations, this);
        if (adapter == null) {
            throw new IllegalArgumentException("Unable to create call adapter for " + returnType);
        }
        return adapter;
    }

    Converter<TypedInput, ?> responseConverter(Type type, Annotation[] annotations) {
        if (type == TypedInput.class) {
            return new Converter<TypedInput, TypedInput>() {
                @Override
                public TypedInput convert(TypedInput value) {
                    return value;
                }
            };
        }
        if (type == String.class) {
            return new Converter<TypedInput, String>() {
                @Override
                public String convert(TypedInput value) throws IOException {
                    return readString(value);
                }
            };
        }
        for (Converter.Factory factory : mConverterFactories) {
            Converter<TypedInput, ?> converter = factory.responseBodyConverter(type, annotations, this);
            if (converter != null) {
                return converter;
            }
        }
        throw new IllegalArgumentException("Unable to create converter for " + type);
    }

    /**
     * The body as text in the charset its mime type names, UTF-8 when it names none.
     */
    static String readString(TypedInput body) throws IOException {
        if (body == null) {
            return null;
        }
        Charset charset = Charset.forName("UTF-8");
        String mimeType = body.mimeType();
        if (mimeType != null) {
            for (String part : mimeType.split(";")) {
                part = part.trim();
                if (part.toLowerCase(Locale.US).startsWith("charset=")) {
                    try {
                        charset = Charset.forName(part.substring("charset=".length()).replace("\"", ""));
                    } catch (IllegalArgumentException e) {
                        // keeps UTF-8
                    }
                }
            }
        }
        InputStream in = body.in();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), charset);
        } finally {
            in.close();
        }
    }
}
