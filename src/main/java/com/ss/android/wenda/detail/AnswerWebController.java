/*
 * Drives the WebView that shows an answer. setupWebView sets the clients, settings and user agent;
 * loadAnswer then builds a whole HTML page from the answer, network state and settings and loads
 * it under a local asset base URL. Later calls talk to the page only by loading javascript: URLs,
 * and image-load events from ImageProvider are forwarded only for the answer on display. The
 * lifecycle methods pause, throttle and finally tear down the WebView: the constructor registers
 * the image listener and onDestroy removes it, after which the controller cannot be used again.
 */
package com.ss.android.wenda.detail;

import android.content.Context;
import android.os.Build;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;

import com.bytedance.article.common.pinterface.detail.WebViewCallbacks;
import com.bytedance.common.util.HoneyCombV11Compat;
import com.bytedance.common.util.WebDebugCompat;
import com.bytedance.common.util.WebViewScaleUtils;
import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.NetworkUtils;
import com.bytedance.common.utility.StringUtils;
import com.bytedance.common.utility.collection.WeakHandler;
import com.bytedance.article.common.utils.StringParseUtils;
import com.bytedance.article.common.utils.TestEnvUtils;
import com.ss.android.article.base.ImageProvider;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.app.setting.AppPrefHelper;
import com.ss.android.common.app.LifeCycleMonitor;
import com.ss.android.common.app.WebViewTweaker;
import com.ss.android.common.util.LoadUrlUtils;
import com.ss.android.newmedia.webview.SSWebSettings;
import com.ss.android.wenda.R;
import com.ss.android.wenda.api.entity.common.Answer;
import com.ss.android.wenda.api.entity.detail.WendaExtra;
import com.ss.android.wenda.widget.DetailScrollView;
import com.ss.android.wenda.widget.DetailWebView;

import java.io.File;

