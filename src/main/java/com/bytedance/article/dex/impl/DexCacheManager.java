package com.bytedance.article.dex.impl;

import android.net.http.HttpResponseCache;

import java.io.File;
import java.io.IOException;

/**
 * Installs the HTTP response cache on systems where the app supplies it itself.
 */
public class DexCacheManager {
    private static final DexCacheManager sInstance = new DexCacheManager();

    public static DexCacheManager getInstance() {
        return sInstance;
    }

    public void installCache(File dir, long maxSize) throws IOException {
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        HttpResponseCache.install(dir, maxSize);
    }
}
