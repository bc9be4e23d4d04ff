/*
 * Answers login and bound-platform questions from the SpipeData singleton and checks for QQ
 * through QqHelper. The Activity arguments of these checks are not read. Both share methods end in
 * sendToQQ, which sends plain text to the QQ package with ACTION_SEND. The image, app name and
 * summary arguments are not passed on.
 */
package com.ss.android.account.helper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.ss.android.account.SpipeData;

/**
 * Account and QQ state the share panels ask about, and sharing a link through the QQ app.
 */
public class AccountStateHelper {
    private static final String QQ_PACKAGE = "com.tencent.mobileqq";
    private static final String SHARE_SUMMARY = "分享";

    public static boolean isLoggedIn(Activity activity) {
        return SpipeData.getInstance().isLoggedIn();
    }

    public static boolean isAccountBound(Activity activity) {
        return SpipeData.getInstance().hasBoundPlatform();
    }

    /**
     * Sharing to the user's bound accounts needs a login with at least one bound platform.
     */
    public static boolean isAccountActionEnabled(Activity activity) {
        // Gives the same answer as isAccountBound.
        return SpipeData.getInstance().hasBoundPlatform();
    }

    public static boolean isQQInstalled(Context context) {
        return QqHelper.isAvailable(context);
    }

    public static boolean isQQAvailable(Activity activity) {
        return isQQInstalled(activity);
    }

    public static String getShareSummary() {
        return SHARE_SUMMARY;
    }

    public static void shareToQQ(Activity activity, String targetUrl, String title, String description,
            String shareImage, String image, String appName, String summary) {
        sendToQQ(activity, targetUrl, title, description);
    }

    public static void shareToQzone(Activity activity, String targetUrl, String title, String description,
            String shareImage, String image, String appName, String summary) {
        sendToQQ(activity, targetUrl, title, description);
    }

    private static void sendToQQ(Activity activity, String targetUrl, String title, String description) {
        if (activity == null || !isQQInstalled(activity)) {
            return;
        }
        // Empty parts are skipped. Example: title "A", no description and link "u" give "A", a
        // newline, then "u".
        StringBuilder text = new StringBuilder();
        if (!TextUtils.isEmpty(title)) {
            text.append(title).append('\n');
        }
        if (!TextUtils.isEmpty(description)) {
            text.append(description).append('\n');
        }
        if (!TextUtils.isEmpty(targetUrl)) {
            text.append(targetUrl);
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.setPackage(QQ_PACKAGE);
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, text.toString());
        // If QQ has no activity for this send, the exception is caught and nothing happens.
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException ignored) {
        }
    }
}
