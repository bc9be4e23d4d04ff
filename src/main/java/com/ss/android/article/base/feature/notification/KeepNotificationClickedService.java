/*
 * Handles the follow-up of notification-bar actions on an IntentService worker thread. Each
 * recognized action logs a notify_bar event, and the detail and feed actions first open a page in
 * the app. KeepNotificationService forwards intents here with the same action strings. Intents
 * with no action, or with an action not listed here, are dropped.
 */
package com.ss.android.article.base.feature.notification;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.bytedance.common.utility.Logger;
import com.ss.android.common.app.AppHooks;
import com.ss.android.common.lib.MobClickCombiner;
import com.ss.android.newmedia.BaseAppData;
import com.ss.android.newmedia.app.AppLinkRouterActivity;
import com.ss.android.newmedia.transfer.AppDownloadUtils;

public class KeepNotificationClickedService extends IntentService {

    public KeepNotificationClickedService() {
        super("KeepNotificationClicked");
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

        Logger.d("KeepNotificationClicked", action);

        if ("notification.action.previous.article".equals(action)) {
            logEvent("click_notify_bar_pre");
        } else if ("notification.action.next.article".equals(action)) {
            logEvent("click_notify_bar_next");
        } else if ("notification.action.news.detail".equals(action)) {
            try {
                // Opening errors are only logged, so the click event below is still recorded. The
                // detail URL comes from the extra and passes through the scheme converter first.
                BaseAppData.inst().prepareForLaunch(this);
                final String url = AppLinkRouterActivity
                        .tryConvertScheme(intent.getStringExtra("notification.extra.news.detail"));
                AppDownloadUtils.openAdsApp(this, url, null);
            } catch (Exception e) {
                Logger.d("KeepNotificationClicked", e.toString());
            }
            logEvent("click_notify_bar_detail");
        } else if ("notification.action.news.feed".equals(action)) {
            try {
                // When AppHooks.mAvailableActivityNum is above zero, the main feed is opened by
                // URL. Otherwise the package's launch intent starts the app.
                if (AppHooks.mAvailableActivityNum > 0) {
                    BaseAppData.inst().prepareForLaunch(this);
                    final String url = AppLinkRouterActivity.tryConvertScheme(
                            "sslocal://main_feed?gd_label=click_widget_longstay");
                    AppDownloadUtils.openAdsApp(this, url, null);
                } else {
                    Context context = getApplicationContext();
                    PackageManager packageManager = context.getPackageManager();
                    Intent appStartIntent = packageManager.getLaunchIntentForPackage(getPackageName());
                    startActivity(appStartIntent);
                }
            } catch (Exception e) {
                Logger.d("KeepNotificationClicked", e.toString());
            }
            logEvent("click_notify_bar_more");
        }else if ("notification.action.user.disable.notification".equals(action)) {
            logEvent("click_notify_bar_off");
        }
    }

    /**
     * Every click is logged under the notify_bar category; only the label differs.
     */
    private void logEvent(String event) {
        MobClickCombiner.onEvent(this, "notify_bar", event);
    }
}
