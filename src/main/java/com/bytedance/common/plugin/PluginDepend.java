package com.bytedance.common.plugin;

import android.content.Context;

import java.io.File;
import java.util.Map;

/**
 * What the plugin updater needs from the app: where to check, how to fetch, where to keep state.
 */
public interface PluginDepend {
    String getCheckUrl();

    /**
     * baseUrl with the parameters appended to its query.
     */
    String buildUrl(String baseUrl, Map<String, String> params);

    /**
     * Saves url to dir/name; false on any failure.
     */
    boolean downloadFile(int updateType, String url, String dir, String name);

    String readFile(File file);

    String getPrefsName();

    boolean isDownloadAllowed(Context context);

    boolean isNetworkAvailable(Context context);
}
