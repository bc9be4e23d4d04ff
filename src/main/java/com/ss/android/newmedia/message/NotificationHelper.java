/*
 * Posts push messages as system notifications and receives raw messages from the push side.
 * showNotification passes the raw push string to LocalPushSender.send, which parses it, drops
 * repeats and either shows a dialog or calls back into notify with the parsed message and its open
 * intent. notify creates the channel when needed and wraps the intent in a PendingIntent keyed by
 * the message id. It posts under a fixed tag, so a later message with the same id replaces the
 * earlier notification.
 */
package com.ss.android.newmedia.message;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.ss.android.message.PushMessageHelper;
import com.ss.android.newmedia.BaseAppData;

/**
 * Posts push messages as notifications (tag "app_notify", id = message id) that open the message's
 * URL when tapped.
 */
public class NotificationHelper implements PushMessageHelper {
    public static final String NOTIFY_TAG = "app_notify";
    private static final String CHANNEL_ID = "push";
    /**
     * Created when the class loads, so getInstance never returns null and needs no locking.
     */
    private static final NotificationHelper sInstance = new NotificationHelper();

    public static NotificationHelper getInstance() {
        return sInstance;
    }

    /**
     * A message received from the push side.
     */
    @Override
    public void showNotification(Context context, String message, int from, String extra) {
        // isLocal is false because this message came from the push side, not the local schedule.
        LocalPushSender.send(context, message, BaseAppData.inst(), from, extra, false);
    }

    public void notify(Context context, PushMessage message, Intent openIntent) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        // Channels exist only from Android O; creating this one only when it is absent avoids
        // registering it again on every message.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager.getNotificationChannel(CHANNEL_ID) == null) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Push", NotificationManager.IMPORTANCE_DEFAULT));
        }
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        // FLAG_IMMUTABLE exists only from API 23, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        // The message id is also the request code, so each message gets its own PendingIntent, and
        // FLAG_UPDATE_CURRENT refreshes the extras when the same id comes again.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, message.msgId, openIntent, flags);
        String title = TextUtils.isEmpty(message.title) ? context.getApplicationInfo().loadLabel(context.getPackageManager()).toString() : message.title;
        Notification notification = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(context.getApplicationInfo().icon != 0 ? context.getApplicationInfo().icon : android.R.drawable.stat_notify_chat)
                .setContentTitle(title)
                .setContentText(message.content)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .build();
        manager.notify(NOTIFY_TAG, message.msgId, notification);
    }
}
