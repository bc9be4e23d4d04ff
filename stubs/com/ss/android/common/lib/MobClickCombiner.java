// Stand-in for the maker's analytics SDK: "umeng" events, recorded through AppLog's local log.
package com.ss.android.common.lib;

import android.app.Activity;
import android.content.Context;

import com.ss.android.common.applog.AppLog;

import org.json.JSONObject;

/**
 * Events go to AppLog, under the category "umeng" unless one is given; page resumes and pauses are logged as tag
 * "page" with the activity's class name as the label.
 */
public class MobClickCombiner {
    private static String sAppName;
    private static String sVersionName;
    private static int sVersionCode;

    public static void init(String appName, Context context, String trackingId, boolean debug) {
        sAppName = appName;
        AppLog.setAppContext(context);
    }

    public static void setVersionInfo(String versionName, int versionCode) {
        sVersionName = versionName;
        sVersionCode = versionCode;
    }

    public static void onEvent(Context context, String tag, String label) {
        onEvent(context, tag, label, 0, 0, null);
    }

    public static void onEvent(Context context, String tag, String label, long value, long extValue) {
        onEvent(context, tag, label, value, extValue, null);
    }

    public static void onEvent(Context context, String tag, String label, long value, long extValue,
                               JSONObject extJson) {
        onEvent(context, "umeng", tag, label, value, extValue, extJson);
    }

    public static void onEvent(Context context, String category, String tag, String label, long value,
                               long extValue, JSONObject extJson) {
        AppLog.onEvent(context, category, tag, label, value, extValue, extJson);
    }

    public static void onResume(Activity activity) {
        if (activity != null) {
            AppLog.onEvent(activity, "umeng", "page", activity.getClass().getName(), 1, 0);
        }
    }

    public static void onPause(Activity activity) {
        if (activity != null) {
            AppLog.onEvent(activity, "umeng", "page", activity.getClass().getName(), 0, 0);
        }
    }
}
