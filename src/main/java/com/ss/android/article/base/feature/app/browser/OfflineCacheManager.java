package com.ss.android.article.base.feature.app.browser;

import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceResponse;

import com.bytedance.ies.weboffline.IWeboffliner;
import com.ss.android.common.app.AbsApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Web pages' offline packages: files kept under files/offline_cache/<host>/<path> are served to the
 * WebView instead of being fetched. The package update server is not rebuilt, so packages are only
 * those already on the device.
 */
public class OfflineCacheManager {
    private static OfflineCacheManager sInstance;

    private volatile IWeboffliner mOffliner;

    public static synchronized OfflineCacheManager getInstance() {
        if (sInstance == null) {
            sInstance = new OfflineCacheManager();
        }
        return sInstance;
    }

    /**
     * Looks for offline packages on the device; the offline cache is on when there are some.
     */
    public void loadConfig() {
        if (AbsApplication.getAppContext() == null) {
            return;
        }
        final File root = new File(AbsApplication.getAppContext().getFilesDir(), "offline_cache");
        String[] hosts = root.list();
        if (hosts == null || hosts.length == 0) {
            mOffliner = null;
            return;
        }
        mOffliner = new IWeboffliner() {
            @Override
            public WebResourceResponse getOfflineResponse(String url) {
                if (TextUtils.isEmpty(url)) {
                    return null;
                }
                Uri uri = Uri.parse(url);
                if (TextUtils.isEmpty(uri.getHost()) || TextUtils.isEmpty(uri.getPath())) {
                    return null;
                }
                File file = new File(new File(root, uri.getHost()), uri.getPath());
                try {
                    if (!file.getCanonicalPath().startsWith(root.getCanonicalPath() + File.separator)) {
                        return null;
                    }
                } catch (IOException e) {
                    return null;
                }
                if (!file.isFile()) {
                    return null;
                }
                String extension = MimeTypeMap.getFileExtensionFromUrl(url);
                String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                try {
                    return new WebResourceResponse(mime != null ? mime : "application/octet-stream", "UTF-8",
                            new FileInputStream(file));
                } catch (IOException e) {
                    return null;
                }
            }
        };
    }

    /**
     * Asks for newer packages; with no package server there are none.
     */
    public void checkGeckoUpdate() {
    }

    /**
     * The offline cache, or null when there are no packages.
     */
    public IWeboffliner getOfflineCache() {
        return mOffliner;
    }
}
