// Stand-in for the maker's plugin/patch update SDK: receives its monitor and download events.
package com.ss.android.saveu;

import android.content.Context;

import org.json.JSONObject;

public interface MonitorListener {
    void monitorStatusRate(String service, int status, JSONObject extra);

    void monitorPatch(String type, int sum, JSONObject json);

    void onEvent(Context context, String tag, String label, long value, long extValue, JSONObject extra);

    void onDownloadPlugin(String pkgName, int versionCode, int downloadType, int status, String msg);

    void onDownloadPatch(String pkgName, int versionCode, int status);

    void onInstallPatch(String pkgName, int versionCode);

    void onPluginStatus(String pkgName, int versionCode, int status, String downloadUrl, String msg);
}
