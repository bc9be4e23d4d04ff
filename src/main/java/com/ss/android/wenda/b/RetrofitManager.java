/*
 * Keeps one Retrofit instance per host, built once with the shared VersionInterceptor and
 * converter factory and reused whenever createService builds an API interface for that host.
 */
package com.ss.android.wenda.b;

import android.text.TextUtils;

import com.bytedance.retrofit2.Converter;
import com.bytedance.retrofit2.Retrofit;
import com.bytedance.ttnet.utils.RetrofitUtils;

import java.util.HashMap;
import java.util.Map;

public class RetrofitManager {

    private static VersionInterceptor interceptor = new VersionInterceptor();
    private static Converter.Factory converterFactory = com.bytedance.frameworks.baselib.network.http.b.a.a.a_2.a();
    private static Map<String, Retrofit> retrofitCache = new HashMap<>();

    /**
     * A null or empty host returns null and caches nothing; the lock makes concurrent callers
     * asking for a new host build a single instance.
     */
    private static synchronized Retrofit getRetrofit(String host) {
        if (TextUtils.isEmpty(host)) {
            return null;
        }
        Retrofit retrofit = retrofitCache.get(host);
        if (retrofit == null) {
            retrofit = RetrofitUtils.b(host, interceptor, converterFactory);
            retrofitCache.put(host, retrofit);
        }
        return retrofit;
    }

    public static synchronized <S> S createService(String host, Class<S> service) {
        Retrofit retrofit = getRetrofit(host);
        return RetrofitUtils.a(retrofit, service);
    }
}
