/*
 * Keeps one Retrofit per base url in a static map and builds service proxies from it. Both methods
 * lock on the class, so concurrent callers asking for the same url share one instance.
 */
package com.ss.android.account.api;

import com.bytedance.common.utility.StringUtils;
import com.bytedance.retrofit2.Retrofit;
import com.bytedance.ttnet.utils.RetrofitUtils;

import java.util.HashMap;
import java.util.Map;

public class RetrofitFactory {

    private static Map<String, Retrofit> retrofitCache = new HashMap<>();

    public static synchronized Retrofit getRetrofit(String url) {
        // A null or empty url yields null, and nothing is cached for it.
        if (StringUtils.isEmpty(url)) {
            return null;
        }
        Retrofit retrofit = retrofitCache.get(url);
        if (retrofit != null) {
            return retrofit;
        }
        retrofit = RetrofitUtils.a(url, null, null);
        retrofitCache.put(url, retrofit);
        return retrofit;
    }

    public static synchronized <S> S createService(String url, Class<S> clazz) {
        return RetrofitUtils.a(getRetrofit(url), clazz);
    }

}
