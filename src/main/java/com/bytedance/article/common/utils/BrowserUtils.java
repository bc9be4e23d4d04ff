/*
 * Adds a day/night flag to URLs and opens a URL in the in-app browser activity with swipe, toolbar
 * and optional referrer extras.
 */
package com.bytedance.article.common.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.bytedance.common.utility.StringUtils;
import com.ss.android.newmedia.activity.browser.BrowserActivity;

public class BrowserUtils {

    public static String appendDayModeParam(String url, boolean isNightMode) {
        if (StringUtils.isEmpty(url)) {
            return url;
        }
        if (url.indexOf("tt_daymode=") > 0) {
            return url;
        }
        StringBuilder sb = new StringBuilder(url);
        sb.append((sb.indexOf("#") > 0) ? '&' : '#');
        sb.append("tt_daymode=").append(isNightMode ? '0' : '1');
        return sb.toString();
    }

    /**
     * Does nothing for an empty URL or a null context. The referrer extra is added only when it is
     * non-empty.
     */
    public static void openBrowser(Context context, String url, boolean showBar, String referrer ) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, BrowserActivity.class);
        intent.putExtra("use_swipe", true);
        intent.putExtra("show_toolbar", showBar);
        if (!StringUtils.isEmpty(referrer)) {
            intent.putExtra("referer", referrer);
        }
        intent.setData(Uri.parse(url));
        context.startActivity(intent);
    }
}
