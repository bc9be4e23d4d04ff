package com.bytedance.article.dex;

import android.app.Application;

/**
 * A third-party commerce SDK loaded from a plugin dex: set up with the app's key and secret, then
 * asked to open its links.
 */
public interface DexPartyAdapter {
    void init(Application application, String appKey, String keySecret);

    void openUrl(String url, String extras);
}
