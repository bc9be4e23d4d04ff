package com.ralvotix.proxyserver;

import okhttp3.OkHttpClient;

/**
 * The one OkHttp client the proxy derives its clients from.
 */
class HttpClientFactory {
    private static final HttpClientFactory INSTANCE = new HttpClientFactory();

    private final OkHttpClient client = new OkHttpClient();

    static HttpClientFactory getInstance() {
        return INSTANCE;
    }

    OkHttpClient.Builder newBuilder() {
        return client.newBuilder();
    }
}