public class AnswerWebController extends LifeCycleMonitor.Stub
        implements WeakHandler.IHandler, ImageProvider.ImageLoadListener {

    /**
     * Message id for the delayed network block that onPause schedules and onResume cancels.
     */
    private static final int MSG_WEBVIEW_TIMEOUT = 10011;

    private Context context;
    private DetailScrollView scrollView;
    private DetailWebView webView;
    private AnswerDetailCallback detailCallback;
    private boolean pageLoading = false;

    private Answer answer;
    private String loadedUrl;
    /**
     * Set by the first successful loadAnswer and never cleared; onImageLoaded stays silent until
     * then.
     */
    private boolean answerLoaded;
    /**
     * Counts page loads so each load gets its own token in the base URL.
     */
    private int loadCount = 0;
    /**
     * Delivers the timeout message back to handleMsg while holding this controller only weakly.
     */
    private WeakHandler handler = new WeakHandler(this);

    public AnswerWebController(
            Context context,
            DetailScrollView scrollView,
            DetailWebView webView,
            AnswerDetailCallback detailCallback
    ) {
        this.context = context;
        this.scrollView = scrollView;
        this.webView = webView;
        this.detailCallback = detailCallback;

        // Registers with ImageProvider for every image load; onDestroy must run to unregister.
        ImageProvider.addListener(this);
    }

    /**
     * Must run before loadAnswer so the page loads with these clients and the user agent already
     * in place.
     */
    public void setupWebView(Fragment fragment, WebViewCallbacks webViewCallbacks, boolean useHoneycombPlus) {
        MemoryCacheWebViewClient memoryCacheWebViewClient = new MemoryCacheWebViewClient(webViewCallbacks);
        DetailWebChromeClient detailWebChromeClient = new DetailWebChromeClient(fragment, webViewCallbacks);

        // Hardware acceleration is turned on only from API 16 up and only when the caller did not
        // ask for the Honeycomb-plus path.
        boolean enableHardwareAcceleration = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && !useHoneycombPlus;

        SSWebSettings.with(context)
                .enableHardwareAcceleration(enableHardwareAcceleration)
                .apply(webView);

        webView.setWebChromeClient(detailWebChromeClient);
        webView.setWebViewClient(memoryCacheWebViewClient);

        String webviewUA = AppData.inst().buildUserAgent(context, webView);
        webView.getSettings().setUserAgentString(webviewUA);

        // Remote WebView debugging is on only for debug logging or the local channel.
        if (Logger.debug() || AppData.inst().isLocalChannel()) {
            WebDebugCompat.setDebugEnabled(true);
        }
    }

    /**
     * With a null answer or extra nothing changes, and an earlier page stays loaded.
     */
    public void loadAnswer(Answer answer, WendaExtra extra) {
        if (answer == null || extra == null) {
            return;
        }

        this.answer = answer;
        this.answerLoaded = true;

        pageLoading = false;
        loadCount++;
        scrollView.setVisibility(View.VISIBLE);
        final String baseUrl = "file:///android_asset/article/?item_id=" + this.answer.ansid + "&token=" + loadCount;

        String reportJs = "";
        String jsUrl = "";
        String cssUrl = "";
        // A local directory, if it exists, becomes the prefix for the page's JS and CSS paths.
        String path = AppData.inst().getDetailReportText() + "";
        File file = new File(path);
        if (file.exists()) {
            reportJs = "file://" + path + "/";
        }

        // Debug builds may point the prefix at a backup host, or clear it to use the bundled
        // files.
        if (TestEnvUtils.isDebugMode(context)) {
            String testJsurl = AppData.inst().getEventSenderHostBackup();
            if (!StringUtils.isEmpty(testJsurl)) {
                reportJs = testJsurl;
            } else {
                if (AppPrefHelper.isDetailUseInsideJs()) {
                    reportJs = "";
                }
            }
        }

        jsUrl = reportJs + "js/android.js";
        cssUrl = reportJs + "css/android.css";
        reportJs = reportJs + "";

        StringBuilder content = new StringBuilder();
        String urlPrefix = "content://com.ss.android.article.wenda.ImageProvider/";
        String loadImageMode = "none";
        int flowMode = AppData.inst().getFlowMode();
        NetworkUtils.NetworkType networkType = NetworkUtils.getNetworkType(context);
        boolean showAvatar = false, loadImage = false;
        // No network gives no images and WiFi gives originals; other network types follow
        // flowMode: 1 originals, 2 none, anything else thumbnails, so mobile data with flowMode 0
        // gives "thumb".
        switch (networkType) {
            case NONE:
                loadImageMode = "none"; // 无图模式
                loadImage = false;
                break;
            case WIFI:
                loadImageMode = "origin"; // 高清图
                loadImage = true;
                break;
            default:
                if (flowMode == 1) {
                    loadImageMode = "origin"; // 高清图模式
                    loadImage = true;
                } else if (flowMode == 2) {
                    loadImageMode = "none"; // 无图模式
                    loadImage = false;
                } else {
                    loadImageMode = "thumb"; // 有图模式
                    loadImage = true;
                }
                break;
        }
        // Avatars are shown exactly when images load.
        showAvatar = loadImage;

        scrollView.setEnableDetectContentSizeChange(true);
        content.append("<html><head>");
        content.append("<meta name=\"viewport\" content=\"width=device-width, user-scalable=no, initial-scale=1.0\" >\n");
        boolean show_video = NetworkUtils.isNetworkAvailable(context);
        int lazyLoadPolicy = AppData.inst().getLazyLoadPolicy();
        boolean closeLazyLoad = false;
        // Any policy other than 1 or 2 leaves lazy loading on; policy 2 on an unlisted network
        // type also keeps it on.
        if (lazyLoadPolicy == 1 || lazyLoadPolicy == 2) {
            /* policy 2: close lazy load on wifi or 3G */
            if (lazyLoadPolicy == 2 && (networkType == NetworkUtils.NetworkType.MOBILE_3G || networkType == NetworkUtils.NetworkType.WIFI)) {
                closeLazyLoad = true;
            }
            /* policy 1: close lazy load only on wifi */
            if (lazyLoadPolicy == 1 && networkType == NetworkUtils.NetworkType.WIFI) {
                closeLazyLoad = true;
            }
        }

        // Meta tags and globals go in the head so the scripts at the end of the body can already
        // read them when they run.
        content.append("<meta name=\"show_avatar\" content=\"").append(showAvatar ? 1 : 0).append("\" >\n");
        content.append("<meta name=\"show_video\" content=\"").append(show_video ? 1 : 0).append("\" >\n");
        content.append("<meta name=\"load_image\" content=\"").append(loadImageMode).append("\" >\n");
        content.append("<meta name=\"digg_count\" content=\"").append(this.answer.digg_count).append("\" >\n");
        content.append("<meta name=\"bury_count\" content=\"").append(this.answer.bury_count).append("\" >\n");
        content.append("<meta name=\"user_digg\" content=\"").append(this.answer.is_digg > 0 ? 1 : 0).append("\" >\n");
        content.append("<meta name=\"user_bury\" content=\"").append(this.answer.is_buryed > 0 ? 1: 0).append("\" >\n");
        content.append("<meta name=\"group_id\" content=\"").append(this.answer.ansid).append("\" >\n");
        content.append("<link rel=\"stylesheet\" type=\"text/css\" href=\"").append(cssUrl).append("\" >\n");
        if (urlPrefix != null || closeLazyLoad) {
            content.append("<script type=\"text/javascript\">\n");
            if (urlPrefix != null) {
                content.append("  var url_prefix = \"").append(urlPrefix).append("\";\n");
            }
            if (closeLazyLoad) {
                content.append("  var close_lazyload = true;\n");
            }
            content.append("</script>\n");
        }
        // The answer content is inserted as raw HTML, followed by an empty h5_extra object and the
        // extra serialized as JSON.
        content.append("</head><body>").append(this.answer.content).append("<script type=\"text/javascript\">window.h5_extra = ").append("{}").append("; </script>");
        content.append("<script type=\"text/javascript\">window.wenda_extra = ").append(WendaExtra.toJson(extra)).append("; </script>");
        content.append("<script type=\"text/javascript\" src=\"").append(reportJs).append("\"></script>");
        content.append("<script type=\"text/javascript\" src=\"").append(jsUrl).append("\" ></script>");
        content.append("</body></html>");
        // The base URL also serves as the history URL for this page.
        webView.loadDataWithBaseURL(baseUrl, content.toString(), "text/html", "utf-8", baseUrl);

        webView.setTag(R.id.webview_transform_key, true);
        webView.setTag(R.id.webview_client_transform_key, null);
        webView.setTag(R.id.webview_support_js, null);
        webView.setTag(R.id.webview_clear_history_key, baseUrl);
        loadedUrl = baseUrl;
    }


    /**
     * The argument is pasted into the call unquoted, so the caller must pass a valid JavaScript
     * expression such as a quoted string; null or empty input is ignored.
     */
    public void insertDiv(String s) {
        if (StringUtils.isEmpty(s)) {
            return;
        }
        s = "javascript:insertDiv(".concat(String.valueOf(s)).concat(")");
        LoadUrlUtils.loadUrl(webView, s);
    }

    /**
     * The layout is updated only when the height really changes, which avoids needless layout
     * passes.
     */
    public void setWebViewHeight(int contentHeight) {
        // Content height is scaled to pixels and capped at the scroll view's height; 1000 at scale
        // 2.0 gives 2000, cut to 1800 if the scroll view is 1800 high.
        int height = Math.min((int) (contentHeight * WebViewScaleUtils.getScale(webView)), scrollView.getHeight());
        if (webView.getLayoutParams().height != height) {
            webView.getLayoutParams().height = height;
            webView.requestLayout();
        }
    }

    /**
     * The group id is reported when no video id is given; the window check keeps the call harmless
     * on pages without this function.
     */
    public void notifyCloseVideo(String vid, String groupId) {
        if (StringUtils.isEmpty(vid)) {
            LoadUrlUtils.loadUrl(webView, "javascript:window.appCloseVideoNoticeWeb&&appCloseVideoNoticeWeb('" + groupId + "')");
            return;
        }
        LoadUrlUtils.loadUrl(webView, "javascript:window.appCloseVideoNoticeWeb&&appCloseVideoNoticeWeb('" + vid + "')");
    }

    /**
     * Cancels a pending network block and lifts one already applied, so a returning page can load
     * again.
     */
    @Override
    public void onResume() {
        handler.removeMessages(MSG_WEBVIEW_TIMEOUT);
        webView.getSettings().setBlockNetworkLoads(false);

        HoneyCombV11Compat.resumeWebView(webView);
    }

    /**
     * The page is told it is disappearing before the WebView is paused, while its scripts can
     * still run.
     */
    @Override
    public void onPause() {
        notifyPageDisappear();
        HoneyCombV11Compat.pauseWebView(webView);
        WebViewTweaker.tweakPauseIfFinishing(context, webView);

        // Otherwise handleMsg looks at isActive again when the delay ends, so a screen that is
        // active again by then keeps its network.
        if (detailCallback.isPaused()) { // pause前进行操作，立即操作
            webView.getSettings().setJavaScriptEnabled(false);
        } else { // 2分钟后禁止网络
            handler.sendEmptyMessageDelayed(MSG_WEBVIEW_TIMEOUT, 120000);
        }
    }

    /**
     * Removes the image listener first so no callback reaches the torn-down WebView; afterward
     * webView is null and only handleMsg and notifyPageDisappear check for it.
     */
    @Override
    public void onDestroy() {
        ImageProvider.removeListener(this);

        if (webView != null) {
            // Loading a blank page before stopping drops the answer page and its running scripts.
            webView.loadUrl("about:blank");
            webView.stopLoading();
        }

        WebViewTweaker.clearWebviewOnDestroy(webView);

        if (scrollView != null) {
            scrollView.removeAllViews();
        }
        webView = null;
    }

    /**
     * ImageProvider reports loads for every group, so events are dropped while paused, for invalid
     * ids or positions, for another answer, or before a page is loaded; a match at position 3 that
     * succeeded sends "javascript:image_load_cb(3, true, false)".
     */
    @Override
    public void onImageLoaded(long groupId, int pos, boolean succ, boolean isCancelled) {
        if (detailCallback.isPaused()) {
            return;
        }

        if (groupId <= 0 || pos < 0) {
            return;
        }

        if (answer == null) {
            return;
        }

        // An ansid that fails to parse will not match any valid groupId here.
        if (StringParseUtils.parseLong(answer.ansid) != groupId) {
            return;
        }

        if (!isLoaded()) {
            return;
        }

        String js = "javascript:image_load_cb(" + pos + ", " + (succ ? "true" : "false") + ", " + (isCancelled ? "true" : "false") + ")";
        LoadUrlUtils.loadUrl(webView, js);
    }

    /**
     * Blocking network loads is applied only if the screen is still inactive when the message
     * arrives; errors from the settings call are swallowed.
     */
    @Override
    public void handleMsg(Message msg) {
        if (msg.what == MSG_WEBVIEW_TIMEOUT && !detailCallback.isActive()) {
            if (webView == null) {
                return;
            }
            try {
                webView.getSettings().setBlockNetworkLoads(true);
            } catch (Exception e) {
                // ignore
            }
        }
    }

    /**
     * Backed only by answerLoaded, which never goes back to false.
     */
    private boolean isLoaded() {
        return answerLoaded;
    }

    /**
     * The window check on the page side keeps this harmless when the page defines no
     * on_page_disappear.
     */
    private void notifyPageDisappear() {
        if (webView != null) {
            String js = "javascript:window.on_page_disappear&&on_page_disappear()";
            LoadUrlUtils.loadUrl(webView, js);
        }
    }

}
