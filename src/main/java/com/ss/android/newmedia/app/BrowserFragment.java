/*
 * Hosts a WebView page in a fragment. onActivityCreated reads router bundle arguments, configures
 * the view and loads the start URL. The inner chrome client and web view client then drive the
 * progress bar, fullscreen video, the JS bridge object and the link routing. When the arguments
 * describe an app ad with a download URL and the in-app download manager is allowed, a download
 * status bar is shown. Its state comes from a background query task and a listener bound to the
 * download id, and clicks on it start, pause, resume, install or open the download while logging
 * ad events. Most callbacks rely on fields set in onActivityCreated (context, app data, bundle
 * values), so they assume it has already run.
 */
package com.ss.android.newmedia.app;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bytedance.article.common.utils.ImageUtils;
import com.bytedance.common.util.HoneyCombV11Compat;
import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.StringUtils;
import com.bytedance.common.utility.UIUtils;
import com.bytedance.common.utility.collection.WeakHandler;
import com.bytedance.common.utility.concurrent.AsyncTaskUtils;
import com.bytedance.frameworks.baselib.network.http.util.TaskInfo;
import com.bytedance.frameworks.core.screen.ScreenRecord.ScreenRecordBuilder;
import com.bytedance.hijack.HijackInterceptHelper;
import com.bytedance.ies.weboffline.IWeboffliner;
import com.bytedance.router.RouterBundle;
import com.bytedance.router.SmartRouter;
import com.ss.android.article.base.R;
import com.ss.android.article.base.feature.app.browser.OfflineCacheManager;
import com.ss.android.article.common.ThumbPreviewActivity;
import com.ss.android.common.ad.MobAdClickCombiner;
import com.ss.android.common.app.AbsFragment;
import com.ss.android.common.app.WebViewTweaker;
import com.ss.android.common.app.permission.PermissionsManager;
import com.ss.android.common.app.permission.PermissionsResultAction;
import com.ss.android.common.callback.CallbackCenter;
import com.ss.android.common.dialog.AlertDialog;
import com.ss.android.common.lib.AppLogNewUtils;
import com.ss.android.common.ui.view.FullscreenVideoFrame;
import com.ss.android.common.util.HttpUtils;
import com.ss.android.common.util.LoadUrlUtils;
import com.ss.android.common.util.ToastUtils;
import com.ss.android.common.util.ToolUtils;
import com.ss.android.download.api.download.listener.DownloadStatusListener;
import com.ss.android.download.api.model.DownloadShortInfo;
import com.ss.android.downloadlib.core.download.DownloadController;
import com.ss.android.image.loader.ILargeImageContext;
import com.ss.android.image.loader.LargeImageLoader;
import com.ss.android.image.model.ImageInfo;
import com.ss.android.newmedia.BaseAppData;
import com.ss.android.newmedia.activity.BaseTitleBarActivity;
import com.ss.android.newmedia.activity.browser.BrowserWebController;
import com.ss.android.newmedia.download.DownloadManagerProvider;
import com.ss.android.newmedia.helper.BaseTTAndroidObject;
import com.ss.android.newmedia.helper.HijackCaptureHelper;
import com.ss.android.newmedia.helper.SslErrorHelper;
import com.ss.android.newmedia.helper.StatHelper;
import com.ss.android.newmedia.transfer.AppDownloadUtils;
import com.ss.android.newmedia.webview.SSWebChromeClient;
import com.ss.android.newmedia.webview.SSWebSettings;
import com.ss.android.newmedia.webview.SSWebView;
import com.ss.android.newmedia.webview.SSWebViewClient;
import com.ss.android.theme.ThemeConfig;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the WeakHandler target for delayed messages, as the large-image context and data
 * provider for the JS bridge object, and as the controller that lets callers load or refresh the
 * page.
 */
