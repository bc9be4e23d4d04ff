/*
 * Applies notification-bar actions. Each action string drives KeepArticleManager and
 * KeepNotificationHelper, both fetched by context, to mark the current article read, show or reset
 * the notification, and schedule or cancel article fetching. Actions that are user clicks are then
 * re-sent with the same action to KeepNotificationClickedService, which logs them. As an
 * IntentService it handles intents one at a time on a worker thread.
 */
package com.ss.android.article.base.feature.notification;

import android.app.IntentService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.bytedance.article.common.helper.KeepNotificationHelper;
import com.bytedance.common.utility.Logger;

public class KeepNotificationService extends IntentService {

    public KeepNotificationService() {
        super("KeepNotificationService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        final String action = intent.getAction();

        if (TextUtils.isEmpty(action)) {
            return;
        }

        Logger.d("KeepNotificationService", "onHandleIntent" + action);

        final Context context = getApplicationContext();

        // Built for every action but started only for the previous, next, detail, feed and
        // user-disable actions.
        Intent clickIntent = new Intent(this, KeepNotificationClickedService.class);
        clickIntent.setAction(action);

        final KeepNotificationHelper helper = KeepNotificationHelper.getInstance(context);
        final KeepArticleManager manager = KeepArticleManager.getInstance(context);

        if ("notification.action.previous.article".equals(action)) {
            manager.markCurrentRead();
            helper.refreshEmptyNotification();
            startService(clickIntent);
        } else if ("notification.action.next.article".equals(action)) {
            manager.markCurrentRead();
            helper.showNotification();
            startService(clickIntent);
        } else if ("notification.action.auto.next.article".equals(action)) {
            // Same as next, but it is not a click, so nothing is forwarded for logging.
            manager.markCurrentRead();
            helper.showNotification();

        } else if ("notification.action.forbid.notification".equals(action)) {
            // The forbid, user-disable, auto-disappear and system-disable branches all cancel the
            // fetch alarm, unregister the screen receiver and clear the articles. They differ in
            // which helper state they set and whether they close system dialogs or forward a
            // click.
            helper.forbidNotification();
            manager.cancelAlarmFetch();
            helper.unregisterScreenReceiver();
            manager.clearAll();
        } else if ("notification.action.news.detail".equals(action)) {
            manager.markCurrentRead();
            helper.showNotification();
            // The detail URL extra is copied so the click service can open that article.
            clickIntent.putExtra("notification.extra.news.detail",
                    intent.getStringExtra("notification.extra.news.detail"));
            helper.closeSystemDialogs();
            startService(clickIntent);
        } else if ("notification.action.news.feed".equals(action)) {
            helper.showNotification();
            helper.closeSystemDialogs();
            startService(clickIntent);
        } else if ("notification.action.user.disable.notification".equals(action)) {
            helper.disableNotification();
            helper.closeSystemDialogs();
            manager.cancelAlarmFetch();
            helper.unregisterScreenReceiver();
            manager.clearAll();
            startService(clickIntent);
        } else if ("notification.action.auto.disappear".equals(action)) {
            helper.resetNotification();
            helper.closeSystemDialogs();
            manager.cancelAlarmFetch();
            helper.unregisterScreenReceiver();
            manager.clearAll();
        } else if ("notification.action.system.disable.notification".equals(action)) {
            helper.closeSystemDialogs();
            manager.cancelAlarmFetch();
            helper.unregisterScreenReceiver();
            manager.clearAll();
        } else if ("notification.action.fetch.article".equals(action)) {
            manager.downloadArticles();
            // Cancelling before scheduling leaves one pending fetch alarm after each fetch.
            manager.cancelAlarmFetch();
            manager.scheduleAlarmFetch();
        } else if ("notification.action.start".equals(action)) {
            helper.startNotification();
        }
    }

    @Override
    public ComponentName startService(final Intent intent) {
        try {
            return super.startService(intent);
        } catch (final Throwable t) {
        }
        return null;
    }
}
