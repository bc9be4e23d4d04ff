/*
 * The static setters store the app id, channel and build at start-up. fillHeaderInfo later copies
 * them into a record's header, together with the OS version and device model from Build and the
 * server device id from AppLog. The fields are volatile, so a header filled on another thread sees
 * the latest values set.
 */
package com.bytedance.article.common.monitor;

import android.content.Context;
import android.os.Build;

import com.ss.android.common.applog.AppLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app and device values every monitor record carries in its header.
 */
public class MonitorParams {
    private static volatile Context sContext;
    private static volatile int sAid;
    private static volatile String sChannel;
    private static volatile String sReleaseBuild;

    public static void init(Context context) {
        if (context != null) {
            // Keeps the application context rather than the one given, so the static field does
            // not hold on to an activity.
            sContext = context.getApplicationContext();
        }
    }

    public static void setAid(int aid) {
        sAid = aid;
    }

    public static void setChannel(String channel) {
        sChannel = channel;
    }

    public static void setReleaseBuild(String releaseBuild) {
        sReleaseBuild = releaseBuild;
    }

    public static void fillHeaderInfo(JSONObject header, Context context) {
        if (header == null) {
            return;
        }
        // An explicit context takes precedence over the one from init, and without either the
        // "package" key is left out.
        Context ctx = context != null ? context : sContext;
        try {
            header.put("aid", sAid);
            // putOpt skips nulls, so an unset channel or build adds no key. aid is always written,
            // and it is 0 before setAid is called.
            header.putOpt("channel", sChannel);
            header.putOpt("release_build", sReleaseBuild);
            header.put("os", "Android");
            header.put("os_version", Build.VERSION.RELEASE);
            header.put("device_model", Build.MODEL);
            if (ctx != null) {
                header.put("package", ctx.getPackageName());
            }
            String deviceId = AppLog.getServerDeviceId();
            if (deviceId != null && deviceId.length() > 0) {
                header.put("device_id", deviceId);
            }
        } catch (JSONException ignored) {
        }
    }
}
