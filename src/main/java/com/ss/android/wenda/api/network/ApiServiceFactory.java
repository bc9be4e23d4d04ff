/*
 * Hands out service proxies bound to a base URL, keeping one Retrofit per distinct URL in a static
 * map; each is built from the shared httpClient and converterFactory. Both methods lock on the
 * class, so concurrent callers for one URL get the same cached instance.
 */
package com.ss.android.wenda.api.network;

import android.text.TextUtils;

import com.bytedance.retrofit2.Converter;
import com.bytedance.retrofit2.Retrofit;
import com.bytedance.ttnet.utils.RetrofitUtils;

import java.util.HashMap;
import java.util.Map;

public class ApiServiceFactory {
    private static WendaApiInterceptor httpClient = new WendaApiInterceptor();
    private static Converter.Factory converterFactory = com.bytedance.frameworks.baselib.network.http.b.a.a.a_2.a();
    // One Retrofit instance per base url
    private static Map<String, Retrofit> retrofitCache = new HashMap<>();

    private static synchronized Retrofit getRetrofit(String url) {
        // Empty or null URLs return null here and are never cached.
        if(TextUtils.isEmpty(url))
            return null;
        Retrofit result = retrofitCache.get(url);
        if(result != null) {
            return result;
        }
        result = RetrofitUtils.b(url, httpClient, converterFactory);
        retrofitCache.put(url, result);
        return result;
    }

    public static synchronized <S> S createService(String url, Class<S> service) {
        return RetrofitUtils.a(getRetrofit(url), service);
    }
}
