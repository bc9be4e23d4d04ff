package com.ss.android.newmedia.helper;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.bytedance.common.antifraud.AntiFraud;
import com.bytedance.common.utility.BitmapUtils;
import com.bytedance.common.utility.DigestUtils;
import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.StringUtils;
import com.bytedance.common.utility.clipboard.ClipboardCompat;
import com.bytedance.common.utility.collection.WeakContainer;
import com.bytedance.common.utility.collection.WeakHandler;
import com.bytedance.common.utility.tools.SafelyLibraryLoader;
import com.bytedance.frameworks.baselib.network.http.util.UrlBuilder;
import com.bytedance.frameworks.runtime.decouplingframework.ServiceManager;
import com.ss.android.account.SpipeData;
import com.ss.android.account.activity.AuthorizeActivity;
import com.ss.android.account.helper.AccountStateHelper;
import com.ss.android.account.v2.AccountService;
import com.ss.android.article.base.R;
import com.ss.android.common.AppContext;
import com.ss.android.common.app.ComponentUtil;
import com.ss.android.common.app.permission.PermissionsManager;
import com.ss.android.common.app.permission.PermissionsResultAction;
import com.ss.android.common.applog.AppLog;
import com.ss.android.common.dialog.AlertDialog;
import com.ss.android.common.lib.AppLogNewUtils;
import com.ss.android.common.lib.MobClickCombiner;
import com.ss.android.common.util.HttpUtils;
import com.ss.android.common.util.LoadUrlUtils;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.ToastUtils;
import com.ss.android.common.util.ToolUtils;
import com.ss.android.download.api.DownloadController;
import com.ss.android.download.api.download.listener.DownloadStatusListener;
import com.ss.android.download.api.model.DownloadShortInfo;
import com.ss.android.image.BaseImageManager;
import com.ss.android.image.loader.ILargeImageContext;
import com.ss.android.image.model.ImageInfo;
import com.ss.android.newmedia.BaseAppData;
import com.ss.android.newmedia.activity.browser.BrowserActivity;
import com.ss.android.newmedia.app.VisibilityCallback;
import com.ss.android.newmedia.config.JsConfigItem;
import com.ss.android.newmedia.download.DownloadManagerProvider;
import com.ss.android.newmedia.transfer.AppDownloadUtils;
import com.ss.android.tfcc.Tfcc;
import com.ss.android.tfcc.TfccLoader;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.Inflater;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseTTAndroidObject implements WeakHandler.IHandler {
    public static final String DATA_AD_ID = "ad_id";
    public static final String DATA_LOG_EXTRA = "log_extra";
    public static final String DATA_CID = "cid";
    public static final String DATA_CREATIVE_ID = "creative_id";
    /**
     * Key of the status field written into most replies; this class uses the values 1, 0 and -1,
     * whose meaning depends on the call (for example -1 means "not allowed" in processJsMsg but
     * "empty value" in encrypt).
     */
    public static final String KEY_CODE = "code";
    private static final String TAG = BaseTTAndroidObject.class.getSimpleName();

    //js msg queue
    private static final String SCHEMA_PREFIX = "bytedance://";

    /**
     * Message codes for mHandler; each maps to one case in handleMsg, so a new code needs a
     * matching case there or it is silently dropped.
     */
    private static final int MSG_REPORT_LOCAL_EVENT = 10;
    private static final int MSG_JS_MSG = 11;
    private static final int MSG_DO_SHARE = 12;

    //feature
    protected static final String F_KEY_PUBLIC = "public";
    /**
     * Group keys understood by getFeature; any other key yields an empty list that is not cached.
     */
    protected static final String F_KEY_PROTECTED = "protected";
    protected static final String F_KEY_LEGACY = "legacy";

    /**
     * These objects are held weakly so the bridge does not keep the image context, page, views or
     * dialog alive; every use must handle get() returning null.
     */
    protected WeakReference<ILargeImageContext> mLargeImgeCtxRef;
    protected WeakReference<Context> mContextRef;
    protected WeakReference<WebView> mWvRef;
    protected WeakReference<Fragment> mFragmentRef;
    protected WeakReference<AlertDialog> mGeoDlg;
    /**
     * WeakHandler bound to the main looper in the constructor; work queued from the JavaScript
     * interface thread or from ShareImageTask runs here through handleMsg.
     */
    protected Handler mHandler;
    protected BaseAppData mAppData;
    /**
     * Null when the constructor got a null context; config() then answers code 0 for every
     * request.
     */
    protected JsSdkConfigManager mConfigHelper;
    /**
     * Extra provider consulted last by queryContextData, after the context and the fragment.
     */
    protected IJsDataProvider mJsDataProvider;

    /**
     * Filled lazily, once, by getAppInfo: mFeatureList holds the public then protected groups, and
     * mLegacyFeatureList holds only the legacy group.
     */
    private final JSONArray mFeatureList = new JSONArray();
    private final JSONArray mLegacyFeatureList = new JSONArray();
    /**
     * Set before the lists are filled, so the fill runs at most once per instance.
     */
    private boolean mFeatureListInited = false;

    /**
     * Per-group cache for getFeature, so each add*Feature override is consulted only on the first
     * request for its group.
     */
    private HashMap<String, List<String>> mFeatureMap = new HashMap<String, List<String>>();

    /**
     * Registry of live bridges: the constructor adds to it and onDestroy removes from it;
     * onJsConfigLoaded walks it to find a bridge waiting on a config key.
     */
    protected static WeakContainer<BaseTTAndroidObject> sInsts = new WeakContainer<BaseTTAndroidObject>();

    //config
    private String mPendingConfigKey;
    /**
     * Set together by config() when a config must be loaded later; doOnJsConfigLoaded answers only
     * when the loaded key equals mPendingConfigKey, and a new "config" call clears both first.
     */
    private String mPendingConfigCallback;
    /**
     * Config whose callList and infoList decide which calls and ids pages outside the safe domains
     * may use; it is replaced whenever config() or doOnJsConfigLoaded obtains a config.
     */
    private JsConfigItem mLastConfigItem = null;

    //share
    private int mPendingShareId = 0;

    //user info
    private long mLastRefreshUserTime = 0;
    /**
     * refresh_user_info is ignored unless more than this many milliseconds have passed since the
     * last accepted refresh.
     */
    private static final long MIN_REFRESH_INTERVAL = 3000;

    /**
     * Set by login() only when the page passed a callback id; checkPendingLogin, run from
     * onResume, reports the outcome and clears both.
     */
    private String mPendingLoginPlat = null;
    private String mPendingLoginCallbackId = null;

    protected static Map<String, Boolean> HOST_SET = new ConcurrentHashMap<String, Boolean>();

    /**
     * Download listeners keyed by download id so clearDownloadListeners can unbind them;
     * clearDownloadListeners sets the field to null and addDownloadListener recreates it.
     */
    protected Map<Long, GameDownloadListener> webDownloadlisteners = new HashMap<Long, GameDownloadListener>();

    public interface DomReadyListener {
        void onDomReady();
    }

    static {
        // A host added here is only accepted; handleUri also needs a matching branch, or the URL
        // is queued and then does nothing.
        HOST_SET.put("log_event", true);
        HOST_SET.put("download_app", true);
        HOST_SET.put("disable_swipe", true);
        HOST_SET.put("enable_swipe", true);
        HOST_SET.put("disable_overlay", true);
        HOST_SET.put("view_image_list", true);
        HOST_SET.put("refresh_user_info", true);
        HOST_SET.put("close_current_page", true);
        HOST_SET.put("private", true);
        HOST_SET.put("dispatch_message", true);
        HOST_SET.put("domReady", true);
    }

    /**
     * One entry from the page's message queue; processJsMsg acts only when type is "call", and a
     * version below 2 (the JSSDK field, 0 when absent) selects the legacy permission rules.
     */
    public static class JsMsg {
        public String type;
        public String callback_id;
        public String func;
        public JSONObject params;
        public int version;
    }

    /**
     * Share request from the page, plus data filled while the image is prepared: thumbData for the
     * weixin platforms, imagePath (local file) for the others, shareId to pair with
     * mPendingShareId, and the progress dialog to dismiss.
     */
    public static class ShareInfo2 {
        public String platform;
        public String title;
        public String desc;
        public String url;
        public String imageUrl;

        public byte[] thumbData;
        public String imagePath;

        public int shareId;
        public WeakReference<ProgressDialog> dialogRef;

        /**
         * platform and title are required, and getString throws JSONException when either is
         * missing; desc, image and url fall back to empty strings.
         */
        public void parse(JSONObject json) throws JSONException {
            if (json == null)
                return;
            platform = json.getString("platform");
            title = json.getString("title");
            desc = json.optString("desc");
            imageUrl = json.optString("image");
            url = json.optString("url");
        }
    }

    /**
     * Contributors write their answer into outResult under the requested key; see queryContextData
     * for the order in which they are asked.
     */
    public interface IJsDataProvider {
        void queryContextData(String key, Object[] args, HashMap<String, Object> outResult);
    }

    /**
     * The handler is created here, so instances should be built where the main looper exists; each
     * instance registers in sInsts and stays there until onDestroy.
     */
    public BaseTTAndroidObject(BaseAppData appData, Context ctx) {
        mAppData = appData;
        mContextRef = new WeakReference<Context>(ctx);
        mHandler = new WeakHandler(Looper.getMainLooper(), this);
        if (ctx != null) {
            mConfigHelper = JsSdkConfigManager.getInstance(ctx);
        }
        sInsts.add(this);
    }

    /**
     * Called with a loaded config; every registered bridge checks in doOnJsConfigLoaded whether it
     * was waiting on this key and host.
     */
    static void onJsConfigLoaded(String key, JsConfigItem cfg,
            String keyHost) {
        if (Logger.debug()) {
            Logger.d(TAG, "onJsConfigLoaded " + key);
        }
        for (BaseTTAndroidObject obj : sInsts) {
            if (obj != null)
                obj.doOnJsConfigLoaded(key, cfg, keyHost);
        }
    }

    /**
     * Calls in the public group are allowed on any page, because processJsMsg falls back to this
     * list after the domain and config checks; subclasses can override to add names.
     */
    protected void addPublicFeature(List<String> features) {
        features.add("config");
        features.add("appInfo");
        features.add("login");
        features.add("close");
        features.add("shareInfo");
        features.add("gallery");
        features.add("toggleGalleryBars");
        features.add("slideShow");
        features.add("relatedShow");
        features.add("adImageShow");
        features.add("adImageClick");
        features.add("adImageLoadFinish");
        features.add("toast");
        features.add("slideDownload");
        features.add("requestChangeOrientation");
        features.add("openCommodity");
        features.add("adInfo");
        features.add("formDialogClose");
        features.add("shareToFriends");
        features.add("sendEventWithParams");
        features.add("encrypt");
        features.add("decrypt");
        features.add("deviceInfo");
    }

    /**
     * Protected calls are allowed only for safe domains or when named in the loaded config's
     * callList; they are still advertised in appInfo's supportList.
     */
    protected void addProtectedFeature(List<String> features) {
        features.add("isAppInstalled");
        features.add("share");
        features.add("setBrowserOpBtnVisible");
        features.add("disableHistory");
        features.add("statusBar");
        features.add("backButton");
        features.add("open");
        features.add("openThirdApp");
        features.add("copyToClipboard");
    }

    /**
     * Legacy calls are allowed for pages that report a JSSDK version below 2, as long as the app
     * does not force JS permissions.
     */
    protected void addLegacyFeature(List<String> features) {
        features.add("isAppInstalled");
        features.add("appInfo");
        features.add("login");
        features.add("share");
        features.add("open");
        features.add("close");
        features.add("gallery");
    }

    /**
     * Returns the cached list when present; otherwise builds it through the matching add*Feature
     * hook and caches it. An unknown key returns a fresh empty list each time, so contains()
     * checks on it are always false.
     */
    protected List<String> getFeature(String groupKey) {
        List<String> features = mFeatureMap.get(groupKey);
        if (features != null) {
            return features;
        }
        features = new ArrayList<String>();
        boolean shouldPut = true;
        if (F_KEY_PUBLIC.equals(groupKey)) {
            addPublicFeature(features);
        } else if (F_KEY_PROTECTED.equals(groupKey)) {
            addProtectedFeature(features);
        } else if (F_KEY_LEGACY.equals(groupKey)) {
            addLegacyFeature(features);
        } else {
            shouldPut = false;
        }
        if (shouldPut) {
            mFeatureMap.put(groupKey, features);
        }
        return features;
    }

    /**
     * Required before any reply can reach the page; every call into JavaScript goes through
     * getWebView.
     */
    public void setWebView(WebView wv) {
        mWvRef = new WeakReference<WebView>(wv);
    }

    public void setFragment(Fragment fragment) {
        if (fragment != null) {
            mFragmentRef = new WeakReference<Fragment>(fragment);
        } else {
            mFragmentRef = null;
        }
    }

    protected WebView getWebView() {
        return mWvRef != null ? mWvRef.get() : null;
    }

    public void setJsDataProvider(IJsDataProvider jsDataProvider) {
        mJsDataProvider = jsDataProvider;
    }

    /**
     * Passing null clears the reference, so view_image_list and gallery fall back to a context
     * that implements ILargeImageContext.
     */
    public void setLargeImageContext(ILargeImageContext ctx) {
        mLargeImgeCtxRef = null;
        if (ctx != null) {
            mLargeImgeCtxRef = new WeakReference<ILargeImageContext>(ctx);
        }
    }

    /**
     * Binds a progress listener for a page-started download and keeps it by id for later
     * unbinding; it does nothing without an activity context, a non-null id or a package name.
     */
    public void addDownloadListener(Long id, String packageName) {
        if (webDownloadlisteners == null) {
            webDownloadlisteners = new HashMap<Long, GameDownloadListener>();
        }
        if (getActivityCtx() == null || id == null || StringUtils.isEmpty(packageName)) {
            return;
        }
        GameDownloadListener downloadlisener = new GameDownloadListener();
        DownloadController
                downloadController = DownloadManagerProvider.getInstance().getDownloadController();
        downloadController.bind(id, downloadlisener, packageName, 4, null);
        webDownloadlisteners.put(id, downloadlisener);
    }

    /**
     * Forwards one download's progress to the page's onGameProgress and onGameComplete functions.
     * The download extra is expected to start with the id that the page knows, followed by "##"
     * and other text.
     */
    class GameDownloadListener implements DownloadStatusListener {
        private final int progressStep = 20;
        /**
         * Last progress value reported to the page; 0 means nothing reported yet.
         */
        private int lastProgress = 0;

        @Override
        public void onDownloadEvent(long downloadId) {

        }

        @Override
        public void onStatusChanged(DownloadShortInfo info, int eventType, long currentBytes,
                long totalBytes, long timestamp) {

            // Drops events once the context is no longer an activity, so nothing is pushed into a
            // page whose screen is gone.
            if (info == null
                    || getActivityCtx() == null) {
                return;
            }

            DownloadController downloadController = DownloadManagerProvider.getInstance()
                    .getDownloadController();
            String downloadUrl = downloadController.getDownloadExtra(info.id);
            if (StringUtils.isEmpty(downloadUrl)) {
                return;
            }
            // split drops trailing empty strings, so an extra of just "##" yields zero elements,
            // and the listener then unbinds and removes itself.
            String[] downloadUrlAndId = downloadUrl.split("##");
            if (downloadUrlAndId == null || downloadUrlAndId.length <= 0) {
                downloadController.unbind(Long.valueOf(info.id), this);
                webDownloadlisteners.remove(Long.valueOf(info.id));
                return;
            }

            String id = downloadUrlAndId[0];
            // event 3 with status 8: the download has finished successfully
            if (eventType == 3
                    && info.status == 8) {
                callWebGameComplete(id);
            } else if (totalBytes > 0) {
                // Long arithmetic before the cast avoids overflow; for example 512 of 2048 bytes
                // gives 51200 / 2048 = 25.
                int progress = (int) (currentBytes * 100 / totalBytes);
                if (shouldReportProgress(progress)) {
                    callWebGameDownloadProgress(id, progress);
                }
            }

        }

        /**
         * The first report needs at least 3 percent, and later reports need a gain of at least
         * progressStep; for example 2 is skipped, 3 is reported (last = 3), 20 is skipped, 23 is
         * reported, and 43 is reported.
         */
        private boolean shouldReportProgress(int progress) {
            if ((progress - lastProgress) >= progressStep
                    || (lastProgress == 0 && progress >= 3)) {
                lastProgress = progress;
                return true;
            }
            return false;
        }

    }

    /**
     * Runs the page's onGameComplete with the id as a quoted string; it does nothing without a
     * WebView.
     */
    public void callWebGameComplete(String id) {
        WebView webView = getWebView();
        if (webView == null) {
            return;
        }
        webView.loadUrl("javascript:onGameComplete('" + id + "')");
    }

    /**
     * Sends the id and the integer progress as two quoted strings to the page's onGameProgress.
     */
    public void callWebGameDownloadProgress(String id, int progress) {
        WebView webView = getWebView();
        if (webView == null || StringUtils.isEmpty(id)) {
            return;
        }
        webView.loadUrl("javascript:onGameProgress('" + id + "','" + progress
                + "')");
    }

    public void callWebGameStart(String url) {
        WebView webView = getWebView();
        if (webView == null || StringUtils.isEmpty(url)) {
            return;
        }
        webView.loadUrl("javascript:onGameStart('" + url + "')");
    }

    /**
     * Unbinds every stored listener from the download controller and drops the map; without an
     * activity context it returns early and leaves the listeners bound.
     */
    public void clearDownloadListeners() {

        if (webDownloadlisteners == null || getActivityCtx() == null) {
            return;
        }

        if (webDownloadlisteners.size() <= 0) {
            return;
        }

        Set<Map.Entry<Long, GameDownloadListener>> entrys = webDownloadlisteners.entrySet();
        for (Map.Entry<Long, GameDownloadListener> entry : entrys) {
            if (entry == null) {
                continue;
            }
            DownloadController downloadController = DownloadManagerProvider.getInstance()
                    .getDownloadController();
            downloadController.unbind(entry.getKey(), entry.getValue());
        }

        webDownloadlisteners.clear();
        webDownloadlisteners = null;
    }

    public boolean canHandleUri(Uri uri) {
        if (uri == null)
            return false;

        try {
            if ("bytedance".equals(uri.getScheme())) {
                String host = uri.getHost();
                if (HOST_SET.containsKey(host))
                    return true;
            }
        } catch (Exception e) {

        }

        return false;
    }

    /**
     * URLs without the bridge prefix are ignored; matching ones go through the same validation and
     * queuing as a call from JavaScript.
     */
    public void checkLogMsg(String url) {
        if (url == null)
            return;

        if (url.startsWith(SCHEMA_PREFIX)) {
            reportLocalEvent(url);
            return;
        }
    }

    /**
     * Callable from page script; it only validates the URL and posts it, so handleUri later runs
     * on the main thread. It returns whether the URL was queued, which is false when mAppData is
     * null, the URL is empty or canHandleUri rejects it.
     */
    @JavascriptInterface
    public boolean reportLocalEvent(String url) {
        Logger.d(TAG, "reportLocalEvent: " + url);
        boolean success = false;
        if (mAppData == null)
            return success;

        if (StringUtils.isEmpty(url))
            return success;

        try {
            Uri uri = Uri.parse(url);
            success = canHandleUri(uri);
            if (success) {
                Message msg = mHandler.obtainMessage(MSG_REPORT_LOCAL_EVENT);
                msg.obj = uri;
                mHandler.sendMessage(msg);
            }
        } catch (Exception e) {

        }
        return success;
    }

    /**
     * Runs on the main looper; each case swallows its own exceptions, so one bad message does not
     * stop later ones.
     */
    @Override
    public void handleMsg(Message msg) {
        if (msg == null) {
            return;
        }

        switch (msg.what) {
            case MSG_REPORT_LOCAL_EVENT: {
                try {
                    Uri uri = null;
                    if (msg.obj instanceof Uri) {
                        uri = (Uri) msg.obj;
                    }
                    if (uri != null) {
                        handleUri(uri);
                    }
                } catch (Exception e) {
                }
                break;
            }
            case MSG_JS_MSG: {
                if (msg.obj instanceof JsMsg) {
                    try {
                        processJsMsg((JsMsg) msg.obj);
                    } catch (Exception e) {
                    }
                }
                break;
            }
            // A share with an image posts this message twice, once from ShareImageTask and once
            // from the timeout in tryShare. Only the first one whose shareId equals
            // mPendingShareId shares and increments the counter, so the second is dropped; for
            // example id 5 with counter 5 shares and sets the counter to 6, and the later id-5
            // message is ignored.
            case MSG_DO_SHARE: {
                if (msg.obj instanceof ShareInfo2) {
                    ShareInfo2 shareInfo = (ShareInfo2) msg.obj;
                    ProgressDialog dialog = null;
                    if (shareInfo.dialogRef != null)
                        dialog = shareInfo.dialogRef.get();
                    if (dialog != null && dialog.isShowing())
                        dialog.dismiss();
                    if (!ComponentUtil.isActive(getActivityCtx()))
                        return;
                    if (shareInfo.shareId == mPendingShareId) {
                        mPendingShareId++;
                        doShare(shareInfo);
                    }
                }
                break;
            }
        }
    }

    public void handleUri(Uri uri) {
        try {
            String host = uri.getHost();
            if ("log_event".equals(host)) {
                // A missing or malformed "extra" leaves extra null, and the event is still logged
                // with its tag.
                String tag = uri.getQueryParameter("tag");
                String extraContent = uri.getQueryParameter("extra");
                JSONObject extra = null;
                if (!StringUtils.isEmpty(extraContent)) {
                    try {
                        extra = new JSONObject(extraContent);
                    } catch (Exception e) {
                    }
                }
                AppLogNewUtils.onEventV3(tag, extra);
                return;
            }
            // Downloads are honored only when the WebView's current page is on a safe domain; the
            // extra JSON records the download URL and the referring page URL.
            if ("download_app".equals(host)) {
                WebView wv = getWebView();
                if (!isSafeDomain(wv != null ? wv.getUrl() : null)) {
                    return;
                }
                final String appName = uri.getQueryParameter("app_name");
                final String downloadUrl = uri.getQueryParameter("download_url");
                final JSONObject extraJson = new JSONObject();
                JSONObject objReferUrl = new JSONObject();
                try {
                    objReferUrl.put("url", downloadUrl);
                    if (mWvRef != null && mWvRef.get() != null) {
                        objReferUrl.put("referer_url", mWvRef.get().getUrl());
                    }
                    extraJson.put("label", "jsbridge");
                    extraJson.put("ext_json", objReferUrl);
                } catch (Exception e) {
                    // catch json exception. no handle
                }
                // On Android 6.0 and later the storage permission is requested first, and only
                // when the context is an Activity; with any other context the request is dropped.
                // Older versions download at once.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (mContextRef.get() instanceof Activity) {
                        PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(
                                (Activity) mContextRef.get(), new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE },
                                new PermissionsResultAction() {
                            @Override
                            public void onGranted() {
                                // 权限允许
                                AppDownloadUtils.download(downloadUrl, appName,
                                        mContextRef.get(), true, extraJson);
                            }

                            @Override
                            public void onDenied(String permission) {
                                // 权限拒绝
                            }
                        });
                    }
                } else {
                    // 低版本
                    AppDownloadUtils.download(downloadUrl, appName,
                            mContextRef.get(), true, extraJson);
                }

                return;
            }
            // disable_swipe maps to onShow and enable_swipe to onDismiss on a context that
            // implements VisibilityCallback.
            if ("disable_swipe".equals(host)) {
                Object ctx = (mContextRef != null) ? mContextRef.get() : null;
                if (ctx instanceof VisibilityCallback) {
                    VisibilityCallback vc = (VisibilityCallback) ctx;
                    vc.onShow();
                }
                return;
            }
            if ("enable_swipe".equals(host)) {
                Object ctx = (mContextRef != null) ? mContextRef.get() : null;
                if (ctx instanceof VisibilityCallback) {
                    VisibilityCallback vc = (VisibilityCallback) ctx;
                    vc.onDismiss();
                }
                return;
            }
            // Prefers the explicitly set image context and falls back to the context; the viewer
            // opens only when at least one image was decoded.
            if ("view_image_list".equals(host)) {
                try {
                    ILargeImageContext ctx = (mLargeImgeCtxRef != null) ? mLargeImgeCtxRef.get() : null;
                    if (ctx == null) {
                        Object act = (mContextRef != null) ? mContextRef.get() : null;
                        if (act instanceof ILargeImageContext) {
                            ctx = (ILargeImageContext) act;
                        }
                    }
                    if (ctx == null)
                        return;
                    List<ImageInfo> imageList = new ArrayList<ImageInfo>();
                    int index = extractImageList(uri, imageList);
                    if (!imageList.isEmpty()) {
                        ctx.showLargeImage(imageList, index);
                    }
                } catch (Exception e) {
                }
                return;
            }
            // Throttled by MIN_REFRESH_INTERVAL; for example with the last refresh at 10000 ms, a
            // request at 12500 (interval 2500) is ignored and one at 13001 (interval 3001)
            // refreshes the session.
            if ("refresh_user_info".equals(host)) {
                long curTime = System.currentTimeMillis();
                long interval = curTime - mLastRefreshUserTime;
                if (mContextRef != null && mContextRef.get() != null && interval > MIN_REFRESH_INTERVAL) {
                    mLastRefreshUserTime = curTime;
                    SpipeData.getInstance().refreshSession(mContextRef.get());
                }
                return;
            }
            if ("close_current_page".equals(host)) {
                closePage(null);
                return;
            }
            if ("private".equals(host) || "dispatch_message".equals(host)) {
                checkBridgeSchema(uri.toString());
                return;
            }
            if ("domReady".equals(host) && mFragmentRef != null && mFragmentRef.get() != null) {
                Fragment fragment = mFragmentRef.get();
                if (fragment instanceof DomReadyListener) {
                    ((DomReadyListener) fragment).onDomReady();
                }
            }
        } catch (Exception e) {
            Logger.w(TAG, "handleUri exception: " + e);
        }
    }

    /**
     * Shared 8192-byte output buffer for every instance, guarded by synchronizing on itself;
     * inflated JSON must fit in it.
     */
    static final byte[] sDecodeBuf = new byte[8192];

    /**
     * The "data" parameter carries URL-safe base64 of zlib-compressed JSON, which is an array of
     * image objects. The method returns the "index" parameter (0 when absent) and fills imageList.
     */
    protected int extractImageList(Uri uri, List<ImageInfo> imageList) {
        if (imageList == null)
            return 0;

        int index = 0;
        try {
            String imageData = uri.getQueryParameter("data");
            if (StringUtils.isEmpty(imageData)) {
                return index;
            }

            byte[] compressedData = Base64.decode(imageData, Base64.URL_SAFE);
            Inflater decompresser = new Inflater();
            decompresser.setInput(compressedData);
            String jsonContent;
            synchronized (sDecodeBuf) {
                // A single inflate call; output that fills the whole buffer (8192 bytes) is
                // treated as too large, and 0 is returned with an empty list.
                int len = decompresser.inflate(sDecodeBuf);
                decompresser.end();
                if (len > 0 && len < sDecodeBuf.length) {
                    jsonContent = new String(sDecodeBuf, 0, len, "UTF-8");
                } else {
                    return 0;
                }
            }
            JSONArray listObj = new JSONArray(jsonContent);
            int size = listObj.length();
            for (int i = 0; i < size; i++) {
                JSONObject obj = listObj.getJSONObject(i);
                ImageInfo info = ImageInfo.fromJson(obj, false);
                imageList.add(info);
            }
            String indexStr = uri.getQueryParameter("index");
            if (!StringUtils.isEmpty(indexStr)) {
                // A non-numeric index throws NumberFormatException, which is logged below; the
                // list stays filled and 0 is returned.
                index = Integer.parseInt(indexStr);
            }
        } catch (Exception e) {
            Logger.w(TAG, "view_image_list exception: " + e);
        }
        return index;
    }

    public void onPause() {
    }

    /**
     * Returning to the page after a login screen is when a pending login callback can be answered.
     */
    public void onResume() {
        checkPendingLogin();
    }

    @Deprecated
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
    }

    @Deprecated
    public void onGeolocationPermissionsHidePrompt() {
    }

    /**
     * Stops doOnJsConfigLoaded deliveries to this bridge.
     */
    public void onDestroy() {
        sInsts.remove(this);
    }

    /**
     * Null when the context is gone or is not an Activity, for example an application context.
     */
    protected Activity getActivityCtx() {
        Context ctx = (mContextRef != null) ? mContextRef.get() : null;
        if (ctx == null)
            return null;
        return ctx instanceof Activity ? (Activity) ctx : null;
    }

    /**
     * Returns the value stored under key by the providers, or null when none answered.
     */
    protected Object queryContextData(String key, Object... args) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        queryContextData(key, args, map);
        return map.get(key);
    }

    /**
     * Providers are asked in a fixed order: the context, then the fragment, then mJsDataProvider.
     * A later provider writing the same key overwrites an earlier one, so mJsDataProvider wins.
     */
    protected void queryContextData(String key, Object[] args, HashMap<String, Object> outResult) {
        if (outResult == null || key == null || key.length() == 0)
            return;

        Object ctx = (mContextRef != null) ? mContextRef.get() : null;
        if (ctx instanceof IJsDataProvider) {
            ((IJsDataProvider) ctx).queryContextData(key, args, outResult);
        }
        Fragment fragment = (mFragmentRef != null) ? mFragmentRef.get() : null;
        if (fragment instanceof IJsDataProvider) {
            ((IJsDataProvider) fragment).queryContextData(key, args, outResult);
        }
        if (mJsDataProvider != null) {
            mJsDataProvider.queryContextData(key, args, outResult);
        }
    }

    protected boolean isCurrentActivityActivie() {
        return ComponentUtil.isActive(getActivityCtx());
    }

    /**
     * Falls back to the app's resumed activity when this bridge's own context is not active.
     */
    protected boolean isActivityActivie() {
        if (isCurrentActivityActivie()) {
            return true;
        }
        return ComponentUtil.isActive(mAppData.getResumedActivity());
    }

    /**
     * The JSON text doubles as a JavaScript object literal passed to the page's bridge handler;
     * without a WebView the message is dropped.
     */
    private void sendJsMessage(JSONObject json) {
        if (json == null)
            return;

        WebView wv = getWebView();
        if (wv != null) {
            String url = "javascript:ToutiaoJSBridge._handleMessageFromToutiao(" + json.toString()
                    + ")";
            LoadUrlUtils.loadUrl(wv, url);
            if (Logger.debug()) {
                Logger.v(TAG, "js_msg " + url);
            }
        }
    }

    /**
     * Handles two URL forms. An exact "dispatch_message/" asks the page to run _fetchQueue. The
     * page then answers with "private/setresult/<scene>&<payload>", and only the scene
     * SCENE_FETCHQUEUE with a non-empty payload is parsed.
     */
    public void checkBridgeSchema(String url) {
        if (url == null)
            return;

        if (!url.startsWith(SCHEMA_PREFIX))
            return;

        try {
            if (url.equals(SCHEMA_PREFIX + "dispatch_message/")) {
                WebView wv = getWebView();
                if (wv != null) {
                    LoadUrlUtils.loadUrl(wv, "javascript:ToutiaoJSBridge._fetchQueue()");
                }
            } else if (url.startsWith(SCHEMA_PREFIX + "private/setresult/")) {
                int index = (SCHEMA_PREFIX + "private/setresult/").length();
                // indexOf returns -1 when there is no '&', so end <= 0 rejects a malformed result;
                // scene is the text before the first '&', and msg is everything after it.
                int end = url.indexOf('&', index);
                if (end <= 0)
                    return;
                String scene = url.substring(index, end);
                String msg = url.substring(end + 1);
                if (scene.equals("SCENE_FETCHQUEUE") && msg.length() > 0) {
                    parseMsgQueue(msg);
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Handles "config" before any permission check. Every other call is allowed if the page is on
     * a safe domain; otherwise the legacy list applies for version below 2 unless permissions are
     * forced, or else the config's callList; the public list is the last fallback. appInfo is
     * answered even when not allowed. For example, a version-2 page off the safe domains whose
     * config lists only "share" may call share, but copyToClipboard gets code -1.
     */
    private void processJsMsg(JsMsg msg) throws Exception {
        if (!"call".equals(msg.type)) {
            return;
        }

        JSONObject result = new JSONObject();

        if ("config".equals(msg.func)) {
            // A new config request cancels any earlier one still waiting on a load.
            mPendingConfigKey = null;
            mPendingConfigCallback = null;
            if (!StringUtils.isEmpty(msg.callback_id)
                    && config(msg.callback_id, msg.params, result)) {
                sendCallbackMsg(msg.callback_id, result);
            }
            return;
        }

        WebView wv = getWebView();
        String curUrl = wv != null ? wv.getUrl() : null;
        JsConfigItem cfg = mLastConfigItem;
        boolean inSafeDomain = isSafeDomain(curUrl);
        boolean inAllowList = false;

        if (inSafeDomain) {
            inAllowList = true;
        } else if (!mAppData.isForceJsPermission() && (msg.version < 2)) {
            List<String> features = getFeature("legacy");
            inAllowList = (features != null && features.contains(msg.func));
        } else if (cfg != null && cfg.callList.contains(msg.func)) {
            inAllowList = true;
        }
        if (!inAllowList) {
            List<String> features = getFeature(F_KEY_PUBLIC);
            inAllowList = (features != null && features.contains(msg.func));
        }

        if ("appInfo".equals(msg.func)) {
            if (!StringUtils.isEmpty(msg.callback_id)) {
                getAppInfo(result, msg.version, cfg, inSafeDomain);
                sendCallbackMsg(msg.callback_id, result);
            }
            return;
        }


        // Denied calls always get a reply with code -1, even when the page gave no callback id.
        if (!inAllowList) {
            result.put(KEY_CODE, -1);
            sendCallbackMsg(msg.callback_id, result);
            return;
        }

        boolean sendMsg = processJsMsg(msg, result);

        if (StringUtils.isEmpty(msg.callback_id)) {
            return;
        }

        if (sendMsg) {
            sendCallbackMsg(msg.callback_id, result);
        }
    }

    /**
     * The reply has the shape {"__msg_type":"callback","__callback_id":id,"__params":param}; JSON
     * errors are swallowed, so the page gets nothing.
     */
    public void sendCallbackMsg(String callback_id, JSONObject param) {
        try {
            JSONObject json = new JSONObject();
            json.put("__msg_type", "callback");
            json.put("__callback_id", callback_id);
            if (param != null)
                json.put("__params", param);
            sendJsMessage(json);
        } catch (Exception e) {
        }
    }

    /**
     * Unlike a callback, an event is not tied to a request; an empty event id sends nothing.
     */
    public void sendEventMsg(String eventId, JSONObject param) {
        try {
            if (StringUtils.isEmpty(eventId)) {
                return;
            }
            JSONObject json = new JSONObject();
            json.put("__msg_type", "event");
            json.put("__event_id", eventId);
            if (param != null)
                json.put("__params", param);
            sendJsMessage(json);
        } catch (Exception e) {
        }
    }

    /**
     * return true to call sendCallbackMsg
     */
    protected boolean processJsMsg(JsMsg msg, JSONObject result) throws Exception {
        // Subclasses can override this to add calls and should delegate to it for the names below.
        // Some calls reply on their own or later (login, encrypt, decrypt, deviceInfo) and others
        // never reply (close, shareToFriends, sendEventWithParams), so these return false.
        boolean sendMsg = false;
        String func = msg.func;
        JSONObject params = msg.params;
        if ("isAppInstalled".equals(func)) {
            sendMsg = checkAppInstalled(params, result);
        } else if ("close".equals(func)) {
            closePage(params);
        } else if ("open".equals(func)) {
            open(msg.params);
            // Code 1 is sent whatever open() did, including when it returned early.
            result.put(KEY_CODE, 1);
            sendMsg = true;
        } else if ("gallery".equals(func)) {
            if (showGallery(params, result)) {
                result.put(KEY_CODE, 1);
            } else {
                result.put(KEY_CODE, 0);
            }
            sendMsg = true;
        } else if ("share".equals(func)) {
            if (!ComponentUtil.isActive(getActivityCtx())) {
                result.put(KEY_CODE, 0);
            } else {
                result.put(KEY_CODE, 1);
                share(params);
            }
            sendMsg = true;
        } else if ("login".equals(func)) {
            // The answer is deferred until checkPendingLogin runs on the next onResume.
            login(msg.callback_id, params);
        } else if ("copyToClipboard".equals(func)) {
            String content = null;
            if (params != null)
                content = params.optString("content");

            Activity activity = getActivityCtx();
            boolean succ = false;
            if (activity != null && !StringUtils.isEmpty(content)) {
                ClipboardCompat.setText(activity, "", content);
                succ = true;
            }
            result.put(KEY_CODE, succ ? 1 : 0);
            sendMsg = true;
        } else if ("openThirdApp".equals(func)) {
            // Code 1 also covers a request naming this app's own package with no usable class,
            // where nothing is launched.
            if (openThirdApp(params)) {
                result.put(KEY_CODE, 1);
            } else {
                result.put(KEY_CODE, 0);
            }
            sendMsg = true;
        } else if ("shareToFriends".equals(func)) {
            return sendMsg;
        } else if ("sendEventWithParams".equals(func)) {
            if (params != null) {
                String tag = params.optString("tag");
                if (!TextUtils.isEmpty(tag)) {
                    AppLogNewUtils.onEventV3(tag, params.optJSONObject("extra"));
                }
            }
            return sendMsg;
        } else if ("encrypt".equals(func)) {
            // encrypt and decrypt send their reply directly, and the false return keeps the caller
            // from sending a second one.
            JSONObject object = new JSONObject();
            boolean ret = encrypt(params.optString("data"), params.optString("token"), object);
            if (ret) {
                sendCallbackMsg(msg.callback_id, object);
            }
            return sendMsg;
        } else if ("decrypt".equals(func)) {
            JSONObject object = new JSONObject();
            boolean ret = decrypt(params.optString("data"), params.optString("token"), object);
            if (ret) {
                sendCallbackMsg(msg.callback_id, object);
            }
            return sendMsg;
        } else if ("deviceInfo".equals(func)) {
            // Replies asynchronously from the device info callback.
            getDeviceInfo(msg.callback_id);
            return sendMsg;
        }
        return sendMsg;
    }

    /**
     * Each queue entry needs __msg_type and func; entries missing either are skipped. Each valid
     * entry is posted as its own message, so entries run in queue order on the main thread. A
     * parse error aborts the rest of the array, but entries already posted still run.
     */
    private void parseMsgQueue(String base64Str) {
        try {
            String jsonStr = new String(Base64.decode(base64Str, Base64.NO_WRAP));
            if (Logger.debug()) {
                Logger.d(TAG, jsonStr);
            }
            JSONArray array = new JSONArray(jsonStr);
            int n = array.length();
            for (int i = 0; i < n; i++) {
                JSONObject obj = array.getJSONObject(i);
                JsMsg msg = new JsMsg();
                msg.type = obj.getString("__msg_type");
                // A null default keeps a missing id null rather than empty, so processJsMsg skips
                // the reply for calls that need an id.
                msg.callback_id = obj.optString("__callback_id", null);
                msg.func = obj.optString("func");
                msg.params = obj.optJSONObject("params");
                // Pages that do not send JSSDK get version 0 and are judged by the legacy rules.
                msg.version = obj.optInt("JSSDK");
                if (StringUtils.isEmpty(msg.type) || StringUtils.isEmpty(msg.func)) {
                    continue;
                }
                Message message = mHandler.obtainMessage(MSG_JS_MSG);
                message.obj = msg;
                mHandler.sendMessage(message);
            }
        } catch (Exception e) {
            if (Logger.debug()) {
                Logger.w(TAG, "failed to parse jsbridge msg queue " + base64Str);
            } else {
                Logger.w(TAG, "failed to parse jsbridge msg queue");
            }
        }
    }

    /**
     * Runs only for the key this bridge is waiting on. The pending state is cleared before the URL
     * checks, so a page that has since left for a non-http URL or another host gets no reply at
     * all. For example, a request made on host A with the page now on host B returns silently.
     */
    private void doOnJsConfigLoaded(String key, JsConfigItem cfg, String keyHost) {
        if (key == null || !key.equals(mPendingConfigKey)) {
            return;
        }
        if (StringUtils.isEmpty(mPendingConfigCallback)) {
            return;
        }
        String callback_id = mPendingConfigCallback;
        mPendingConfigKey = null;
        mPendingConfigCallback = null;
        WebView wv = getWebView();
        String curUrl = wv != null ? wv.getUrl() : null;
        if (StringUtils.isEmpty(curUrl) || !HttpUtils.isHttpUrl(curUrl)) {
            return;
        }
        try {
            String host = Uri.parse(curUrl).getHost();
            if (host != null && host.equals(keyHost)) {
                JSONObject result = new JSONObject();
                // Code 1 when a config loaded and 0 when it is null; a null config also replaces
                // mLastConfigItem.
                result.put(KEY_CODE, (cfg != null) ? 1 : 0);
                mLastConfigItem = cfg;
                sendCallbackMsg(callback_id, result);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns true when the result is ready now. The checks run in order: no client id or helper
     * gives 0, no page URL gives 0, a safe domain gives 1, a non-http page gets no reply, a known
     * config gives 1 and is kept, and no config while offline gives 0. Otherwise the request stays
     * pending.
     */
    private boolean config(String callback_id, JSONObject params, JSONObject result)
            throws Exception {
        String clientId = null;
        if (params != null) {
            // "client_id" takes precedence; "clientID" is read only when the former key is absent.
            if (params.has("client_id")) {
                clientId = params.optString("client_id");
            } else {
                clientId = params.optString("clientID");
            }
        }
        if (StringUtils.isEmpty(clientId) || mConfigHelper == null) {
            result.put(KEY_CODE, 0);
            return true;
        }

        WebView wv = getWebView();
        String curUrl = wv != null ? wv.getUrl() : null;
        if (StringUtils.isEmpty(curUrl) || wv == null) {
            result.put(KEY_CODE, 0);
            return true;
        }

        String host = null;
        try {
            host = Uri.parse(curUrl).getHost();
        } catch (Exception e) {

        }
        if (isSafeDomain(curUrl)) {
            result.put(KEY_CODE, 1);
            return true;
        }

        if (!HttpUtils.isHttpUrl(curUrl)) {
            return false;
        }

        JsConfigItem cfg = mConfigHelper.getConfig(host, clientId);

        if (cfg == null && !NetworkUtils.isNetworkAvailable(getActivityCtx())) {
            result.put(KEY_CODE, 0);
            return true;
        }
        if (cfg != null) {
            mLastConfigItem = cfg;
            result.put(KEY_CODE, 1);
            return true;
        } else {
            // This key must equal the one passed later to onJsConfigLoaded, or the pending
            // callback is never answered.
            mPendingConfigKey = JsConfigItem.makeKey(host, clientId);
            mPendingConfigCallback = callback_id;
            return false;
        }
    }

    /**
     * Only URLs accepted by HttpUtils.isHttpUrl qualify. A host matches when it equals a listed
     * domain or ends with "." plus that domain; for example "a.host-one.example" matches, but
     * "xhost-one.example" does not, because of the required dot.
     */
    public boolean isSafeDomain(String url) {
        if (!HttpUtils.isHttpUrl(url))
            return false;
        try {
            String host = Uri.parse(url).getHost();
            if (host == null) {
                return false;
            }
            if (host.equals("host-one.example") || host.endsWith(".host-one.example")) {
                return true;
            }
            if (host.equals("host-two.example") || host.endsWith(".host-two.example")) {
                return true;
            }
            if (host.equals("host-three.example") || host.endsWith(".host-three.example")) {
                return true;
            }
            if (host.equals("host-four.example") || host.endsWith(".host-four.example")) {
                return true;
            }
            if (host.equals("host-five.example") || host.endsWith(".host-five.example")) {
                return true;
            }
            if (host.equals("host-six.example") || host.endsWith(".host-six.example")) {
                return true;
            }
            if (host.equals("host-seven.example") || host.endsWith(".host-seven.example")) {
                return true;
            }
            if (host.equals("host-eight.example") || host.endsWith(".host-eight.example")) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * The hook runs first, even when the context is gone; the activity finishes only when it is
     * active and canClosePage allows it.
     */
    private void closePage(JSONObject params) {
        closePageHook(params);
        Object ctx = (mContextRef != null) ? mContextRef.get() : null;
        if (ctx == null) {
            return;
        }
        if (ctx instanceof Activity && ComponentUtil.isActive((Context) ctx)) {
            if (canClosePage((Context) ctx)) {
                ((Activity) ctx).finish();
            }
        }
    }

    /**
     * By default only BrowserActivity may be finished from the page; subclasses can widen this.
     */
    protected boolean canClosePage(Context ctx) {
        if (ctx instanceof BrowserActivity) {
            return true;
        }

        return false;
    }

    /**
     * No-op by default; it receives the page's params, or null for close_current_page.
     */
    protected void closePageHook(JSONObject params) {

    }

    /**
     * installed is 1 when found, 0 when not, and -1 when unknown (no params, no context, or
     * neither pkg_name nor open_url). The package is checked first, and open_url is tried only if
     * the package did not already give 1. It always returns true so the reply is sent.
     */
    private boolean checkAppInstalled(JSONObject params, JSONObject result) throws Exception {
        if (params == null) {
            result.put("installed", -1);
            return true;
        }
        String pkg = params.optString("pkg_name");
        String schema = params.optString("open_url");
        Object ctx = (mContextRef != null) ? mContextRef.get() : null;
        int installed = -1;
        if (ctx != null) {
            if (!StringUtils.isEmpty(pkg)) {
                installed = ToolUtils.isInstalledApp((Context) ctx, pkg) ? 1 : 0;
            }
            if (installed != 1 && !StringUtils.isEmpty(schema)) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(schema));
                installed = ToolUtils.isInstalledApp((Context) ctx, intent) ? 1 : 0;
            }
        }
        result.put("installed", installed);
        return true;
    }

    /**
     * Subclasses can supply the name reported to pages; null or empty falls back to the AppContext
     * name.
     */
    protected String getJSAppName() {
        return null;
    }

    /**
     * Reports app identity, network type and the supported call list; pages of version 1 or below
     * get the legacy list. Safe domains also get the device and user ids, while other pages get
     * them only as their config's infoList permits. Debug builds add the config lists.
     */
    private void getAppInfo(JSONObject result, int version, JsConfigItem cfg,
            boolean inSafeDomain) throws Exception {
        if (!mFeatureListInited) {
            mFeatureListInited = true;
            try {
                List<String> features = getFeature(F_KEY_PUBLIC);
                for (String f : features) {
                    mFeatureList.put(f);
                }
                features = getFeature(F_KEY_PROTECTED);
                for (String f : features) {
                    mFeatureList.put(f);
                }
                features = getFeature(F_KEY_LEGACY);
                for (String f : features) {
                    mLegacyFeatureList.put(f);
                }
            } catch (Exception e) {
            }
        }

        AppContext ctx = mAppData.getAppContext();
        String jsName = getJSAppName();
        result.put("appName", StringUtils.isEmpty(jsName) ? ctx.getAppName() : jsName);
        result.put("aid", ctx.getAid());
        String appVer = AppLog.getCustomVersion();
        result.put("appVersion", StringUtils.isEmpty(appVer) ? ctx.getVersion() : appVer);
        result.put("versionCode", ctx.getVersionCode());
        String netType = NetworkUtils.getNetworkAccessType(ctx.getContext());
        result.put("netType", netType);
        // The public and protected names share one list here, so pages see them all regardless of
        // whether they may call them.
        result.put("supportList", (version <= 1) ? mLegacyFeatureList : mFeatureList);
        boolean shareUserId = false;
        boolean shareDeviceId = false;
        if (inSafeDomain) {
            shareUserId = true;
            shareDeviceId = true;
        } else if (cfg != null) {
            shareUserId = cfg.infoList.contains("device_id");
            shareDeviceId = cfg.infoList.contains("user_id");
        }
        String appDevice = AppLog.getServerDeviceId();
        if (shareUserId && !StringUtils.isEmpty(appDevice)) {
            result.put("device_id", appDevice);
        }
        SpipeData sp = SpipeData.getInstance();
        if (sp.isLogin() && shareDeviceId) {
            result.put("user_id", sp.getUserId());
        }
        if (cfg != null && Logger.debug()) {
            JSONArray callList = new JSONArray();
            for (String s : cfg.callList)
                callList.put(s);
            result.put("callList", callList);
            JSONArray infoList = new JSONArray();
            for (String s : cfg.infoList)
                infoList.put(s);
            result.put("infoList", infoList);
        }
    }

    private boolean showGallery(JSONObject params, JSONObject result) throws Exception {
        try {
            Activity ctx = getActivityCtx();
            if (!ComponentUtil.isActive(ctx)) {
                return false;
            }
            ILargeImageContext imageCtx = (mLargeImgeCtxRef != null) ? mLargeImgeCtxRef.get() : null;
            if (imageCtx == null && ctx instanceof ILargeImageContext) {
                imageCtx = (ILargeImageContext) ctx;
            }
            if (imageCtx == null) {
                return false;
            }
            int index = params.optInt("index", 0);
            List<ImageInfo> imageList = new ArrayList<ImageInfo>();
            JSONArray imageUrls = params.optJSONArray("images");
            if (imageUrls != null && imageUrls.length() > 0) {
                int n = imageUrls.length();
                for (int i = 0; i < n; i++) {
                    String url = imageUrls.getString(i);
                    if (HttpUtils.isHttpUrl(url)) {
                        imageList.add(new ImageInfo(url, null));
                    }
                }
            }
            JSONArray imageArray = null;
            if (imageList.isEmpty()) {
                imageArray = params.optJSONArray("image_list");
            }
            if (imageArray != null && imageArray.length() > 0) {
                int n = imageArray.length();
                for (int i = 0; i < n; i++) {
                    ImageInfo info = ImageInfo.fromJson(imageArray.getJSONObject(i), false);
                    if (info != null) {
                        imageList.add(info);
                    }
                }
            }
            if (index < 0 || index >= imageList.size())
                index = 0;
            if (!imageList.isEmpty()) {
                imageCtx.showLargeImage(imageList, index);
                return true;
            }
        } catch (Exception e) {
            if (Logger.debug()) {
                Logger.d(TAG, "call gallery fail: " + e);
            }
        }
        return false;
    }

    /**
     * WeChat SDK handle, created lazily; mWxChecked records that creation was already attempted,
     * so it is tried only once.
     */
    IWXAPI mWxApi;
    boolean mWxChecked = false;

    /**
     * The first call with a live context creates and registers the API. On failure it logs the
     * app's signature hash as an event, and every later call returns false without retrying.
     * Without a context it returns false and does not use up the attempt.
     */
    boolean isWxAvailable() {
        if (mWxApi != null) {
            return true;
        }
        if (mWxChecked) {
            // try once
            return false;
        }
        Context ctx = (mContextRef != null) ? mContextRef.get() : null;
        if (ctx == null) {
            return false;
        }
        mWxChecked = true;

        boolean success = true;
        String wx_app_id = mAppData.getWeixinAppId();
        if (!StringUtils.isEmpty(wx_app_id)) {
            long startTime = System.currentTimeMillis();
            mWxApi = WXAPIFactory.createWXAPI(ctx, wx_app_id, true);
            if (!mWxApi.registerApp(wx_app_id)) {
                mWxApi = null;
            }

            long duringTime = System.currentTimeMillis() - startTime;

            Logger.d(TAG, "init Wx: " + duringTime);

        }
        success = (mWxApi != null);

        if (!success) {
            String digest = AppLog.getSigHash(ctx);
            String log = (digest == null) ? "failed_to_get_signature_hash" : "signature_hash "
                    + digest;
            MobClickCombiner.onEvent(ctx, "weixin_share", log, 0L,
                    System.currentTimeMillis());
        }
        return success;
    }

    /**
     * Uses the registered API when present, otherwise a throwaway one built from the app id; it is
     * false when no app id is configured.
     */
    public boolean isWxInstalled() {
        if (mContextRef == null || mContextRef.get() == null) {
            return false;
        }

        if (mWxApi != null) {
            return mWxApi.isWXAppInstalled();
        }

        String wx_app_id = mAppData.getWeixinAppId();
        if (!StringUtils.isEmpty(wx_app_id)) {
            return WXAPIFactory.createWXAPI(mContextRef.get(), wx_app_id, true).isWXAppInstalled();
        }

        return false;
    }

    /**
     * Shares a webpage link; timeline selects the moments scene instead of a chat, and the current
     * time in milliseconds serves as the transaction id.
     */
    private void handleWeixinShare(boolean timeline, String title, String description, String url,
            byte[] thumb) {
        Context ctx = (mContextRef != null) ? mContextRef.get() : null;
        if (ctx == null) {
            return;
        }
        if (!isWxInstalled()) {
            ToastUtils.showToast(ctx, R.string.toast_weixin_not_install,
                    R.drawable.close_popup_textpage);
            return;
        }

        if (!isWxAvailable()) {
            ToastUtils.showToast(ctx, R.string.toast_weixin_not_available,
                    R.drawable.close_popup_textpage);
            return;
        }

        WXWebpageObject wp = new WXWebpageObject();
        wp.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = wp;
        msg.title = title;
        msg.description = description;
        if (thumb != null) {
            msg.thumbData = thumb;
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.scene = timeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        req.message = msg;
        mWxApi.sendReq(req);
    }

    /**
     * Needs an Activity context; the summary is the app name followed by the account helper's
     * share summary, and qzone picks the Qzone target over QQ.
     */
    private void handleQQShare(boolean qzone, String title, String description, String share_image, String image, String target_url)
    {
        Activity act = null;
        Object ctxObj = (mContextRef != null) ? mContextRef.get() : null;
        Context ctx = (ctxObj instanceof Activity) ? (Context) ctxObj : null;
        if (ctx == null)
        {
            return;
        }

        if (ctx instanceof Activity) {
            act = (Activity) ctx;
        }
        if (act == null)
        {
            return;
        }
        if(!AccountStateHelper.isQQInstalled(act))
        {
            ToastUtils.showToast(act, R.string.toast_qq_not_install,
                    R.drawable.close_popup_textpage);
            return;
        }
        String app_name = act.getString(R.string.app_name);
        String summary = app_name + AccountStateHelper.getShareSummary();
        if(qzone)
        {
            AccountStateHelper.shareToQzone(act, target_url, title, description, share_image, image, app_name,summary);
        }else
        {
            AccountStateHelper.shareToQQ(act, target_url, title, description, share_image, image, app_name,summary);
        }

    }
    /**
     * Shares only when both platform and url are present; other platforms are left to tryShare's
     * false return.
     */
    private void share(JSONObject params) throws Exception {
        ShareInfo2 shareInfo = new ShareInfo2();
        shareInfo.parse(params);

        if (StringUtils.isEmpty(shareInfo.platform) || StringUtils.isEmpty(shareInfo.url)) {
            return;
        }

        tryShare(shareInfo.platform, shareInfo);
    }

    /**
     * Returns false only for platforms it does not know, which leaves them to overriding
     * subclasses; a missing app still counts as handled after a toast. Without an image it shares
     * at once. With an image it bumps mPendingShareId, shows a cancelable dialog, schedules the
     * 3.5-second fallback and starts ShareImageTask, and whichever message arrives first performs
     * the share.
     */
    protected boolean tryShare(String platform, ShareInfo2 shareInfo) {

        Context ctx = (mContextRef != null) ? mContextRef.get() : null;
        if (ctx == null) {
            return false;
        }
        if ("weixin".equals(platform) || "weixin_moments".equals(platform)) {
            if (!isWxInstalled()) {
                ToastUtils.showToast(ctx, R.string.toast_weixin_not_install,
                        R.drawable.close_popup_textpage);
                return true;
            }
            if (!isWxAvailable()) {
                ToastUtils.showToast(ctx, R.string.toast_weixin_not_available,
                        R.drawable.close_popup_textpage);
                return true;
            }
        }
        else if("qzone_sns".equals(platform)|| "qzone".equals(platform)|| "qq".equals(platform))
        {
            if(!AccountStateHelper.isQQInstalled(ctx))
            {
                ToastUtils.showToast(ctx, R.string.toast_qq_not_install,
                R.drawable.close_popup_textpage);
                return true;
            }
        }
        else {
            return false;
        }

        if (StringUtils.isEmpty(shareInfo.imageUrl)) {
            doShare(shareInfo);
            return true;
        }

        mPendingShareId++;
        shareInfo.shareId = mPendingShareId;
        ProgressDialog dialog = new ProgressDialog(ctx);
        dialog.setMessage(ctx.getString(R.string.tip_prepare_image_for_share));
        dialog.setCancelable(true);
        dialog.show();
        shareInfo.dialogRef = new WeakReference<ProgressDialog>(dialog);
        Message msg = mHandler.obtainMessage(MSG_DO_SHARE, shareInfo);
        mHandler.sendMessageDelayed(msg, 3500); // force quit share progress

        Context appCtx = ctx.getApplicationContext();
        // The task gets the application context, so the background work holds no reference to the
        // activity.
        new ShareImageTask(appCtx, mHandler, shareInfo).execute(new Void[0]);
        return true;
    }

    /**
     * Non-http image URLs become null before the QQ calls; the weixin platforms use only the
     * thumbnail bytes, and any other platform does nothing.
     */
    private void doShare(ShareInfo2 shareInfo) {
        String platform = shareInfo.platform;
        String title = shareInfo.title;
        String desc = shareInfo.desc;
        String url = shareInfo.url;
        String imageUrl = HttpUtils.isHttpUrl(shareInfo.imageUrl) ? shareInfo.imageUrl : null;
        byte[] thumb = shareInfo.thumbData;
        String image = shareInfo.imagePath;
        if ("weixin".equals(platform)) {
            handleWeixinShare(false, title, desc, url, thumb);
        } else if ("weixin_moments".equals(platform)) {
            handleWeixinShare(true, title, desc, url, thumb);
        }else if("qq".equals(platform))
        {
            handleQQShare(false, title,desc,imageUrl,image,url);
        }else if("qzone_sns".equals(platform) || "qzone".equals(platform))
        {
            handleQQShare(true, title,desc,imageUrl,image,url);
        }
    }

    /**
     * Runs off the main thread. It caches the image under the MD5 of its URL and downloads only
     * when the file is missing and storage is writable. The weixin platforms get a scaled JPEG
     * thumbnail (quality 85) and the others the local path. It always posts MSG_DO_SHARE, so the
     * share goes ahead even without an image.
     */
    static class ShareImageTask extends AsyncTask {
        final Context context;
        final Handler handler;
        final ShareInfo2 shareInfo;

        public ShareImageTask(Context context, Handler handler, ShareInfo2 shareInfo) {
            this.context = context;
            this.handler = handler;
            this.shareInfo = shareInfo;
        }

        protected Void prepareShareImage(Void... params) {
            try {
                String imageUrl = shareInfo.imageUrl;
                Bitmap bitmap = null;
                if (HttpUtils.isHttpUrl(imageUrl)) {
                    boolean ok = false;
                    BaseImageManager imageManager = BaseImageManager.getInstance(context);
                    String key = DigestUtils.md5Hex(imageUrl);
                    String path = imageManager.getImagePath(key);
                    String localUri = path;
                    String fileName = imageManager.getImageName(key);
                    String localFolder = imageManager.getImageDir(fileName);
                    if (imageManager.isSdcardWritable()) {
                        File f = new File(path);
                        ok = f.isFile();
                        if (!ok) {
                            // A reported success is confirmed by checking that the file now exists
                            // at the expected path.
                            ok = AppDownloadUtils.downloadImages(context,
                                    512000, imageUrl, null, localFolder, null, fileName,
                                    null, null, null);
                            if (ok) {
                                ok = f.isFile();
                            }
                        }
                    }
                    String platform = shareInfo.platform;
                    boolean supportImage = ("weixin".equals(platform)
                            || "weixin_moments".equals(platform));
                    if (ok) {
                        if (supportImage) {
                            // The same target is passed as both the width and the height bound of
                            // the decoded bitmap.
                            int target = 150;
                            bitmap = BitmapUtils.decodeScaledBitmap(localUri, target, target);
                        } else {
                            shareInfo.imagePath = localUri;
                        }
                    }
                }

                if (bitmap != null) {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 85, baos);

                    byte[] content = baos.toByteArray();
                    if (content != null)
                        shareInfo.thumbData = content;
                    baos.close();
                    bitmap.recycle();
                }
            } catch (Throwable t) {
            }
            Message msg = handler.obtainMessage(MSG_DO_SHARE, shareInfo);
            handler.sendMessage(msg);
            return null;
        }

        /**
         * Raw AsyncTask types; the object array cast to Void[] is empty, since tryShare executes
         * with new Void[0].
         */
        @Override
        protected Object doInBackground(Object[] params) {
            return prepareShareImage((Void[]) params);
        }
    }

    /**
     * Maps "weibo" to "sina_weibo" and "qq" to "qzone_sns". An empty platform opens the account
     * service's login with the page's title_type and login_source; any other platform starts
     * AuthorizeActivity. The callback is kept only when an id was given.
     */
    private void login(String callbackId, JSONObject params) {
        Activity act = getActivityCtx();
        if (act == null) {
            return;
        }
        String plat = params.optString("platform");
        if (!StringUtils.isEmpty(plat)) {
            if ("weibo".equals(plat)) {
                plat = "sina_weibo";
            } else if ("qq".equals(plat)) {
                plat = "qzone_sns";
            }
        }

        if (StringUtils.isEmpty(plat)) {
            AccountService accountManager = ServiceManager.getService(AccountService.class);
            Bundle bundle = new Bundle();
            bundle.putString("extra_title_type", params.optString("title_type"));
            bundle.putString("extra_source", params.optString("login_source"));
            accountManager.showLogin(act, bundle);
        } else {
            Intent intent = new Intent(act, AuthorizeActivity.class);
            intent.putExtra("platform", plat);
            act.startActivity(intent);
        }
        if (!StringUtils.isEmpty(callbackId)) {
            mPendingLoginCallbackId = callbackId;
            mPendingLoginPlat = plat;
        }
    }

    /**
     * Without a platform, login means an account login or a bound mobile number; otherwise that
     * platform must be bound. The pending fields are cleared on every resume, so only the first
     * resume after login() reports.
     */
    private void checkPendingLogin() {
        if (!StringUtils.isEmpty(mPendingLoginCallbackId)) {
            SpipeData sp = SpipeData.getInstance();
            boolean loggedIn = false;
            if (StringUtils.isEmpty(mPendingLoginPlat)) {
                loggedIn = sp.isAccountLogin() || sp.isPlatformBound("mobile");
            } else {
                loggedIn = sp.isPlatformBound(mPendingLoginPlat);
            }
            try {
                JSONObject result = new JSONObject();
                result.put(KEY_CODE, loggedIn ? 1 : 0);
                sendCallbackMsg(mPendingLoginCallbackId, result);
            } catch (Exception e) {
            }
        }
        mPendingLoginCallbackId = null;
        mPendingLoginPlat = null;
    }

    private void open(JSONObject params) {
        try {
            Object ctxObj = (mContextRef != null) ? mContextRef.get() : null;
            Activity act = (ctxObj instanceof Activity) ? (Activity) ctxObj : null;
            if (act == null) {
                return;
            }
            if (!ComponentUtil.isActive(act)) {
                return;
            }
            String type = params.optString("type");
            if (StringUtils.isEmpty(type)) {
                return;
            }
            // 不支持外链
            if (type.indexOf(':') >= 0) {
                return;
            }
            UrlBuilder builder = new UrlBuilder("sslocal://" + type);
            JSONObject args = params.optJSONObject("args");
            if (args != null && args.length() > 0) {
                Iterator<String> it = args.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    Object value = args.get(key);
                    if (value instanceof Integer) {
                        builder.addParam(key, ((Integer) value).intValue());
                    } else if (value instanceof Long) {
                        builder.addParam(key, ((Long) value).longValue());
                    } else if (value instanceof Double) {
                        builder.addParam(key, ((Double) value).doubleValue());
                    } else if (value instanceof String) {
                        builder.addParam(key, (String) value);
                    }
                }
            }
            String openUrl = builder.build();
            if (Logger.debug()) {
                Logger.v(TAG, "js open: " + openUrl);
            }

            AppDownloadUtils.openAdsApp(act, openUrl);
        } catch (Exception e) {
        }
    }

    /**
     * An explicit component is used when pkg_class is given and resolves. If it does not resolve
     * and the package is this app, the call counts as done without launching anything; otherwise
     * the package's launch intent is used. A failed start returns false.
     */
    private boolean openThirdApp(JSONObject params) throws Exception {
        String pkgName = (params != null) ? params.optString("pkg_name") : null;
        String clsName = (params != null) ? params.optString("pkg_class") : null;
        Context ctx = getActivityCtx();
        if (ctx == null || StringUtils.isEmpty(pkgName)) {
            return false;
        }
        boolean ourSelf = pkgName.equals(ctx.getPackageName());
        Intent intent = null;
        if (!StringUtils.isEmpty(clsName)) {
            intent = new Intent();
            intent.setComponent(new ComponentName(pkgName, clsName));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (!ToolUtils.isInstalledApp(ctx, intent)) {
                intent = null;
            }
        }
        if (intent == null && ourSelf) {
            return true;
        }
        if (intent == null) {
            intent = ToolUtils.getLaunchIntentForPackage(ctx, pkgName);
        }
        if (intent != null) {
            try {
                ctx.startActivity(intent);
                return true;
            } catch (Exception e) {
            }
        }
        return false;
    }

    /**
     * Ensures the loader below is installed at most once per bridge, via getAndSet.
     */
    private final AtomicBoolean hasSetLoadTtcc = new AtomicBoolean();

    /**
     * Routes TfccLoader's library loading through SafelyLibraryLoader with this bridge's context;
     * encrypt and decrypt call it before using Tfcc.
     */
    private void ensureTfccLoader() {
        if (!hasSetLoadTtcc.getAndSet(true)) {
            TfccLoader.setLibraryLoader(new TfccLoader.LibraryLoader() {
                @Override
                public void loadLibrary(String path) {
                    SafelyLibraryLoader.loadLibrary(mContextRef.get(), path);
                }
            });
        }
    }

    /**
     * Maps the status in results[0] and the returned string to a code: status 0 with text gives 1,
     * status 0 with empty text gives -1, any other status gives 0. The string goes under
     * data.value, and org.json drops a null value, leaving data as {}. It returns false only if
     * building the JSON fails.
     */
    private boolean encrypt(String issc, String toke, JSONObject object) {
        ensureTfccLoader();
        int[] results = new int[1];
        String value = Tfcc.a(toke, issc, results);

        try {
            if (results[0] == 0 && !TextUtils.isEmpty(value)) {
                object.put(KEY_CODE, 1);
            } else if (results[0] == 0 && TextUtils.isEmpty(value)) {
                object.put(KEY_CODE, -1);
            } else {
                object.put(KEY_CODE, 0);
            }
            JSONObject temp = new JSONObject();
            temp.put("value", value);
            object.put("data", temp);
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * Same status-to-code mapping and reply shape as encrypt, applied to Tfcc.b's output.
     */
    private boolean decrypt(String content_encrypted, String toke, JSONObject object) {
        ensureTfccLoader();
        int[] results = new int[1];
        String value = Tfcc.b(toke, content_encrypted, results);
        try {
            if (results[0] == 0 && !TextUtils.isEmpty(value)) {
                object.put(KEY_CODE, 1);
            } else if (results[0] == 0 && TextUtils.isEmpty(value)) {
                object.put(KEY_CODE, -1);
            } else {
                object.put(KEY_CODE, 0);
            }
            JSONObject temp = new JSONObject();
            temp.put("value", value);
            object.put("data", temp);
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * Replies asynchronously with code 1 or 0 from the AntiFraud result, adding its object under
     * "data" when present.
     */
    private void getDeviceInfo(final String callbackID) {
        AntiFraud antiFraud = AntiFraud.getInstance(mContextRef.get());
        antiFraud.requestDeviceInfo(new AntiFraud.Callback() {
            @Override
            public void onResult(boolean result, JSONObject object) {
                JSONObject temp = new JSONObject();
                try {
                    temp.put(KEY_CODE, result ? 1 : 0);
                    if (object != null) {
                        temp.put("data", object);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                sendCallbackMsg(callbackID, temp);
            }
        });
    }
}