public class BrowserFragment extends AbsFragment implements WeakHandler.IHandler, ILargeImageContext,
        BrowserWebController, BaseTTAndroidObject.IJsDataProvider, BaseTTAndroidObject.DomReadyListener {
    static final String TAG = "BrowserFragment";

    private static final boolean USE_ANIMATION = false;

    /**
     * When true in the arguments, onActivityCreated sets the cache mode to no-cache and ignores
     * the app-cache flag.
     */
    public static final String BUNDLE_LOAD_NO_CACHE = "bundle_load_no_cache";

    public static final String BUNDLE_HIDE_CLOSE_BTN = "bundle_hide_close_btn";

    /**
     * When true in the arguments, onDestroy logs a stay_page event with the accumulated foreground
     * time.
     */
    public static final String BUNDLE_SEND_STAY_PAGE = "bundle_send_stay_page";

    /**
     * When true in the arguments, a go_detail event is logged right after the start URL is handed
     * to the web view.
     */
    public static final String BUNDLE_SEND_GO_DETAIL = "bundle_send_go_detail";

    /**
     * Values of the "bundle_app_ad_from" argument; onActivityCreated maps them to a default ad
     * event tag when none is given, and both the detail and detail-creativeness values map to the
     * same tag.
     */
    public static final int BUNDLE_APP_AD_FROM_FEEDS = 1;

    public static final int BUNDLE_APP_AD_FROM_DETAIL = 2;

    public static final int BUNDLE_APP_AD_FROM_COMMENT = 3;

    public static final int BUNDLE_APP_AD_FROM_WAP = 4;

    public static final int BUNDLE_APP_AD_FROM_DETAIL_CREATIVENESS = 5;

    private BaseAppData mAppData;

    /**
     * Set to the host activity in onActivityCreated, so it is null for any code that runs earlier.
     */
    protected Context mContext;

    /**
     * A WeakHandler that delivers messages back to handleMsg; it carries the delayed network-block
     * message and the delayed progress-bar hide, and it posts download updates to this thread.
     */
    Handler mHandler;

    /**
     * Created once by initTTAndroidObject and bound to the web view; link handling, download
     * tracking, console checks and geolocation prompts all go through it.
     */
    protected BaseTTAndroidObject mJsObject;

    public WebView mWebview;

    protected PageLoadListener mPageLoadListener;

    /**
     * Start URL from the arguments. It is compared with the page's current URL to decide whether
     * init_url is logged, and it is checked against safe domains in onPause.
     */
    protected String mUrl;

    /**
     * Optional JSON text used as the base object for the stay_page and go_detail events.
     */
    protected String mGdExtJson;
    /**
     * Despite its name, this holds the total milliseconds spent in the foreground; onPause adds
     * each resumed interval and logStayDuration resets it to zero.
     */
    protected long mStayPageStartTime;
    protected long mResumeTime;

    protected RouterBundle mBundle;
    protected boolean mSendStayPageEvent;
    protected boolean mSendGoDetailEvent;

    /**
     * Callback and view of the fullscreen custom view. A non-null mCustomView means fullscreen is
     * showing, which makes a second show request be refused.
     */
    WebChromeClient.CustomViewCallback mCustomViewCallback;
    View mCustomView;

    protected FullscreenVideoFrame mCustomViewLayout;

    public StatHelper mStatHelper;

    /**
     * A positive value marks an ad page. It enables ad stay stats, bypasses the download whitelist
     * check, injects ad JS after each page load and records history updates.
     */
    protected long mAdId;
    String mLogExtra;

    private ProgressBar mProgressBar;

    LargeImageLoader mLargeImageLoader;

    /**
     * The download fields below come from the arguments. mDownloadAppExtra is parsed as a long for
     * every ad event, so it must hold a numeric string when those events fire.
     */
    String mDownloadUrl;
    String mPackageName;
    String mDownloadAppName;
    String mDownloadAppExtra;
    /**
     * When it parses to a non-empty JSON object, every load sends headers built from it instead of
     * the referer path.
     */
    private JSONObject mWapHeaders;

    ProgressBar mDownloadProgressBar;
    TextView mDownloadStatusTextView;
    View mDownloadStatusBar;

    TaskInfo mTaskInfo;

    /**
     * Latest known state of the tracked download. Null means nothing is tracked, so a click on the
     * status text starts a new download.
     */
    DownloadShortInfo mDownloadShortInfo;
    private String mAppadEvent;
    /**
     * A single final instance, so every bindListener call has a matching unbindListener with the
     * same object.
     */
    final DownloadInfoListener mDownloadInfoListener = new DownloadInfoListener();

    /**
     * The pending status query; it is cancelled and replaced on resume, and cancelled on destroy
     * so onPostExecute does not touch views afterwards.
     */
    QueryDownloadInfoTask mTask;
    BrowserChromeClient mWebChromeClient;
    /**
     * When true, titles received from the page replace the host activity title.
     */
    boolean mUseReceivedTitle = false;
    /**
     * Both this flag and mAllowVideo must be true before a fullscreen custom view is shown;
     * mAllowVideo comes from app data.
     */
    private boolean allowShowCustomView = true;
    private boolean mAllowVideo = true;
    protected boolean mUseDayNightBg = false;
    protected boolean mIsNightMode = false;
    /**
     * When true, the host activity is finished once a download starts, unless the page has already
     * navigated (mHasVisitedHistory).
     */
    private boolean mFinishOnDownload = false;
    /**
     * Runnable that hides the progress bar; it is posted with a delay by hideDelayed and removed
     * whenever progress updates arrive.
     */
    Runnable mHideCallback;
    /**
     * Listener for the download confirmation dialog; its dismiss handler ends the batch session
     * and may finish the activity.
     */
    private DialogEventListener mDlgListener;
    /**
     * Set by doUpdateVisitedHistory; once true, a finished download no longer closes the activity.
     */
    boolean mHasVisitedHistory = false;
    /**
     * True when there is an ad id or a gd label; it gates the ad stay report in onDestroy.
     */
    private boolean mCanSendStat;
    private String mScreenName;
    private String mKeyWord;
    /**
     * Set by updateProgress and cleared by hideProgressBar; refreshWeb uses it to choose between
     * stopping and reloading.
     */
    public boolean mIsLoading = false;

    private Resources mRes;

    /**
     * When set and no-cache is not requested, the cache mode becomes cache-else-network instead of
     * the default.
     */
    private boolean mEnableAppCache = false;

    /**
     * Passed as the last argument of the detail_show ad event; the shown code only ever leaves it
     * at 0.
     */
    private int mEventPosition = 0;

    /**
     * Subclasses may return their own layout, but it must contain every view id looked up in
     * onCreateView.
     */
    protected int getLayoutId() {
        return R.layout.browser_fragment;
    }

    /**
     * Subclasses may override this to find a different web view; the result must be an SSWebView.
     */
    protected SSWebView getWebView(View container) {
        return (SSWebView) container.findViewById(R.id.ss_webview);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only finds and wires views here. Argument-driven setup waits for onActivityCreated,
        // which also decides the download bar visibility set here.
        View v = inflater.inflate(getLayoutId(), container, false);
        mProgressBar = (ProgressBar) v.findViewById(R.id.ss_htmlprogessbar);
        mWebview = getWebView(v);
        mWebview.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

        mCustomViewLayout = (FullscreenVideoFrame) v.findViewById(R.id.customview_layout);
        // Routes the frame's own hide request to the chrome client, so the title bar, orientation
        // and callback are restored the same way as when the page exits fullscreen.
        mCustomViewLayout.setListener(new FullscreenVideoFrame.Listener() {

            @Override
            public void onHideFullscreenVideoFrame() {
                if (mWebChromeClient != null) {
                    mWebChromeClient.onHideCustomView();
                }
            }
        });

        mDownloadStatusBar = v.findViewById(R.id.download_status_bar);
        // An empty click listener makes the bar clickable, so taps on it are consumed and do not
        // reach the web view beneath.
        mDownloadStatusBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {}
        });
        mDownloadProgressBar = (ProgressBar) v.findViewById(R.id.download_progress);
        mDownloadStatusTextView = (TextView) v.findViewById(R.id.download_status);

        mDownloadStatusTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without the in-app download manager, the download is started directly and its
                // status is not tracked, so no listener is bound on this path.
                if (!BaseAppData.inst().isInsideDownloadManagerAllowed()) {
                    JSONObject obj = new JSONObject();
                    JSONObject extJson = new JSONObject();
                    try {
                        extJson.put("url", mDownloadUrl);
                        // referer_url is the page currently shown. init_url is added only when
                        // that differs from the start URL: a start of a.com while viewing b.com
                        // logs both, while viewing a.com itself logs only the referer.
                        String refer = null;
                        if (mWebview != null) {
                            refer = mWebview.getUrl();
                            extJson.put("referer_url", refer);
                        }
                        if (!StringUtils.isEmpty(refer) && !refer.equals(mUrl)) {
                            extJson.put("init_url", mUrl);
                        }
                        extJson.put("ad_id", mAdId);
                        obj.put("label", "browser");
                        obj.put("ext_json", extJson);
                    } catch (JSONException e) {
                        //ignore
                    }
                    final JSONObject eventJson = obj;
                    // Write-external-storage permission is required before downloading; if it is
                    // denied, a toast and a storage_deny_detail event replace the download.
                    PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(
                            BrowserFragment.this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                            new PermissionsResultAction() {
                                @Override
                                public void onGranted() {
                                    AppDownloadUtils.download(mDownloadUrl, mDownloadAppName, mContext, true, eventJson);
                                }

                                @Override
                                public void onDenied(String permission) {
                                    ToastUtils.showToast(mContext, R.string.ad_download_permission_denied);
                                    MobAdClickCombiner.onAdEvent(mContext, mAppadEvent, "storage_deny_detail",
                                            Long.parseLong(mDownloadAppExtra), 0,
                                            mLogExtra, 5);
                                }
                            });
                } else {
                    // No tracked download yet: start one after permission is granted, bind the
                    // listener to the returned id and log click_start_detail, or log
                    // download_failed_detail when the id is negative.
                    if (mDownloadShortInfo == null) {
                        JSONObject obj = new JSONObject();
                        JSONObject extJson = new JSONObject();
                        try {
                            extJson.put("url", mDownloadUrl);
                            String refer = null;
                            if (mWebview != null) {
                                refer = mWebview.getUrl();
                                extJson.put("referer_url", refer);
                            }
                            if (!StringUtils.isEmpty(refer) && !refer.equals(mUrl)) {
                                extJson.put("init_url", mUrl);
                            }
                            extJson.put("ad_id", mAdId);
                            obj.put("label", "browser");
                            obj.put("ext_json", extJson);
                        } catch (JSONException e) {
                            //ignore
                        }
                        final JSONObject eventJson = obj;
                        PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(
                                BrowserFragment.this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                                new PermissionsResultAction() {
                                    @Override
                                    public void onGranted() {
                                        long id = AppDownloadUtils.download(mDownloadUrl,
                                                mDownloadAppName, mContext, true, eventJson);
                                        if (id >= 0 && mDownloadInfoListener != null) {
                                            DownloadController.getInstance(mContext).bindListener(id, mDownloadInfoListener);
                                            MobAdClickCombiner.onAdEvent(mContext, mAppadEvent,
                                                    "click_start_detail", Long.parseLong(mDownloadAppExtra), 0,
                                                    mLogExtra,
                                                    5);
                                        } else if (id < 0) {
                                            MobAdClickCombiner.onAdEvent(mContext, mAppadEvent,
                                                    "download_failed_detail",
                                                    Long.parseLong(mDownloadAppExtra), 0,
                                                    mLogExtra, 5);
                                        }
                                    }

                                    @Override
                                    public void onDenied(String permission) {
                                        ToastUtils.showToast(mContext, R.string.ad_download_permission_denied);
                                        MobAdClickCombiner.onAdEvent(mContext, mAppadEvent,
                                                "storage_deny_detail",
                                                Long.parseLong(mDownloadAppExtra), 0,
                                                mLogExtra, 5);
                                    }
                                });
                    } else {
                        // The download manager decides the action from the status recorded before
                        // this click. The events below therefore name the action taken: pause for
                        // codes 1 and 2, continue for 4, and open or install for 8, depending on
                        // whether the package is installed.
                        DownloadManagerProvider.getInstance().getDownloadManager().handleClick(mContext,
                                mDownloadShortInfo.status, mDownloadShortInfo.id, mPackageName);

                        // Parsing mDownloadAppExtra can throw; the catch keeps a failed event from
                        // stopping the listener rebind below.
                        try {
                            switch (mDownloadShortInfo.status) {
                                case 1:
                                case 2:
                                    MobAdClickCombiner.onAdEvent(mContext, mAppadEvent, "click_pause_detail",
                                            Long.parseLong(mDownloadAppExtra),
                                            0, mLogExtra,
                                            5);
                                    break;

                                case 4:
                                    MobAdClickCombiner.onAdEvent(mContext, mAppadEvent, "click_continue_detail",
                                            Long.parseLong(mDownloadAppExtra),
                                            0, mLogExtra,
                                            5);
                                    break;

                                case 8:
                                    if (ToolUtils.isInstalledApp(mContext, mPackageName)) {
                                        MobAdClickCombiner.onAdEvent(mContext, mAppadEvent, "click_open_detail",
                                                Long.parseLong(mDownloadAppExtra), 0,
                                                mLogExtra,
                                                5);
                                    } else {
                                        MobAdClickCombiner.onAdEvent(mContext, mAppadEvent, "click_install_detail",
                                                Long.parseLong(mDownloadAppExtra), 0,
                                                mLogExtra,
                                                5);
                                    }
                                    break;

                                default:
                                    break;
                            }
                        } catch (Exception e) {
                            //ignore
                        }

                        // Rebinding after the click keeps status updates flowing to this fragment
                        // for the same download id.
                        if (mDownloadShortInfo.id >= 0 && mDownloadInfoListener != null) {
                            DownloadController.getInstance(mContext).bindListener(mDownloadShortInfo.id,
                                    mDownloadInfoListener);
                        }
                    }
                }
            }
        });
        // Hidden by default; onActivityCreated shows the bar only for app-ad pages with a download
        // URL.
        mDownloadStatusBar.setVisibility(View.GONE);
        return v;
    }

    /**
     * Creates the bridge object only once. mAppData and mContext must already be set, which is why
     * onActivityCreated assigns them before calling this.
     */
    protected void initTTAndroidObject() {
        if (mJsObject == null) {
            mJsObject = mAppData.createBaseTTAndroidObject(mContext);
            mJsObject.setLargeImageContext(this);
            mJsObject.setWebView(mWebview);
        }
    }

    /**
     * Handles downloads the web view reports. They are allowed for ad pages, for pages with no
     * current URL, or when the current URL passes the whitelist file; anything else only reports a
     * forbid event.
     */
    private void handleDownload(final String url, final String userAgent, final String contentDisposition,
            final String mimetype, final long contentLength) {
        try {
            final Activity activity = getActivity();
            if (activity == null) {
                return;
            }

            String refer = null;
            if (mWebview != null) {
                refer = mWebview.getUrl();
            }
            if (mAdId > 0 || StringUtils.isEmpty(refer) || mAppData.isAllowedByWhiteListFile(refer)) {
                JSONObject obj = new JSONObject();
                JSONObject extJson = new JSONObject();
                extJson.put("url", url);
                if (!StringUtils.isEmpty(refer)) {
                    extJson.put("referer_url", refer);
                }
                if (!StringUtils.isEmpty(refer) && !refer.equals(mUrl)) {
                    extJson.put("init_url", mUrl);
                }
                extJson.put("ad_id", mAdId);
                // For non-ad downloads the event is marked in_white_list, which includes the case
                // where no referer was available.
                if (mAdId <= 0) {
                    extJson.put("in_white_list", 1);
                }
                obj.put("label", "browser");
                obj.put("ext_json", extJson);
                // Single-element array used as an out parameter for the download id. A
                // non-negative id is registered with the bridge object together with the URL so
                // the page can follow that download.
                long[] outId = new long[1];
                AlertDialog dlg = AppDownloadUtils.showDownloadConfirm(activity, mAppData, url, userAgent,
                        contentDisposition, mimetype, contentLength, obj, outId);
                if (outId[0] >= 0 && mJsObject != null) {
                    mJsObject.addDownloadListener(outId[0], url);
                    mJsObject.callWebGameStart(url);
                }
                // With no confirmation dialog the activity can finish right away; with a dialog,
                // finishing waits for its dismissal.
                if (dlg == null) {
                    if (mFinishOnDownload && !mHasVisitedHistory) {
                        if (!activity.isFinishing()) {
                            activity.finish();
                        }
                    }
                } else {
                    // The batch session flag is set true while the confirmation dialog is showing
                    // and set back to false in its dismiss handler.
                    CallbackCenter.notifyCallback(BaseAppData.CALLBACK_BATCH_SESSION_CHANGE, true);
                    mDlgListener = new DialogEventListener() {
                        @Override
                        public void onShow(DialogInterface dialog) {

                        }

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (mFinishOnDownload && !mHasVisitedHistory) {
                                if (!activity.isFinishing()) {
                                    activity.finish();
                                }
                            }
                            CallbackCenter.notifyCallback(BaseAppData.CALLBACK_BATCH_SESSION_CHANGE, false);
                        }

                        @Override
                        public void onCancel(DialogInterface dialog) {

                        }
                    };
                    dlg.setOnDismissListener(new DialogDismissListener(mDlgListener));
                }
            } else {
                JSONObject obj = new JSONObject();
                JSONObject extJson = new JSONObject();
                extJson.put("url", url);
                extJson.put("referer_url", refer);
                obj.put("label", "browser");
                obj.put("ext_json", extJson);
                AppDownloadUtils.onForbidEvent(activity, obj);
            }
        } catch (Exception e) {
            //ignore
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Wraps the fragment arguments; onViewCreated runs before onActivityCreated, so mBundle is
        // ready when the arguments are read there.
        mBundle = SmartRouter.smartBundle(getArguments());
    }

    /**
     * Hook for subclasses, called after mUrl is assigned and before the first load, so an override
     * can still change the URL that gets loaded.
     */
    protected void addCommonParams() {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The handler and the hide runnable are created here, so updateProgress and hideDelayed
        // require this method to have run first.
        mHandler = new WeakHandler(this);

        mHideCallback = new Runnable() {
            @Override
            public void run() {
                hideProgressBar();
            }
        };

        // Context and app data must be set before initTTAndroidObject and before any bundle-driven
        // setup that uses them.
        mContext = getActivity();
        mAppData = BaseAppData.inst();
        mRes = mContext.getResources();
        mAllowVideo = mAppData.isAllowHtmlVideo();
        initTTAndroidObject();
        boolean disableHardwareAcceleration = false;
        boolean loadNoCache = false;
        String url = "";
        String key = null;
        boolean isFromAppAd = false;
        String refer = null;
        boolean disableTtUa = false;
        boolean disableTtReferer = false;
        // Without arguments every option keeps its default and the start URL stays empty; a
        // missing bundle_url also becomes an empty string.
        if (mBundle != null) {
            disableHardwareAcceleration = mBundle.getBoolean("bundle_no_hw_acceleration", false);
            mEnableAppCache = mBundle.getBoolean("bundle_enable_app_cache", false);
            mScreenName = mBundle.getString("screen_name");
            mKeyWord = mBundle.getString("key_words");
            url = mBundle.getString("bundle_url");
            if (url == null) {
                url = "";
            }
            key = mBundle.getString("webview_track_key");
            mDownloadUrl = mBundle.getString("bundle_download_url");
            mDownloadAppName = mBundle.getString("bundle_download_app_name");
            mDownloadAppExtra = mBundle.getString("bundle_download_app_extra");
            mLogExtra = mBundle.getString("bundle_download_app_log_extra");
            mAdId = mBundle.getLong("ad_id", 0);
            isFromAppAd = mBundle.getBoolean("bundle_is_from_app_ad");
            mUseDayNightBg = mBundle.getBoolean("bundle_use_day_night", false);
            refer = mBundle.getString("referer");

            mPackageName = mBundle.getString("package_name");
            mUseReceivedTitle = mBundle.getBoolean("bundle_user_webview_title", false);
            mAppAdFrom = mBundle.getInt("bundle_app_ad_from", 0);
            mAppadEvent = mBundle.getString("bundle_app_ad_event");
            mGdLable = mBundle.getString("gd_label");
            mGdExtJson = mBundle.getString("gd_ext_json");
            mHideProgressBar = mBundle.getBoolean("bundle_hide_progressbar", false);
            String wapHeaderStr = mBundle.getString("wap_headers");
            disableTtUa = mBundle.getBoolean("disable_tt_ua");
            disableTtReferer = mBundle.getBoolean("disable_tt_referer");
            mSendStayPageEvent = mBundle.getBoolean(BUNDLE_SEND_STAY_PAGE);
            mSendGoDetailEvent = mBundle.getBoolean(BUNDLE_SEND_GO_DETAIL);

            try {
                if (!StringUtils.isEmpty(wapHeaderStr)) {
                    mWapHeaders = new JSONObject(wapHeaderStr);
                }
            } catch (JSONException e) {
                //ignore
            }
        }
        // The app-wide force-off setting is consulted only when the arguments did not already
        // disable hardware acceleration.
        if (!disableHardwareAcceleration) {
            disableHardwareAcceleration = mAppData.isForceNoHwAcceleration();
        }

        // The download bar appears only for app-ad pages that have a download URL and may use the
        // in-app download manager.
        if (isFromAppAd && !StringUtils.isEmpty(mDownloadUrl)
                && BaseAppData.inst().isInsideDownloadManagerAllowed()) {
            // Fills in a default event tag from the source value when none was passed; for
            // example, from value 3 gives comment_download_ad, and an unknown value leaves the tag
            // empty.
            if (StringUtils.isEmpty(mAppadEvent)) {
                if (mAppAdFrom == BUNDLE_APP_AD_FROM_FEEDS) {
                    mAppadEvent = "feed_download_ad";
                } else if (mAppAdFrom == BUNDLE_APP_AD_FROM_DETAIL) {
                    mAppadEvent = "detail_download_ad";
                } else if (mAppAdFrom == BUNDLE_APP_AD_FROM_COMMENT) {
                    mAppadEvent = "comment_download_ad";
                } else if (mAppAdFrom == BUNDLE_APP_AD_FROM_WAP) {
                    mAppadEvent = "wap";
                } else if (mAppAdFrom == BUNDLE_APP_AD_FROM_DETAIL_CREATIVENESS) {
                    mAppadEvent = "detail_download_ad";
                }
            }

            mDownloadStatusBar.setVisibility(View.VISIBLE);

            mTask = new QueryDownloadInfoTask();
            // Queries the download state off the main thread; onPostExecute then updates the bar
            // and binds the listener.
            AsyncTaskUtils.executeAsyncTask(mTask, new String[] { mDownloadUrl });
            // Long.valueOf requires mDownloadAppExtra to be a numeric string here.
            MobAdClickCombiner.onAdEvent(mContext, mAppadEvent, "detail_show",
                    Long.valueOf(mDownloadAppExtra), 0, mLogExtra,
                    mEventPosition);
        } else {
            mDownloadStatusBar.setVisibility(View.GONE);
        }

        // Cookie acceptance is attempted in a catch-all so that a failure there does not stop the
        // page from loading.
        try {
            CookieManager cm = CookieManager.getInstance();
            cm.setAcceptCookie(true);
        } catch (Throwable e) {
            // ignore
        }

        mWebview.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                    long contentLength) {
                handleDownload(url, userAgent, contentDisposition, mimetype, contentLength);
            }
        });
        // enable hardware acceleration.
        final WebSettings settings = mWebview.getSettings();
        // Applies the shared web settings; the hardware acceleration flag is the combined result
        // of the argument and the app-wide setting.
        SSWebSettings.with(getActivity())
                .enableHardwareAcceleration(!disableHardwareAcceleration)
                .apply(mWebview);
        // The app user agent is applied unless the arguments disable it.
        if (!disableTtUa) {
            mAppData.applyUserAgent(mWebview);
        }
        mWebview.setWebViewClient(new BrowserWebViewClient());
        mWebChromeClient = new BrowserChromeClient();
        mWebview.setWebChromeClient(mWebChromeClient);
        if (mBundle != null) {
            loadNoCache = mBundle.getBoolean(BUNDLE_LOAD_NO_CACHE, false);
        }
        // Example: with no-cache false and app cache true the mode is cache-else-network; no-cache
        // true always wins.
        if (loadNoCache) {
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        } else {
            settings.setCacheMode(mEnableAppCache ? WebSettings.LOAD_CACHE_ELSE_NETWORK : WebSettings.LOAD_DEFAULT);
        }
        mUrl = url;
        addCommonParams();

        mStatHelper = new StatHelper();
        // Ad stay stats are reported on destroy only for ad pages or pages with a gd label.
        mCanSendStat = mAdId > 0 || !StringUtils.isEmpty(mGdLable);

        // track key from the url first, then webview_track_key
        String trackKey = StatHelper.extractTrackKey(url);
        if (StringUtils.isEmpty(trackKey)) {
            trackKey = key;
        }
        if (!StringUtils.isEmpty(trackKey)) {
            mStatHelper.setTrackKey(trackKey);
        }

        // The header path ignores the referer argument and the disable-referer flag; only the else
        // branch passes them.
        if (mWapHeaders != null && mWapHeaders.length() > 0) {
            HashMap<String, String> extraHeadersMap = new HashMap<>();
            AppDownloadUtils.appendUserAgentandWapHeader(extraHeadersMap, null, mWapHeaders);
            LoadUrlUtils.loadWebViewUrl(mUrl, mWebview, extraHeadersMap);
        } else {
            LoadUrlUtils.loadWebViewUrl(mUrl, mWebview, refer, !disableTtReferer);
        }
        // go_detail is logged after the load call, so it does not wait for the page to finish.
        if (mSendGoDetailEvent) {
            logGoDetailEvent();
        }
    }

    @Override
    public void loadUrl(String url) {
        loadUrl(url, false);
    }

    /**
     * Uses the same header rule as the first load. The optional history clear runs one second
     * later, so going back cannot return to pages shown before this load.
     */
    public void loadUrl(String url, boolean clearHistoryAfterDelay) {
        if (mWebview == null) {
            return;
        }
        //将HTML载入view
        if (mWapHeaders != null && mWapHeaders.length() > 0) {
            HashMap<String, String> extraHeadersMap = new HashMap<>();
            AppDownloadUtils.appendUserAgentandWapHeader(extraHeadersMap, null, mWapHeaders);
            LoadUrlUtils.loadWebViewUrl(url, mWebview, extraHeadersMap);
        } else {
            LoadUrlUtils.loadWebViewUrl(url, mWebview);
        }

        if (clearHistoryAfterDelay) {
            mWebview.postDelayed(new Runnable() {
                @Override
                public void run() {
                    clearWebviewHistory();
                }
            }, 1000L);
        }
    }

    public void clearWebviewHistory() {
        if (mWebview != null) {
            mWebview.clearHistory();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mWebChromeClient != null) {
            mWebChromeClient.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onResume() {
        // Resuming lifts any network block and cancels a pending block message posted by onPause.
        if (mWebview != null) {
            mWebview.getSettings().setBlockNetworkLoads(false);
            if (mHandler != null) {
                mHandler.removeMessages(10011);
            }
        }

        // Marks the start of the foreground interval that onPause adds to the stay time.
        mResumeTime = System.currentTimeMillis();
        super.onResume();
        //网页js处理
        HoneyCombV11Compat.resumeWebView(mWebview);
        if (mLargeImageLoader != null) {
            mLargeImageLoader.resume();
        }
        tryRefreshTheme();

        // The download state may have changed while the page was away, for example through an
        // install, so a fresh query replaces any unfinished one.
        if (!StringUtils.isEmpty(mDownloadUrl) && !StringUtils.isEmpty(mDownloadAppExtra)
                && BaseAppData.inst().isInsideDownloadManagerAllowed()) {
            if (mTask != null && mTask.getStatus() != AsyncTask.Status.FINISHED) {
                mTask.cancel(true);
                mTask = null;
            }
            mTask = new QueryDownloadInfoTask();
            AsyncTaskUtils.executeAsyncTask(mTask, new String[] { mDownloadUrl });
        }

        if (mJsObject != null) {
            mJsObject.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Activity a = getActivity();
        // Adds this foreground interval: resumed at 10,000 ms and paused at 25,000 ms adds 15,000
        // ms.
        mStayPageStartTime += System.currentTimeMillis() - mResumeTime;
        //网页js处理
        HoneyCombV11Compat.pauseWebView(mWebview);

        WebViewTweaker.tweakPauseIfFinishing(getActivity(), mWebview);

        // Unless the activity is finishing or the start URL is a safe domain, network loads are
        // blocked if the page is still inactive two minutes later; handleMsg performs the block.
        if (mHandler != null && a != null && !a.isFinishing() && !mJsObject.isSafeDomain(mUrl)) {
            // block network loads if not resumed within two minutes
            mHandler.sendEmptyMessageDelayed(10011, 1000 * 60 * 2);
        }
        // The listener is unbound while paused; the query task started in onResume binds it again.
        if (mDownloadShortInfo != null && BaseAppData.inst().isInsideDownloadManagerAllowed()) {
            DownloadController.getInstance(mContext)
                    .unbindListener(mDownloadShortInfo.id, mDownloadInfoListener);
        }
        if (mJsObject != null) {
            mJsObject.onPause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mLargeImageLoader != null) {
            mLargeImageLoader.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stay time is logged before teardown, while the accumulated value is still intact.
        if (mSendStayPageEvent) {
            logStayDuration();
        }
        if (mLargeImageLoader != null) {
            mLargeImageLoader.stop();
            mLargeImageLoader = null;
        }
        if (mTaskInfo != null) {
            mTaskInfo.setCanceled();
            mTaskInfo = null;
        }
        // Cancelling the query keeps its result from updating views after destroy.
        if (mTask != null && mTask.getStatus() != AsyncTask.Status.FINISHED) {
            mTask.cancel(true);
            mTask = null;
        }
        if (mDownloadShortInfo != null) {
            DownloadController.getInstance(mContext)
                    .unbindListener(mDownloadShortInfo.id, mDownloadInfoListener);
        }
        mDownloadShortInfo = null;

        // The ad stay report is sent only when stats are enabled, while the close report is sent
        // whenever the stat helper exists.
        if (mCanSendStat && mStatHelper != null) {
            mStatHelper.reportAdStay(getActivity(), mAdId, mLogExtra);
        }
        if (mStatHelper != null) {
            mStatHelper.reportAdClose(getActivity(), mAdId, mLogExtra);
        }
        if (mJsObject != null) {
            mJsObject.clearDownloadListeners();
            mJsObject.onDestroy();
        }
        // Loading a blank page and stopping halts the current page before the web view is cleared
        // and detached.
        if (mWebview != null) {
            mWebview.loadUrl("about:blank");
            mWebview.stopLoading();
        }
        // 网页js处理
        WebViewTweaker.clearWebviewOnDestroy(mWebview);

        if (mWebview != null) {
            mWebview.removeAllViews();
        }
        // Later calls such as loadUrl and clearWebviewHistory check for null, so they do nothing
        // after destroy.
        mWebview = null;
    }

    /**
     * Sends the gd extra JSON plus stay_time in milliseconds, then resets the total. If mGdExtJson
     * is not valid JSON, the object stays null and the event is sent without data.
     */
    private void logStayDuration() {
        JSONObject object = null;
        try {
            if (!TextUtils.isEmpty(mGdExtJson)) {
                object = new JSONObject(mGdExtJson);
            } else {
                object = new JSONObject();
            }
            object.put("stay_time", mStayPageStartTime);
        } catch (JSONException e) {
            //ignore
        }
        AppLogNewUtils.onEventV3("stay_page", object);
        mStayPageStartTime = 0;
    }

    /**
     * Sends go_detail with the gd extra JSON as its payload, or an empty object when none was
     * given.
     */
    private void logGoDetailEvent() {
        JSONObject object = null;
        try {
            if (!TextUtils.isEmpty(mGdExtJson)) {
                object = new JSONObject(mGdExtJson);
            } else {
                object = new JSONObject();
            }
        } catch (JSONException e) {
            //ignore
        }
        AppLogNewUtils.onEventV3("go_detail", object);
    }

    @Override
    public void handleMsg(Message msg) {
        // The delayed block from onPause takes effect only if the fragment is still inactive when
        // the message arrives; onResume removes the message in the normal case.
        if (msg.what == 10011) {
            if (!isActive()) {
                if (mWebview != null) {
                    try {
                        mWebview.getSettings().setBlockNetworkLoads(true);
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    /**
     * Acts as a toggle: while a load is in progress it stops it, otherwise it reloads the page.
     */
    @Override
    public void refreshWeb(){
        if(mIsLoading){
            mWebview.stopLoading();
        }else{
            mWebview.reload();
        }
    }

    /**
     * Reloads resources from the activity so the background color follows the current theme and
     * records the night mode flag, returning early when day/night backgrounds are off.
     */
    protected void tryRefreshTheme() {
        mRes = getActivity().getResources();
        mWebview.setBackgroundColor(mRes.getColor(R.color.browser_fragment_bg));
        mIsNightMode = ThemeConfig.isNightModeToggled();
        if (!mUseDayNightBg) {
            return;
        }
        if (mIsNightMode) {
            mWebview.setBackgroundColor(mRes.getColor(R.color.browser_fragment_bg));
        } else {
            mWebview.setBackgroundColor(mRes.getColor(R.color.browser_fragment_bg));
        }
    }

    /**
     * Switches the web view to a software layer; it only does this while the fragment's view is
     * still valid.
     */
    @SuppressWarnings("deprecation")
    public void disableHardwareAcceleration() {
        if (isViewValid()) {
            if (mWebview != null) {
                try {
                    ViewCompat.setLayerType(mWebview, ViewCompat.LAYER_TYPE_SOFTWARE, null);
                } catch (Throwable e) {
                    // ignore
                }
            }
        }
    }

    /**
     * Subclasses can return false to keep the progress bar hidden at all times.
     */
    protected boolean isShowProgressbar() {
        return true;
    }

    /**
     * Each update marks the page as loading and cancels any pending hide, so a new load after a
     * finished one keeps the bar visible. When mHideProgressBar is set, the bar is kept hidden.
     */
    public void updateProgress(int newProgress) {
        mIsLoading = true;
        if (mProgressBar == null) {
            return;
        }
        mProgressBar.setProgress(newProgress);
        mHandler.removeCallbacks(mHideCallback);

        if (!isShowProgressbar()) {
            mProgressBar.setVisibility(View.GONE);
            return;
        }
        if (mHideProgressBar) {
            if (mProgressBar.getVisibility() == View.VISIBLE) {
                mProgressBar.setVisibility(View.GONE);
            }
        }

        if (mProgressBar.getVisibility() == View.VISIBLE) {
            return;
        }

        mProgressBar.setVisibility(mHideProgressBar ? View.GONE : View.VISIBLE);
    }

    /**
     * Always clears the loading flag, even when there is no visible bar to hide.
     */
    public void hideProgressBar() {
        mIsLoading = false;
        if (mProgressBar == null || mProgressBar.getVisibility() != View.VISIBLE) {
            return;
        }

        if (!isShowProgressbar()) {
            return;
        }

        mProgressBar.setVisibility(View.GONE);
    }

    /**
     * Replaces any pending hide with one 500 ms from now, so repeated calls push the hide back
     * instead of stacking.
     */
    public void hideDelayed() {
        mHandler.removeCallbacks(mHideCallback);
        mHandler.postDelayed(mHideCallback, 500);
    }

    /**
     * Opens the thumbnail preview at the given position; empty lists and a detached view are
     * ignored.
     */
    @Override
    public void showLargeImage(List<ImageInfo> images, int pos) {
        if (images == null || images.isEmpty()) {
            return;
        }

        if (!isViewValid()) {
            return;
        }

        ThumbPreviewActivity.startActivity(getContext(), ImageUtils.convertList(images), pos);
    }

    static void debugWebHistory(WebView wv, String info) {
        AppDownloadUtils.debugWebHistory(wv, TAG, info);
    }

    /**
     * Returns true when the web view consumed the back press by going back in its history, and
     * false to let the host handle it.
     */
    public boolean doBackPressed() {
        if (mWebview != null && mWebview.canGoBack()) {
            mWebview.goBack();
            return true;
        }
        return false;
    }

    public void setOnPageLoadListener(PageLoadListener listener) {
        mPageLoadListener = listener;
    }

    /**
     * Chrome client that feeds progress, titles, fullscreen video, console output and geolocation
     * prompts into the fragment and its bridge object.
     */
    class BrowserChromeClient extends SSWebChromeClient {
        BrowserChromeClient() {
            super(BrowserFragment.this);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Example: progress 40 shows the bar, while progress 100 also schedules the hide 500
            // ms later, which a further update would cancel.
            updateProgress(newProgress);
            if (newProgress >= 100) {
                hideDelayed();
            }
        }

        public void onSelectionStart(WebView view) {
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            if (mUseReceivedTitle) {
                if (getActivity() != null && !StringUtils.isEmpty(title)) {
                    getActivity().setTitle(title);
                }
            }
        }

        /**
         * Requests are refused when fullscreen is disallowed or video is off. When a custom view
         * is already showing, the new one is rejected at once through its own callback.
         */
        @Override
        public void onShowCustomView(View view, WebChromeClient.CustomViewCallback customViewCallback) {
            if (!allowShowCustomView) {
                return;
            }
            if (!mAllowVideo) {
                return;
            }
            if (mCustomView != null) {
                customViewCallback.onCustomViewHidden();
                return;
            }
            if (getActivity() != null && getActivity() instanceof BaseTitleBarActivity) {
                ((BaseTitleBarActivity) getActivity()).hideTitleBar();
            }
            mCustomViewCallback = customViewCallback;
            mCustomViewLayout.addView(view);
            mCustomView = view;
            UIUtils.requestOrienation(getActivity(), true);
            mCustomViewLayout.setVisibility(View.VISIBLE);
            mCustomViewLayout.requestFocus();
        }

        /**
         * With nothing showing, the stored callback is just dropped. Otherwise the title bar,
         * frame, orientation and callback are restored in the reverse order of the show.
         */
        @Override
        public void onHideCustomView() {
            if (mCustomView == null) {
                mCustomViewCallback = null;
                return;
            }
            if (getActivity() != null && getActivity() instanceof BaseTitleBarActivity) {
                ((BaseTitleBarActivity) getActivity()).showTitleBar();
            }

            mCustomViewLayout.setVisibility(View.GONE);
            mCustomViewLayout.removeView(mCustomView);
            UIUtils.requestOrienation(getActivity(), false);
            mCustomView = null;
            mCustomViewCallback.onCustomViewHidden();
        }

        /**
         * Older console path; each message is passed to the bridge object for its log checks, and
         * failures there are ignored.
         */
        @Override
        public void onConsoleMessage(String message, int lineNumber, String sourceID) {
            if (Logger.debug()) {
                Logger.d(TAG,  message + " -- line " + lineNumber);
            }

            try {
                final BaseTTAndroidObject jsObject = mJsObject;
                if (jsObject != null) {
                    jsObject.checkLogMsg(message);
                }
            } catch (Exception e) {
                // ignore
            }
        }

        /**
         * Geolocation prompts are delegated to the bridge object; without one, the prompt gets no
         * answer.
         */
        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            final BaseTTAndroidObject jsObject = mJsObject;
            if (jsObject != null) {
                jsObject.onGeolocationPermissionsShowPrompt(origin, callback);
            }
        }

        @Override
        public void onGeolocationPermissionsHidePrompt() {
            final BaseTTAndroidObject jsObject = mJsObject;
            if (jsObject != null) {
                jsObject.onGeolocationPermissionsHidePrompt();
            }
        }

        /**
         * The hijack capture helper sees each console message first; only unhandled messages reach
         * the default handling.
         */
        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            final boolean handled = HijackCaptureHelper.inst()
                    .handleConsoleMessage(BrowserFragment.this.getContext(), BrowserFragment.this.mUrl,
                            consoleMessage);
            if (handled) {
                return handled;
            }
            return super.onConsoleMessage(consoleMessage);
        }
    }

    /**
     * Web view client that routes links, intercepts requests, reports load events to the stat
     * helper and the page listener, and injects JS after loads.
     */
    class BrowserWebViewClient extends SSWebViewClient {

        /**
         * Each loaded resource URL is checked against the bridge schema, so the bridge can react
         * to resource requests as well as navigations.
         */
        @Override
        public void onLoadResource(WebView view, String url) {
            if (Logger.debug() && !HttpUtils.isHttpUrl(url)) {
                Logger.d(TAG, "onLoadResource " + url);
            }

            try {
                final BaseTTAndroidObject jsObject = mJsObject;
                if (jsObject != null) {
                    jsObject.checkBridgeSchema(url);
                }
            } catch (Exception e) {
                // ignore
            }
        }

        /**
         * Responses are tried in order: hijack interception, then the offline cache, then default
         * loading. A throwable in one stage skips only that stage.
         */
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {

            WebResourceResponse response = null;

            try{
                final Uri uri = Uri.parse(url);
                response = HijackInterceptHelper.interceptRequest(view, uri);
                if (response != null) {
                    return response;
                }
            }catch(Throwable e){
                e.printStackTrace();
            }

            try {
                IWeboffliner weboffliner = OfflineCacheManager.getInstance().getOfflineCache();
                if (weboffliner != null) {
                    response = weboffliner.getOfflineResponse(url);
                    if (response != null) {
                        return response;
                    }
                }
            }catch (Throwable e){
                e.printStackTrace();
            }
            return super.shouldInterceptRequest(view, url);

        }

        /**
         * The API 21 variant follows the same order, using the URL taken from the request.
         */
        @TargetApi(21)
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request){

            WebResourceResponse response = null;

            try{
                final Uri uri = request.getUrl();
                response = HijackInterceptHelper.interceptRequest(view, uri);
                if (response != null) {
                    return response;
                }
            }catch(Throwable e){
                e.printStackTrace();
            }

            try {
                IWeboffliner weboffliner = OfflineCacheManager.getInstance().getOfflineCache();
                if (weboffliner != null) {
                    response = weboffliner.getOfflineResponse(request.getUrl().toString());
                    if (response != null) {
                        return response;
                    }
                }
            }catch (Throwable e){
                e.printStackTrace();
            }
            return super.shouldInterceptRequest(view, request);

        }

        /**
         * http and https URLs stay in the web view after the stat helper sees them.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (Logger.debug()) {
                Logger.d(TAG, "shouldOverrideUrlLoading " + url);
            }
            if (HttpUtils.isHttpUrl(url)) {
                if (mStatHelper != null) {
                    mStatHelper.onUrlLoading(view, url);
                }
                return false;
            }

            try {
                Uri uri = Uri.parse(url);
                // When a URL has no scheme, getScheme returns null and toLowerCase throws, so the
                // outer catch falls through to return false.
                String scheme = uri.getScheme().toLowerCase();
                if (TextUtils.isEmpty(scheme)) {
                    return false;
                }

                if ("about".equals(scheme)) {
                    return false;
                }

                // Links with this bridge scheme are always consumed. The bridge object handles the
                // ones it accepts, and the rest go to the handleUri hook.
                if ("bytedance".equals(scheme)) {
                    if (mJsObject != null && mJsObject.canHandleUri(uri)) {
                        try {
                            mJsObject.handleUri(uri);
                        } catch (Exception e) {
                            Logger.w(TAG, "TTAndroidObj handleUri exception: " + e);
                        }
                    } else {
                        handleUri(uri, view);
                    }
                    return true;
                }

                // Any other scheme is consumed: links on the intercept list are dropped, the two
                // local schemes are converted first, and the rest are opened as an external app.
                if (!"http".equals(scheme) && !"https".equals(scheme)) {
                    if (mAppData.isInterceptUrl(url)) {
                        return true;
                    }
                    if ("sslocal".equals(scheme) || "localsdk".equals(scheme)) {
                        url = AppLinkRouterActivity.tryConvertScheme(url);
                    }
                    try {
                        AppDownloadUtils.openAdsApp(getActivity(), url);
                    } catch (Exception e) {
                        Logger.w("TAG", "action view " + url + " exception: " + e);
                    }
                    return true;
                }
            } catch (Exception e) {
                Logger.w("TAG", "view url " + url + " exception: " + e);
            }
            return false;
        }

        /**
         * An error also schedules the progress bar hide and passes the error code to the page
         * listener.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            hideDelayed();

            if (mPageLoadListener != null) {
                mPageLoadListener.onPageReceivedError(errorCode);
            }
            if (mStatHelper != null) {
                mStatHelper.onReceivedError(view, errorCode, failingUrl);
            }
        }

        /**
         * Any history update counts as navigation, which stops a later download from finishing the
         * activity.
         */
        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            if (Logger.debug()) {
                Logger.v(TAG, "doUpdateVisitedHistory " + view.getUrl() + " " + url + " " + isReload);
            }
            super.doUpdateVisitedHistory(view, url, isReload);
            mHasVisitedHistory = true;
            debugWebHistory(view, "updateHistory");
            // Only ad pages record history updates in the stat helper; the stat helper is created
            // in onActivityCreated.
            if (mAdId > 0) {
                mStatHelper.onHistoryUpdated(view, url, isReload);
            }
        }

        /**
         * After stats and the page listener run, ad pages get their configured JS command, and
         * every page gets the hijack JS command.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            if (Logger.debug()) {
                Logger.v(TAG, "onPageFinished " + url);
            }
            if (mStatHelper != null) {
                mStatHelper.onPageFinished(view, url);
            }

            if (mPageLoadListener != null) {
                mPageLoadListener.onPageFinished();
            }

            if (mAdId > 0 && view != null && mAppData != null) {
                String js = SSWebSettings.getAdJsCommand(mAppData.getAdJsConfig(), mAdId);
                if (!StringUtils.isEmpty(js)) {
                    LoadUrlUtils.loadUrl(view, js);
                }
            }

            SSWebSettings.invokeHijackJsCommand(view, mAppData.getPushChannel(), true);
            super.onPageFinished(view, url);
        }

        /**
         * The stat helper receives the start URL with each page start so it can tell the initial
         * load from later navigations.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if (Logger.debug()) {
                Logger.v(TAG, "onPageStarted " + url);
            }

            if (mPageLoadListener != null) {
                mPageLoadListener.onPageStarted();
            }

            if (mStatHelper != null) {
                mStatHelper.onPageStarted(view, url, true, mUrl);
            }
        }

        /**
         * SSL errors are decided entirely by the shared SSL error helper.
         */
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            SslErrorHelper.inst().onReceivedSslError(view, handler, error);
        }
    }

    /**
     * Hook for bridge-scheme URIs the bridge object cannot handle; by default they are consumed
     * and ignored.
     */
    protected void handleUri(Uri uri, WebView webView) {

    }

    @Override
    public WebView getWebView() {
        return mWebview;
    }

    /**
     * Only the cid and log_extra keys are answered; any other key leaves the output map unchanged.
     */
    @Override
    public void queryContextData(String key, Object[] param, HashMap<String, Object> output) {
        if ("cid".equals(key)) {
            output.put(key, mAdId);
        } else if ("log_extra".equals(key)) {
            output.put(key, mLogExtra);
        }
    }

    @Override
    public String getScreenName() {
        return mScreenName;
    }

    /**
     * When the arguments carry key words, they are added to the screen record as the query
     * parameter.
     */
    @Override
    protected ScreenRecordBuilder createScreenRecordBuilder() {
        ScreenRecordBuilder builder = super.createScreenRecordBuilder();
        if (builder != null) {
            if (!StringUtils.isEmpty(mKeyWord)) {
                builder.addParam("query", mKeyWord);
            }
        }
        return builder;
    }

    @Override
    public void onDomReady() {

    }

    /**
     * Receives page start, finish and error notifications from the web view client, including the
     * error code.
     */
    public interface PageLoadListener {
        public void onPageStarted();

        public void onPageFinished();

        public void onPageReceivedError(int errorCode);
    }

    public void setAllowShowCustomView(boolean allowShowCustomView) {
        this.allowShowCustomView = allowShowCustomView;
    }

    @Override
    public void setFinishOnDownload(boolean finishOnDownload) {
        mFinishOnDownload = finishOnDownload;
    }

    /**
     * Overrides the argument value; updateProgress reads it on every call.
     */
    public void setHideProgressBar(boolean hideProgressBar) {
        mHideProgressBar = hideProgressBar;
    }

    /**
     * Looks up the download state for the first URL parameter on a background thread and applies
     * it to the status bar on the main thread.
     */
    class QueryDownloadInfoTask extends AsyncTask<String, Integer, DownloadShortInfo> {

        @Override
        protected DownloadShortInfo doInBackground(String... params) {
            return queryDownloadShortInfo(params);
        }

        /**
         * Returns null when there is no context or the URL is empty, which sends onPostExecute
         * down the reset branch.
         */
        protected DownloadShortInfo queryDownloadShortInfo(String... params) {
            if (params != null && (params.length < 1 || !TextUtils.isEmpty(params[0])) && mContext != null) {
                String url = params[0];
                return DownloadManagerProvider.getInstance().getDownloadManager().queryShortInfo(url);
            }
            return null;
        }

        @Override
        protected void onPostExecute(DownloadShortInfo downloadShortInfo) {
            updateDownloadStatus(downloadShortInfo);
        }

        /**
         * A result is used when an id above -1 exists and the app is installed or the download has
         * not expired; otherwise the tracked download is dropped and the plain download label is
         * shown.
         */
        protected void updateDownloadStatus(DownloadShortInfo downloadShortInfo) {
            super.onPostExecute(downloadShortInfo);
            if (isCancelled()) {
                return;
            }
            try {
                if (BaseAppData.inst().isInsideDownloadManagerAllowed() && downloadShortInfo != null
                        && downloadShortInfo.id > -1
                        && (ToolUtils.isInstalledApp(mContext, mPackageName)
                        || !DownloadManagerProvider.getInstance().getDownloadManager().isDownloadExpired(downloadShortInfo))) {
                    if (downloadShortInfo != null) {
                        DownloadController.getInstance(mContext).bindListener(downloadShortInfo.id, mDownloadInfoListener);
                    }
                    mDownloadShortInfo = downloadShortInfo;
                    String status = "";
                    mDownloadStatusTextView.setTextColor(getResources().getColor(R.color.detail_download_white));
                    // Status codes 1 and 2 offer pause and 4 offers resume, both with the progress
                    // bar shown; 16 offers restart, 8 offers open or install, 32 offers open, and
                    // unknown codes show the plain label.
                    switch (downloadShortInfo.status) {
                        case 1:
                        case 2:
                            status = getResources().getString(R.string.detail_download_pause);
                            mDownloadProgressBar.setVisibility(View.VISIBLE);
                            mDownloadStatusTextView.setBackgroundResource(0);
                            break;
                        case 4:
                            status = getResources().getString(R.string.detail_download_resume);
                            mDownloadProgressBar.setVisibility(View.VISIBLE);
                            mDownloadStatusTextView.setBackgroundResource(0);
                            break;
                        case 16:
                            status = getResources().getString(R.string.detail_download_restart);
                            mDownloadProgressBar.setVisibility(View.GONE);
                            mDownloadStatusTextView.setBackgroundResource(R.drawable.detail_download_bg);
                            break;
                        case 8:
                            if (ToolUtils.isInstalledApp(mContext, mPackageName)) {
                                status = getResources().getString(R.string.detail_download_open);

                                mDownloadProgressBar.setVisibility(View.GONE);
                                mDownloadStatusTextView.setBackgroundResource(R.drawable.detail_download_bg);
                            } else {
                                status = getResources().getString(R.string.detail_download_install);

                                mDownloadProgressBar.setVisibility(View.GONE);
                                mDownloadStatusTextView.setBackgroundResource(R.drawable.detail_download_success_bg);
                                mDownloadStatusTextView.setTextColor(getResources().getColor(R.color.detail_download_blue));
                            }
                            break;
                        // This case logs install_finish with mAdId, whereas the click events use
                        // the parsed download extra.
                        case 32:
                            status = getResources().getString(R.string.detail_download_open);

                            mDownloadProgressBar.setVisibility(View.GONE);
                            mDownloadStatusTextView.setBackgroundResource(R.drawable.detail_download_bg);
                            MobAdClickCombiner.onAdEvent(mContext, mAppadEvent, "install_finish", mAdId, 0, mLogExtra,
                                    5);
                            break;
                        default:
                            status = getResources().getString(R.string.detail_download);

                            mDownloadProgressBar.setVisibility(View.GONE);
                            mDownloadStatusTextView.setBackgroundResource(R.drawable.detail_download_bg);
                            break;
                    }

                    // Percent is computed in long arithmetic to avoid overflow: 512 of 2048 bytes
                    // gives 25, and a zero total shows 0.
                    if (downloadShortInfo.totalBytes > 0) {
                        int progress = (int) (downloadShortInfo.currentBytes * 100L / downloadShortInfo.totalBytes);
                        mDownloadProgressBar.setProgress(progress);
                    } else {
                        mDownloadProgressBar.setProgress(0);
                    }
                    mDownloadStatusTextView.setText(status);
                } else {
                    if (mDownloadShortInfo != null) {
                        DownloadController.getInstance(mContext).unbindListener(mDownloadShortInfo.id, mDownloadInfoListener);
                    }
                    mDownloadShortInfo = null;

                    String status = getResources().getString(R.string.detail_download);
                    mDownloadProgressBar.setVisibility(View.GONE);
                    mDownloadStatusTextView.setBackgroundResource(R.drawable.detail_download_bg);
                    mDownloadStatusTextView.setText(status);
                }

                // Rebinds the listener whenever a download is still tracked after the update.
                if (mDownloadShortInfo != null) {
                    DownloadController.getInstance(mContext).bindListener(mDownloadShortInfo.id, mDownloadInfoListener);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Receives download updates on any thread and reposts them through mHandler so views change on
     * the handler's thread; only updates for the id set by setDownloadId are applied.
     */
    protected class DownloadInfoListener implements DownloadStatusListener {
        private long downloadId;
        @Override
        public void setDownloadId(long id) {
            downloadId = id;
        }

        @Override
        public void onDownloadStatusChanged(final DownloadShortInfo info, final int type, final long totalBytes,
                final long currentBytes, final long bytesPerSecond) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Updates for other downloads, or updates without info, are dropped.
                    if (info == null || info.id != downloadId) {
                        return;
                    }
                    try {
                        mDownloadShortInfo = info;

                        String status = getResources().getString(R.string.detail_download);
                        mDownloadProgressBar.setVisibility(View.GONE);
                        mDownloadStatusTextView.setBackgroundResource(R.drawable.detail_download_bg);
                        mDownloadStatusTextView.setTextColor(getResources().getColor(R.color.detail_download_white));
                        // Type 1 offers pause and type 2 offers resume, both with progress shown.
                        // Type 3 picks restart, open or install from the stored status, and any
                        // other type keeps the plain download label.
                        if (type == 1) {
                            status = getResources().getString(R.string.detail_download_pause);
                            mDownloadProgressBar.setVisibility(View.VISIBLE);
                            mDownloadStatusTextView.setBackgroundResource(0);
                        } else if (type == 2) {
                            status = getResources().getString(R.string.detail_download_resume);
                            mDownloadProgressBar.setVisibility(View.VISIBLE);
                            mDownloadStatusTextView.setBackgroundResource(0);
                        } else if (type == 3) {
                            if (mDownloadShortInfo.status == 16) {
                                status = getResources().getString(R.string.detail_download_restart);
                                mDownloadProgressBar.setVisibility(View.GONE);
                                mDownloadStatusTextView.setBackgroundResource(R.drawable.detail_download_bg);
                            } else if (mDownloadShortInfo.status == 8) {
                                if (ToolUtils.isInstalledApp(mContext, mPackageName)) {
                                    status = getResources().getString(R.string.detail_download_open);

                                    mDownloadProgressBar.setVisibility(View.GONE);
                                    mDownloadStatusTextView.setBackgroundResource(R.drawable.detail_download_bg);
                                } else {
                                    status = getResources().getString(R.string.detail_download_install);

                                    mDownloadProgressBar.setVisibility(View.GONE);
                                    mDownloadStatusTextView.setBackgroundResource(R.drawable.detail_download_success_bg);
                                    mDownloadStatusTextView.setTextColor(getResources().getColor(R.color.detail_download_blue));
                                }
                            }
                        }

                        // The same percent rule as the query task: 300 of 1200 bytes gives 25.
                        if (totalBytes > 0) {
                            int progress = (int) (currentBytes * 100L / totalBytes);
                            mDownloadProgressBar.setProgress(progress);
                        } else {
                            mDownloadProgressBar.setProgress(0);
                        }
                        mDownloadStatusTextView.setText(status);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Read from the arguments in onActivityCreated and changeable through setHideProgressBar; when
     * true, the progress bar never becomes visible.
     */
    private boolean mHideProgressBar;
    private int mAppAdFrom;
    /**
     * A non-empty gd label enables the ad stay report even without an ad id.
     */
    private String mGdLable;
}
