/*
 * Queues alert items received as handler messages and shows them one at a time as dialogs over the
 * resumed activity. Each resume also starts a market-rating check and a feedback check, each at
 * most once per interval. Incoming lists are filtered, sorted by priority and copied into
 * alertQueue. alertLoader fetches each item's image in the background and marks the matching
 * queued item as downloaded. scheduleAlert posts checkAlertTask, and checkAlert then either fires
 * the head item's dialog or reschedules itself, so the queue drains through this delayed loop.
 * Pausing cancels the pending check and pauses both loaders; resuming starts them again.
 */
package com.ss.android.newmedia.helper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Message;
import android.view.LayoutInflater;

import com.bytedance.common.utility.DigestUtils;
import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.StringUtils;
import com.bytedance.common.utility.UIUtils;
import com.bytedance.common.utility.collection.WeakHandler;
import com.bytedance.frameworks.baselib.network.http.util.TaskInfo;
import com.bytedance.router.SmartRouter;
import com.ss.android.article.base.R;
import com.ss.android.common.app.ComponentUtil;
import com.ss.android.common.businessinterface.feedback.IFeedbackService;
import com.ss.android.common.dialog.AlertDialog;
import com.ss.android.common.load.AsyncLoader;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.image.BaseImageManager;
import com.ss.android.image.loader.AlertImageLoader;
import com.ss.android.module.service.ServiceLocator;
import com.ss.android.newmedia.BaseAppData;
import com.ss.android.newmedia.activity.AbsSplashActivity;
import com.ss.android.newmedia.alert.AlertItem;
import com.ss.android.newmedia.settings.MarketRatingTask;
import com.ss.android.newmedia.transfer.AppDownloadUtils;
import com.ss.android.theme.ThemeConfig;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AlertManager implements WeakHandler.IHandler {

    final Context context;
    final BaseAppData app;
    final WeakHandler handler;
    final String feedbackAppKey;
    private WeakReference<Dialog> alertDialogRef;

    private final LayoutInflater layoutInflater;
    private final TaskInfo downloadTask;
    private final BaseImageManager imageManager;
    private final AlertImageLoader imageLoader;

    private final AsyncLoader.LoaderProxy<String, AlertItem, Void, Void, AlertItem> loaderProxy =
            new AsyncLoader.LoaderProxy<String, AlertItem, Void, Void, AlertItem>() {

                @Override
                public AlertItem doInBackground(String key, AlertItem item, Void param) {
                    if (item == null)
                        return null;

                    String url = item.getImageUrl();
                    String md5 = DigestUtils.md5Hex(url);
                    boolean result = imageManager.isImageDownloaded(md5);
                    if (result) {
                        item.setImageDownloaded(true);
                        return item;
                    }

                    item.setImageDownloaded(false);
                    try {
                        result = AppDownloadUtils.downloadImages(context, -1, url, null,
                                imageManager.getImageDir(md5), null, md5, null, null, downloadTask);
                    } catch (Throwable t) {
                        Logger.d("AlertManager", "download alert image error:" + t);
                    }
                    item.setImageDownloaded(result);
                    return item;
                }

                @Override
                public void onLoaded(String key, AlertItem param,
                        Void grp, Void child, AlertItem result) {
                    if (param == null)
                        return;

                    for (AlertItem item : alertQueue) {
                        if (item == null)
                            continue;

                        if (item.getId() == result.getId()) {
                            item.setImageDownloaded(result.isImageDownloaded());
                            break;
                        }
                    }
                }
            };

    private final AsyncLoader<String, AlertItem, Void, Void, AlertItem> alertLoader;

    {
        alertLoader = new AsyncLoader<String, AlertItem, Void, Void, AlertItem>(loaderProxy);
    }

    private long lastFeedbackCheckTime = 0;
    private long lastMarketCheckTime = 0;

    private final List<AlertItem> alertQueue = new ArrayList<AlertItem>(8);

    private final Runnable checkAlertTask = new Runnable() {
        @Override
        public void run() {
            checkAlert();
        }
    };

    private final Comparator<AlertItem> alertComparator = new Comparator<AlertItem>() {
        @Override
        public int compare(AlertItem s1, AlertItem s2) {
            return compareAlerts(s1, s2);
        }

        // Sorts by ascending priority, so the smallest value heads the queue. Priority also sets
        // the number of active seconds an item must wait in scheduleAlert and checkAlert.
        public int compareAlerts(AlertItem s1, AlertItem s2) {
            int p1 = s1.getPriority();
            int p2 = s2.getPriority();
            return p1 == p2 ? 0 : (p1 < p2) ? -1 : 1;
        }
    };

    /**
     * If the dimension resource can't be read, falls back to defaultResDp converted from dp to
     * pixels.
     */
    private final int getDimensionOrDp(Context context, int dimenId, int defaultResDp) {
        int result = 0;
        try {
            result = context.getResources().getDimensionPixelSize(dimenId);
        } catch (Exception e) {
            e.printStackTrace();
            result = (int) UIUtils.dip2Px(this.context, defaultResDp);
        }
        return result;
    }

    /**
     * Keeps the application context rather than the caller's context; the handler runs on the main
     * looper and calls back into handleMsg.
     */
    public AlertManager(Context context, BaseAppData appData) {
        this.context = context.getApplicationContext();
        this.app = appData;
        handler = new WeakHandler(this.context.getMainLooper(), this);
        feedbackAppKey = app.getAppContext().getFeedbackAppKey();
        imageManager = BaseImageManager.getInstance(this.context);
        downloadTask = new TaskInfo();

        layoutInflater = LayoutInflater.from(this.context);
        int imageWidth = getDimensionOrDp(context, R.dimen.alert_image_width, 271);
        int imageHeight = getDimensionOrDp(context, R.dimen.alert_image_height, 220);
        imageLoader = new AlertImageLoader(context, downloadTask, 4, 8, 1, imageManager, imageWidth, imageHeight);
    }

    /**
     * The dialog is held only weakly, so once it has been collected this reports false.
     */
    public boolean isDialogShowing() {
        Dialog dialog = alertDialogRef != null ? alertDialogRef.get() : null;
        return dialog != null && dialog.isShowing();
    }

    public void setAlertDialog(Dialog alertDialog) {
        if (alertDialog != null)
            alertDialogRef = new WeakReference<Dialog>(alertDialog);
        else
            alertDialogRef = null;
    }

    /**
     * Splash activities are skipped entirely, so neither loader resumes there. With a market check
     * at minute 0, a resume at minute 10 skips the next check and a resume at minute 16 runs it.
     * The feedback check uses a 30-minute gap in the same way.
     */
    public void onActivityResume(Activity activity) {
        if (activity instanceof AbsSplashActivity)
            return;

        long now = System.currentTimeMillis();
        // check alert
        scheduleAlert(0);

        // check market rating
        if (now - lastMarketCheckTime > 15 * 60 * 1000L && NetworkUtils.isNetworkAvailable(context)) {
            boolean hasMarket = false;
            try {
                // Only asks whether any installed app handles a market URI; any exception leaves
                // hasMarket false.
                final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.ss.android.example"));
                PackageManager manager = context.getPackageManager();
                List<ResolveInfo> infos = manager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                if (infos != null && !infos.isEmpty()) {
                    hasMarket = true;
                }
            } catch (Exception e) {
            }
            // Updated even when the query failed, so a failure is not retried on every resume.
            lastMarketCheckTime = now;
            MarketRatingTask marketRatingTask = new MarketRatingTask(context, handler, hasMarket);
            marketRatingTask.start();
        }

        // check new feedback
        if (now - lastFeedbackCheckTime > 30 * 60 * 1000L) {
            // Stamped before the asynchronous check runs, so quick repeated resumes don't start
            // duplicate checks.
            lastFeedbackCheckTime = now;
            IFeedbackService thread = ServiceLocator.getServiceOrProxy(IFeedbackService.class);

            if (thread != null) {
                thread.checkNewFeedback(feedbackAppKey, new IFeedbackService.OnCheckNewFeedbackCallback() {

                    @Override
                    public void onCallback(boolean hasNewFeedback) {
                        if (hasNewFeedback) {
                            checkNewFeedback();
                        }
                    }

                });
            }
        }

        if (alertLoader != null) {
            alertLoader.resume();
        }
        if (imageLoader != null) {
            imageLoader.onResume();
        }
    }

    /**
     * Removing the pending check stops the alert loop until the next resume calls scheduleAlert.
     */
    public void onActivityPause(Activity activity) {
        handler.removeCallbacks(checkAlertTask);
        if (alertLoader != null) {
            alertLoader.pause();
        }
        if (imageLoader != null) {
            imageLoader.onPause();
        }
    }

    /**
     * Zeroing both timestamps makes the next resume run both checks straight away.
     */
    public void reset() {
        lastMarketCheckTime = 0;
        lastFeedbackCheckTime = 0;
        alertQueue.clear();
        app.setWindowFocusRequested(true);
    }

    @Override
    public void handleMsg(Message msg) {
        // A 10004 message passes offline status, which showAlerts ignores. A 10003 message carries
        // the list in obj, and a wrong obj type is silently dropped.
        if (BaseAppData.inst() == null || msg == null)
            return;

        if (msg.what == 10004) {
            showAlerts(false, null);
        } else if (msg.what == 10003) {
            try {
                List<AlertItem> alerts = (List) msg.obj;
                showAlerts(true, alerts);
            } catch (Exception e) {
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void showAlerts(boolean onlineStatus, List<AlertItem> list) {
        if (!onlineStatus)
            return;

        // Keeps only non-null, valid items. The count check runs after each add, so up to 21 items
        // survive: the 21st item raises count to 21 and breaks only after being added.
        if (list != null && list.size() > 0) {
            final List<AlertItem> alerts = new ArrayList<AlertItem>();
            int count = 0;
            for (AlertItem item : list) {
                if (item == null || !item.isValid()) {
                    continue;
                }
                alerts.add(item);
                if (++count > 20)
                    break;
            }
            Logger.v("AlertManager", "alert count " + alerts.size());
            if (alerts.size() <= 0)
                return;
            Collections.sort(alerts, alertComparator);

            // Replaces the old queue entirely and cancels the pending check before refilling, then
            // starts an image load for every queued item.
            alertQueue.clear();
            handler.removeCallbacks(checkAlertTask);
            alertQueue.addAll(alerts);
            for (AlertItem item : alertQueue) {
                alertLoader.loadData(item.getImageUrl(), item, null, null);
            }

            // With no resumed activity nothing is scheduled here; the next onActivityResume does
            // it.
            if (app.resumedActivity == null)
                return;

            final Activity activity = app.resumedActivity.get();
            if (activity == null)
                return;

            scheduleAlert(0);
        }
    }

    /**
     * A delay of 0 or less becomes 5 s, and a negative priority is clamped to 0. While session
     * seconds are below the priority, the delay grows to the remaining time, if that is longer.
     * For example, priority 120 with activeSecondsTotal 100 gives 20000 ms, so the check waits 20
     * s. With a total of 118 it gives 2000 ms, so the delay stays 5 s.
     */
    private void scheduleAlert(long delay) {
        if (alertQueue.isEmpty())
            return;
        AlertItem item = alertQueue.get(0);
        long itemPriority = item.getPriority();
        if (itemPriority < 0)
            itemPriority = 0;
        if (delay <= 0)
            delay = 5000;
        if (app.activeSecondsSession < itemPriority) {
            long leftDelay = (itemPriority - app.activeSecondsTotal) * 1000;
            if (leftDelay >= delay)
                delay = leftDelay;
        }
        handler.removeCallbacks(checkAlertTask);
        handler.postDelayed(checkAlertTask, delay);
        Logger.d("AlertManager", "schedule alert " + alertQueue.size() + " with delay " + delay);
    }

    /**
     * Each early return leaves nothing scheduled, so the loop restarts only on the next resume or
     * the next alert list.
     */
    private void checkAlert() {
        Logger.v("AlertManager", "check alert " + alertQueue.size());
        if (alertQueue.isEmpty())
            return;

        if (app.resumedActivity == null)
            return;
        final Activity activity = app.resumedActivity.get();
        if (activity == null)
            return;

        if (!ComponentUtil.isActive(activity))
            return;

        AlertItem item = alertQueue.get(0);
        long itemPriority = item.getPriority();
        // Seconds since the last resume are clamped to the range 1 to 3600, so a 90-minute gap
        // counts as 3600.
        long pastTime = (System.currentTimeMillis() - app.lastResumeTime) / 1000;
        if (pastTime <= 0)
            pastTime = 1;
        if (pastTime > 60 * 60)
            pastTime = 60 * 60;
        long totalTime = app.activeSecondsSession + pastTime;
        Logger.d("AlertManager", "check past time " + app.activeSecondsSession + " " + pastTime + " " + itemPriority);

        // An item whose image isn't downloaded yet is never shown; the load is requested again and
        // the check retries after the default 5 s.
        if (!StringUtils.isEmpty(item.getImageUrl()) && !item.isImageDownloaded()) {
            alertLoader.loadData(item.getImageUrl(), item, null, null);
            scheduleAlert(0);
            return;
        }

        // Firing removes the head item. When a dialog is created, it is recorded, and the next
        // item waits at least 20 s.
        if (totalTime >= itemPriority) {
            alertQueue.remove(0);
            Logger.d("AlertManager", "fire alert " + item.getId());

            Dialog dialog = item.createDialog(activity, imageLoader, layoutInflater);
            if (dialog != null) {
                setAlertDialog(dialog);
                scheduleAlert(20 * 1000);
            }
        } else {
            scheduleAlert(0);
        }
    }

    /**
     * Shows the dialog only if the resumed activity is not the feedback screen itself, is active,
     * and passes canShowFeedbackAlert.
     */
    public void checkNewFeedback() {
        Activity activity = app.resumedActivity != null ? app.resumedActivity.get() : null;

        IFeedbackService thread = ServiceLocator.getServiceOrProxy(IFeedbackService.class);
        if (thread == null) {
            return;
        }
        if (thread.isFeedbackActivity(activity))
            return;

        if (!ComponentUtil.isActive(activity))
            return;

        if (!canShowFeedbackAlert(activity))
            return;

        showFeedbackDialog(activity);
    }

    private boolean canShowFeedbackAlert(Context context) {
        // True when the window-focus flag is set or the last version code is positive; the
        // non-short-circuit operator evaluates both sides.
        return app.isWindowFocusRequested() | app.getLastVersionCode() > 0;
    }

    /**
     * The positive button routes to the feedback screen with the app key. The shown dialog is
     * recorded so isDialogShowing sees it.
     */
    void showFeedbackDialog(final Context context) {
        final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SmartRouter.buildRoute(context, "snssdk1165://feedback").withParam("key_appkey", feedbackAppKey).open();
            }
        };

        AlertDialog.Builder builder = ThemeConfig.getThemedAlertDlgBuilder(context);
        builder.setTitle(R.string.info_has_new_feedback).setPositiveButton(R.string.label_view, listener)
                .setNegativeButton(R.string.label_cancel, null);
        setAlertDialog(builder.show());
    }
}
