/*
 * Builds the PluginDepend through which the plugin update code reaches the app. It supplies the
 * update check URL, builds query URLs, downloads and reads files, names the preferences file, and
 * says whether a download is allowed. The returned anonymous object keeps no state of its own.
 * Each method delegates at call time to BaseAppData, NetworkUtils or MediaAppData.
 */
package com.ss.android.newmedia.plugin;

import android.content.Context;
import android.net.Uri;

import com.bytedance.common.plugin.PluginDepend;
import com.bytedance.common.utility.Logger;
import com.ss.android.common.AppContext;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.newmedia.BaseAppData;
import com.ss.android.newmedia.MediaAppData;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Map;

/**
 * Builds the app's PluginDepend: the check url comes from the server's settings, files are fetched
 * with the app's HTTP client, and downloads need a network that MediaAppData allows.
 */
public class PluginDependFactory {
    private static final String TAG = "PluginDependFactory";
    private static final String PREFS_NAME = "ss_plugins_update";

    public static PluginDepend create(final AppContext appContext) {
        return new PluginDepend() {
            @Override
            public String getCheckUrl() {
                // An IllegalStateException from the app data gives a null check URL instead of
                // failing the caller.
                try {
                    return BaseAppData.inst().saveNewsPluginCheckUrl();
                } catch (IllegalStateException e) {
                    return null;
                }
            }

            @Override
            public String buildUrl(String baseUrl, Map<String, String> params) {
                // Each entry is appended as an encoded query pair in the map's iteration order;
                // for example, base /check with {a: 1} yields /check?a=1.
                Uri.Builder builder = Uri.parse(baseUrl).buildUpon();
                if (params != null) {
                    for (Map.Entry<String, String> entry : params.entrySet()) {
                        builder.appendQueryParameter(entry.getKey(), entry.getValue());
                    }
                }
                return builder.build().toString();
            }

            @Override
            public boolean downloadFile(int updateType, String url, String dir, String name) {
                try {
                    // Any exception from the HTTP client becomes false, so the caller sees a plain
                    // failed download.
                    return NetworkUtils.downloadFile(0, url, dir, null, name, null, null, null, null, null, null);
                } catch (Exception e) {
                    Logger.w(TAG, "download " + url + " failed: " + e);
                    return false;
                }
            }

            @Override
            public String readFile(File file) {
                // Null for a missing path or a directory, and also for any read error below.
                if (file == null || !file.isFile()) {
                    return null;
                }
                InputStream in = null;
                try {
                    in = new FileInputStream(file);
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buf = new byte[4096];
                    int n;
                    while ((n = in.read(buf)) > 0) {
                        out.write(buf, 0, n);
                    }
                    // The bytes are decoded only after the whole file is read, so a UTF-8
                    // character split across two 4096-byte chunks stays whole.
                    return out.toString("UTF-8");
                } catch (Exception e) {
                    return null;
                } finally {
                    // The stream is closed on every path; a close error is ignored because the
                    // result is already decided.
                    if (in != null) {
                        try {
                            in.close();
                        } catch (Exception ignored) {
                        }
                    }
                }
            }

            @Override
            public String getPrefsName() {
                return PREFS_NAME;
            }

            @Override
            public boolean isDownloadAllowed(Context context) {
                // Downloads follow MediaAppData's network policy, while isNetworkAvailable below
                // checks only connectivity.
                return MediaAppData.isNetworkAllowed(context);
            }

            @Override
            public boolean isNetworkAvailable(Context context) {
                return com.bytedance.common.utility.NetworkUtils.isNetworkAvailable(context);
            }
        };
    }
}
