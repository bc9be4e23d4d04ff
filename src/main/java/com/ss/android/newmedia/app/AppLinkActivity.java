/*
 * Entry activity for incoming http and https links: it records each link as an event, decides how
 * to open it, then finishes itself. handleIntent sends detail links that carry a scheme parameter
 * straight to that scheme, wraps other accepted links in an in-app webview route, and rejects some
 * hosts and paths. When a link is rejected or fails to open, onCreate falls back to starting the
 * app's own launch activity.
 */
package com.ss.android.newmedia.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.bytedance.common.utility.Logger;
import com.bytedance.frameworks.baselib.network.http.util.UrlBuilder;
import com.ss.android.common.lib.MobClickCombiner;
import com.ss.android.newmedia.activity.SSActivity;
import com.ss.android.newmedia.transfer.AppDownloadUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class AppLinkActivity extends SSActivity {

    /**
     * matches() needs the whole path, e.g. "/i123/" matches but "/i0/", "/i12" or "/a/i12/" do
     * not.
     */
    private static final Pattern PATTERN_LIVE_DETAIL_NEW = Pattern.compile("/i[1-9]\\d*/");

    /**
     * Returns the empty string when the lookup throws, so callers can test the result with
     * TextUtils.isEmpty.
     */
    private static String getQueryParam(Uri uri, String key) {
        try {
            return uri.getQueryParameter(key);
        } catch (Exception ex) {
        }
        return "";
    }
    
    private boolean handleIntent(Intent intent) {
        if (intent == null) {
            return false;
        }
        
        Uri uri = intent.getData();
        if (uri == null) {
            return false;
        }
        
        Logger.d("AppLinkActivity", "uri = " + uri.toString());
        
        JSONObject obj = new JSONObject();
        try {
            obj.put("url", uri.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Logged before the scheme check, so every link with data is recorded, including ones that
        // are then rejected.
        MobClickCombiner.onEvent(this.getApplicationContext(), "activity_type", "click_wap_browsing_web", 0, 0, obj);

        String scheme = uri.getScheme();
        if(TextUtils.isEmpty(scheme) || !(scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https"))) {
            return false;
        }

        String host = uri.getHost();
        if (TextUtils.isEmpty(host)) {
            return false;
        }

        String path = uri.getPath();
        // This host is always left unhandled, so it goes to the launch fallback.
        if ("d.news.example".equalsIgnoreCase(host)) {
            return false;
        }
        if ("news.example".equalsIgnoreCase(host) || "m.news.example".equalsIgnoreCase(host) ||
                "www.news.example".equalsIgnoreCase(host) || "open.news.example".equalsIgnoreCase(host)) {
            // 站内链接处理
            if (TextUtils.isEmpty(path) || path.equals("/")) {
                return false;
            }
            if (path.startsWith("/sem/keyword/")) {
                return false;
            }
            if (path.startsWith("/sem/p/brand_landingpage6/")) {
                return false;
            }
            // A detail link with a non-empty scheme parameter returns whatever opening the
            // converted scheme returns, and a false result leads to the launch fallback; without
            // that parameter it falls through to the webview route below.
            Matcher matcher = PATTERN_LIVE_DETAIL_NEW.matcher(path);
            if (path.startsWith("/m/detail/") || matcher.matches()) {
                String schemeParam = getQueryParam(uri, "scheme");
                if (!TextUtils.isEmpty(schemeParam)) {
                    String scheme4app = AppLinkRouterActivity.tryConvertScheme(schemeParam);
                    return AppDownloadUtils.openAdsApp(getApplicationContext(), scheme4app);
                }
            }
            // 其余站内链接使用内置浏览器打开
        }

        try {
            UrlBuilder builder = new UrlBuilder("sslocal://webview");
            builder.addParam("url", URLEncoder.encode(uri.toString(), "UTF-8"));

            String url = builder.build();
            AppDownloadUtils.openAdsApp(getApplicationContext(), AppLinkRouterActivity.tryConvertScheme(url));
            Logger.d("AppLinkActivity", "open url = " + url);
            return true;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Any exception from handling or launching is swallowed, and finish() runs in every case.
        if (getIntent() != null && getIntent().getData() != null) {
            try {
                if (!handleIntent(getIntent())) {
                    // 未处理的链接直接启动应用
                    Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
                    if (launchIntent != null) {
                        if (!launchIntent.hasCategory(android.content.Intent.CATEGORY_LAUNCHER)) {
                            launchIntent.addCategory(android.content.Intent.CATEGORY_LAUNCHER);
                        }
                        // Clearing the package, adding CATEGORY_LAUNCHER and starting a new task
                        // make this launch match a launcher-icon start; the quick_launch extra
                        // marks the launch for the receiving activity.
                        launchIntent.setPackage(null);
                        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        launchIntent.putExtra("quick_launch", true);
                        startActivity(launchIntent);
                    }
                }
            } catch (Exception e) {
                //ignore
            }
        }

        finish();
    }
}
