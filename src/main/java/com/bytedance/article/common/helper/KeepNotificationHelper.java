/*
 * Maintains an ongoing notification that shows one article from KeepArticleManager, with previous,
 * next, feed and disable actions routed to KeepNotificationService. startNotification checks the
 * auto-disappear window and the user setting, registers a screen receiver and posts the
 * notification. showNotification reposts it and, with auto-refresh on, schedules MSG_REFRESH on a
 * main-looper handler so the shown article keeps changing. Screen-off, disable requests and too
 * many incomplete articles all end in forbidNotification, which cancels it. The static
 * notificationForbidden flag stays true while a notification is being shown, which makes
 * startNotification a no-op until it is cleared.
 */
package com.bytedance.article.common.helper;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.bytedance.article.common.model.notification.KeepArticle;
import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.collection.WeakHandler;
import com.ss.android.article.base.R;
import com.ss.android.article.base.feature.notification.KeepArticleManager;
import com.ss.android.article.base.feature.notification.KeepNotificationService;
import com.ss.android.article.base.feature.notification.KeepNotificationSettings;

public class KeepNotificationHelper implements WeakHandler.IHandler, KeepArticleManager.ArticleListener {
    private static KeepNotificationHelper instance;

    private Context context;
    private WeakHandler handler;

    /**
     * These settings are read once in the constructor; later changes are not seen by this
     * instance.
     */
    private boolean bigStyleEnabled;
    private boolean autoRefreshEnabled;
    /**
     * The settings interval is in seconds and is converted here: 30 becomes 30000 ms.
     */
    private long refreshIntervalMs;

    /**
     * A single notification id, so each post replaces the previous keep notification.
     */
    private static int NOTIFICATION_ID = R.id.keep_notification_id;
    public static int REQUEST_CODE_ACTIVITY = 18;
    public static int REQUEST_CODE_PREVIOUS = 19;
    public static int REQUEST_CODE_NEXT = 20;
    public static int REQUEST_CODE_DISABLE = 21;
    public static int REQUEST_CODE_FEED = 22;
    public static int REQUEST_CODE_USER_DISABLE = 23;

    /**
     * Type values passed to KeepArticleManager.getArticle to choose which article is shown.
     */
    public static int EMPTY_NOTIFICATION_TYPE = 0;
    public static int NOTIFICATION_TYPE_NORMAL = 1;

    public static int MSG_REFRESH = 512;
    /**
     * Set true by showNotification and false by forbidNotification. While it is true,
     * startNotification returns early.
     */
    public static boolean notificationForbidden = false;
    public boolean receiverRegistered = false;

    /**
     * Keeps the application context, so the singleton holds no activity.
     */
    public static synchronized KeepNotificationHelper getInstance(Context context) {
        if (instance == null) {
            instance = new KeepNotificationHelper(context.getApplicationContext());
        }
        return instance;
    }

    private KeepNotificationHelper(Context context) {
        this.context = context;
        handler = new WeakHandler(Looper.getMainLooper(), this);
        bigStyleEnabled = KeepNotificationSettings.isPreviousNextEnabled(context);
        autoRefreshEnabled = KeepNotificationSettings.isAutoChangeEnabled(context);
        refreshIntervalMs = 1000 * KeepNotificationSettings.getAutoChangeInterval(context);

        // Registers as the manager's listener, so onArticlesUpdated runs when its articles change.
        KeepArticleManager.getInstance(context).setListener(this);
    }

    @Override
    public void onArticlesUpdated() {
        Logger.d("KeepNotificationHelper", "onArticleLoaded");
        if (!KeepNotificationSettings.isUserKeepNotification(context)) {
            return;
        }
        // A pending refresh is pushed back a full interval; with none pending, the new articles
        // are shown at once.
        if (handler.hasMessages(MSG_REFRESH)) {
            handler.removeMessages(MSG_REFRESH);
            handler.sendEmptyMessageDelayed(MSG_REFRESH, refreshIntervalMs);
        } else {
            handler.sendEmptyMessage(MSG_REFRESH);
        }
    }

    public void disableNotification() {
        KeepNotificationSettings.disableUserKeepNotification(context);
        forbidNotification();
    }

    public void resetNotification() {
        // Unlike disableNotification, this also marks the notification auto-disappeared, after
        // which checkAutoDisappear always returns false.
        KeepNotificationSettings.markAutoDisappeared(context);
        KeepNotificationSettings.disableUserKeepNotification(context);
        forbidNotification();
    }

