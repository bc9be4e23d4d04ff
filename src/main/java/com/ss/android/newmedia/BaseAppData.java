/*
 * Holds app-wide state as a lazily created singleton, adding account, update-hint, cache-size and
 * preference logic to MediaAppData. Activity lifecycle calls pass through a splash-agreement gate
 * before they reach the alert helper, account data and status bar. Log-session hooks record
 * session ids and queue message 103 on the shared handler. Cache size is measured on a background
 * thread and reported to listeners back on the handler, and requests made during a run are folded
 * into one follow-up pass. Update hints combine a pre-download wait with a per-version back-off
 * whose state is mirrored to the app_setting preferences.
 */
package com.ss.android.newmedia;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Message;
import android.support.v4.util.SparseArrayCompat;
import android.text.TextUtils;
import android.webkit.WebView;

import com.bytedance.article.common.monitor.MonitorToutiao;
import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.StringUtils;
import com.bytedance.common.utility.collection.WeakContainer;
import com.bytedance.common.utility.collection.WeakHandler;
import com.bytedance.common.utility.prefs.EditorUtils;
import com.bytedance.common.utility.ui.StatusBarUtils;
import com.bytedance.frameworks.runtime.decouplingframework.ServiceManager;
import com.ss.android.account.SpipeData;
import com.ss.android.account.model.SpipeUser;
import com.ss.android.account.model.SessionToken;
import com.ss.android.account.request.AccountRefreshListener;
import com.ss.android.account.request.ListManager;
import com.ss.android.account.request.UserListManager;
import com.ss.android.action.impression.ImpressionHelper;
import com.ss.android.common.AppContext;
import com.ss.android.common.CommandDispatcher;
import com.ss.android.common.app.AppHooks;
import com.ss.android.common.app.ComponentUtil;
import com.ss.android.common.applog.AppLog;
import com.ss.android.common.callback.CallbackCenter.TYPE;
import com.ss.android.common.dialog.AlertDialog;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.TtProperties;
import com.ss.android.image.BaseImageManager;
import com.ss.android.db.DbHelper;
import com.ss.android.model.DislikeEvent;
import com.ss.android.model.FeedItem;
import com.ss.android.model.ItemType;
import com.ss.android.model.SingleFeedItem;
import com.ss.android.model.SpipeItem;
import com.ss.android.newmedia.activity.AbsSplashActivity;
import com.ss.android.newmedia.app.AppLinkRouterActivity;
import com.ss.android.newmedia.helper.AlertManager;
import com.ss.android.newmedia.helper.BaseTTAndroidObject;
import com.ss.android.newmedia.helper.ResumeHelper;
import com.ss.android.newmedia.transfer.AppDownloadUtils;
import com.ss.android.update.UpdateListener;
import com.ss.android.update.UpdateInfo;
import com.ss.android.update.UpdateManager2;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;

/**
 * Besides its own state, the class answers the account, background-switch, log-session,
 * dex-install and update callbacks it implements. Several of them are left empty here, so only
 * overriding subclasses act on them.
 */
