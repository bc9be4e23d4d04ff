package com.ss.android.newmedia.helper;

import android.content.Context;
import android.webkit.ConsoleMessage;

import com.bytedance.article.common.monitor.MonitorToutiao;
import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.StringUtils;
import com.bytedance.hijack.HijackDataProvider;
import com.bytedance.hijack.HijackManager;
import com.bytedance.ttnet.config.TtnetConfig;
import com.bytedance.utils.commonutils.InfoLRUCache;
import com.ss.android.newmedia.MediaAppData;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class HijackCaptureHelper implements HijackDataProvider {
    public static final String TAG = "HijackCaptureHelper";
    /**
     * Volatile so the double-checked locking in inst() never hands out a partly built instance.
     */
    private static volatile HijackCaptureHelper sInstance;
    /**
     * Maps page URL to captured HTML; a later capture for the same URL replaces the earlier one.
     */
    private Map<String, String> mHtmlCache = new InfoLRUCache<>(2, 1);
    private Map<String, List<String>> mWebRedirectUrlsCache = new InfoLRUCache<>(2, 1);

    /**
     * Registration happens here, once, when the single instance is created.
     */
    private HijackCaptureHelper() {
        HijackManager.getInstance().setDataProvider(this);
    }

    public static HijackCaptureHelper inst() {
        // The unsynchronized check keeps later calls lock-free; the inner check stops two threads
        // that both saw null from building two instances.
        if (sInstance == null) {
            synchronized (HijackCaptureHelper.class) {
                if (sInstance == null) {
                    sInstance = new HijackCaptureHelper();
                }
            }
        }
        return sInstance;
    }

    public boolean handleConsoleMessage(Context context, String url, ConsoleMessage consoleMessage) {
        if (context == null || StringUtils.isEmpty(url) || consoleMessage == null) {
            return false;
        }
        try {
            if (!TtnetConfig.getConfig(context).isHijackCaptureEnabled()) {
                // Dropping earlier captures when the switch is off keeps stale HTML out of
                // getRecentHtmlMap.
                this.mHtmlCache.clear();
                return false;
            }
            String message = consoleMessage.message();
            // A null message text throws here and ends in the catch, which returns false.
            if (!message.startsWith("hijack://html/")) {
                return false;
            }
            String htmlContent = message.substring("hijack://html/".length());
            if (htmlContent != null) {
                if (Logger.debug()) {
                    Logger.d(TAG, "length = " + htmlContent.length() + " content = " + htmlContent);
                }
                this.mHtmlCache.put(url, htmlContent);
            }
            return true;
        } catch (Throwable th) {
            th.printStackTrace();
            return false;
        }
    }

    /**
     * Ignores a null context, an empty page URL, or a null or empty list; with capture enabled the
     * list replaces any earlier one for the same page and is then offered for upload, and errors
     * are printed and swallowed.
     */
    public void handleWebRedirectUrls(Context context, String pageUrl, List<String> javaScriptRedirectUrls) {
        if (context == null || StringUtils.isEmpty(pageUrl) || javaScriptRedirectUrls == null || javaScriptRedirectUrls.isEmpty()) {
            return;
        }
        try {
            if (!TtnetConfig.getConfig(context).isHijackCaptureEnabled()) {
                this.mWebRedirectUrlsCache.clear();
                return;
            }
            if (Logger.debug()) {
                Logger.d(TAG, "redirectUrls = " + javaScriptRedirectUrls.toString());
            }
            this.mWebRedirectUrlsCache.put(pageUrl, javaScriptRedirectUrls);
            // Reporting has its own gate inside uploadRedirectUrl, so storing happens even when
            // reporting is off.
            uploadRedirectUrl(pageUrl, javaScriptRedirectUrls);
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    @Override
    public Map<String, String> getRecentHtmlMap() {
        return this.mHtmlCache;
    }

    @Override
    public Map<String, List<String>> getRecentWebRedirectUrlsMap() {
        return this.mWebRedirectUrlsCache;
    }

    /**
     * Sends one html_traffic event only when MediaAppData exists and its report flag equals 1.
     * Page a with redirects [b, c] gives {web_url: a, redirect_urls: [b, c], timestamp: current
     * milliseconds}, keeping list order. Any failure is dropped without a trace.
     */
    private void uploadRedirectUrl(String pageUrl, List<String> javaScriptRedirectUrls) {
        try {
            if (MediaAppData.getInstance() != null && MediaAppData.getInstance().getReportHtmlTraffic() == 1 && !StringUtils.isEmpty(pageUrl) && javaScriptRedirectUrls != null && !javaScriptRedirectUrls.isEmpty()) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("web_url", pageUrl);
                JSONArray urls = new JSONArray();
                for (String redirectUrl : javaScriptRedirectUrls) {
                    urls.put(redirectUrl);
                }
                jsonObject.put("redirect_urls", urls);
                jsonObject.put("timestamp", System.currentTimeMillis());
                MonitorToutiao.monitorLogSend("html_traffic", jsonObject);
            }
        } catch (Throwable th) {
        }
    }
}
