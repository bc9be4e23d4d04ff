// Stand-in for the maker's network library: picks the HTTP client for a url.
package com.bytedance.ttnet;

import com.bytedance.frameworks.baselib.network.http.c;

public class HttpClientProvider {
    private static final c sClient = new c();

    /**
     * Every url is sent by the one JDK client.
     */
    public static c getHttpClient(String url) {
        return sClient;
    }
}