    public void startNotification() {
        // Order matters: the auto-disappear check runs first and may start the service's
        // auto-disappear action. Then comes the already-shown flag, then the user setting, which
        // cancels the notification when it is off.
        if (checkAutoDisappear()) {
            return;
        }
        if (KeepNotificationHelper.notificationForbidden) {
            return;
        }
        if (!KeepNotificationSettings.isUserKeepNotification(context)) {
            forbidNotification();
            return;
        }
        if (!receiverRegistered) {
            Logger.d("KeepNotificationHelper", "register Receiver");
            registerScreenReceiver();
        }
        showNotification();
    }

    @Override
    public void handleMsg(Message msg) {
        if (msg.what == MSG_REFRESH) {
            showNotification();
        }
    }

    public void refreshEmptyNotification() {
        handler.removeMessages(MSG_REFRESH);
        // Rescheduling works as in showNotification, but the empty type is posted and
        // notificationForbidden is left unchanged.
        if (autoRefreshEnabled) {
            handler.sendEmptyMessageDelayed(MSG_REFRESH, refreshIntervalMs);
        }
        postNotification(EMPTY_NOTIFICATION_TYPE);
    }

    public void showNotification() {
        KeepNotificationHelper.notificationForbidden = true;
        // Clearing pending refreshes first keeps at most one MSG_REFRESH queued.
        handler.removeMessages(MSG_REFRESH);
        if (autoRefreshEnabled) {
            handler.sendEmptyMessageDelayed(MSG_REFRESH, refreshIntervalMs);
        }
        postNotification(NOTIFICATION_TYPE_NORMAL);
    }

    public void forbidNotification() {
        KeepNotificationHelper.notificationForbidden = false;
        handler.removeMessages(MSG_REFRESH);
        Logger.d("KeepNotificationHelper", "forbidNotification");
        cancelNotification();
    }

