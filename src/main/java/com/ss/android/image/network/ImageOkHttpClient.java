/*
 * Lazily builds one shared OkHttpClient with a 15 s connect timeout and 30 s read and write
 * timeouts.
 */
package com.ss.android.image.network;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * The one HTTP client images are fetched with when TTNet is off.
 */
public class ImageOkHttpClient {
    private static volatile OkHttpClient sClient;

    public static OkHttpClient getInstance() {
        // Double-checked locking: volatile publishes the built client, and the inner check stops a
        // second build.
        if (sClient == null) {
            synchronized (ImageOkHttpClient.class) {
                if (sClient == null) {
                    sClient = new OkHttpClient.Builder()
                            .connectTimeout(15, TimeUnit.SECONDS)
                            .readTimeout(30, TimeUnit.SECONDS)
                            .writeTimeout(30, TimeUnit.SECONDS)
                            .build();
                }
            }
        }
        return sClient;
    }
}
