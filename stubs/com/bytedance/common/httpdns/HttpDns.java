// Stand-in for the maker's HTTP DNS library (its DNS-over-HTTP servers are a host not rebuilt): hands out the one resolving service.
package com.bytedance.common.httpdns;

import android.content.Context;

public class HttpDns {
    private static HttpDnsService sService;

    public static synchronized HttpDnsService getService(Context context, String accountId, long ttlSeconds, String settings) {
        if (sService == null) {
            sService = new HttpDnsService();
        }
        return sService;
    }
}