    private void postNotification(int type) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = buildNotification(type);
        // With no article available nothing is posted, and any existing notification stays as it
        // was.
        if (notification == null) {
            return;
        }
        nm.notify(NOTIFICATION_ID, notification);
    }

    private void cancelNotification() {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(NOTIFICATION_ID);
    }

    private Notification buildNotification(int type) {
        KeepArticleManager manager = KeepArticleManager.getInstance(context);
        KeepArticle article = manager.getArticle(type);
        if (article == null) {
            return null;
        }
        // Each incomplete article is marked read and the next one fetched. With 3 articles, three
        // skips in a row give up: the notification is cancelled and null is returned.
        int maxSkipCount = manager.getArticleCount();
        int skipCount = 0;
        // skip incomplete articles, giving up after too many
        while (article == null || TextUtils.isEmpty(article.title) || TextUtils.isEmpty(article.schema) || TextUtils.isEmpty(article.author)) {
            manager.markCurrentRead();
            article = manager.getArticle(type);
            skipCount += 1;
            if (skipCount >= maxSkipCount) {
                Logger.d("KeepNotificationHelper", "skip too many article");
                forbidNotification();
                return null;
            }
        }
        String title = article.title;
        String author = article.author;
        int comment = article.comment;
        Bitmap imgBitmap = manager.getBitmap(article.imageUrl);

        Intent articleIntent = new Intent(context, KeepNotificationService.class);
        articleIntent.setAction("notification.action.news.detail");
        articleIntent.putExtra("notification.extra.news.detail", article.schema);
        // The detail request is serialized to a URI string and carried, with type 101, on an
        // intent for the RedirectActivity action; the PendingIntent launches that activity.
        String articleIntentUri = articleIntent.toUri(0);

        Intent articleRedirectIntent = new Intent("com.ss.android.common.app.RedirectActivity");
        articleRedirectIntent.putExtra("RedirectActivity.extra.type", 101);
        articleRedirectIntent.putExtra("RedirectActivity.extra.uri", articleIntentUri);

        PendingIntent articlePendingIntent = PendingIntent.getActivity(context, REQUEST_CODE_ACTIVITY, articleRedirectIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent disableIntent = new Intent(context, KeepNotificationService.class);
        disableIntent.setAction("notification.action.system.disable.notification");
        // Used as the delete intent, so swiping the notification away sends the system-disable
        // action to the service.
        PendingIntent disablePendingIntent = PendingIntent.getService(context, REQUEST_CODE_DISABLE, disableIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        RemoteViews customNotificationView = new RemoteViews(context.getPackageName(), R.layout.keep_notification_small);
        // The side image is hidden when the manager has no bitmap for the article's image URL.
        if (imgBitmap == null) {
            customNotificationView.setViewVisibility(R.id.notification_side_image, View.GONE);
        } else {
            customNotificationView.setBitmap(R.id.notification_side_image, "setImageBitmap", imgBitmap);
            customNotificationView.setViewVisibility(R.id.notification_side_image, View.VISIBLE);
        }
        customNotificationView.setTextViewText(R.id.notification_title, title);
        customNotificationView.setInt(R.id.notification_title, "setMaxLines", 2);
        customNotificationView.setTextViewText(R.id.notification_author, author);
        // The comment count is shown only when positive; otherwise the field is left blank.
        if (comment > 0) {
            customNotificationView.setTextViewText(R.id.notification_comment, comment + "评论");
        } else {
            customNotificationView.setTextViewText(R.id.notification_comment, "");
        }
        customNotificationView.setOnClickPendingIntent(R.id.notification_auto_scroll, articlePendingIntent);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setOngoing(true)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.drawable.status_icon_l)
                .setShowWhen(false)
                .setAutoCancel(false)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setDeleteIntent(disablePendingIntent);

        // Before Jelly Bean only the small view is attached; the feed, previous, next and disable
        // buttons exist only in the big view.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            Notification notification = builder.build();
            notification.contentView = customNotificationView;
            return notification;
        }

        Intent feedIntent = new Intent(context, KeepNotificationService.class);
        feedIntent.setAction("notification.action.news.feed");
        String feedIntentUri = feedIntent.toUri(0);

        Intent feedRedirectIntent = new Intent("com.ss.android.common.app.RedirectActivity");
        feedRedirectIntent.putExtra("RedirectActivity.extra.type", 101);
        feedRedirectIntent.putExtra("RedirectActivity.extra.uri", feedIntentUri);

        PendingIntent feedPendingIntent = PendingIntent.getActivity(context, REQUEST_CODE_FEED, feedRedirectIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent previousIntent = new Intent(context, KeepNotificationService.class);
        previousIntent.setAction("notification.action.previous.article");
        // Previous and next use FLAG_CANCEL_CURRENT, so each build replaces any existing
        // PendingIntent for those actions.
        PendingIntent previousPendingIntent = PendingIntent.getService(context, REQUEST_CODE_PREVIOUS, previousIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        Intent nextIntent = new Intent(context, KeepNotificationService.class);
        nextIntent.setAction("notification.action.next.article");
        PendingIntent nextPendingIntent = PendingIntent.getService(context, REQUEST_CODE_NEXT, nextIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        Intent userDisableIntent = new Intent(context, KeepNotificationService.class);
        userDisableIntent.setAction("notification.action.user.disable.notification");
        // Shares REQUEST_CODE_DISABLE with the delete intent but has a different action, so the
        // two PendingIntents stay distinct.
        PendingIntent userDisablePendingIntent = PendingIntent.getService(context, REQUEST_CODE_DISABLE, userDisableIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        RemoteViews customBigNotificationView = new RemoteViews(context.getPackageName(), R.layout.keep_notification_big);

        if (imgBitmap == null) {
            customBigNotificationView.setViewVisibility(R.id.notification_side_image, View.GONE);
        } else {
            customBigNotificationView.setBitmap(R.id.notification_side_image, "setImageBitmap", imgBitmap);
            customBigNotificationView.setViewVisibility(R.id.notification_side_image, View.VISIBLE);
        }
        customBigNotificationView.setTextViewText(R.id.notification_title, title);
        customBigNotificationView.setInt(R.id.notification_title, "setMaxLines", 3);
        customBigNotificationView.setTextViewText(R.id.notification_author, author);
        if (comment > 0) {
            customBigNotificationView.setTextViewText(R.id.notification_comment, comment + "评论");
        } else {
            customBigNotificationView.setTextViewText(R.id.notification_comment, "");
        }
        customBigNotificationView.setOnClickPendingIntent(R.id.notification_auto_scroll, articlePendingIntent);
        customBigNotificationView.setOnClickPendingIntent(R.id.notification_see_more, feedPendingIntent);
        customBigNotificationView.setOnClickPendingIntent(R.id.notification_previous_article, previousPendingIntent);
        customBigNotificationView.setOnClickPendingIntent(R.id.notification_next_article, nextPendingIntent);
        customBigNotificationView.setOnClickPendingIntent(R.id.notification_disable, userDisablePendingIntent);

        // The style and the big custom view are both applied only when the previous/next setting
        // is on.
        if (bigStyleEnabled) {
            NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle().bigText("");
            builder.setStyle(style);
        }
        // Public visibility lets the full notification show on the lock screen from Lollipop on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setVisibility(Notification.VISIBILITY_PUBLIC);
        }

        Notification notification = builder.build();
        if (bigStyleEnabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            notification.bigContentView = customBigNotificationView;
        }
        // The small custom view is set on the built notification, replacing the builder's own
        // content view.
        notification.contentView = customNotificationView;
        return notification;
    }

    /**
     * Screen-on starts the service's fetch action if the user still wants the notification.
     * Screen-off cancels the notification and the manager's alarm fetch. Other actions do nothing
     * here.
     */
    private BroadcastReceiver screenStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                if (!KeepNotificationSettings.isUserKeepNotification(KeepNotificationHelper.this.context)) {
                    return;
                }

                Logger.d("KeepNotificationHelper", "Intent.ACTION_SCREEN_ON");
                Intent i = new Intent(KeepNotificationHelper.this.context, KeepNotificationService.class);
                i.setAction("notification.action.fetch.article");
                try {
                    // A failing startService is ignored so that the receiver does not throw.
                    KeepNotificationHelper.this.context.startService(i);
                } catch (Throwable t) {
                    // ignore
                }
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                Logger.d("KeepNotificationHelper", "Intent.ACTION_SCREEN_OFF");
                forbidNotification();
                KeepArticleManager.getInstance(context).cancelAlarmFetch();
            }
        }
    };

    /**
     * Registered on the application context; receiverRegistered prevents a second registration.
     */
    public void registerScreenReceiver() {
        if (receiverRegistered){
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        context.getApplicationContext().registerReceiver(screenStateReceiver, filter);
        receiverRegistered = true;
    }

    public void unregisterScreenReceiver() {
        try {
            if (receiverRegistered) {
                // The flag is cleared before unregistering, so it reads false even if
                // unregisterReceiver throws.
                receiverRegistered = false;
                context.getApplicationContext().unregisterReceiver(screenStateReceiver);
            }
        } catch (Exception e) {
            Logger.d("KeepNotificationHelper", e.toString());
        }
    }

    public void closeSystemDialogs() {
        try {
            // Broadcasts ACTION_CLOSE_SYSTEM_DIALOGS to close open system dialogs such as the
            // notification shade; failures are only logged.
            Intent closeDialog = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            context.sendBroadcast(closeDialog);
        } catch (Exception e) {
            Logger.d("KeepNotificationHelper", e.toString());
        }
    }

    /**
     * Returns true only once the notification has outlived its limit, which is in seconds while
     * the start time is in ms. With a limit of 86400 and a start 90,000,000 ms ago, 90,000,000 >
     * 86,400,000, so it asks the service for the auto-disappear action and returns true.
     */
    private boolean checkAutoDisappear() {
        long now = System.currentTimeMillis();
        long autoDisappearTime = KeepNotificationSettings.getAutoDisappear(context);
        long firstStartTime = KeepNotificationSettings.getKeepNotificationStartTime(context);

        Logger.d("KeepNotificationHelper", "firstStartTime/milliseconds:" + firstStartTime + " autoDisappearTime/seconds" + autoDisappearTime);

        // The first call stores now as the start time, but the local variable still holds 0, so
        // that call returns false below.
        if (firstStartTime == 0) {
            KeepNotificationSettings.setKeepNotificationStartTime(context, now);
        }
        // Once the notification is marked disappeared, as resetNotification does, this check never
        // fires again.
        if (KeepNotificationSettings.isKeepNotificationDisappeared(context)) {
            return false;
        }
        if (autoDisappearTime <= 0 || firstStartTime == 0 || (now - firstStartTime) <= autoDisappearTime * 1000) {
            return false;
        }

        Logger.d("KeepNotificationHelper", "time to disappear");
        Intent i = new Intent(context, KeepNotificationService.class);
        i.setAction("notification.action.auto.disappear");
        try {
            context.startService(i);
        } catch (Throwable t) {
            // ignore
        }
        return true;
    }
}
