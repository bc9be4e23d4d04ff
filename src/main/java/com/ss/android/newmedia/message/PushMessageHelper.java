package com.ss.android.newmedia.message;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ss.android.common.lib.MobClickCombiner;
import com.ss.android.newmedia.BaseAppData;

import org.json.JSONObject;

/**
 * Logs push events and turns a push whose in-app dialog went away unseen into a notification.
 */
public class PushMessageHelper {

    /**
     * Logs event (such as news_alert_show) under the "apn" category with the message id; value
     * tells the dialog kind or -1. isLocal marks pushes made on the device.
     */
    public static void logEvent(Context context, String event, int msgId, long value, boolean isLocal) {
        if (context == null) {
            return;
        }
        JSONObject extra = new JSONObject();
        try {
            extra.put("is_local", isLocal ? 1 : 0);
        } catch (Exception ignored) {
        }
        MobClickCombiner.onEvent(context, "apn", event, msgId, value, extra);
    }

    public static void showNotification(Activity activity, BaseAppData appData, PushMessage message) {
        if (activity == null || message == null) {
            return;
        }
        Context context = activity.getApplicationContext();
        Intent intent = LocalPushSender.buildOpenIntent(context, appData, message, 1);
        if (intent != null) {
            NotificationHelper.getInstance().notify(context, message, intent);
        }
    }
}
