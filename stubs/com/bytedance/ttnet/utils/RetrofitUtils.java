// Stand-in for the maker's network library: makes the retrofits and services the app's code asks for.
package com.bytedance.ttnet.utils;

import android.text.TextUtils;

import com.bytedance.retrofit2.Converter;
import com.bytedance.retrofit2.Retrofit;
import com.bytedance.ttnet.c.NetworkInterceptor;
import com.bytedance.ttnet.c.b_2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RetrofitUtils {
    /**
     * The host of services made without a base url.
     */
    private static final String DEFAULT_BASE_URL = "http://api.example";

    private static final Map<String, Retrofit> sRetrofits = new HashMap<>();

    /**
     * A new retrofit on baseUrl. interceptor may be null. Bodies are converted by converterFactory
     * first (when given), then as Gson JSON.
     */
    public static Retrofit a(String baseUrl, b_2 interceptor, Converter.Factory converterFactory) {
        List<Converter.Factory> factories = new ArrayList<>();
        if (converterFactory != null) {
            factories.add(converterFactory);
        }
        factories.add(com.bytedance.frameworks.baselib.network.http.b.a.a.a_2.a());
        return new Retrofit(TextUtils.isEmpty(baseUrl) ? DEFAULT_BASE_URL : baseUrl, new NetworkInterceptor(),
                interceptor, factories);
    }

    public static Retrofit b(String baseUrl, b_2 interceptor, Converter.Factory converterFactory) {
        return a(baseUrl, interceptor, converterFactory);
    }

    /**
     * The shared retrofit of baseUrl (no interceptor), made on first use.
     */
    public static synchronized Retrofit c(String baseUrl) {
        String key = TextUtils.isEmpty(baseUrl) ? DEFAULT_BASE_URL : baseUrl;
        Retrofit retrofit = sRetrofits.get(key);
        if (retrofit == null) {
            retrofit = a(key, null, null);
            sRetrofits.put(key, retrofit);
        }
        return retrofit;
    }

    /**
     * A service of retrofit; with no retrofit, one on the default host.
     */
    public static <S> S a(Retrofit retrofit, Class<S> service) {
        if (service == null) {
            return null;
        }
        return (retrofit != null ? retrofit : c(DEFAULT_BASE_URL)).create(service);
    }

    public static <S> S a(String baseUrl, Class<S> service) {
        return a(c(baseUrl), service);
    }

    public static <S> S b(String baseUrl, Class<S> service) {
        return a(c(baseUrl), service);
    }

    public static <S> S createService(String baseUrl, Class<S> service) {
        return a(c(baseUrl), service);
    }
}
