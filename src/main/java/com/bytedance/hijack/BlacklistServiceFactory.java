/*
 * Returns whatever RetrofitUtils.a yields for the given base URL and the BlacklistApi interface.
 */
package com.bytedance.hijack;

import com.bytedance.ttnet.utils.RetrofitUtils;

class BlacklistServiceFactory {
    public static BlacklistApi create(String baseUrl) {
        return RetrofitUtils.a(baseUrl, BlacklistApi.class);
    }
}
