/*
 * Reads the Flutter configuration JSON from the app settings of the AppData singleton.
 */
package com.bytedance.article.common.utils;

import com.ss.android.article.base.app.AppData;

import org.json.JSONObject;

public class FlutterSettingsUtils {

    public static JSONObject getFlutterSettingsObj() {
        return AppData.getInstance().getAppSettings().getFlutterConfig();
    }
}
