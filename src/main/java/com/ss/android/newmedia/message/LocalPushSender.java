package com.ss.android.newmedia.message;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.bytedance.common.utility.Logger;
import com.bytedance.utils.commonutils.IdCache;
import com.ss.android.newmedia.BaseAppData;
import com.ss.android.newmedia.message.dialog.PushAlertDialogs;
import com.ss.android.newmedia.message.lockscreen.LockScreenNotifier;

/**
 * Shows a push message (a local push from the schedule alarm, or one the push side hands over): as
 * an in-app dialog while the app is in front, else as a notification, and on the lock screen when
 * the screen is off and the lock-screen card is on. Each message id is shown once. The message
 * opens its open_url through the app's scheme router with from_notification set.
 */
public class LocalPushSender {
    private static final String TAG = "LocalPushSender";
    /** msg_from values the router logs: 1 notification, 2 in-app dialog. */
    private static final int SHOW_AS_NOTIFICATION = 1;
    private static final int SHOW_AS_ALERT = 2;

    public static void send(Context context, String data, BaseAppData appData, int from, String extra, boolean isLocal) {
        if (context == null || appData == null) {
            return;
        }
        PushMessage message = PushMessage.fromJson(data);
        if (message == null) {
            Logger.w(TAG, "drop push without id or text: " + data);
            return;
        }
        IdCache.Id id = appData.createMessageId(message.msgId, System.currentTimeMillis());
        if (appData.hasMessageId(id)) {
            Logger.d(TAG, "drop repeated push " + message.msgId);
            return;
        }
        MessageSettingsManager settings = MessageSettingsManager.getInstance();
        int maxShowCount = settings.getWendaMessageMaxShowCount();
        if (maxShowCount > 0 && settings.getTodayShowCount() >= maxShowCount) {
            Logger.d(TAG, "drop push " + message.msgId + ": " + maxShowCount + " shown today");
            return;
        }
        appData.addMessageId(id);
        appData.markSettingsDirty();

        Context appContext = context.getApplicationContext();
        Activity resumed = appData.getResumedActivity();
        boolean shown = false;
        if (resumed != null) {
            Intent alertIntent = buildOpenIntent(appContext, appData, message, SHOW_AS_ALERT);
            shown = alertIntent != null && PushAlertDialogs.showAlert(message, extra, alertIntent);
        }
        if (!shown) {
            Intent intent = buildOpenIntent(appContext, appData, message, SHOW_AS_NOTIFICATION);
            if (intent == null) {
                return;
            }
            NotificationHelper.getInstance().notify(appContext, message, intent);
            PushMessageHelper.logEvent(appContext, "news_notify_show", message.msgId, from, isLocal);
            LockScreenNotifier lockScreen = LockScreenNotifier.getInstance(appContext);
            if (lockScreen.isEnabled() && lockScreen.isScreenOff()) {
                lockScreen.show(message.imageUrl, message.title, null, message.content, null,
                        intent.toUri(Intent.URI_INTENT_SCHEME), message.msgId);
            }
        }
        settings.recordShowCount();
    }

    /**
     * The intent a push opens: its open_url in the app's scheme router, or the launcher when it has
     * none. Null when the app has no router.
     */
    static Intent buildOpenIntent(Context context, BaseAppData appData, PushMessage message, int msgFrom) {
        Class<?> router = appData != null ? appData.getLauncherActivityClass() : null;
        Intent intent;
        if (!TextUtils.isEmpty(message.openUrl) && router != null) {
            intent = new Intent(context, router);
            intent.setData(Uri.parse(message.openUrl));
        } else {
            intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            if (intent == null) {
                return null;
            }
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("from_notification", true);
        intent.putExtra("msg_from", msgFrom);
        intent.putExtra("msg_id", message.msgId);
        return intent;
    }

    /**
     * A tap on a push notification the push side did not handle: opens what the message points to.
     */
    public static void handleNotificationClick(Context context, String obj, BaseAppData appData, int from,
                                               String extra, boolean isLocal) {
        PushMessage message = PushMessage.fromJson(obj);
        if (context == null || message == null) {
            return;
        }
        Intent intent = buildOpenIntent(context.getApplicationContext(), appData, message, SHOW_AS_NOTIFICATION);
        if (intent == null) {
            return;
        }
        if (from >= 0) {
            intent.putExtra("message_from", from);
        }
        if (!TextUtils.isEmpty(extra)) {
            intent.putExtra("message_extra", extra);
        }
        PushMessageHelper.logEvent(context, "news_notify_click", message.msgId, from, isLocal);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Logger.w(TAG, "can't open push " + message.msgId + ": " + e);
        }
    }

    public static void onNotificationEvent(Context context, String event, int msgId, long value, boolean isLocal) {
        PushMessageHelper.logEvent(context, event, msgId, value, isLocal);
    }

    public static void report(Context context, String event, int msgId, long value, boolean isLocal) {
        PushMessageHelper.logEvent(context, event, msgId, value, isLocal);
    }
}