public class BaseAppData extends MediaAppData implements AccountRefreshListener, AppHooks.AppBackgroundHook,
        AppLog.ILogSessionHook, DexInstallHelper.InstallCallback, UpdateListener {
    /**
     * Preference key in app_setting for the push-confirm choice. It is package-visible, unlike the
     * other keys here.
     */
    static final String PREF_KEY_CONFIRM_PUSH = "confirm_push";
    private static final String PREF_KEY_SELECT_CHECKBOX = "select_checkbox";

    /**
     * Last batch session id received in onLogSessionBatchEvent and returned by getBatchSessionId.
     * It is volatile so that a value written in the log callback is visible to readers on any
     * thread.
     */
    private volatile String mBatchSessionId;
    private volatile long mSessionId;

    /**
     * Process-wide caches of the two app_setting ints. -1 means not yet read or written in this
     * process, so the first set call always writes, because -1 equals neither 0 nor 1.
     */
    private static int sConfirmPush = -1;
    private static int sSelectCheckbox = -1;
    
    /**
     * Event keys for the callback center. The lower-case aliases further down refer to these same
     * instances, not to copies.
     */
    public static final TYPE CALLBACK_BATCH_SESSION_CHANGE = new TYPE("CALLBACK_BATCH_SESSION_CHANGE");
    public static final TYPE TYPE_GET_REFRESH_BUTTON_SETTING = new TYPE("TYPE_GET_REFRESH_BUTTON_SETTING");
    public static final TYPE TYPE_SUBSCRIBE_PGC_ADD_OR_DELTE = new TYPE("TYPE_SUBSCRIBE_PGC_ADD_OR_DELTE");
    public static final TYPE TYPE_ACCOUNT_REFRESH = new TYPE("TYPE_ACCOUNT_REFRESH");
    public static final TYPE TYPE_NOTIFY_APP_ENTER_BACKGROUND = new TYPE("TYPE_NOTIFY_APP_ENTER_BACKGROUND");
    /**
     * Accepts only a parameter list made of this same type, a positive group id and a non-null
     * item state. A missing index or a wrong type throws inside the try, is reported through
     * Logger.throwException and yields false. A list that passes still has to satisfy the base
     * check.
     */
    public static final TYPE TYPE_SPIPE_ITEM_STATE_CHANGED = new TYPE("TYPE_SPIPE_ITEM_STATE_CHANGED") {
        @Override
        public boolean checkParams(Object... params) {
            long groupId;
            SpipeItem.ItemState item;
            boolean isSameType;
            try {
                TYPE type = (TYPE) params[0];
                groupId = (Long) params[1];
                item = (SpipeItem.ItemState) params[2];
                isSameType = TYPE_SPIPE_ITEM_STATE_CHANGED.equals(type);
            } catch (Exception e) {
                Logger.throwException(e);
                return false;
            }
            if (isSameType && groupId > 0 && item != null) {
                return super.checkParams(params);
            }
            return false;
        }
    };
    public static final TYPE TYPE_USER_STATE_CHANGED = new TYPE("TYPE_USER_STATE_CHANGED") {
        @Override
        public boolean checkParams(Object... params) {
            // expects a TYPE, a Long and a SparseArrayCompat
            if (checkParamsTypeMatch(params, 3, TYPE.class, Long.class, SparseArrayCompat.class)) {
                // A full three-part type match is accepted without consulting the base check;
                // anything else falls back to it.
                return true;
            }
            return super.checkParams(params);
        }
    };
    public static final TYPE TYPE_REFRESH_GUIDE_TOP_SHOW = new TYPE("TYPE_REFRESH_GUIDE_TOP_SHOW");
    public static final TYPE TYPE_DIGG_BURY_CHANGE = new TYPE("TYPE_DIGG_BURY_CHANGE");
    public static final TYPE TYPE_FOLLOW_ACTION = new TYPE("TYPE_FOLLOW_ACTION");
    public static final TYPE NOTIFY_COVER_HIDDEN = new TYPE("NOTIFY_COVER_HIDDEN");
    public static final TYPE ROTATE_LOCK_TYPE = new TYPE("ROTATE_LOCK_TYPE");
    /**
     * Aliases of the constants above: the same objects under other names, so registering under
     * either name uses the same key.
     */
    public static final TYPE userActionCallback = TYPE_USER_STATE_CHANGED;
    public static final TYPE backgroundSwitchCallback = TYPE_NOTIFY_APP_ENTER_BACKGROUND;
    public static final TYPE refreshButtonSettingCallback = TYPE_GET_REFRESH_BUTTON_SETTING;
    public static final TYPE TYPE_DIALOG_SHOW_STATE_CHANGED = new TYPE("__TYPE_DIALOG_SHOW_STATE_CHANGED__");
    public static final TYPE TYPE_POP_UI_SHOW_STATE_CHANGED = new TYPE("__TYPE_POP_UI_SHOW_STATE_CHANGED__");

    /**
     * Latest manager passed to requestCacheSize. It is held weakly, so a finished measurement can
     * start a follow-up pass without keeping the manager alive.
     */
    private WeakReference<BaseImageManager> mCacheManagerRef;
    /**
     * Bytes counted on top of the last measured cache size. getTotalCacheSize adds it in, and each
     * finished measurement resets it to zero.
     */
    public static final AtomicLong sExtraCacheSize = new AtomicLong();
    /**
     * Bytes of images downloaded in this process.
     */
    public static final AtomicLong downloadedBytes = new AtomicLong();

    /**
     * weiboShareCount grows with each setWeiboShareCount(true) and drops to zero on false.
     * isWeiboLoginPending reads it together with weiboLoginState.
     */
    protected int weiboShareCount;
    protected int retryCount;
    protected int weiboLoginState;
    protected boolean keyRegistDeviceManagerShowed = false;
    protected boolean windowFocusRequested;
    protected long lastStartTime = 0;
    /**
     * Last load_thirdparty_lib value from the server, or -1 when the key is absent.
     */
    protected int loadThirdpartyLib = -1;
    protected boolean initialized = false;
    protected String extraInfo = "";
    protected long lastSeenTime = 0;
    /**
     * -1 leaves the status bar alone; any other value is applied to each handled activity on
     * resume.
     */
    protected int statusBarMode = -1;
    public int pushCount;
    public int hintCount;
    public int shareCount;
    public int loginCount;
    protected int pendingShareFlag;
    /**
     * Copied into the static BaseImageManager.downloadDirName in initAnalytics.
     */
    protected final String downloadDirName;

    protected String weixinAppId;
    /**
     * Guards the two request counters and the running flag below. The measured size itself is an
     * AtomicLong and is read without the lock.
     */
    private final Object mCacheLock = new Object();
    /**
     * Pending counts every accepted requestCacheSize call. Completed is the pending count that the
     * current or last pass covers, so the two differ only when requests arrived during a run.
     */
    private int mPendingCacheRequests = 0;
    private int mCompletedCacheRequests = 0;
    private boolean mCacheRequestRunning = false;
    private final AtomicLong mCachedSize = new AtomicLong(0);
    /**
     * Set true by the first finished measurement and never cleared in this class.
     */
    private boolean mCacheCalculated = false;
    /**
     * True after checkUpdateHint has shown a forced-update dialog. checkPreDownload returns at
     * once while it is set, and only the next checkUpdateHint call clears it.
     */
    private boolean mUpdateHintPending = false;

    private SimpleDateFormat mDateFormat;

    /**
     * Update source switch: -1 or 0 selects the empty checker, 2 a checker loaded by reflection,
     * and anything else UpdateManager2's checker. Only 1 allows online update.
     */
    private int updateSdk;
    private int appseeEnable = 0;
    private int sslErrorHandle;
    private String sslErrorSpecialHost;
    private String shareSetting;
    private String commonSwitcher;
    private int useSysNotificationStyle;

    /**
     * Posted to the handler by CacheSizeThread, so listener notification and the follow-up
     * decision run on the handler's thread.
     */
    private final Runnable mCacheSizeRunnable = new Runnable() {
        @Override
        public void run() {
            onCacheSizeUpdated();
        }
    };

    private final WeakContainer<CacheSizeListener> mCacheSizeListeners = new WeakContainer<CacheSizeListener>();

    protected WeakContainer<Object> cacheObjects = new WeakContainer<Object>();

    /**
     * requestId is the completed-request count that the measurement covered, so it can be compared
     * with the value requestCacheSize returned.
     */
    public interface CacheSizeListener {
        void onCacheSizeCalculated(int requestId, long cacheSize);
    }
    
    protected final AlertManager appHelper;
    /**
     * The app's identity (version, channel...): the AppContext this data was made for.
     */
    protected final AppContext appInfo;

    /**
     * Debug choices for the browser's back button on local channels; 0 leaves the page's own.
     */
    public int mBackButtonColor;
    public int mBackButtonIcon;
    public int mBackButtonPosition;
    public int mBackButtonHistory;

    /**
     * Counters start at zero, and the update switch starts at 2 for debug builds or -1 otherwise,
     * the same default loadSettings uses. A failing date format is ignored and leaves mDateFormat
     * null.
     */
    protected BaseAppData(AppContext context, String downloadDirName, String weixinAppId) {
        super(context);
        appInfo = context;
        weiboShareCount = 0;
        pushCount = 0;
        hintCount = 0;
        shareCount = 0;
        loginCount = 0;
        retryCount = 0;
        weiboLoginState = 0;
        pendingShareFlag = 0;
        updateSdk = enableDebugFlag ? 2 : -1;
        sslErrorHandle = 0;
        sslErrorSpecialHost = "";
        shareSetting = "";
        commonSwitcher = "";
        useSysNotificationStyle = 0;
        this.downloadDirName = downloadDirName;
        this.weixinAppId = weixinAppId;
        try {
            mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        } catch (Exception e) {
            // ignored
        }

        // Built last, from the context field set by the superclass constructor, and handed this
        // instance.
        appHelper = new AlertManager(this.context, this);
    }

    /**
     * Created on first use by the ItemFactory service; with no factory registered it throws
     * IllegalStateException. The stored instance is cast to BaseAppData on every call.
     */
    public static BaseAppData inst() {
        if (instance == null) {
            ItemFactory factory = ServiceManager.getService(ItemFactory.class);
            if (factory == null) {
                throw new IllegalStateException("BaseAppData not init");
            }

            instance = factory.createItem();
        }
        return (BaseAppData) instance;
    }

    private static final String PREF_KEY_AGREEMENT_ACCEPTED = "agreement_accepted";
    private static final String PREF_KEY_FIRST_LAUNCH = "is_first_launch";
    private static final int MSG_SPLASH_DATA_READY = 103;

    private WeakReference<WeakHandler.IHandler> mDataListener;

    /**
     * Reads the app_setting preference file; the answer is false until setAgreementAccepted(true)
     * has been stored.
     */
    public static boolean isAgreementAccepted(Context context) {
        return context.getSharedPreferences("app_setting", Context.MODE_PRIVATE)
                .getBoolean(PREF_KEY_AGREEMENT_ACCEPTED, false);
    }

    public static void setAgreementAccepted(Context context, boolean accepted) {
        // Written through EditorUtils.apply, the same path every preference write in this class
        // uses.
        SharedPreferences.Editor editor = context.getSharedPreferences("app_setting", Context.MODE_PRIVATE).edit();
        editor.putBoolean(PREF_KEY_AGREEMENT_ACCEPTED, accepted);
        EditorUtils.apply(editor);
    }

    /**
     * True only the first time it is asked after install.
     */
    public static boolean isFirstLaunch(Context context) {
        // Reading the default true writes false at once, so a second call in the same install sees
        // false.
        SharedPreferences prefs = context.getSharedPreferences("app_setting", Context.MODE_PRIVATE);
        boolean first = prefs.getBoolean(PREF_KEY_FIRST_LAUNCH, true);
        if (first) {
            EditorUtils.apply(prefs.edit().putBoolean(PREF_KEY_FIRST_LAUNCH, false));
        }
        return first;
    }

    /**
     * The splash screen waits for fresh settings (they carry the splash ad); it is told with
     * message 103 once they are in.
     */
    public void registerDataListener(WeakHandler.IHandler listener) {
        // Held weakly so this singleton does not keep the listener alive; passing null clears it.
        // Message 10008 on the handler forwards message 103 with Boolean.TRUE to it.
        mDataListener = listener == null ? null : new WeakReference<WeakHandler.IHandler>(listener);
    }

    /**
     * The script the server gives for ad landing pages ("ad_js_config" of the fetched settings),
     * or null.
     */
    public AppContext getAppInfo() {
        // Returns the AppContext passed to the constructor, the same object used here for version
        // and channel lookups.
        return appInfo;
    }

    /**
     * How long the splash ad may wait, in ms ("splash_timeout" of the fetched settings); 0 or less
     * when not set.
     */
    public long getSplashTimeout() {
        JSONObject settings = getRemoteSettings();
        return settings != null ? settings.optLong("splash_timeout", 0) : 0;
    }

    /**
     * Makes the app data ready when a screen is opened from outside the app's own start (a
     * notification): the settings are loaded if they are not yet.
     */
    public void prepareForLaunch(Context context) {
        // Calling it again after initialisation does nothing.
        if (!isInitialized()) {
            initialize(context);
        }
    }

    /**
     * The user left the app from its last screen: the settings are kept.
     */
    public void onActivityExit(Activity activity) {
        persistSettings(activity);
    }

    /**
     * The ad_js_config string from the fetched settings. It is null when no settings are loaded or
     * the key is missing.
     */
    public String getAdJsConfig() {
        JSONObject settings = getRemoteSettings();
        return settings != null ? settings.optString("ad_js_config", null) : null;
    }

    /**
     * A page of at most count stored item actions newer than startTime, oldest first.
     */
    public List<FeedItem> getItemActions(long startTime, int count) {
        return queryItems(startTime, count);
    }

    public void deleteItemActions(List<FeedItem> items) {
        // Nothing is deleted when the database is unavailable or the list is null or empty.
        DbHelper db = getDatabase((ItemType) null);
        if (db != null && items != null && !items.isEmpty()) {
            db.deleteItemActions(items);
        }
    }

    /**
     * A page of at most count queued batch actions (dislikes...) newer than startTime.
     */
    public List<DislikeEvent> getBatchActions(long startTime, int count) {
        return queryReadItems(startTime, count);
    }

    public void deleteBatchActions(List<DislikeEvent> events) {
        deleteItems(events);
    }

    /**
     * The first stored request after the given timestamp, or null.
     */
    public SingleFeedItem getNextNetRequest(long after) {
        return queryItem(after);
    }

    /**
     * Goes through insertItem, so an update is written the same way as a new request.
     */
    public void updateNetRequest(SingleFeedItem item) {
        insertItem(item);
    }

    public void deleteNetRequest(SingleFeedItem item) {
        deleteItem(item);
    }

    @Override
    protected void loadPreferences(Context context) {
        // Account data from SpipeData is loaded only after the base preferences, and
        // persistSettings saves in the same order.
        super.loadPreferences(context);
        SpipeData.instance().loadFromPreferences(context);
    }

    @Override
    public void persistSettings(Context context) {
        // Times both saves and logs the elapsed milliseconds.
        long begin = System.currentTimeMillis();
        super.persistSettings(context);
        SpipeData.instance().saveToPreferences(context);
        long end = System.currentTimeMillis();
        Logger.d("Splash-saveData time = " + (end - begin));
    }

    @Override
    protected void initAnalytics(Context ctx) {
        // The base analytics setup runs first. Then the download directory is published to the
        // image manager, the start time is recorded and onSettingsChanged runs, which is empty
        // here.
        super.initAnalytics(ctx);
        BaseImageManager.downloadDirName = downloadDirName;
        lastStartTime = System.currentTimeMillis();
        onSettingsChanged();
    }

    /**
     * Every activity other than the splash screen is handled. The splash screen is handled only
     * once it reports the agreement accepted, so the resume steps below never run on it before the
     * user agrees.
     */
    protected boolean canHandleActivity(Activity activity) {
        if (!(activity instanceof AbsSplashActivity)) {
            return true;
        }

        return ((AbsSplashActivity)activity).isAgreementAccepted();
    }

    @Override
    public void handleResume(Activity activity) {
        // The base resume handling runs for every activity, even one the gate below rejects.
        super.handleResume(activity);

        if (!canHandleActivity(activity)) {
            return;
        }

        appHelper.onActivityResume(activity);

        // Order after the gate: alert helper, account refresh when stale, resume helper, status
        // bar mode, then the command dispatcher.
        SpipeData.instance().refreshIfStale(activity);
        ResumeHelper.onActivityResumed(activity);
        applyStatusBarMode(activity);
        CommandDispatcher.getInstance().onResume();
    }

    @Override
    public void onActivityPaused(Activity activity) {
        super.onActivityPaused(activity);

        // Every activity's pause reaches the alert helper, without the agreement gate used on
        // resume.
        appHelper.onActivityPause(activity);

        if (activity instanceof AbsSplashActivity) {
            ((AbsSplashActivity)activity).isAgreementAccepted();
        }
    }

    @Override
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // This request code is consumed here and reported as handled without reaching the base
        // implementation.
        if (requestCode == 32973) {
            return true;
        }
        return super.onActivityResult(activity, requestCode, resultCode, data);
    }

    @Override
    public void handleMsg(Message msg) {
        // The base class sees every message first. The switch then adds handling for 102, 103 and
        // 10008 and ignores the rest.
        super.handleMsg(msg);
        switch (msg.what) {
            case 102:
                WeakReference<Activity> ref = resumedActivity;
                Activity resumedActivity = ref != null ? ref.get() : null;
                // Counts as resumed if an activity is in front or the last pause was less than
                // 20000 ms ago. For example, a pause 15 s earlier still runs the check, while one
                // 25 s earlier does not.
                boolean onResumed =
                        resumedActivity != null || System.currentTimeMillis() - lastPauseTime < 20000;
                if (onResumed) {
                    ResumeHelper.getInstance(context).check();
                }
                break;
            case 103:
                // Sent by onLogSessionStart. onRefreshRequested is empty here, so only overriding
                // subclasses act on it.
                onRefreshRequested();
                break;
            case 10008: {
                WeakHandler.IHandler listener = mDataListener != null ? mDataListener.get() : null;
                if (listener != null) {
                    // Forwarded as message 103 with Boolean.TRUE as obj; a listener that has
                    // already been collected is skipped.
                    listener.handleMsg(Message.obtain(null, MSG_SPLASH_DATA_READY, Boolean.TRUE));
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Called on the handler for message 103, which each log session start sends.
     */
    protected void onRefreshRequested() {
    }

    /**
     * Default builders return null and the default callbacks do nothing, so callers have to handle
     * a null result.
     */
    public Intent buildActivityIntent(Context context, int resId, int type, JSONObject jsonObj, boolean needUserLogin) {
        return null;
    }

    public Intent buildSettingsIntent(Context context) {
        return null;
    }

    public void onNotificationHandled(Context context, long id, String appData, String ext_json,
                                      String openUrl, boolean click) {
    }

    public AlertDialog.Builder buildAlertDialog(Context ctx) {
        return null;
    }

    @Override
    public void onLogSessionTerminate(long sessionId, String batchSessionId, JSONObject jsonobj) {
    }

    @Override
    public void onLogSessionBatchEvent(long sessionId, String batchSessionId, JSONObject jsonobj) {
        // Impressions for the batch are handed to ImpressionHelper with the item database before
        // the batch id is recorded.
        ImpressionHelper.getInstance().onLogSessionBatchImpression(sessionId, batchSessionId, jsonobj, getDatabase((ItemType) null));
        mBatchSessionId = batchSessionId;
    }

    public String getBatchSessionId() {
        return mBatchSessionId;
    }

    @Override
    public void onLogSessionStart(long sessionId) {
        // Queues message 103 so that onRefreshRequested runs on the handler rather than inside
        // this callback.
        handler.sendEmptyMessage(103);

        ImpressionHelper.getInstance().setSessionId(sessionId);
        mSessionId = sessionId;
        MonitorToutiao.monitorDirectOnTimer("appMonitorSessionChange", "conuter", 1.0f);
    }


    private void applyStatusBarMode(Context ctx) {
        // -1 means no mode was chosen; non-activity contexts are ignored.
        if (statusBarMode == -1 || !(ctx instanceof Activity)) {
            return;
        }
        StatusBarUtils.setStatusBarMode((Activity)ctx, statusBarMode);
    }

    /**
     * Any stored value above 0 counts as on; a missing key reads as 0.
     */
    public static boolean isUseSysNotificationStyle(Context context) {
        return context.getSharedPreferences("app_setting", Context.MODE_PRIVATE)
                .getInt("use_sys_notification_style", 0) > 0;
    }

    public static void setUseSysNotificationStyle(Context context, boolean use) {
        SharedPreferences.Editor editor = context.getSharedPreferences("app_setting", Context.MODE_PRIVATE).edit();
        editor.putInt("use_sys_notification_style", use ? 1 : 0);
        EditorUtils.apply(editor);
    }

    /**
     * Synchronized on the class together with the checkbox methods. It writes only when the value
     * changes, and storage errors are swallowed.
     */
    public static synchronized void setConfirmPush(Context context, boolean enable) {
        try {
            if (sConfirmPush != (enable ? 1 : 0)) {
                sConfirmPush = enable ? 1 : 0;
                SharedPreferences.Editor editor = context.getSharedPreferences("app_setting", Context.MODE_PRIVATE).edit();
                editor.putInt(PREF_KEY_CONFIRM_PUSH, sConfirmPush);
                EditorUtils.apply(editor);
            }
        }
        catch (Exception ignored) {}
    }

    public static synchronized boolean isSelectCheckbox(Context context) {
        try {
            // First read is lazy. With enableAppLogV3 the stored value is used, defaulting to 1 or
            // 0 according to defaultAllowSend; without it the answer is fixed at 1 and no
            // preference is read.
            if(sSelectCheckbox == -1) {
                if(enableAppLogV3) {
                    SharedPreferences prefs = context.getSharedPreferences("app_setting", Context.MODE_PRIVATE);
                    sSelectCheckbox = prefs.getInt(PREF_KEY_SELECT_CHECKBOX, defaultAllowSend ? 1 : 0);
                }else {
                    sSelectCheckbox = 1;
                }
            }
            return sSelectCheckbox > 0;
        }
        catch (Exception e) {
            // Any failure, such as an unusable context, answers true.
            return true;
        }
    }

    public static synchronized void setSelectCheckbox(Context context, boolean enable) {
        try {
            // Compares against the cache, so while the cache is still -1 the first call always
            // writes.
            if (sSelectCheckbox != (enable ? 1 : 0)) {
                sSelectCheckbox = enable ? 1 : 0;
                SharedPreferences.Editor editor = context.getSharedPreferences("app_setting", Context.MODE_PRIVATE).edit();
                editor.putInt(PREF_KEY_SELECT_CHECKBOX, sSelectCheckbox);
                EditorUtils.apply(editor);
            }
        }
        catch (Exception ignored) {}
    }

    public String buildUserAgent(Context context, WebView webView) {
        // Starts from the WebView default agent, and null becomes empty. Only a non-empty agent
        // gets the JsSdk/2 suffix, so the result is either empty or ends in " JsSdk/2".
        String defUA = AppDownloadUtils.getWebViewDefaultUserAgent(context, webView);
        if (defUA == null) {
            defUA = "";
        }
        if (!StringUtils.isEmpty(defUA)) {
            defUA += " JsSdk/2";
        }
        return defUA;
    }

    public void applyUserAgent(WebView webView) {
        if (webView != null) {
            // An empty result leaves the WebView's own agent untouched.
            String customUA = buildUserAgent(webView.getContext(), webView);
            if (!StringUtils.isEmpty(customUA)) {
                webView.getSettings().setUserAgentString(customUA);
            }
        }
    }

    public AlertManager getAppHelper() {
        return appHelper;
    }

    public String getVersionText(boolean showChannel) {
        // Example: version 1.2, showChannel true, channel local_test and release_build abc give
        // "v1.2 Build local_test_abc". A null version prints as 1.0, and a missing release_build
        // leaves the text ending in "Build " or in the channel's underscore.
        StringBuilder sb = new StringBuilder();
        sb.append("v");
        String version = appInfo.getVersion();
        if (version == null) {
            version = "1.0";
        }
        sb.append(version);
        sb.append(" Build ");
        if (showChannel) {
            sb.append(appInfo.getChannel());
            sb.append("_");
        }
        sb.append(TtProperties.inst(context).getString("release_build", ""));
        return sb.toString();
    }
    
    public void setWindowFocusRequested(boolean windowFocusRequested) {
        this.windowFocusRequested = windowFocusRequested;
    }

    public boolean isWindowFocusRequested() {
        return windowFocusRequested;
    }
    
    /**
     * whether current channel is "local_test" or "local_dev"
     * 
     * @return true if current channel is "local_test" or "local_dev", false otherwise
     */
    public boolean isLocalChannel() {
        // Any exception while reading the channel answers false.
        try {
            String channel = getAppContext().getChannel();
            return "local_test".equals(channel) || "local_dev".equals(channel);
        }
        catch (Exception e) {
            // ignored
        }
        return false;
    }
    
    public int getStatusCode() {
        // Returns the inherited versionCode field, not the status of any request.
        return versionCode;
    }

    public void releaseHelper() {
        appHelper.reset();
    }

    public void postMessage(Message message) {
        handler.sendMessage(message);
    }

    /**
     * Runs on the handler after each measurement. Listeners first get the completed-request id and
     * the total of measured plus extra bytes. If no request came in during the run, the running
     * flag drops and the cycle ends. Otherwise the covered count jumps to pending and one more
     * pass starts with the latest manager, so any number of calls during a run cost a single extra
     * pass.
     */
    void onCacheSizeUpdated() {
        long cacheSize = getTotalCacheSize();
        for (CacheSizeListener listener : mCacheSizeListeners) {
            if (listener != null) {
                listener.onCacheSizeCalculated(mCompletedCacheRequests, cacheSize);
            }
        }
        synchronized (mCacheLock) {
            if (mPendingCacheRequests == mCompletedCacheRequests) {
                mCacheRequestRunning = false;
                return;
            }
            mCompletedCacheRequests = mPendingCacheRequests;
        }
        // If the latest manager is gone, the follow-up is dropped and the running flag cleared, so
        // the next request starts a fresh pass.
        WeakReference<BaseImageManager> weakReference = mCacheManagerRef;
        BaseImageManager manager = weakReference != null? weakReference.get() : null;
        if (manager == null) {
            synchronized (mCacheLock) {
                mCacheRequestRunning = false;
            }
            return;
        }
        new CacheSizeThread(manager).start();
    }

    /**
     * One measurement pass: it writes its results to the shared fields and hands control back
     * through mCacheSizeRunnable.
     */
    class CacheSizeThread extends Thread {
        final BaseImageManager manager;
        public CacheSizeThread(BaseImageManager manager) {
            super("CacheSizeThread");
            this.manager = manager;
        }

        @Override
        public void run() {
            long begin = System.currentTimeMillis();
            long cacheSize = manager.getCacheSize();
            Logger.d("BaseAppData", "calculate cache size time: " + (System.currentTimeMillis() - begin));
            // Flag and size are set before posting, so listeners called from the runnable already
            // see the new total. Resetting the extra bytes makes the total equal the fresh
            // measurement at that moment.
            mCacheCalculated = true;
            mCachedSize.set(cacheSize);
            sExtraCacheSize.set(0);
            handler.post(mCacheSizeRunnable);
        }
    }

    /**
     * Measured size plus the extra bytes added since; before any measurement the measured part is
     * 0.
     */
    public long getTotalCacheSize() {
        return mCachedSize.get() + sExtraCacheSize.get();
    }

    public boolean isCacheCalculated() {
        return mCacheCalculated;
    }

    public void addCacheSizeListener(CacheSizeListener listener) {
        mCacheSizeListeners.add(listener);
    }

    public void removeCacheSizeListener(CacheSizeListener listener) {
        mCacheSizeListeners.remove(listener);
    }

    /**
     * Example: the first call finds nothing running, sets pending and completed to 1 and starts a
     * thread. Calls two and three during that run only raise pending to 3. When the first pass
     * ends, listeners get id 1, completed becomes 3 and a second pass starts, whose listeners get
     * id 3. A null manager returns 0 and changes nothing.
     */
    public int requestCacheSize(BaseImageManager manager) {
        if (manager == null) {
            return 0;
        }

        Logger.d("BaseAppData", "requestCalcCacheSize " + mPendingCacheRequests);

        boolean requestProcessing;
        synchronized (mCacheLock) {
            // True while an earlier pass is still running. Setting completed equal to pending
            // below marks this request as covered by the thread started next.
            requestProcessing = mCacheRequestRunning;
            mPendingCacheRequests++;
            mCacheManagerRef = new WeakReference<BaseImageManager>(manager);

            if (!requestProcessing) {
                mCompletedCacheRequests = mPendingCacheRequests;
                mCacheRequestRunning = true;
            }
        }

        if (!requestProcessing) {
            new CacheSizeThread(manager).start();
        }
        // Read after leaving the lock, so a concurrent call may already have raised it.
        return mPendingCacheRequests;
    }

    @Override
    public void onSessionStarted() {
        // The hint notification runs first; the update check is deferred by the server-given delay
        // in seconds.
        notifyAppHintChanged();

        UpdateInfo updateInfo = UpdateManager2.getInstance().getUpdateInfo();
        int delay = updateInfo.getCheckDelaySeconds();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Skipped when no activity has been resumed, or when the activity is no longer
                // active or is finishing, so the dialog only opens over a live screen.
                if (resumedActivity == null) {
                    return;
                }
                Activity activity = resumedActivity.get();
                if (!ComponentUtil.isActive(activity)) {
                    return;
                }
                if (activity.isFinishing()) {
                    return;
                }

                checkPreDownload(activity);
            }
        }, delay * 1000);
    }

    void checkPreDownload(Context context) {
        // Nothing is checked while a forced hint from checkUpdateHint is pending.
        if (mUpdateHintPending) {
            return;
        }

        UpdateInfo updateInfo = UpdateManager2.getInstance().getUpdateInfo();
        if (!updateInfo.isUpdateAvailable()) {
            return;
        }

        long now = System.currentTimeMillis();
        int version = updateInfo.getVersionCode();


        // A new version restarts the pre-download wait: its delays and start time are taken from
        // the update info and stored under the pre_download_* keys. The same version keeps its
        // earlier start time.
        if (updateInfo.isPreDownload()) {
            if (version != preDownloadVersion) {
                preDownloadVersion = version;
                preDownloadDelayDays = updateInfo.getPreDownloadDelayDays();
                preDownloadDelaySecond = updateInfo.getPreDownloadDelaySecond();
                preDownloadStartTime = now;

                SharedPreferences prefs = getAppSettingPrefs(context);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("pre_download_version", preDownloadVersion);
                editor.putInt("pre_download_delay_days", preDownloadDelayDays);
                editor.putLong("pre_download_delay_second", preDownloadDelaySecond);
                editor.putLong("pre_download_start_time", preDownloadStartTime);
                EditorUtils.apply(editor);
            }

            if (Logger.debug()) {
                Logger.i("UpdateHelper", "need pre download, version " + preDownloadVersion + ", delay " + preDownloadDelayDays + ", delay s " + preDownloadDelaySecond + ", start " + preDownloadStartTime);
            }

            // Downloading starts only on Wi-Fi and only when no file has been downloaded yet.
            if (updateInfo.getDownloadedFile() == null && NetworkUtils.isWifi(context)) {
                updateInfo.startPreDownload();
                if (Logger.debug()) {
                    Logger.i("UpdateHelper", "begin pre download");
                }
            }

        }
        // The wait is counted in days unless a seconds value other than -1 is set. For example, 2
        // days give 172800000 ms, while a seconds value of 3600 replaces that with 3600000 ms. The
        // wait applies only to pre-download updates.
        long preDownloadDelayS = preDownloadDelayDays * 24 * 3600 * 1000L;
        if (preDownloadDelaySecond != -1) {
            preDownloadDelayS = preDownloadDelaySecond * 1000L;
            if (updateInfo.isPreDownload() && now - preDownloadStartTime < preDownloadDelayS) {
                if (Logger.debug()) {
                    Logger.i("UpdateHelper", "in ore download delay second");
                }
                return;
            }
        } else {
            if (updateInfo.isPreDownload() && now - preDownloadStartTime < preDownloadDelayS) {
                if (Logger.debug()) {
                    Logger.i("UpdateHelper", "in pre download delay");
                }
                return;
            }
        }

        if (Logger.debug()) {
            Logger.i("UpdateHelper", "hint version " + lastHintVersion +
                    ", delay " + hintVersionDelayDays + ", start " + lastHintTime);
        }

        // A new version restarts the back-off, so its first hint is due at once.
        if (version != lastHintVersion) {
            hintVersionDelayDays = 0;
            lastHintTime = 0;
        }
        long hintVersionDelayS = hintVersionDelayDays * 24 * 3600 * 1000L;
        if (now - lastHintTime < hintVersionDelayS) {
            return;
        }

        // Off Wi-Fi, only forced updates are hinted.
        if (!NetworkUtils.isWifi(context) && !updateInfo.isForceUpdate()) {
            return;
        }

        // The gap between hints doubles with each hint shown: 1, 2, 4, 8 days, then 16 days as the
        // cap. It is stored with the time and version before the dialog opens.
        if (hintVersionDelayDays <= 0) {
            hintVersionDelayDays = 1;
        } else {
            hintVersionDelayDays <<= 1;// x2
            if (hintVersionDelayDays > 16) {
                hintVersionDelayDays = 16;// 16 days
            }
        }
        lastHintVersion = version;
        lastHintTime = now;

        SharedPreferences prefs = getAppSettingPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("last_hint_version", lastHintVersion);
        editor.putInt("hint_version_delay_days", hintVersionDelayDays);
        editor.putLong("last_hint_time", lastHintTime);
        EditorUtils.apply(editor);

        updateInfo.showUpdateDialog(context, true);
    }

    public void checkUpdateHint(Context context) {
        // Cleared first, so a call that shows nothing lets checkPreDownload run again.
        mUpdateHintPending = false;

        UpdateInfo updateInfo = UpdateManager2.getInstance().getUpdateInfo();
        if (!updateInfo.isUpdateAvailable()) {
            return;
        }

        long now = System.currentTimeMillis();
        int version = updateInfo.getVersionCode();

        // Same pre-download bookkeeping and wait as in checkPreDownload, without its logging.
        if (updateInfo.isPreDownload()) {
            if (version != preDownloadVersion) {
                preDownloadVersion = version;
                preDownloadDelayDays = updateInfo.getPreDownloadDelayDays();
                preDownloadDelaySecond = updateInfo.getPreDownloadDelaySecond();
                preDownloadStartTime = now;

                SharedPreferences prefs = getAppSettingPrefs(context);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("pre_download_version", preDownloadVersion);
                editor.putInt("pre_download_delay_days", preDownloadDelayDays);
                editor.putLong("pre_download_delay_second", preDownloadDelaySecond);
                editor.putLong("pre_download_start_time", preDownloadStartTime);
                EditorUtils.apply(editor);
            }

            if (updateInfo.getDownloadedFile() == null && NetworkUtils.isWifi(context)) {
                updateInfo.startPreDownload();
            }

        }
        long preDownloadDelayS = preDownloadDelayDays * 24 * 3600 * 1000L;
        if (preDownloadDelaySecond != -1) {
            preDownloadDelayS = preDownloadDelaySecond * 1000L;
            if (updateInfo.isPreDownload() && now - preDownloadStartTime < preDownloadDelayS) {
                return;
            }
        } else {
            if (updateInfo.isPreDownload() && now - preDownloadStartTime < preDownloadDelayS) {
                return;
            }
        }

        // Only forced updates reach the dialog here. The back-off days are not touched; only the
        // version and time are recorded.
        if (!updateInfo.isForceUpdate()) {
            return;
        }

        lastHintVersion = version;
        lastHintTime = now;

        SharedPreferences prefs = getAppSettingPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("last_hint_version", lastHintVersion);
        editor.putLong("last_hint_time", lastHintTime);
        EditorUtils.apply(editor);

        updateInfo.showUpdateDialog(context, true);

        // Set after showing, so the delayed checkPreDownload does not show a second dialog.
        mUpdateHintPending = true;
    }

    @Override
    public void onDexInstalled() {
        // Sends message 105 to the shared handler. The switch in handleMsg does not name it, so
        // only the base handling acts on it.
        handler.obtainMessage(105).sendToTarget();
    }
    
    public ListManager<SpipeUser> createUserRequest(Context context, long time) {
        return new UserListManager(context, SpipeData.BLOCK_LIST_URL, time);
    }

    /**
     * Channels listed in NO_WEIBO_SSO_CHANNELS are refused, compared case-insensitively; otherwise
     * the inherited weiboSdkDisabled flag decides.
     */
    public boolean allowWeiboSso() {
        String channel = appInfo.getChannel();
        for(String no_weibo_sso_channel : AbsConstants.NO_WEIBO_SSO_CHANNELS) {
            if(no_weibo_sso_channel.equalsIgnoreCase(channel)) {
                return false;
            }
        }
        return !weiboSdkDisabled;
    }

    public int getUnreadCount() {
        return 0;
    }

    /**
     * Channel exclusions are checked first, and then only updateSdk 1 allows it; -1, 0 and 2 do
     * not.
     */
    public boolean allowOnlineUpdate() {
        String channel = appInfo.getChannel();
        for(String no_online_update_channel : AbsConstants.NO_ONLINE_UPDATE_CHANNELS) {
            if(no_online_update_channel.equalsIgnoreCase(channel)) {
                return false;
            }
        }
        return updateSdk == 1;
    }
    
    public com.ss.android.update.UpdateManager getUpdateChecker() {
        // -1 and 0 give the empty checker. 2 tries to instantiate a checker class by name and, if
        // that fails, prints the stack trace and falls through. Any other value, and a failed 2,
        // use UpdateManager2's checker.
        if(updateSdk == -1 || updateSdk == 0) {
            return com.ss.android.update.UpdateManager.EMPTY;
        }
        if(updateSdk == 2) {
            try {
                return (com.ss.android.update.UpdateManager) Class.forName("com.ss.android.common.update.MMUpdateChecker").newInstance();
            } catch (Throwable th) {
                th.printStackTrace();
            }
        }
        return UpdateManager2.getInstance().getChecker();
    }

    public void setWeiboShareCount(boolean isPendingShare) {
        if (isPendingShare) {
            weiboShareCount ++;
            return;
        }
        weiboShareCount = 0;
    }

    public boolean isWeiboLoginPending() {
        // True only while weiboLoginState is 0 and at least one pending share has been counted.
        return weiboLoginState == 0 ? weiboShareCount >= 1 : false;
    }

    public boolean allowShortcut() {
        // Refused for listed channels, when track upload is on, when a ROM-specific Build class
        // can be loaded, or when the build display or user string matches the checked ROM name.
        // Lookup failures count as no match.
        String channel = appInfo.getChannel();
        for(String no_shortcut_channel : AbsConstants.NO_SHORTCUT_CHANNELS) {
            if(no_shortcut_channel.equalsIgnoreCase(channel)) {
                return false;
            }
        }
        if(enableTrackUpload) {
            return false;
        }
        try {
            Class<?> clazz = Class.forName("miui.os.Build");
            if (clazz != null) {
                return false;
            }
        } catch (Exception e) {
            // ignore
        }
        try {
            if (Build.DISPLAY.indexOf("Flyme") >= 0 || Build.USER.equals("flyme")) {
                return false;
            }
        } catch (Exception e) {
            // ignore
        }
        return true;
    }

    public Class<? extends AppLinkRouterActivity> getLauncherActivityClass() {
        return null;
    }

    public BaseTTAndroidObject createBaseTTAndroidObject(Context context) {
        return new BaseTTAndroidObject(this, context);
    }
    
    public IWXAPI createWxApi(Context ctx) {
        // Null when no app id was given; otherwise each call makes a new API object for the given
        // context.
        return !StringUtils.isEmpty(weixinAppId) ? WXAPIFactory.createWXAPI(ctx, weixinAppId, true) : null;
    }

    public String getWeixinAppId() {
        return weixinAppId;
    }

    @Override
    protected void applyUserAgent() {
        // A non-zero unifyApiUserAgent makes getUserAgent the network default; zero passes null.
        if (unifyApiUserAgent != 0) {
            NetworkUtils.setDefaultUserAgent(getUserAgent());
        } else {
            NetworkUtils.setDefaultUserAgent(null);
        }
    }

    public boolean isNotificationStyleSet() {
        // Any value above 0 counts as set.
        return useSysNotificationStyle > 0;
    }

    @Override
    protected void loadSettings(SharedPreferences prefs) {
        super.loadSettings(prefs);
        // Defaults match the constructor, so an absent update_sdk keeps -1 outside debug builds.
        // The ssl host key is spelled as it is stored, and it must stay equal in saveSettings and
        // on the server.
        updateSdk = prefs.getInt("update_sdk", enableDebugFlag ? 2 : -1);
        useSysNotificationStyle = prefs.getInt("use_sys_notification_style", 0);
        keyRegistDeviceManagerShowed = prefs.getBoolean("key_regist_device_manager_showed", false);
        appseeEnable = prefs.getInt("appsee_enable", 0);
        sslErrorHandle = prefs.getInt("ssl_error_handle", 0);
        sslErrorSpecialHost = prefs.getString("ssl_error_specail_host", "");
        shareSetting = prefs.getString("share_setting", "");
        commonSwitcher = prefs.getString("common_switcher", "");
    }

    @Override
    protected void saveSettings(SharedPreferences.Editor editor) {
        super.saveSettings(editor);
        // Every key read in loadSettings is written back here under the same name.
        editor.putInt("update_sdk", updateSdk);
        editor.putInt("use_sys_notification_style", useSysNotificationStyle);
        editor.putBoolean("key_regist_device_manager_showed", keyRegistDeviceManagerShowed);
        editor.putInt("appsee_enable", appseeEnable);
        editor.putInt("ssl_error_handle", sslErrorHandle);
        editor.putString("ssl_error_specail_host", sslErrorSpecialHost);
        editor.putString("share_setting", shareSetting);
        editor.putString("common_switcher", commonSwitcher);
    }

    @Override
    protected void onSettingsChanged() {

    }

    public int getSslErrorHandle() {
        return sslErrorHandle;
    }

    public String getSslErrorSpecialHost() {
        return sslErrorSpecialHost;
    }

    @Override
    protected boolean applyServerSettings(JSONObject json) {
        boolean ret = super.applyServerSettings(json);
        // Stored without affecting the return value.
        loadThirdpartyLib = json.optInt("load_thirdparty_lib", -1);
        int prev = updateSdk;
        // An absent update_sdk means 2 in debug builds and 1 otherwise, unlike the stored default
        // of -1. So a response without the key sets 1 outside debug builds.
        int uS = json.optInt("update_sdk", enableDebugFlag ? 2 : 1);
        if (uS != prev) {
            updateSdk = uS;
            ret = true;
        }
        prev = useSysNotificationStyle;
        uS = optIntValue(json, "use_sys_notification_style");
        // Integer settings are taken only when they are above -1 and different, so -1 never clears
        // them. Each change sets the result to true.
        if (uS > -1) {
            if (uS != prev) {
                useSysNotificationStyle = uS;
                ret = true;
            }
        }
        prev = appseeEnable;
        uS = optIntValue(json, "appsee_enable");
        if (uS > -1 && uS != prev) {
            appseeEnable = uS;
            ret = true;
        }
        prev = sslErrorHandle;
        uS = optIntValueOr(json, "ssl_error_handle", 0);
        if (uS > -1 && uS != prev) {
            sslErrorHandle = uS;
            ret = true;
        }
        String prevStr = sslErrorSpecialHost;
        String uSStr = optStringValue(json, "ssl_error_specail_host");
        // Empty strings are ignored, so these three values cannot be reset to empty through this
        // method.
        if (!TextUtils.isEmpty(uSStr) && !uSStr.equals(prevStr)) {
            sslErrorSpecialHost = uSStr;
            ret = true;
        }
        prevStr = shareSetting;
        uSStr = optStringValue(json, "share_setting");
        if (!TextUtils.isEmpty(uSStr) && !uSStr.equals(prevStr)) {
            shareSetting = uSStr;
            ret = true;
        }
        prevStr = commonSwitcher;
        uSStr = optStringValue(json, "common_switcher");
        if (!TextUtils.isEmpty(uSStr) && !uSStr.equals(prevStr)) {
            commonSwitcher = uSStr;
            ret = true;
        }
        // True when the base class or any field here changed; loadThirdpartyLib never counts.
        return ret;
    }

    @Override
    public Application getHostApplication() {
        return NewMediaApplication.getInst();
    }

    @Override
    public String getAppChannel() {
        return SessionToken.getToken();
    }

    public boolean isDeviceManagerShowed() {
        return keyRegistDeviceManagerShowed;
    }

    public void setDeviceManagerShowed(boolean show) {
        keyRegistDeviceManagerShowed = show;
        // Sets the inherited settingsDirty flag; saveSettings writes this value under
        // key_regist_device_manager_showed.
        settingsDirty = true;
    }

    /**
     * Hooks with neutral defaults: urls pass through unchanged, none is skipped, and the rest
     * return null or do nothing.
     */
    public String transformUrl(String url) {
        return url;
    }

    public String getPushChannel() {
        return null;
    }

    public boolean isSkippedUrl(String url) {
        return false;
    }

    public String saveNewsPluginCheckUrl() {
        return null;
    }

    public void onNewsPluginCheckResult(long result) {

    }

    public void onUrlHandled(String url, boolean success){

    }

    @Override
    public void onAppBackgroundSwitch(boolean inBackground, boolean from4g) {

    }

    @Override
    public void onAccountRefresh(boolean success, int from) {

    }

    public Intent buildLoginIntent(Context context) {
        return null;
    }
}
