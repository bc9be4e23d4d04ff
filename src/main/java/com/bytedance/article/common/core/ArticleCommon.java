package com.bytedance.article.common.core;

import com.bytedance.common.utility.Logger;

/**
 * Start-up state of the common module: set up once per process, then told when the app data is
 * ready and when the server's settings change.
 */
public class ArticleCommon {
    private static final String TAG = "ArticleCommon";

    private static volatile boolean sInited;
    private static volatile boolean sAppDataInited;
    private static volatile int sRemoteConfigUpdates;

    public static void init() {
        if (sInited) {
            return;
        }
        sInited = true;
        Logger.d(TAG, "init");
    }

    public static void onAppDataInit() {
        sAppDataInited = true;
        Logger.d(TAG, "app data ready");
    }

    public static void onRemoteConfigUpdate() {
        sRemoteConfigUpdates++;
        Logger.d(TAG, "remote config update " + sRemoteConfigUpdates);
    }
}
