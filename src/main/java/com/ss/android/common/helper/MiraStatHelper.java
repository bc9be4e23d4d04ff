/*
 * Reports plugin events to the app log as v3 events, building a JSON object of parameters for each
 * call. onEvent records a single plugin's package, version, status and, when given, a download url
 * and message under "plugin_status"; statPluginsInfo sends the list of plugin names under
 * "plugin_info". Errors while filling the JSON are swallowed, so an event is sent even with some
 * fields missing.
 */
package com.ss.android.common.helper;

import com.ss.android.common.app.AbsApplication;
import com.ss.android.common.lib.AppLogNewUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * Logs plugin download and install states ("plugin_status") and the installed plugins
 * ("plugin_info") as app events.
 */
public class MiraStatHelper {

    /**
     * Same event without a download url, so the "download_url" key is left out.
     */
    public static void onEvent(String pkgName, int versionCode, int status, String msg) {
        onEvent(pkgName, versionCode, status, null, msg);
    }

    /**
     * Null url or message leaves out that key instead of writing a JSON null.
     */
    public static void onEvent(String pkgName, int versionCode, int status, String downloadUrl, String msg) {
        JSONObject params = new JSONObject();
        try {
            params.put("package_name", pkgName);
            params.put("version_code", versionCode);
            params.put("status", status);
            if (downloadUrl != null) {
                params.put("download_url", downloadUrl);
            }
            if (msg != null) {
                params.put("message", msg);
            }
        } catch (Exception ignored) {
        }
        // Runs after the try, so a failed put still sends the fields written before it.
        AppLogNewUtils.onEventV3("plugin_status", params);
    }

    public static void statPluginsInfo(List<String> plugins) {
        // Without an application instance nothing is logged.
        if (AbsApplication.getInst() == null) {
            return;
        }
        JSONObject params = new JSONObject();
        try {
            JSONArray array = new JSONArray();
            // A null list is logged as an empty "plugins" array, not left out.
            if (plugins != null) {
                for (String plugin : plugins) {
                    array.put(plugin);
                }
            }
            params.put("plugins", array);
        } catch (Exception ignored) {
        }
        AppLogNewUtils.onEventV3("plugin_info", params);
    }
}
