/*
 * Holds the process-wide app settings: it loads about a hundred flags and values from the
 * "app_setting" preferences, merges server-fetched settings into them, writes them back, and
 * uploads the user's own changed settings. Setters and loadSettings raise settingsDirty, and
 * onActivityPaused flushes it through persistSettings and saveSettings, so in-memory fields are
 * the source of truth between pauses. Activity resume and pause callbacks also count active
 * seconds and, once initialize has run, start a settings fetch at most hourly. Background work
 * (settings fetch, settings upload, white-list download) reports back as messages to a main-looper
 * handler, so every result is applied on the main thread in handleMsg. Call setFeatureFlags before
 * the first isNetworkAllowed, and create the instance through the ItemFactory service that
 * getInstance looks up.
 */
package com.ss.android.newmedia;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Pair;

import com.bytedance.article.common.core.ArticleCommon;
import com.bytedance.article.common.monitor.AppMonitor;
import com.bytedance.article.common.pinterface.playback.PlaybackReporter;
import com.bytedance.common.newmedia.wschannel.WsAppManager;
import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.StringUtils;
import com.bytedance.common.utility.collection.WeakContainer;
import com.bytedance.common.utility.collection.WeakHandler;
import com.bytedance.common.utility.concurrent.AsyncTaskUtils;
import com.bytedance.common.utility.concurrent.ThreadPlus;
import com.bytedance.common.utility.sharedpref.EditorUtils;
import com.bytedance.crash.Npth;
import com.bytedance.crash.NpthHeaderProvider;
import com.bytedance.crash.upload.NpthRequestIntercept;
import com.bytedance.frameworks.plugin.pm.PluginPackageManager;
import com.bytedance.frameworks.runtime.decouplingframework.ServiceManager;
import com.bytedance.frameworks.runtime.decouplingframework.ServiceRegistry;
import com.bytedance.hijack.HijackBlacklistManager;
import com.bytedance.hijack.HijackInterceptHelper;
import com.bytedance.ttnet.config.TTNetConfig;
import com.bytedance.utils.commonutils.IdCache;
import com.ss.android.ActionConfig;
import com.ss.android.AppSettingsService;
import com.ss.android.article.base.R;
import com.ss.android.article.base.feature.app.browser.OfflineCacheManager;
import com.ss.android.common.AppContext;
import com.bytedance.article.baseapp.app.AbsActivity2;
import com.ss.android.common.app.AbsApplication;
import com.ss.android.common.app.AppHooks;
import com.ss.android.common.app.WebViewTweaker;
import com.ss.android.common.app.permission.PermissionsManager;
import com.ss.android.common.applog.AppLog;
import com.ss.android.common.applog.CustomChannelHandler;
import com.ss.android.common.applog.UrlConfig;
import com.ss.android.common.lib.MobClickCombiner;
import com.ss.android.common.util.DeviceUtils;
import com.ss.android.common.util.HttpUtils;
import com.ss.android.common.util.MultiProcessFileUtils;
import com.ss.android.common.util.MultiProcessSharedProvider;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.db.DbHelper;
import com.ss.android.deviceregister.config.TrackPrefsName;
import com.ss.android.http.legacy.header.HttpHeaderItem;
import com.ss.android.messagebus.BusProvider;
import com.ss.android.model.DislikeEvent;
import com.ss.android.model.FeedItem;
import com.ss.android.model.ItemType;
import com.ss.android.model.SingleFeedItem;
import com.ss.android.model.SpipeItem;
import com.ss.android.module.depend.IFlutterDepend;
import com.ss.android.module.service.ServiceLocator;
import com.ss.android.newmedia.activity.AbsSplashActivity;
import com.ss.android.newmedia.antispam.AntiSpamClient;
import com.ss.android.newmedia.app.InputMethodLeakFixer;
import com.ss.android.newmedia.redbadge.RedBadgeManager;
import com.ss.android.newmedia.settings.SettingsFetchTask;
import com.ss.android.newmedia.settings.SettingsFetchThread;
import com.ss.android.newmedia.settings.SettingsUploadThread;
import com.ss.android.newmedia.track.AdsStatsRecord;
import com.ss.android.pushmanager.client.PushClient2;
import com.ss.android.saveu.SaveUManager;
import com.ss.android.theme.ThemeConfig;
import com.ss.android.usergrowth.ApkCommentReader;
import com.ss.android.usergrowth.ApkUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Single settings object per process, reached through getInstance; it is also the handler
 * callback, activity lifecycle hook, AppLog config listener and hijack settings source. Several
 * members here are hooks that return null, true or do nothing (getDatabase, createIntent,
 * shouldHandleResume, onSettingsChanged, getApplication) and carry behaviour only when a subclass
 * overrides them.
 */
public class MediaAppData implements WeakHandler.IHandler, HijackInterceptHelper.HijackSettings, AppHooks.ActivityLifeCycleHook,
        AppHooks.ActivityResultHook, AppHooks.AppStartMonitorHook, AppLog.ConfigUpdateListener, AppSettingsService
{
    /**
     * 3 days * 24 h * 3600 s * 1000 ms = 259,200,000 ms, held as a boxed Long.
     */
    public static final Long threeDaysMillis = 3 * 24 * 3600 * 1000L;
    private static final String TAG = "AppData";
    /**
     * Tri-state cache for network permission: -1 means not yet resolved, 0 denied, 1 allowed;
     * resolved lazily by isNetworkAllowed and changed by setNetworkAllowed, both static
     * synchronized.
     */
    private static int networkAllowState = -1;
    /**
     * Created lazily by getInstance; subclasses may also assign it.
     */
    protected static MediaAppData instance;
    protected static boolean enableDebugFlag;
    /**
     * When true, isNetworkAllowed reads the persisted "allow_network" value (default 0, denied)
     * instead of assuming permission; read only while networkAllowState is still -1.
     */
    protected static boolean useStoredNetworkPermission;
    protected static boolean enableSettingsSync;
    protected static boolean enableTrackUpload;
    protected static boolean enableAppLogV3;
    /**
     * Overrides the server flag: isWeiboSdkEnabled returns false whenever this is set, whatever
     * useWeiboSdk holds.
     */
    protected static boolean weiboSdkDisabled;
    protected static boolean defaultAllowSend = true;
    /**
     * Chooses the default of accessedContactConfirmed: true gives 0, false gives 1.
     */
    private static boolean accessContactDefault;
    /**
     * May be null; the constructor then falls back to versionCode 1 and a null context, and
     * getAppContext throws.
     */
    protected final AppContext appContext;
    protected final Context context;
    /**
     * Version at construction time; onAppStartMonitor compares it with the stored previous
     * version.
     */
    protected final int versionCode;

    protected boolean closeActivePushAlert;
    protected boolean showRecommendTab = false;
    protected boolean appShortcutShown = false;
    protected boolean hintPending = false;
    protected boolean hasAgreeProtocol = false;
    protected int forceNoHwAcceleration = 0;
    protected boolean allowHtmlVideo = true;
    protected boolean shareWhenFavor = false;
    protected boolean hasSetGetuiAlias = false;
    protected boolean lastSendBrowserInfoSuccess;
    protected boolean reportSendHtml = true;
    protected boolean slideHintShowed = false;
    protected boolean hintShown = false;
    protected boolean shareWhenFavorShown = false;
    protected int allowBrowserInfo = 0;
    protected boolean versionLoaded;
    protected int allowUmsocial = 1;
    protected int showVideoSeekbar = 1;

    protected int preDownloadVersion;
    protected int lastHintVersion;
    protected int fontSize = 0;
    protected int tweakWebviewBug = -1;
    protected int tweakWebviewDeviceMotion = -1;
    protected int tweakWebviewDrawingCache = -1;
    protected int useWeiboSdk = 1;
    protected int unifyApiUserAgent = -1;
    protected int forceJsPermission = -1;
    protected int lastVersionCode = 0;
    protected int allowLauncherAds = 1;
    protected int allowInsideDownloadManager = 1;
    protected int fixImmMemoryLeak = -1;
    protected int hintVersionDelayDays;
    protected int preDownloadDelayDays;
    protected int taobaoSdkDisable = 1;
    protected int videoStatisticsFlag = 0;
    protected int videoPlayRetryInterval = 15;
    protected int videoPlayRetryPolicy = 1;
    /**
     * Evaluated once at construction from the static accessContactDefault; loadSettings later
     * replaces it with the stored value.
     */
    protected int accessedContactConfirmed = accessContactDefault ? 0 : 1;

    protected long preDownloadStartTime;
    protected long firstLocalActivateTime;
    protected long sendInstallAppsInterval;
    protected long sendRecentAppsInterval;
    protected long sendBrowserInfoInterval;
    protected long lastSendBrowserInfoTime;
    protected long socialAddFriendTime;
    protected long preDownloadDelaySecond;
    protected long lastHintTime;
    protected long clearCacheTime = 0L;
    /**
     * Held and persisted as given by the server; no unit conversion is done here.
     */
    protected long taobaoSdkRefreshInterval = 21600L;
    /**
     * Returned by getCheckInterval to HijackInterceptHelper; the default 43200 is used until prefs
     * or the server supply another value.
     */
    private long hijackRefreshInterval = 43200L;
    /**
     * Sums of active seconds added on each pause; the session sum is reset on a resume that
     * follows a pause longer than 180,000 ms.
     */
    public long activeSecondsTotal = 0;
    public long activeSecondsSession = 0;
    /**
     * Volatile because lifecycle callbacks write these timestamps while other threads may read
     * them.
     */
    public volatile long lastResumeTime = 0;
    public volatile long lastPauseTime = 0;

    protected String lastSendBrowserInfoMd5;
    protected String shareTemplates = "";
    protected String taobaoSdkTags = "";
    private String lastLoginMobile = "";
    /**
     * Default replacement rule list; applyServerSettings replaces it only with a non-empty,
     * different value, and the same literal is the fallback in loadSettings.
     */
    private String mobileRegexAndroid = "[['^(\\\\+86)?(1\\\\d{10})$', '$2']]";
    protected String recommend = "";

    protected String downloadWhiteListFileUrl;
    protected String downloadWhiteListFileMd5;
    protected String downloadWhiteListFileStr;
    protected long downloadWhiteListFileTime;
    /**
     * Monitor held by isInsideDownloadManagerAllowed while reading allowInsideDownloadManager.
     */
    protected final Object settingsLock = new Object();

    /**
     * Set only at the end of a full initialize; until then onActivityResumed records timing but
     * skips handleResume.
     */
    protected boolean initialized = false;
    /**
     * Raised by setters and by loadSettings; onActivityPaused writes everything out when it is
     * set, and persistSettings clears it.
     */
    protected boolean settingsDirty = false;
    /**
     * Weak so a finished Activity is not kept alive; cleared in onActivityPaused, so it is
     * non-empty only between a resume and the next pause.
     */
    public WeakReference<Activity> resumedActivity;
    /**
     * Updated at most every 2 hours (7,200,000 ms) by onActivityCreated when a network is
     * available.
     */
    protected long lastNetworkCheckTime = 0;
    protected int reportHtmlTraffic = 0;

    /**
     * Set at the end of the background thread in initNpthAndHijack; later calls return at once
     * once it is true.
     */
    private volatile boolean anrTraceInitialized;
    /**
     * These switches are volatile because applyServerSettings writes them on the main thread while
     * the initNpthAndHijack thread reads them.
     */
    private volatile int anrMonitorSwitch;
    private volatile int nativeCrashSwitch;

    private boolean trackChecking = false;
    private volatile int reportErrorSwitch;
    private volatile int traceLogSwitch;

    private volatile int retryHtmlLoadSwitch;

    private volatile int removeStartIntervalSwitch;
    private volatile int preloadConcernSwitch;

    /**
     * Cached on first use by getSettingsPrefs.
     */
    private SharedPreferences settingsPrefs;

    /**
     * Server-supplied black list object; initNpthAndHijack passes it to HijackBlacklistManager
     * only when it is non-null and has at least one key.
     */
    private volatile JSONObject hijackBlackList;

    private volatile int applogV1ToV3Switch;

    private volatile int optArticleMainSwitch;

    private volatile int delayUpdateConfigSwitch;

    private volatile int applogRecoverySwitch;

    /**
     * Opens "app_setting" through the application instance, not this.context, and caches the
     * handle; it is the same file getAppSettingPrefs and persistSettings use, so all of them see
     * the same keys.
     */
    @Override
    public SharedPreferences getSettingsPrefs() {
        if (settingsPrefs == null) {
            settingsPrefs = AbsApplication.getInst().getSharedPreferences("app_setting", Context.MODE_PRIVATE);
        }
        return settingsPrefs;
    }

    /**
     * Creates the instance on first call through the registered ItemFactory service; without one
     * it throws IllegalStateException("MediaAppData not init"). Later calls return the cached
     * object.
     */
    public static MediaAppData getInstance() {
        if (instance == null) {
            ItemFactory itemFactory = ServiceManager.getService(ItemFactory.class);
            if (itemFactory == null) {
                throw new IllegalStateException("MediaAppData not init");
            }
            instance = itemFactory.createItem();
        }
        return instance;
    }

    /**
     * Fails fast with IllegalStateException when the constructor received a null AppContext;
     * initAnalytics and the channel lookup in isNetworkAllowed depend on this.
     */
    public AppContext getAppContext() {
        if (appContext == null) {
            Logger.e(TAG,"appContxt not init");
            throw new IllegalStateException("appContxt not init");
        }
        return appContext;
    }

    /**
     * Derives versionCode and context from appContext, tolerating null, and registers this object
     * as the AppSettingsService so other modules can reach the settings through ServiceManager.
     */
    public MediaAppData(AppContext appContext) {
        this.appContext = appContext;
        this.versionCode = this.appContext != null ? this.appContext.getVersionCode() : 1;
        this.context = this.appContext != null ? this.appContext.getContext() : null;
        ServiceManager.registerService(AppSettingsService.class, this);
    }

    /**
     * Copies the build-time switches into statics; must run before the first isNetworkAllowed
     * call, because once networkAllowState leaves -1 the useStoredNetworkPermission flag is not
     * consulted again.
     */
    public static void setFeatureFlags(boolean deBugFlag, boolean useFlag, boolean settingsSync,
                                       boolean trackUpload, boolean appLogV3, boolean weiboDisabled,
                                       boolean allowSend) {
        MediaAppData.enableDebugFlag = deBugFlag;
        MediaAppData.useStoredNetworkPermission = useFlag;
        MediaAppData.enableSettingsSync = settingsSync;
        MediaAppData.enableTrackUpload = trackUpload;
        MediaAppData.enableAppLogV3 = appLogV3;
        MediaAppData.weiboSdkDisabled = weiboDisabled;
        MediaAppData.defaultAllowSend = allowSend;
    }

    /**
     * Full setup runs once: loadPreferences, then initAnalytics, then the per-activity step, then
     * ArticleCommon is told and initialized is set. Later calls do only the per-activity step.
     * When network use is not allowed the method returns before anything is loaded, so initialized
     * stays false.
     */
    public void initialize(Context context)
    {
        if (!isNetworkAllowed(context)) {
            return;
        }
        if (initialized) {
            onActivityCreated(context);
            return;
        }
        // Preferences are loaded before analytics so that the hijack values this object exposes
        // through isEnabled and getCheckInterval already hold stored values when
        // HijackInterceptHelper.init receives it.
        loadPreferences(context);
        initAnalytics(context);
        onActivityCreated(context);
        ArticleCommon.onAppDataInit();
        initialized = true;
    }

    public boolean isInitialized()
    {
        return initialized;
    }

    /**
     * Ignores non-Activity contexts. When the running version differs from the stored
     * lastVersionCode it writes the new code to prefs but leaves the field alone. Example: stored
     * 700, running 710 writes 710 to "last_version_code" while lastVersionCode stays 700 for this
     * process.
     */
    protected void onActivityCreated(Context context)
    {
        if (!(context instanceof Activity))
            return;

        AppLog.onActivityCreate(context);
        int versionCode = this.appContext.getVersionCode();
        if (versionCode != lastVersionCode) {
            // Writes through this.context, not the activity passed in, so the same "app_setting"
            // file is used either way.
            SharedPreferences.Editor editor = getAppSettingPrefs(this.context).edit();
            editor.putInt("last_version_code", versionCode);
            EditorUtils.apply(editor);
        }
        if (!NetworkUtils.isNetworkAvailable(context))
            return;

        long curTime = System.currentTimeMillis();
        if (curTime - lastNetworkCheckTime > 2 * 3600 * 1000) {
            lastNetworkCheckTime = curTime;
        }
    }

    /**
     * Same "app_setting" file as getSettingsPrefs, opened through the caller's context on every
     * call without caching.
     */
    public SharedPreferences getAppSettingPrefs(Context context) {
        return context.getSharedPreferences("app_setting", Context.MODE_PRIVATE);
    }

    /**
     * Maps a prefs type to a file: 1 selects "small_data_sp", and 0 or any other value selects
     * "app_setting". Example: type 2 returns the "app_setting" prefs.
     */
    public static SharedPreferences getPrefsByType(Context context, int prefsType) {
        SharedPreferences sp;
        if (prefsType == 0) {
            sp = context.getSharedPreferences("app_setting", Context.MODE_PRIVATE);
        } else if (prefsType == 1) {
            sp = context.getSharedPreferences("small_data_sp", Context.MODE_PRIVATE);
        } else {
            sp = context.getSharedPreferences("app_setting", Context.MODE_PRIVATE);
        }
        return sp;
    }

    /**
     * Reads every field through loadSettings, then applies the user agent, because
     * unifyApiUserAgent is only known after the load.
     */
    protected void loadPreferences(Context context)
    {
        SharedPreferences preferences = getSettingsPrefs();
        loadSettings(preferences);
        applyUserAgent();
    }

    /**
     * Clears the dirty flag first, then writes every field through saveSettings in one editor.
     * saveSettings also turns pendingRecords into failedTrackUrls, so queued ad records survive a
     * restart.
     */
    public void persistSettings(Context context) {
        settingsDirty = false;
        SharedPreferences.Editor editor = context.getSharedPreferences("app_setting", Context.MODE_PRIVATE).edit();
        this.saveSettings(editor);
        EditorUtils.apply(editor);
    }

    /**
     * Starts the analytics combiner with the app name from appContext, then AppLog with
     * UrlConfig.CHINA, then the hijack helper with this object as its settings source.
     */
    protected void initAnalytics(Context context)
    {
        String appName = getAppContext().getAppName();
        MobClickCombiner.init(appName, context, "UA-XXXXXXXX-X", false);
        AppLog.init(context, false, UrlConfig.CHINA);
        HijackInterceptHelper.init(context, this);
    }

    /**
     * Timing is recorded before the initialized check, so active-time counters work even when
     * initialize has not completed; only the settings, socket and badge work waits for it.
     * MobClickCombiner is told only for AbsActivity2 screens that enable it.
     */
    @Override
    public final void onActivityResumed(Activity activity)
    {
        if ((activity instanceof AbsActivity2) &&
                ((AbsActivity2) activity).enableMobClick()) {
            MobClickCombiner.onResume(activity);
        }
        long curTime = System.currentTimeMillis();
        resumedActivity = new WeakReference<Activity>(activity);
        lastResumeTime = curTime;
        // a pause longer than three minutes starts a new session
        if (curTime - lastPauseTime > 180 * 1000) {
            // Example: paused at t and resumed at t + 200,000 ms; 200,000 > 180,000 so the session
            // count restarts. On the first resume lastPauseTime is 0, so the session always starts
            // at 0.
            activeSecondsSession = 0;
        }
        if (!initialized) {
            return;
        }

        handleResume(activity);
        WsAppManager.getInstance().onActivityResume(activity);
        RedBadgeManager.getInstance(activity).onResume();
    }

    /**
     * True for screens that are PlaybackReporter or AbsSplashActivity instances.
     */
    protected boolean isSpecialActivity(Activity activity) {
        return (activity instanceof PlaybackReporter) || (activity instanceof AbsSplashActivity);
    }

    /**
     * Runs on every resume after initialize: network config is told, a settings fetch may start,
     * and the hijack check runs when hijackInterceptEnable is above 0. Any Throwable from the
     * hijack check is printed and dropped so it cannot break the resume.
     */
    public void handleResume(Activity activity)
    {
        if (!shouldHandleResume(activity)) {
            return;
        }
        TTNetConfig.onActivityResume(activity);
        maybeRefreshConfig(activity);
        try {
            if (isEnabled()) {
                HijackInterceptHelper.getInstance().checkSettings();
            }
        } catch (Throwable ignored) {
            ignored.printStackTrace();
        }
    }

    /**
     * Adds the elapsed seconds of the visit to both counters and records the pause time, then
     * flushes dirty settings. When the paused activity is the one recorded as resumed, the delta
     * is the elapsed time in whole seconds, with 0 raised to 2; otherwise a flat 5 is added.
     * Example: resumed at 10,000 ms, paused at 13,500 ms gives 3; paused at 10,400 ms gives 0,
     * counted as 2.
     */
    @Override
    public void onActivityPaused(Activity activity)
    {
        if ((activity instanceof AbsActivity2) &&
                ((AbsActivity2) activity).enableMobClick()) {
            MobClickCombiner.onPause(activity);
        }
        long curTime = System.currentTimeMillis();
        long delta = 5;
        Activity curActivity = null;
        if (resumedActivity != null) {
            curActivity = resumedActivity.get();
        }
        if (curActivity != null && curActivity == activity) {
            delta = (curTime - lastResumeTime) / 1000;
            if (delta <= 0) {
                delta = 2;
            }
        }
        activeSecondsTotal += delta;
        activeSecondsSession += delta;
        lastPauseTime = curTime;
        if (resumedActivity != null) {
            resumedActivity.clear();
        }

        // Flushing here writes setter changes to disk before the process can be killed in the
        // background.
        if (settingsDirty) {
            persistSettings(activity);
            settingsDirty = false;
        }
        WsAppManager.getInstance().onActivityPause(activity);
        RedBadgeManager.getInstance(activity).onPause();
    }

    /**
     * Called when AppLog's config updates; the heavier follow-up is posted to the main-looper
     * handler as MSG_UPDATE_CONFIG, while the app-track read runs on the calling thread.
     */
    @Override
    public void onConfigUpdate() {
        handler.sendEmptyMessage(MSG_UPDATE_CONFIG);
        loadAppTrack();
    }

    /**
     * Once per instance, because trackChecking is set before the work and no shown code clears it.
     * When no "app_track" is stored, it reads an APK block by the given id, falls back to the APK
     * comment, and passes any non-empty result to AppLog as a JSONObject. Parse and read errors
     * are dropped; only the elapsed time is logged.
     */
    private void loadAppTrack() {
        long startTime = System.currentTimeMillis();
        try {
            if (trackChecking) {
                return;
            }
            trackChecking = true;
            SharedPreferences trackPrefs = AbsApplication.getInst().getSharedPreferences(TrackPrefsName.getPrefsName(), Context.MODE_PRIVATE);
            String orgTrack = trackPrefs.getString("app_track", "");
            if (TextUtils.isEmpty(orgTrack)) {
                // Reads the block with this id from the installed package file; an empty result
                // leads to the comment fallback below.
                String trackJson = ApkUtil.readApkBlock(context.getPackageCodePath(), 1903654776);
                if (TextUtils.isEmpty(trackJson)) {
                    trackJson = ApkCommentReader.readComment(context.getPackageCodePath());
                }
                if (!TextUtils.isEmpty(trackJson)) {
                    AppLog.setAppTrack(new JSONObject(trackJson));
                }
                if (Logger.debug()) {
                    Logger.d("MediaAppData", "onConfigUpdate: appTrack = " + trackJson);
                }
            }
        } catch (Throwable t) {
        }
        Logger.d("MediaAppData", "time : " + (System.currentTimeMillis() - startTime));
    }

    /**
     * Forwards to ArticleCommon; the settingsChanged flag is not consulted.
     */
    @Override
    public void onRemoteConfigUpdate(boolean settingsChanged) {
        ArticleCommon.onRemoteConfigUpdate();
    }

    /**
     * Resolves the cached permission on the first call: from "allow_network" (default 0, denied)
     * when useStoredNetworkPermission is set, otherwise 1. Each time it resolves, PushClient2
     * learns the result, and channel info is loaded if not done yet. Any exception makes this call
     * return true. Example: if getInstance throws inside the channel block, the state is already 0
     * or 1, so this call returns true and the next call answers from that state.
     */
    public static synchronized boolean isNetworkAllowed(Context context)
    {
        boolean allowed = true;

        try {
            if (MediaAppData.networkAllowState == -1) {
                if (MediaAppData.useStoredNetworkPermission)
                {
                    SharedPreferences preferences = context.getSharedPreferences("app_setting", Context.MODE_PRIVATE);
                    MediaAppData.networkAllowState = preferences.getInt("allow_network", 0);
                    PushClient2.getInstance().setAllowNetwork(context, MediaAppData.networkAllowState > 0);
                }
                else {
                    MediaAppData.networkAllowState = 1;
                    PushClient2.getInstance().setAllowNetwork(context, MediaAppData.networkAllowState > 0);
                }

                if (!CustomChannelHandler.inst(context).hasGetChannels()) {
                    CustomChannelHandler.inst(context).loadInfoFromSp();
                    CustomChannelHandler.inst(context).getAppChannel(getInstance().getAppContext());
                }
            }
            // Only 1 passes; 0 and any other value up to 0 mean denied.
            if (MediaAppData.networkAllowState <= 0) {
                allowed = false;
            }
            return allowed;
        } catch (Exception e) {

        }
        return true;
    }

    /**
     * Writes only on a real change, so repeated calls with the same value cost nothing. A change
     * is persisted as "allow_network" and pushed to PushClient2 whether or not
     * useStoredNetworkPermission is set. Example: state -1 and allowed true gives -1 != 1, so 1 is
     * stored.
     */
    public static synchronized void setNetworkAllowed(Context context, boolean allowed) {
        try {
            if (MediaAppData.networkAllowState != (allowed ? 1 : 0)) {
                MediaAppData.networkAllowState = allowed ? 1 : 0;
                SharedPreferences.Editor editor = context.getSharedPreferences("app_setting", Context.MODE_PRIVATE).edit();
                editor.putInt("allow_network", MediaAppData.networkAllowState);
                EditorUtils.apply(editor);
                PushClient2.getInstance().setAllowNetwork(context, MediaAppData.networkAllowState > 0 ? true : false);
            }

        } catch (Exception e) {
        }
    }

    /**
     * Stores whether the last settings upload succeeded; sendSettingsToServer writes false before
     * uploading and the MSG_USER_SETTINGS_CHANGED case writes true.
     */
    public void saveUserSettingsResult(boolean success)
    {
        SharedPreferences preferences = getAppSettingPrefs(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("send_user_settings_result", success);
        EditorUtils.apply(editor);
    }

    /**
     * Time of the last successful upload, stored by the success case of handleMsg and read by
     * syncSettingsIfNeeded.
     */
    protected void saveLastSendUserSettingsTime(long time) {
        SharedPreferences preferences = getAppSettingPrefs(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("last_send_user_settings_time", time);
        EditorUtils.apply(editor);
    }

    /**
     * Defaults to false, so a fresh install counts as not yet sent and syncSettingsIfNeeded
     * uploads.
     */
    protected boolean wasUserSettingsSent() {
        SharedPreferences preferences = getAppSettingPrefs(context);
        return preferences.getBoolean("send_user_settings_result", false);
    }

    protected long getLastSendUserSettingsTime() {
        SharedPreferences preferences = getAppSettingPrefs(context);
        return preferences.getLong("last_send_user_settings_time", 0);
    }

    /**
     * Hook with no body here; called with false after every successful settings fetch.
     */
    public void onUserSettingChanged(boolean isSimilarRequest) {
    }

    /**
     * Non-hello upload: only keys recorded in dirtySettingKeys, plus whatever ActionConfig adds,
     * are sent.
     */
    public void sendUserSettings()
    {
        sendSettingsToServer(false);
    }

    /**
     * Server part of the last fetch result kept in memory; null until a fetch succeeds in this
     * process, since it is not restored from prefs.
     */
    @Override
    public JSONObject getRemoteSettings() {
        if (fetchResult == null)
            return null;
        return fetchResult.appSettings;
    }
    /**
     * Builds a fresh JSON body, collects items, clears the dirty keys, and stops if nothing was
     * added. Otherwise it marks the upload as not yet successful, adds permission info and starts
     * SettingsUploadThread with the handler. The dirty keys are cleared before the network check,
     * so an offline attempt drops them from later non-hello sends, while the stored false result
     * makes syncSettingsIfNeeded send everything on its next call.
     */
    public void sendSettingsToServer(boolean isHello) {
        // settingsSyncing is cleared by the MSG_USER_SETTINGS_CHANGED and MSG_USER_SETTINGS_FAILED
        // cases, so only one upload runs at a time.
        if (settingsSyncing) {
            return;
        }
        pendingSettingsJson = new JSONObject();
        collectSettingItems(isHello);
        dirtySettingKeys.clear();
        if (pendingSettingsJson.length() == 0)
            return;

        saveUserSettingsResult(false);
        addPermissionInfo(pendingSettingsJson);
        String jsonString = pendingSettingsJson.toString();
        if (!NetworkUtils.isNetworkAvailable(context))
            return;

        settingsSyncing = true;
        new SettingsUploadThread(context, handler, jsonString, true).start();
    }

    /**
     * Adds an "android_6_permission" object with "phone" and "location" booleans from
     * PermissionsManager; a JSON error leaves the body without it.
     */
    public void addPermissionInfo(JSONObject json) {
        JSONObject permissionJson = new JSONObject();
        try {
            permissionJson.put("phone", PermissionsManager.getInstance().hasPermission(context, "android.permission.READ_PHONE_STATE"));
            permissionJson.put("location", PermissionsManager.getInstance().hasPermission(context, "android.permission.ACCESS_COARSE_LOCATION"));
            json.put("android_6_permission", permissionJson);
        } catch (JSONException e) {
        }
    }

    /**
     * Replaced on every sendSettingsToServer; addSettingItem writes into whichever object was
     * created most recently.
     */
    protected JSONObject pendingSettingsJson = new JSONObject();
    @Override
    public void addSettingItem(String key, int value) {
        try {
            pendingSettingsJson.put(key, value);
        } catch (Exception e) {
            Logger.w("MediaAppData", "addSettingItem exception: " + e);
        }
    }

    /**
     * The first registered ActionConfig is always asked to collect first. A hello call then adds
     * night mode, repost-on-favor and font size; a non-hello call adds only those whose key is in
     * dirtySettingKeys and returns early when the set is empty. Example: setFontSize(2) then
     * sendUserSettings sends {"font_size":2} plus the permission info.
     */
    protected void collectSettingItems(boolean isHello) {

        ActionConfig actionConfig = ServiceRegistry.getFirst(ActionConfig.class);
        if (actionConfig != null)
            actionConfig.onCollectSettings(isHello);

        if (!isHello) {
            if ((dirtySettingKeys == null) || (dirtySettingKeys.isEmpty()))
            return;
        }
        if ((isHello) || (dirtySettingKeys.contains("night_mode"))) {
            addSettingItem("night_mode", ThemeConfig.isNightModeToggled() ? 1 : 0);
        }
        if ((isHello) || (dirtySettingKeys.contains("repost_favor"))) {
            addSettingItem("repost_favor", this.shareWhenFavor ? 1 : 0);
        }
        if ((isHello) || (dirtySettingKeys.contains("font_size"))) {
            addSettingItem("font_size", fontSize);
        }
    }

    /**
     * Keys changed by the user since the last upload; setFontSize adds "font_size", and
     * sendSettingsToServer clears the set.
     */
    protected final Set<String> dirtySettingKeys = new HashSet<String>();

    private boolean settingsSyncing = false;

    /**
     * Marks fields for saving at the next pause only; nothing is added to dirtySettingKeys, so no
     * upload follows.
     */
    public void markSettingsDirty() {
        this.settingsDirty = true;
    }

    /**
     * Sends a full hello upload when the last one did not succeed or the stored time is at least
     * 86,400,000 ms old. Example: a fresh install has time 0 and result false, so it uploads.
     */
    public void syncSettingsIfNeeded() {
        boolean sent = wasUserSettingsSent();
        long lastSendTime = getLastSendUserSettingsTime();
        long curTime = System.currentTimeMillis();
        // resend at most once a day unless the last upload failed
        boolean dayPassed = curTime - lastSendTime >= 86400000L ? true : false;
        if ((!sent) || (dayPassed))
            sendSettingsToServer(true);
    }

    /**
     * Small cache of push message ids built with 10; loadSettings restores it from
     * "notify_message_ids" and saveSettings writes it back.
     */
    protected IdCache recentMessageIds = new IdCache(10);

    /**
     * Builds an id bound to recentMessageIds without adding it; addMessageId or message 10010
     * stores it.
     */
    public IdCache.Id createMessageId(long id, long time) {
        IdCache.Id item = recentMessageIds.new Id();
        item.key = id;
        item.sequence = time;
        return item;
    }

    public boolean hasMessageId(IdCache.Id item) {
        return recentMessageIds.contains(item);
    }

    public IdCache.Id findMessageId(IdCache.Id item) {
        return recentMessageIds.getId(item);
    }

    public void addMessageId(IdCache.Id item) {
        recentMessageIds.addId(item);
    }

    /**
     * Returns -1 for a missing or non-numeric key, so a server value of -1 cannot be told apart
     * from absence.
     */
    protected int optIntValue(JSONObject json, String key) {
        return json.optInt(key, -1);
    }

    /**
     * Caller picks the fallback; applyServerSettings passes 0 for several switches, so a missing
     * key resets those switches to 0.
     */
    protected int optIntValueOr(JSONObject json, String key, int defaultValue) {
        return json.optInt(key, defaultValue);
    }

    /**
     * A missing key gives the empty string from org.json, not null.
     */
    protected String optStringValue(JSONObject json, String key) {
        return json.optString(key);
    }

    protected boolean optBooleanValue(JSONObject json, String key) {
        return json.optBoolean(key);
    }

    /**
     * Same -1 convention as optIntValue, used by the long-valued server settings.
     */
    protected long optLongValue(JSONObject json, String key) {
        return json.optLong(key, -1L);
    }

    protected float optFloatValue(JSONObject json, String key) {
        return (float) json.optDouble(key, -1.0);
    }

    /**
     * Appends non-empty strings from the array to the list without clearing it, so callers clear
     * first. A null array adds nothing. Example: ["a", ""] appends only "a".
     */
    private void addNonEmptyStrings(JSONArray array, List<String> list) {
        if (array != null) {
            int length = array.length();
            for (int i = 0; i < length; i++) {
                String item = array.optString(i);
                if (item != null && item.length() > 0) {
                    list.add(item);
                }
            }
        }
    }

    public int getKeepNotifyCount() {
        return keepNotifyCount;
    }

    public int getMaxNotifyCount() {
        return maxNotifyCount;
    }

    public int getNotifyFreshPeriod() {
        return notifyFreshPeriod;
    }

    public boolean isInterceptUrl(String url)
    {
        if (url == null)
            return false;

        if (HttpUtils.isHttpUrl(url)) {
            return false;
        }

        for (String prefix : interceptUrlPrefixes) {
            if (url.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns null here; subclasses build the real intent.
     */
    public Intent createIntent(Context context, long feedId, String title, String url, String type) {
        return null;
    }

    /**
     * Listeners held in a WeakContainer; notifyAppHintChanged skips null entries.
     */
    protected WeakContainer<AppHintListener> hintListeners = new WeakContainer<>();


    public void addAppHintListener(AppHintListener listener) {
        this.hintListeners.add(listener);
    }

    public void removeAppHintListener(AppHintListener listener) {
        this.hintListeners.remove(listener);
    }

    /**
     * Calls onAppHintChanged on each live listener in iteration order.
     */
    @Override
    public void notifyAppHintChanged() {
        Iterator<AppHintListener> iterator = this.hintListeners.iterator();
        while (iterator.hasNext()) {
            AppHintListener listener = iterator.next();
            if (listener != null)
                listener.onAppHintChanged();
        }
    }

    /**
     * Null after the next pause clears the reference or once the activity has been collected.
     */
    public Activity getResumedActivity() {
        if (resumedActivity != null)
            return resumedActivity.get();
        return null;
    }

    /**
     * Set when a fetch result is handled; with SETTINGS_EXPIRE_INTERVAL (3,600,000 ms, one hour)
     * it limits how soon settings are fetched again.
     */
    protected long lastSettingsFetchTime = 0;
    protected static final long SETTINGS_EXPIRE_INTERVAL = 3600 * 1000L;
    /**
     * Set when a fetch is started; with MIN_FETCH_INTERVAL (120,000 ms, two minutes) it spaces out
     * retries after failed fetches.
     */
    protected long lastTrackFetchTime = 0;
    protected static final long MIN_FETCH_INTERVAL = 120 * 1000L;
    /**
     * True from task start until MSG_SETTINGS_FETCH_DONE or MSG_SETTINGS_FETCH_FAILED arrives, so
     * at most one SettingsFetchTask runs.
     */
    protected boolean fetchInProgress = false;

    private SettingsFetchTask.SettingsFetchResult fetchResult;

    /**
     * Applies user-level settings only when force is true, and only upgrades values.
     * shareWhenFavor goes from false to true on repost_favor 1, and fontSize is taken only while
     * it is 0 and the new value is 1 to 3. Example: fontSize 0 with font_size 2 becomes 2;
     * fontSize 1 is left as it is. The ActionConfig callback does not affect the return value.
     */
    protected boolean applyLocalSettings(JSONObject localSettings, boolean force) {
        boolean changed = false;
        if (!force)
            return false;

        int repostFavor = optIntValue(localSettings, "repost_favor");
        if ((!shareWhenFavor) && (repostFavor == 1)) {
            shareWhenFavor = true;
            changed = true;
        }
        int newFontSize = optIntValue(localSettings, "font_size");
        if ((fontSize == 0) && (newFontSize > 0) && (newFontSize <= 3)) {
            fontSize = newFontSize;
            changed = true;
        }

        ActionConfig actionConfig = ServiceRegistry.getFirst(ActionConfig.class);
        if (actionConfig != null) {
            actionConfig.onLocalSettings(localSettings);
        }
        return changed;
    }

    /**
     * Group key mapped to (count, first ad id seen); persisted as JSON under
     * "video_track_urls_list".
     */
    private final Map<String, Pair<Integer, Long>> groupCounts = new HashMap<>();

    /**
     * Empty keys are ignored. A repeat adds one to the count but keeps the original id. Example:
     * addGroupCount("g", 7) then addGroupCount("g", 9) stores (2, 7).
     */
    public synchronized void addGroupCount(String groupAdIds, long adId) {
        if (TextUtils.isEmpty(groupAdIds)) {
            return;
        }
        Pair<Integer, Long> value = groupCounts.get(groupAdIds);
        if (value == null) {
            groupCounts.put(groupAdIds, Pair.create(1, adId));
        } else {
            groupCounts.put(groupAdIds, Pair.create(value.first + 1, value.second));
        }
    }

    /**
     * Returns a copy and empties the live map under the same lock, so counts added later go into
     * the next drain.
     */
    public synchronized Map<String, Pair<Integer, Long>> drainGroupCounts() {
        Map<String, Pair<Integer, Long>> map = new HashMap<>(groupCounts);
        groupCounts.clear();
        return map;
    }

    /**
     * Queues a single URL as a pending record; from becomes the record's event type and type its
     * retry count.
     */
    public synchronized void addPendingSend(String url, long adId, String from, int type) {
        if (StringUtils.isEmpty(url)) {
            return;
        }
        addPendingRecord(Collections.singletonList(url), adId, from, type);
    }

    /**
     * Merges the stored JSON into the map without clearing it, keeping only entries with count
     * above 0 and groupId 0 or more. A parse error stops the loop, but entries already added stay.
     */
    private synchronized void restoreGroupCounts(String jsonString) {
        if (!TextUtils.isEmpty(jsonString)) {
            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                Iterator<String> iterator = jsonObject.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    if (TextUtils.isEmpty(key))
                        continue;

                    JSONObject value = jsonObject.optJSONObject(key);
                    if (value == null) {
                        continue;
                    }
                    int count = value.optInt("count", 0);
                    long adId = value.optLong("groupId", -1);
                    if ((count > 0) && (adId > -1)) {
                        groupCounts.put(key, Pair.create(count, adId));
                    }
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    /**
     * Writes the same "count"/"groupId" shape that restoreGroupCounts reads, with the same filter;
     * returns "" when the map is empty or serializing fails.
     */
    private synchronized String serializeGroupCounts() {
        String jsonString = "";
        if (groupCounts.isEmpty()) {
            return jsonString;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            for (Map.Entry<String, Pair<Integer, Long>> entry : groupCounts.entrySet()) {
                String key = entry.getKey();
                Pair<Integer, Long> value = entry.getValue();
                if ((!TextUtils.isEmpty(key)) && (value != null) && (value.first > 0) && (value.second > -1)) {
                    JSONObject json = new JSONObject();
                    json.put("count", value.first);
                    json.put("groupId", value.second);
                    jsonObject.put(key, json);
                }
            }
            return jsonObject.toString();
        } catch (Throwable t) {
            t.printStackTrace();
        }
        jsonString = "";

        return jsonString;
    }

    /**
     * Null when empty; drainPendingRecords hands the whole list over and resets it to null.
     */
    private List<AdsStatsRecord> pendingRecords;

    /**
     * Empty or null URL lists are ignored; the list is created on first use.
     */
    public synchronized void addPendingRecord(List<String> trackUrls, long id, String eventType, int retryCount) {
        if ((trackUrls == null) || (trackUrls.isEmpty())) {
            return;
        }
        AdsStatsRecord record = new AdsStatsRecord(trackUrls, id, eventType, retryCount);
        if (pendingRecords == null) {
            pendingRecords = new ArrayList<AdsStatsRecord>();
        }
        pendingRecords.add(record);
    }

    /**
     * Returns the queued list and resets it to null, so each record is returned by at most one
     * drain; null when nothing is queued.
     */
    public synchronized List<AdsStatsRecord> drainPendingRecords() {
        List<AdsStatsRecord> records = pendingRecords;
        if ((records == null)) {
            return null;
        }
        pendingRecords = null;
        return records;
    }

    /**
     * Turns each record into JSON through AdsStatsRecord.toJson; "" when nothing is queued.
     * saveSettings stores the result as "failed_track_url_list".
     */
    private synchronized String serializePendingRecords() {
        String jsonString = "";
        if ((pendingRecords == null) || (pendingRecords.size() <= 0))
            return jsonString;

        JSONArray jsonArray = new JSONArray();
        for (AdsStatsRecord pendingRecord : pendingRecords) {
            jsonArray.put(AdsStatsRecord.toJson(pendingRecord));
        }

        jsonString = jsonArray.toString();
        return jsonString;
    }

    /**
     * Rebuilds records from failedTrackUrls, reading only string elements, then clears the text.
     * Returns null when nothing was stored, and an empty list when the JSON holds no strings. A
     * parse error keeps the records read so far.
     */
    private List<AdsStatsRecord> restorePendingRecords() {
        if ((failedTrackUrls == null) || (StringUtils.isEmpty(failedTrackUrls))) {
            return null;
        }
        List<AdsStatsRecord> pendingRecordsList = new ArrayList<AdsStatsRecord>();
        try {
            JSONArray jsonArray = new JSONArray(failedTrackUrls);
            int jsonLength = jsonArray.length();
            for (int i = 0; i < jsonLength; i++) {
                Object obj = jsonArray.opt(i);
                if (!(obj instanceof String)) {
                    continue;
                }
                AdsStatsRecord statsRecord = AdsStatsRecord.fromJson(jsonArray.optString(i));
                pendingRecordsList.add(statsRecord);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        failedTrackUrls = null;
        return pendingRecordsList;
    }

    /**
     * Starts a SettingsFetchTask only when the context is non-null, a server device id exists, no
     * fetch is running, more than one hour has passed since the last handled result, a network is
     * available, and more than two minutes have passed since the last start. Example: a fetch
     * started at 10:00:00 and failed; a resume at 10:01:00 is skipped (60 s), one at 10:02:01
     * starts again.
     */
    public void maybeRefreshConfig(Context context) {
        long curTime = System.currentTimeMillis();
        if ((context == null) || (StringUtils.isEmpty(AppLog.getServerDeviceId()))) {
            return;
        }
        if (fetchInProgress) {
            return;
        }
        if (curTime - lastSettingsFetchTime > SETTINGS_EXPIRE_INTERVAL && NetworkUtils.isNetworkAvailable(context)
                && (curTime - lastTrackFetchTime > MIN_FETCH_INTERVAL)) {
            lastTrackFetchTime = curTime;
            fetchInProgress = true;
            // Uses this.context rather than the argument. The flag asks the task for default
            // settings until a default result has been handled once.
            SettingsFetchTask task = new SettingsFetchTask(this.context, this.handler, !defaultSettingLoaded);
            task.start();
        }
    }

    /**
     * Reports the previous and current version codes; the field is used once loadSettings has run,
     * otherwise the stored value is read directly.
     */
    @Override
    public void onAppStartMonitor() {
        AppMonitor.onAppStart(
                versionLoaded ? lastVersionCode : getAppSettingPrefs(context).getInt("last_version_code", 0),
                versionCode);
    }

    /**
     * Applies a fetch result on the main thread. The first default result sets
     * defaultSettingLoaded, forces local settings in and makes the result dirty; server settings
     * are then compared field by field. When anything changed, all fields are persisted and the
     * Flutter dependency receives the remote settings text. The user agent is reapplied and
     * SettingsChangedEvent is posted after every result, changed or not.
     */
    void handleFetchResult(SettingsFetchTask.SettingsFetchResult fetchResult) {
        boolean dirty = false;
        lastSettingsFetchTime = System.currentTimeMillis();

        boolean first = true;
        if (fetchResult.isDefault && !defaultSettingLoaded) {
            defaultSettingLoaded = true;
            first = true;
            dirty = true;
        } else {
            first = false;
        }

        if (fetchResult.userSettings != null) {
            // The second argument is true only for the first default result, so later results
            // never change the user's repost and font choices.
            if (applyLocalSettings(fetchResult.userSettings, first))
                dirty = true;
        }

        if (fetchResult.appSettings != null) {
            if (applyServerSettings(fetchResult.appSettings))
                dirty = true;
        }

        if (dirty)
        {
            persistSettings(context);
            // The Flutter cache is refreshed only when something was persisted; getRemoteSettings
            // reads the fetchResult the handler stored before this call.
            IFlutterDepend flutterDepend = ServiceLocator.getService(IFlutterDepend.class);
            if (flutterDepend != null) {
                JSONObject remoteSettings = getRemoteSettings();
                flutterDepend.updateFlutterSettingsCache(remoteSettings == null ? null : remoteSettings.toString());
            }
        }

        applyUserAgent();

        BusProvider.post(new SettingsChangedEvent());
    }

    /**
     * Posted on BusProvider after each handled fetch result so listeners can re-read values.
     */
    public static class SettingsChangedEvent {
    }

    /**
     * Callback for notifyAppHintChanged.
     */
    public interface AppHintListener {
        public abstract void onAppHintChanged();
    }


    /**
     * All database helpers go through getDatabase, which returns null here, so they do nothing and
     * return null unless a subclass supplies a DbHelper.
     */
    public List<FeedItem> queryItems(long lastItemId, int count) {
        List<FeedItem> items = null;
        DbHelper db = getDatabase(null);
        if (db == null)
            return items;
        items = db.queryItems(lastItemId, count);
        return items;
    }

    public List<DislikeEvent> queryReadItems(long limit, int count) {
        DbHelper db = getDatabase(null);
        return db == null ? null : db.queryReadItems(limit, count);
    }

    public SingleFeedItem queryItem(long id)
    {
        DbHelper db = getDatabase(null);
        return db == null ? null : db.queryItem(id);
    }

    public void insertItem(SingleFeedItem item) {
        DbHelper db = getDatabase(null);
        if (db == null)
            return;
        db.insertItem(item);
    }

    public void deleteItem(SingleFeedItem item) {
        DbHelper db = getDatabase(null);
        if (db == null)
            return;
        db.deleteItem(item);
    }

    public void insertItems(List<FeedItem> items) {
        DbHelper db = getDatabase(null);
        if (db == null)
            return;
        db.insertItems(items);
    }

    public void deleteItems(List<DislikeEvent> events) {
        DbHelper db = getDatabase(null);
        if (db == null)
            return;
        db.deleteItems(events);
    }

    /**
     * Read by the MSG_UPDATE_CONFIG case to decide whether to retry once after one second.
     */
    public void setConfigPending(boolean pending)
    {
        this.configPending = pending;
    }


    /**
     * Subclass hook; returning false skips the whole resume handling in handleResume.
     */
    protected boolean shouldHandleResume(Activity activity) {
        return true;
    }

    public void onItemUpdated(int itemType, SpipeItem item) {
    }

    /**
     * Defaults of 0 until loadSettings or a server value replaces them.
     */
    protected int keepNotifyCount = 0;
    protected int maxNotifyCount = 0;
    protected int notifyFreshPeriod = 0;
    /**
     * Raw JSON text of the intercept prefix list, kept so applyServerSettings can detect changes
     * by comparing strings.
     */
    protected String interceptUrls = "";
    protected List<String> interceptUrlPrefixes = new ArrayList<String>();
    /**
     * Raw JSON text of the download white list, compared as a string with the server's array in
     * the same way.
     */
    protected String downloadWhiteListJson = "";
    protected List<String> downloadWhiteList = new ArrayList<String>();
    private boolean configPending;
    /**
     * Set when the one-second retry of MSG_UPDATE_CONFIG is scheduled; no shown code clears it, so
     * the retry happens at most once per instance.
     */
    private boolean configRetried;
    protected boolean whiteListFetching = false;
    /**
     * Patterns from the downloaded white-list file, used by isAllowedByWhiteListFile.
     */
    protected List<String> whiteListPatterns = new ArrayList<String>();

    public DbHelper getDatabase(ItemType itemType) {
        return null;
    }

    public boolean isInDownloadWhiteList(String url) {
        if (StringUtils.isEmpty(url)) {
            return true;
        }
        if (downloadWhiteList.isEmpty()) {
            return false;
        }
        for (String prefix : downloadWhiteList) {
            if (url.indexOf(prefix) >= 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only values above 0 count, so the default -1 and a missing server value both mean off.
     */
    public boolean isForceJsPermission() {
        return forceJsPermission > 0;
    }

    public boolean isAllowHtmlVideo() {
        return allowHtmlVideo;
    }

    public boolean isForceNoHwAcceleration() {
        return forceNoHwAcceleration > 0;
    }

    protected boolean defaultSettingLoaded = false;

    /**
     * Loads every field from prefs, pushing some values straight to helpers such as WebViewTweaker
     * and InputMethodLeakFixer as they are read. It ends with the white-list patterns, a
     * screen-based default font size and the pending ad records. Defaults that subclasses may
     * change come from getDefaultShareTemplates and getDefaultReportSendHtml.
     */
    protected void loadSettings(SharedPreferences preferences) {
        defaultSettingLoaded = preferences.getBoolean("default_setting_loaded", false);
        keepNotifyCount = preferences.getInt("keep_notify_count", 0);
        maxNotifyCount = preferences.getInt("max_notify_count", 0);
        notifyFreshPeriod = preferences.getInt("notify_fresh_period", 0);
        interceptUrls = preferences.getString("intercept_urls", "");
        // getString can still return null for a key stored as null, so the field is normalised to
        // "" before parsing.
        if (interceptUrls == null) {
            interceptUrls = "";
        }
        try {
            // The list is cleared before parsing, so malformed stored JSON leaves it empty rather
            // than holding stale prefixes.
            interceptUrlPrefixes.clear();
            if (interceptUrls.length() > 0) {
                JSONArray array = new JSONArray(interceptUrls);
                addNonEmptyStrings(array, interceptUrlPrefixes);
            }
        } catch (Exception e) {
        }
        downloadWhiteListJson = preferences.getString("download_white_list", "");
        if (downloadWhiteListJson == null) {
            downloadWhiteListJson = "";
        }
        try {
            downloadWhiteList.clear();
            if (downloadWhiteListJson.length() > 0) {
                JSONArray whiteListArray = new JSONArray(downloadWhiteListJson);
                addNonEmptyStrings(whiteListArray, downloadWhiteList);
            }
        } catch (Exception e) {
        }
        forceJsPermission = preferences.getInt("force_js_permission", -1);
        allowHtmlVideo = preferences.getBoolean("allow_html_video", true);
        forceNoHwAcceleration = preferences.getInt("force_no_hw_acceleration", 0);
        tweakWebviewBug = preferences.getInt("tweak_webview_bug", -1);
        // Each WebView tweak is handed to WebViewTweaker as soon as it is read, so the values are
        // active before any fetch.
        WebViewTweaker.setTweakWebviewBug(tweakWebviewBug);
        tweakWebviewDeviceMotion = preferences.getInt("tweak_webview_devicemotion", -1);
        WebViewTweaker.setTweakWebviewDeviceMotion(tweakWebviewDeviceMotion);
        tweakWebviewDrawingCache = preferences.getInt("tweak_webview_drawing_cache", -1);
        WebViewTweaker.setTweakWebviewDrawingCache(tweakWebviewDrawingCache);
        unifyApiUserAgent = preferences.getInt("unify_api_useragent", -1);
        clearCacheTime = preferences.getLong("clear_cache_time", clearCacheTime);
        recommend = preferences.getString("recommend", "");
        slideHintShowed = preferences.getBoolean("slide_hint_showed", false);
        socialAddFriendTime = preferences.getLong("social_add_friend_time", 0L);
        // hintPending starts as whatever slideHintShowed was stored as.
        hintPending = slideHintShowed;
        lastHintVersion = preferences.getInt("last_hint_version", 0);
        hintVersionDelayDays = preferences.getInt("hint_version_delay_days", 1);
        this.removeStartIntervalSwitch = preferences.getInt("remove_start_interval_switch", 0);
        optArticleMainSwitch = preferences.getInt("opt_article_main_activity_switch", 0);
        delayUpdateConfigSwitch = preferences.getInt("delay_update_configure_switch", 0);
        applogV1ToV3Switch = preferences.getInt("applog_v1_to_v3_switch", 0);
        applogRecoverySwitch = preferences.getInt("applog_recovery_switch", 0);
        // Clamps the delay to 1..16 days. Example: 0 becomes 1, 30 becomes 16.
        if (hintVersionDelayDays < 1) {
            hintVersionDelayDays = 1;
        } else if (hintVersionDelayDays > 16) {
            hintVersionDelayDays = 16;
        }
        lastHintTime = preferences.getLong("last_hint_time", 0);
        lastVersionCode = preferences.getInt("last_version_code", 0);
        // Tells onAppStartMonitor that lastVersionCode now holds the stored value.
        versionLoaded = true;
        preDownloadVersion = preferences.getInt("pre_download_version", 0);
        preDownloadStartTime = preferences.getLong("pre_download_start_time", 0L);
        preDownloadDelayDays = preferences.getInt("pre_download_delay_days", 0);
        preDownloadDelaySecond = preferences.getLong("pre_download_delay_second", -1L);
        shareWhenFavor = preferences.getBoolean("share_when_favor", false);
        shareWhenFavorShown = preferences.getBoolean("share_when_favor_showed", false);
        // Restores night mode without notifying listeners, since no screen needs to redraw during
        // the load.
        ThemeConfig.setNightModeToggledWithoutNotify(preferences.getBoolean("night_mode_toggled", false));
        appShortcutShown = preferences.getBoolean("app_shortcut_showed", false);
        showRecommendTab = preferences.getBoolean("show_recommand_tab", false);
        shareTemplates = preferences.getString("share_templates", getDefaultShareTemplates());
        reportSendHtml = preferences.getBoolean(" report_send_html", getDefaultReportSendHtml());
        lastSignTime = preferences.getLong("last_sign_time", 0L);
        closeActivePushAlert = preferences.getBoolean("close_active_push_alert", false);
        sendInstallAppsInterval = preferences.getLong("send_install_apps_interval", 0L);
        sendRecentAppsInterval = preferences.getLong("send_recent_apps_interval", 0L);
        sendBrowserInfoInterval = preferences.getLong("send_browser_info_interval", 10 * 1000L);
        lastSendBrowserInfoTime = preferences.getLong("last_send_browser_info_Time", 0L);
        lastSendBrowserInfoSuccess = preferences.getBoolean("last_send_browser_info_success", false);
        lastSendBrowserInfoMd5 = preferences.getString("last_send_browser_info_md5", "");
        allowBrowserInfo = preferences.getInt("allow_browser_info", 0);
        hasAgreeProtocol = preferences.getBoolean("has_agree_protocol", false);
        allowUmsocial = preferences.getInt("allow_umsocial", 1);
        allowInsideDownloadManager = preferences.getInt("allow_inside_download_manager", 1);
        allowLauncherAds = preferences.getInt("allow_launcher_ads", 1);
        fixImmMemoryLeak = preferences.getInt("fix_imm_memory_leak", -1);
        // Enabled for every value except 0, so the default -1 keeps the fixer on.
        InputMethodLeakFixer.setEnabled(fixImmMemoryLeak != 0);
        recentMessageIds.deserialize(preferences.getString("notify_message_ids", ""));
        taobaoSdkTags = preferences.getString("taobao_sdk_tags", "");
        taobaoSdkRefreshInterval = preferences.getLong("taobao_sdk_refresh_interval", 21600);
        hijackInterceptEnable = preferences.getInt("hijack_intercept_enable", 1);
        hijackRefreshInterval = preferences.getLong("hijack_intercept_refresh_interval", 43200);
        wapLoadTimeLimitWifi = preferences.getLong("wap_load_time_limit_wifi", -1);
        wapLoadTimeLimitMobile = preferences.getLong("wap_load_time_limit_mobile", -1);
        firstLocalActivateTime = preferences.getLong("first_local_activate_time", -1L);
        long now = System.currentTimeMillis();
        // A missing (-1) or future activation time is replaced by now and the settings marked
        // dirty, so the next pause writes it. Example: stored -1 becomes the current time.
        if (firstLocalActivateTime < 0 || firstLocalActivateTime > now) {
            firstLocalActivateTime = now;
            settingsDirty = true;
        }
        useWeiboSdk = preferences.getInt("use_weibo_sdk", 1);
        hasSetGetuiAlias = preferences.getBoolean("has_set_getui_alias", false);
        videoStatisticsFlag = preferences.getInt("video_statistics_flag", 0);
        diagnosisVidoeFlag = preferences.getInt("video_diagnosis_flag", 1);
        pluginAvailableFlag = preferences.getBoolean("plugin_available_flag", true);
        videoPlayRetryInterval = preferences.getInt("video_play_retry_interval", 15);
        videoPlayRetryPolicy = preferences.getInt("video_play_retry_policy", 1);
        showVideoSeekbar = preferences.getInt("show_video_seekbar", 1);
        // Kept as text here and turned into pendingRecords by restorePendingRecords at the end of
        // this method.
        failedTrackUrls = preferences.getString("failed_track_url_list", "");
        downloadWhiteListFileUrl = preferences.getString("download_white_list_file_url", "");
        downloadWhiteListFileMd5 = preferences.getString("download_white_list_file_md5", "");
        downloadWhiteListFileStr = preferences.getString("download_white_list_file_str", "");
        downloadWhiteListFileTime = preferences.getLong("download_white_list_file_time", 0L);
        lastLoginMobile = preferences.getString("last_login_mobile", "");
        mobileRegexAndroid = preferences.getString("mobile_regex_android", "[['^(\\\\+86)?(1\\\\d{10})$', '$2']]");
        accessedContactConfirmed = preferences.getInt("accessed_contact_confirmed", accessContactDefault ? 0 : 1);
        notifyPlatformExpiredPeriod = preferences.getInt("notify_platform_expired_period", 5);
        String groupCounts = preferences.getString("video_track_urls_list", null);
        restoreGroupCounts(groupCounts);

        newsPluginCheckUrl = preferences.getString("news_plugin_check_url", "");

        // The first registered ActionConfig reads its own keys from the same prefs.
        ActionConfig actionConfig = ServiceRegistry.getFirst(ActionConfig.class);
        if (actionConfig != null)
            actionConfig.onLoadSettings(preferences);

        // Rebuilds whiteListPatterns from the cached file text just read, so no download is needed
        // at start.
        loadDownloadWhiteList();
        // Default font size: 2 when the is_large_screen resource is true, raised to 3 on a
        // large-screen pad with density at least 300 dpi, else 0. Example: a large-screen tablet
        // at 320 dpi defaults to 3.
        Resources resources = context.getResources();
        boolean can_set_large_size = resources.getBoolean(R.bool.is_large_screen);
        DisplayMetrics metrics = resources.getDisplayMetrics();
        boolean high_density = (metrics.densityDpi >= 300);
        int defaultFontSize =  can_set_large_size? 2: 0;
        if (can_set_large_size && high_density && DeviceUtils.isLargeScreenPad(context, metrics.widthPixels, metrics.heightPixels)) {
            defaultFontSize = 3;
        }
        fontSize = preferences.getInt("font_size_pref", defaultFontSize);
        // A stored size outside 0..3 falls back to 0 instead of the screen default.
        if ((fontSize < 0) || (fontSize > 3)) {
            fontSize = 0;
        }
        // Reloads queued ad records saved by the last saveSettings.
        pendingRecords = restorePendingRecords();
    }

    /**
     * Writes every field to one editor; pending records are serialized first because
     * failed_track_url_list is written from failedTrackUrls. last_version_code is written as the
     * running version, so the next start sees this version as the previous one. The first
     * registered ActionConfig writes its own keys last.
     */
    protected void saveSettings(SharedPreferences.Editor editor) {
        this.failedTrackUrls = this.serializePendingRecords();
        editor.putBoolean("default_setting_loaded", defaultSettingLoaded);
        editor.putInt("keep_notify_count", keepNotifyCount);
        editor.putInt("max_notify_count", maxNotifyCount);
        editor.putInt("notify_fresh_period", notifyFreshPeriod);
        editor.putString("intercept_urls", interceptUrls);
        editor.putInt("force_js_permission", forceJsPermission);
        editor.putBoolean("allow_html_video", allowHtmlVideo);
        editor.putInt("force_no_hw_acceleration", forceNoHwAcceleration);
        editor.putInt("tweak_webview_bug", tweakWebviewBug);
        editor.putInt("tweak_webview_devicemotion", tweakWebviewDeviceMotion);
        editor.putInt("tweak_webview_drawing_cache", tweakWebviewDrawingCache);
        editor.putInt("unify_api_useragent", unifyApiUserAgent);
        editor.putLong("clear_cache_time", clearCacheTime);
        editor.putString("recommend", recommend);
        editor.putInt("last_version_code", appContext.getVersionCode());
        editor.putBoolean("share_when_favor", shareWhenFavor);
        editor.putBoolean("share_when_favor_showed", shareWhenFavorShown);
        editor.putLong("social_add_friend_time", socialAddFriendTime);
        editor.putBoolean("night_mode_toggled", ThemeConfig.isNightModeToggled());
        editor.putBoolean("app_shortcut_showed", appShortcutShown);
        editor.putBoolean(" report_send_html", reportSendHtml);
        editor.putString("share_templates", shareTemplates);
        editor.putBoolean("close_active_push_alert", closeActivePushAlert);
        editor.putLong("send_install_apps_interval", sendInstallAppsInterval);
        editor.putLong("send_recent_apps_interval", sendRecentAppsInterval);
        editor.putLong("send_browser_info_interval", sendBrowserInfoInterval);
        editor.putLong("last_send_browser_info_Time", lastSendBrowserInfoTime);
        editor.putBoolean("last_send_browser_info_success", lastSendBrowserInfoSuccess);
        editor.putString("last_send_browser_info_md5", lastSendBrowserInfoMd5);
        editor.putInt("allow_browser_info", allowBrowserInfo);
        editor.putInt("allow_inside_download_manager", allowInsideDownloadManager);
        editor.putInt("allow_launcher_ads", allowLauncherAds);
        editor.putInt("fix_imm_memory_leak", fixImmMemoryLeak);
        editor.putBoolean("has_agree_protocol", hasAgreeProtocol);
        editor.putInt("allow_umsocial", allowUmsocial);
        editor.putString("notify_message_ids", recentMessageIds.serialize());
        editor.putString("taobao_sdk_tags", taobaoSdkTags);
        editor.putLong("taobao_sdk_refresh_interval", taobaoSdkRefreshInterval);
        editor.putInt("hijack_intercept_enable", hijackInterceptEnable);
        editor.putLong("hijack_intercept_refresh_interval", hijackRefreshInterval);
        editor.putLong("wap_load_time_limit_wifi", wapLoadTimeLimitWifi);
        editor.putLong("wap_load_time_limit_mobile", wapLoadTimeLimitMobile);
        editor.putLong("first_local_activate_time", firstLocalActivateTime);
        editor.putInt("use_weibo_sdk", useWeiboSdk);
        editor.putBoolean("has_set_getui_alias", hasSetGetuiAlias);
        editor.putInt("video_statistics_flag", videoStatisticsFlag);
        editor.putInt("video_diagnosis_flag", diagnosisVidoeFlag);
        editor.putBoolean("plugin_available_flag", pluginAvailableFlag);
        editor.putInt("video_play_retry_interval", videoPlayRetryInterval);
        editor.putInt("video_play_retry_policy", videoPlayRetryPolicy);
        editor.putInt("show_video_seekbar", showVideoSeekbar);
        editor.putString("failed_track_url_list", failedTrackUrls);
        editor.putString("download_white_list_file_url", downloadWhiteListFileUrl);
        // When no file content is held yet, the md5 is left unwritten; after a restart it loads as
        // empty, so the next server md5 differs and applyServerSettings can start the download
        // again.
        if (!StringUtils.isEmpty(downloadWhiteListFileStr)) {
            editor.putString("download_white_list_file_md5", downloadWhiteListFileMd5);
        }
        editor.putString("download_white_list_file_str", downloadWhiteListFileStr);
        editor.putLong("download_white_list_file_time", downloadWhiteListFileTime);
        editor.putString("last_login_mobile", lastLoginMobile);
        editor.putString("mobile_regex_android", mobileRegexAndroid);
        editor.putInt("accessed_contact_confirmed", accessedContactConfirmed);
        editor.putInt("notify_platform_expired_period", notifyPlatformExpiredPeriod);
        editor.putInt("monitor_image_fresco_SWITCH", monitorFrescoSwitch);
        editor.putInt("location_gaode_asynchronous_switch", locationGaodeSwitch);
        editor.putString("news_plugin_check_url", newsPluginCheckUrl);
        editor.putInt("remove_start_interval_switch", removeStartIntervalSwitch);
        editor.putInt("opt_article_main_activity_switch", optArticleMainSwitch);
        editor.putInt("delay_update_configure_switch", delayUpdateConfigSwitch);
        editor.putInt("applog_recovery_switch", applogRecoverySwitch);
        editor.putInt("applog_v1_to_v3_switch", applogV1ToV3Switch);
        editor.putInt("font_size_pref", fontSize);
        String groupCounts = this.serializeGroupCounts();
        editor.putString("video_track_urls_list", groupCounts);
        ActionConfig actionConfig = ServiceRegistry.getFirst(ActionConfig.class);
        if (actionConfig != null)
            actionConfig.onSaveSettings(editor);
    }

    /**
     * Merges a server settings object into the fields and returns whether any value changed. Three
     * patterns recur: values accepted only when at least 0 (or above 0) keep the current value
     * when the key is missing; values copied unconditionally reset to -1 (or 0) when the key is
     * missing; and a few values are overwritten without affecting the result. It finishes by
     * letting every ActionConfig merge and starting the crash and hijack setup.
     */
    protected boolean applyServerSettings(JSONObject settings) {
        boolean changed = false;
        int n = optIntValue(settings, "allow_umsocial");
        if ((n >= 0) && (n != allowUmsocial)) {
            allowUmsocial = n;
            changed = true;
        }
        n = optIntValue(settings, "allow_umsocial");
        if ((n >= 0) && (n != allowUmsocial)) {
            allowUmsocial = n;
            changed = true;
        }
        n = optIntValue(settings, "allow_inside_download_manager");
        // Requires a value above 0. Example: the server sends 0 while the field is 1, and the
        // field stays 1.
        if ((n > 0) && (n != allowInsideDownloadManager)) {
            allowInsideDownloadManager = n;
            changed = true;
        }
        n = optIntValue(settings, "allow_launcher_ads");
        if ((n > 0) && (n != allowLauncherAds)) {
            allowLauncherAds = n;
            changed = true;
        }

        // Copied unconditionally: a missing key stores -1, which keeps the leak fixer enabled
        // because only 0 turns it off.
        n = optIntValue(settings, "fix_imm_memory_leak");
        if (n != fixImmMemoryLeak) {
            fixImmMemoryLeak = n;
            InputMethodLeakFixer.setEnabled(fixImmMemoryLeak != 0);
            changed = true;
        }

        n = optIntValue(settings, "max_notify_count");
        if ((n > 0) && (n != maxNotifyCount)) {
            maxNotifyCount = n;
            changed = true;
        }

        n = optIntValue(settings, "notify_fresh_period");
        if ((n > 0) && (n != notifyFreshPeriod)) {
            notifyFreshPeriod = n;
            changed = true;
        }

        // A value of 0 or more is reduced to a boolean (above 0 is true); a missing key (-1)
        // leaves the field alone.
        n = optIntValue(settings, " report_send_html");
        boolean enabled = n > 0;
        if ((n >= 0) && (enabled != reportSendHtml)) {
            reportSendHtml = enabled;
            changed = true;
        }

        n = optIntValue(settings, "close_active_push_alert");
        enabled = n > 0;
        if ((n >= 0) && (enabled != closeActivePushAlert)) {
            closeActivePushAlert = enabled;
            changed = true;
        }

        // Intervals accept 0 or more; a missing key (-1) keeps the stored interval.
        long l = optLongValue(settings, "send_install_apps_interval");
        if ((l >= 0) && (l != sendInstallAppsInterval)) {
            sendInstallAppsInterval = l;
            changed = true;
        }

        l = optLongValue(settings, "send_recent_apps_interval");
        if ((l >= 0) && (l != sendRecentAppsInterval)) {
            sendRecentAppsInterval = l;
            changed = true;
        }

        n = optIntValue(settings, "use_weibo_sdk");
        if ((useWeiboSdk != n) && (n >= 0)) {
            useWeiboSdk = n;
            changed = true;
        }

        // Defaults to 0 when missing, which isRemoveStartIntervalEnabled reports as enabled.
        n = settings.optInt("remove_start_interval_switch", 0);
        if (n != this.removeStartIntervalSwitch) {
            this.removeStartIntervalSwitch = n;
            changed = true;
        }

        // Stores at least 10,000 ms. Example: 5,000 is stored as 10,000; a missing key (-1) also
        // becomes 10,000.
        l = optLongValue(settings, "send_browser_info_interval");
        if (l != sendBrowserInfoInterval) {
            sendBrowserInfoInterval = l > 10 * 1000 ? l : 10 * 1000;
            changed = true;
        }

        try {
            // Compared as serialized text; a missing array becomes "" and clears the prefix list,
            // so the server can remove every prefix by omitting the key.
            JSONArray interceptArray = settings.optJSONArray("intercept_urls");
            String intercept_urls = "";
            if (interceptArray != null) {
                intercept_urls = interceptArray.toString();
            }
            if (!intercept_urls.equals(this.interceptUrls)) {
                try {
                    this.interceptUrlPrefixes.clear();
                    this.interceptUrls = intercept_urls;
                    addNonEmptyStrings(interceptArray, this.interceptUrlPrefixes);
                } catch (Exception e) {
                }

                changed = true;
            }
        } catch (Exception e) {
        }

        try {
            // Same text comparison as the intercept list; a missing array empties the download
            // white list.
            JSONArray whiteListArray = settings.optJSONArray("download_white_list");
            String whiteList = "";
            if (whiteListArray != null)
                whiteList = whiteListArray.toString();

            if ((!whiteList.equals(this.downloadWhiteListJson))) {
                try {
                    this.downloadWhiteList.clear();
                    this.downloadWhiteListJson = whiteList;
                    addNonEmptyStrings(whiteListArray, this.downloadWhiteList);
                } catch (Exception e) {
                }

                changed = true;
            }
        } catch (Exception e) {
        }

        // Copied unconditionally, so a missing key becomes -1 and isForceJsPermission turns false.
        n = optIntValue(settings, "force_js_permission");
        if (n != forceJsPermission) {
            forceJsPermission = n;
            changed = true;
        }

        // Anything but 0 allows HTML video, so a missing key (-1) turns it on.
        n = optIntValue(settings, "allow_html_video");
        boolean allowVideo = n != 0;
        if (allowVideo != allowHtmlVideo) {
            allowHtmlVideo = allowVideo;
            changed = true;
        }

        // optInt without a fallback gives 0 for a missing key, turning forced software rendering
        // off.
        n = settings.optInt("force_no_hw_acceleration");
        if (n != forceNoHwAcceleration) {
            forceNoHwAcceleration = n;
            changed = true;
        }

        // The tweaks are pushed to WebViewTweaker at once, so a change takes effect before the
        // next restart.
        n = optIntValue(settings, "tweak_webview_bug");
        if (n != tweakWebviewBug) {
            tweakWebviewBug = n;
            WebViewTweaker.setTweakWebviewBug(n);
            changed = true;
        }

        n = optIntValue(settings, "tweak_webview_devicemotion");
        if (n != tweakWebviewDeviceMotion) {
            tweakWebviewDeviceMotion = n;
            WebViewTweaker.setTweakWebviewDeviceMotion(n);
            changed = true;
        }

        n = optIntValue(settings, "tweak_webview_drawing_cache");
        if (n != tweakWebviewDrawingCache) {
            tweakWebviewDrawingCache = n;
            WebViewTweaker.setTweakWebviewDrawingCache(n);
            changed = true;
        }

        n = optIntValue(settings, "video_statistics_flag");
        if (n != videoStatisticsFlag) {
            videoStatisticsFlag = n;
            changed = true;
        }

        n = optIntValue(settings, "video_diagnosis_flag");
        if ((n > -1) && (n != diagnosisVidoeFlag)) {
            diagnosisVidoeFlag = n;
            changed = true;
        }

        // A missing key counts as available.
        boolean pluginAvailable = settings.optBoolean("plugin_available_flag", true);
        if (pluginAvailable != pluginAvailableFlag) {
            pluginAvailableFlag = pluginAvailable;
            changed = true;
        }

        // Copied unconditionally; a missing key stores -1.
        n = optIntValue(settings, "video_play_retry_interval");
        if (n != videoPlayRetryInterval) {
            videoPlayRetryInterval = n;
            changed = true;
        }

        n = optIntValue(settings, "video_play_retry_policy");
        if (n != videoPlayRetryPolicy) {
            videoPlayRetryPolicy = n;
            changed = true;
        }

        n = optIntValue(settings, "show_video_seekbar");
        if (n != showVideoSeekbar) {
            showVideoSeekbar = n;
            changed = true;
        }

        // A missing key gives "", which differs from a stored URL and clears it.
        String value = optStringValue(settings, "download_white_list_file_url");

        if (!StringUtils.equal(value, this.downloadWhiteListFileUrl)) {

            this.downloadWhiteListFileUrl = value;
            changed = true;
        }
        value = optStringValue(settings, "download_white_list_file_md5");

        l = System.currentTimeMillis();

        // a changed white list file is refetched at most once a day
        if (!StringUtils.equal(value, this.downloadWhiteListFileMd5) && (l - this.downloadWhiteListFileTime > 24 * 3600 * 1000)) {
            // The md5 is taken before the download starts; the one-day check uses
            // downloadWhiteListFileTime, which is 0 until a download succeeds, so the first
            // changed md5 always triggers a fetch.
            this.downloadWhiteListFileMd5 = value;

            fetchDownloadWhiteListFile();
            changed = true;
        }

        // optString already returns "" for a missing key; the null check guards the field against
        // null either way.
        value = optStringValue(settings, "share_templates");
        if (value == null) {
            value = "";
        }

        if (!value.equals(this.shareTemplates)) {

            this.shareTemplates = value;
            changed = true;

        }

        // Missing keys give 0 here, since optInt and optLong are used without fallbacks.
        int featureFlag = settings.optInt("taobao_sdk_disable");
        if (Logger.debug()) {
            Logger.d("TaoBao", "get mTaoBaoSdkDisable = " + featureFlag);
        }
        if (featureFlag != this.taobaoSdkDisable) {
            this.taobaoSdkDisable = featureFlag;
            changed = true;
        }

        value = settings.optString("taobao_sdk_tags", "");
        if (Logger.debug()) {
            Logger.d("TaoBao", "get mTaoBaoSdkTags = " + value);
        }

        if ((value != null) && (!value.equals(this.taobaoSdkTags))) {

            this.taobaoSdkTags = value;
            changed = true;

        }

        l = settings.optLong("taobao_sdk_refresh_interval");
        if (Logger.debug()) {
            Logger.d("TaoBao", "get mTaoBaoRefreshInterval = " + l);
        }
        if (l != this.taobaoSdkRefreshInterval) {
            this.taobaoSdkRefreshInterval = l;

            changed = true;
        }

        // Missing keys fall back to 1 (enabled) and 43200, the same defaults as the fields.
        n = settings.optInt("hijack_intercept_enable", 1);
        if (n != this.hijackInterceptEnable) {
            this.hijackInterceptEnable = n;

            changed = true;
        }

        l = settings.optLong("hijack_intercept_refresh_interval", 43200);
        if (l != this.hijackRefreshInterval) {
            this.hijackRefreshInterval = l;
            changed = true;
        }

        // Load time limits are copied unconditionally, so a missing key stores -1.
        l = optLongValue(settings, "wap_load_time_limit_wifi");

        if (l != this.wapLoadTimeLimitWifi) {
            this.wapLoadTimeLimitWifi = l;

            changed = true;

        }
        l = optLongValue(settings, "wap_load_time_limit_mobile");

        if (l != this.wapLoadTimeLimitMobile) {

            this.wapLoadTimeLimitMobile = l;

            changed = true;

        }
        value = optStringValue(settings, "mobile_regex_android");

        // Only a non-empty, different rule set replaces the current one.
        if ((!StringUtils.equal(value, this.mobileRegexAndroid)) && (!StringUtils.isEmpty(value))) {
            this.mobileRegexAndroid = value;

            changed = true;

        }
        // These require 0 or more, so a missing key (-1) keeps the current value.
        n = optIntValue(settings, "notify_platform_expired_period");
        if ((n > -1) && (n != this.notifyPlatformExpiredPeriod)) {
            this.notifyPlatformExpiredPeriod = n;
            changed = true;
        }

        n = optIntValue(settings, "monitor_image_fresco_SWITCH");
        if ((n > -1) && (n != this.monitorFrescoSwitch)) {
            this.monitorFrescoSwitch = n;
            changed = true;
        }

        // optIntValueOr with 0 never yields -1 for a missing key, so a missing key resets these
        // switches to 0.
        n = optIntValueOr(settings, "applog_recovery_switch", 0);
        if ((n > -1) && (n != this.applogRecoverySwitch)) {
            this.applogRecoverySwitch = n;
            changed = true;
        }

        n = optIntValueOr(settings, "applog_v1_to_v3_switch", 0);
        if ((n > -1) && (n != this.applogV1ToV3Switch)) {
            this.applogV1ToV3Switch = n;
            changed = true;
        }

        n = optIntValue(settings, "location_gaode_asynchronous_switch");
        if ((n > -1) && (n != this.locationGaodeSwitch)) {
            this.locationGaodeSwitch = n;
            changed = true;
        }

        n = optIntValueOr(settings, "opt_article_main_activity_switch", 0);
        if ((n > -1) && (n != this.optArticleMainSwitch)) {
            this.optArticleMainSwitch = n;
            changed = true;
        }

        n = optIntValueOr(settings, "delay_update_configure_switch", 0);
        if ((n > -1) && (n != this.delayUpdateConfigSwitch)) {
            this.delayUpdateConfigSwitch = n;
            changed = true;
        }

        // The fields from here to the hotfix switch are overwritten on every fetch and never set
        // changed. saveSettings does not write them, so after a restart they keep their field
        // defaults until a fetch completes.
        this.preloadConcernSwitch = optIntValueOr(settings, "preload_concern_data_switch_android", 0);

        this.retryHtmlLoadSwitch = optIntValueOr(settings, "retry_html_load_switch_android", 1);
        this.reportHtmlTraffic = optIntValueOr(settings, "report_html_traffic", 0);
        nativeCrashSwitch = optIntValueOr(settings, "android_native_crash_switch", 1);
        // Null when the key is missing; initNpthAndHijack then skips the black-list update.
        this.hijackBlackList = settings.optJSONObject("hijack_black_list_infos");
        this.anrMonitorSwitch = optIntValueOr(settings, "android_anr_monitor_switch", 1);
        this.reportErrorSwitch = optIntValueOr(settings, "android_report_error_switch", 1);
        this.traceLogSwitch = optIntValueOr(settings, "monitor_trace_log_switch", 1);
        // Only a non-empty new URL is taken; it is written at once to the multi-process store and
        // does not set changed.
        String s = settings.optString("news_plugin_check_url", "");
        if(!StringUtils.isEmpty(s) && !s.equals(this.newsPluginCheckUrl)){
            this.newsPluginCheckUrl = s;

            saveNewsPluginCheckUrl();
        }

        // Unlike the other callbacks, every registered ActionConfig is asked here, and any one
        // reporting a change makes the result true.
        for (Object service : ServiceRegistry.getAll(ActionConfig.class)) {
            ActionConfig actionConfig = (ActionConfig) service;
            if (actionConfig.onServerSettings(settings))
                changed = true;
        }

        // Assigned before initNpthAndHijack starts its thread, which reads the switches set above.
        this.hotfixSwitch = optIntValueOr(settings, "android_hotfix_switch", 1);
        initNpthAndHijack();
        return changed;
    }

    /**
     * Server-controlled, not persisted by saveSettings, so it is 0 until the first fetch result
     * sets it (default 1).
     */
    private volatile int hotfixSwitch;

    public int getHotfixSwitch() {
        return this.hotfixSwitch;
    }

    /**
     * Message codes handled by handleMsg; code 10010, for saving a push message id, appears as a
     * literal in the switch.
     */
    private static final int MSG_UPDATE_CONFIG = 102;
    private static final int MSG_FETCH_WHITELIST_FILE = 106;
    private static final int MSG_FETCH_WHITELIST_FILE_FAILED = 107;
    private static final int MSG_USER_SETTINGS_CHANGED = 10005;
    private static final int MSG_USER_SETTINGS_FAILED = 10006;
    private static final int MSG_SETTINGS_FETCH_DONE = 10008;
    private static final int MSG_SETTINGS_FETCH_FAILED = 10009;
    protected long lastSignTime = 0L;
    /**
     * Bound to the main looper, so every handleMsg case runs on the main thread even when the
     * message comes from a background thread.
     */
    protected WeakHandler handler = new WeakHandler(Looper.getMainLooper(), this);
    protected long wapLoadTimeLimitWifi = -1L;
    protected long wapLoadTimeLimitMobile = -1L;
    private int diagnosisVidoeFlag = 1;
    private boolean pluginAvailableFlag = true;
    private int monitorFrescoSwitch = 1;
    private int locationGaodeSwitch = 1;
    private int hijackInterceptEnable = 1;

    private String newsPluginCheckUrl = "";

    /**
     * Main-thread entry point for results of background work; each case resets its own in-progress
     * flag before using the payload.
     */
    @Override
    public void handleMsg(Message msg) {
        switch (msg.what) {
            case MSG_UPDATE_CONFIG: {
                // SSIDs are saved off the main thread, and only when AppLog knows both the client
                // id and the server device id.
                if (!(StringUtils.isEmpty(AppLog.getClientId())) && !(StringUtils.isEmpty(AppLog.getServerDeviceId()))) {
                    AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... params) {
                            HashMap<String, String> ssids = new HashMap<String, String>();
                            AppLog.getSSIDs(ssids);
                            MultiProcessFileUtils.saveSSIDs(MediaAppData.this.context, ssids);
                            return null;
                        }
                    };
                    AsyncTaskUtils.executeAsyncTask(task, new Void[0]);
                }
                // Passes the application as context, so a fetch can start here without a resumed
                // activity.
                maybeRefreshConfig(NewMediaApplication.getInst());
                OfflineCacheManager.getInstance().loadConfig();
                OfflineCacheManager.getInstance().checkGeckoUpdate();
                // retry the config update once, one second later, while the config is pending
                if (configPending && !configRetried && delayUpdateConfigSwitch == 0) {
                    configRetried = true;
                    handler.sendEmptyMessageDelayed(MSG_UPDATE_CONFIG, 1000);
                } else {
                    // On the retry path the collaborator is told only when the retried message
                    // arrives. Example: pending with switch 0, the first message schedules a
                    // retry; one second later configRetried is true and onConfigUpdate runs.
                    ActionConfig actionConfig = ServiceRegistry.getFirst(ActionConfig.class);
                    if (actionConfig != null)
                        actionConfig.onConfigUpdate();
                }

                break;
            }
            // Upload success is recorded with the current time, which syncSettingsIfNeeded uses
            // for its daily check.
            case MSG_USER_SETTINGS_CHANGED:
                saveUserSettingsResult(true);
                saveLastSendUserSettingsTime(System.currentTimeMillis());
                settingsSyncing = false;
                break;
            case MSG_USER_SETTINGS_FAILED:
                settingsSyncing = false;
                break;

            // The in-progress flag is cleared and ActionConfig notified even when the payload is
            // not a fetch result.
            case MSG_SETTINGS_FETCH_DONE: {
                fetchInProgress = false;
                Object result = msg.obj;
                if (result instanceof SettingsFetchTask.SettingsFetchResult) {
                    fetchResult = (SettingsFetchTask.SettingsFetchResult) result;
                    handleFetchResult(fetchResult);
                    onSettingsChanged();
                    onUserSettingChanged(false);
                }
                ActionConfig actionConfig = ServiceRegistry.getFirst(ActionConfig.class);
                if (actionConfig != null)
                    actionConfig.onSettingsFetched();
                break;
            }
            case MSG_SETTINGS_FETCH_FAILED: {
                fetchInProgress = false;
                break;
            }
            // Push message id save: only arg1 == 1 stores the id, and settings are persisted at
            // once so the id survives a crash; other arg1 values do nothing.
            case 10010:
                if (!(msg.obj instanceof IdCache.Id))
                    return;
                int what = msg.arg1;
                IdCache.Id id = (IdCache.Id) msg.obj;
                if (Logger.debug()) {
                    Logger.d("PushService", "save MessageId = " + id.toString());
                }
                if (what == 1) {
                    addMessageId(id);
                    persistSettings(context);
                }
                break;

            // A string payload replaces the cached file text, rebuilds the patterns and records
            // the download time.
            case MSG_FETCH_WHITELIST_FILE: {
                whiteListFetching = false;
                Object result = msg.obj;
                if (result instanceof String) {
                    downloadWhiteListFileStr = (String) result;
                    loadDownloadWhiteList();
                    downloadWhiteListFileTime = System.currentTimeMillis();

                    SharedPreferences.Editor editor = getAppSettingPrefs(context).edit();
                    editor.putString("download_white_list_file_str", downloadWhiteListFileStr);
                    editor.putLong("download_white_list_file_time", downloadWhiteListFileTime);
                    // commit writes synchronously on the main thread, so the file text and time
                    // are on disk before the next message runs.
                    editor.commit();
                }
                break;
            }
            // Failure only clears the guard; the md5 already held stays, so no new download starts
            // until the server md5 changes again.
            case MSG_FETCH_WHITELIST_FILE_FAILED: {
                whiteListFetching = false;
                break;
            }
            default:
                break;
        }

    }

    /**
     * Starts a background thread once anrTraceInitialized is true, after which calls return at
     * once. With anrMonitorSwitch 1 and nativeCrashSwitch 1 or 2 both monitors start; with only
     * one condition met only that one starts; otherwise Npth is not started. Example: anr 0 and
     * native 2 starts only the uncaught handler. The hijack black list is applied in the same
     * thread.
     */
    private void initNpthAndHijack() {
        if (this.anrTraceInitialized) {
            return;
        }
        new ThreadPlus("init_anr_trace_hijack") {
            @Override
            public void run() {
                try {
                    boolean isStartAnrTrace = false;
                    boolean isStartUncaught = false;
                    if ((MediaAppData.this.anrMonitorSwitch == 1) && ((MediaAppData.this.nativeCrashSwitch == 2) || (MediaAppData.this.nativeCrashSwitch == 1))) {
                        isStartUncaught = true;
                        isStartAnrTrace = true;
                    } else if (MediaAppData.this.anrMonitorSwitch == 1) {
                        isStartAnrTrace = true;
                    } else if ((MediaAppData.this.nativeCrashSwitch == 2) || (MediaAppData.this.nativeCrashSwitch == 1)) {
                        isStartUncaught = true;
                    }
                    if ((isStartAnrTrace) || (isStartUncaught)) {
                        // Upload URLs for crash reports are passed with their body to
                        // AntiSpamClient.signUrl, and the returned URL is used.
                        NpthRequestIntercept npthRequest = new NpthRequestIntercept() {
                            @Override
                            public String intercept(String url, byte[] bytes) {
                                return AntiSpamClient.getInstance(MediaAppData.this.context).signUrl(url, true, new Object[]{bytes});
                            }
                        };
                        Npth.setRequestIntercept(npthRequest);
                        Npth.getConfigManager().setEnabled(true);
                        Npth.init(MediaAppData.this.context, new NpthHeaderProvider() {
                            @Override
                            public Map<String, Object> getCommonParams() {
                                // Copies the network layer's common parameters, skipping any with
                                // an empty name or value.
                                Map<String, Object> extraParam = new HashMap<String, Object>();
                                List<HttpHeaderItem> params = new ArrayList<HttpHeaderItem>();
                                NetworkUtils.putCommonParams(params, true);
                                for (HttpHeaderItem param : params) {
                                    String key = param.getName();
                                    String value = param.getValue();
                                    if ((TextUtils.isEmpty(key)) || (TextUtils.isEmpty(value))) {
                                        continue;
                                    }
                                    extraParam.put(key, value);
                                }
                                return extraParam;
                            }

                            @Override
                            public String getDeviceId() {
                                return AppLog.getServerDeviceId();
                            }

                            @Override
                            public long getUserId() {
                                // A null or non-numeric user id throws NumberFormatException and
                                // is reported as 0.
                                try {
                                    return Long.parseLong(AppLog.getUserId());
                                } catch (NumberFormatException e) {
                                }
                                return 0L;
                            }

                            @Override
                            public String getSessionId() {
                                // Null when no BaseAppData instance exists.
                                if (BaseAppData.inst() != null) {
                                    return BaseAppData.inst().getBatchSessionId();
                                }
                                return null;
                            }

                            @Override
                            public Map<String, Integer> getPluginInfo() {
                                // Maps each installed plugin package to its version; empty when
                                // none are installed.
                                Map<String, Integer> pluginMap = new HashMap<String, Integer>();
                                List<String> plugins = PluginPackageManager.getInstalledPackageNames();
                                if ((plugins != null) && (!plugins.isEmpty())) {
                                    int version = 0;
                                    for (String plugin : plugins) {
                                        version = PluginPackageManager.getInstalledPluginVersion(plugin);
                                        pluginMap.put(plugin, Integer.valueOf(version));
                                    }
                                }
                                return pluginMap;
                            }

                            @Override
                            public List<String> getPatchInfo() {
                                List<String> list = new ArrayList<String>();
                                JSONArray data = SaveUManager.getInstance(MediaAppData.this.context).getPatchList();
                                // Each entry is read separately, so one bad element is skipped and
                                // the rest are still listed.
                                for (int i = 0; (data != null) && (i < data.length()); i++) {
                                    try {
                                        list.add(data.getString(i));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                return list;
                            }
                        }, true, true, true, isStartAnrTrace);
                    }
                    // getInstance creates the manager with the context before getExistingInstance
                    // fetches it for the update.
                    if ((MediaAppData.this.hijackBlackList != null) && (MediaAppData.this.hijackBlackList.length() > 0)) {
                        HijackBlacklistManager.getInstance(MediaAppData.this.context);
                        HijackBlacklistManager.getExistingInstance().updateBlackList(MediaAppData.this.hijackBlackList);
                    }
                    // Reached only when nothing above threw; on a Throwable the flag stays false
                    // and a later settings merge starts the thread again.
                    MediaAppData.this.anrTraceInitialized = true;
                } catch (Throwable e) {
                }
            }
        }.start();
    }

    /**
     * Writes the URL through MultiProcessSharedProvider with commit so other processes read the
     * new value; errors are printed and dropped.
     */
    private void saveNewsPluginCheckUrl() {
        try {
            MultiProcessSharedProvider.Editor editor = MultiProcessSharedProvider.getMultiprocessShared(this.context).edit();
            editor.putString("news_plugin_check_url", this.newsPluginCheckUrl);
            editor.commit();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Any value but 0 applies the user agent, so the default -1 counts as enabled.
     */
    protected void applyUserAgent() {
        if (unifyApiUserAgent != 0) {
            NetworkUtils.setDefaultUserAgent(getUserAgent());
        }
    }

    /**
     * Uses the platform's http.agent system property; subclasses may return another string.
     */
    protected String getUserAgent() {
        return System.getProperty("http.agent");
    }

    /**
     * The answer depends only on closeActivePushAlert; pkg is not consulted.
     */
    public boolean isActivePushAllowed(String pkg) {
        return ((!closeActivePushAlert));
    }

    public long getClearCacheTime(Context callerContext)
    {
        return this.clearCacheTime;
    }

    /**
     * Does not mark settings dirty, so the new time reaches disk only with the next
     * persistSettings call.
     */
    public void setClearCacheTime(Context callerContext, long curTime) {
        this.clearCacheTime = curTime;
    }

    public int getLastVersionCode() {
        return lastVersionCode;
    }

    public boolean isAppShortcutShown() {
        return appShortcutShown;
    }

    /**
     * Marks settings dirty so the flag is written at the next pause.
     */
    public void setAppShortcutShown(boolean shown) {
        this.appShortcutShown = shown;
        settingsDirty = true;
    }

    /**
     * Default for "share_templates" in loadSettings; subclasses may override.
     */
    protected String getDefaultShareTemplates() {
        return "";
    }

    public String getShareTemplates() {
        return shareTemplates;
    }

    protected boolean getDefaultReportSendHtml() {
        return true;
    }

    public long getSendInstallAppsInterval() {
        return sendInstallAppsInterval;
    }

    public long getSendRecentAppsInterval() {
        return sendRecentAppsInterval;
    }

    /**
     * The default 1 allows it; since applyServerSettings takes only values above 0, the server
     * cannot lower it below 1.
     */
    public boolean isInsideDownloadManagerAllowed() {
        synchronized (settingsLock) {
            return this.allowInsideDownloadManager >= 1;
        }
    }

    /**
     * HijackSettings: hijack interception is on while the value is above 0; handleResume checks it
     * before running the helper.
     */
    @Override
    public boolean isEnabled() {
        return hijackInterceptEnable > 0;
    }

    @Override
    public long getCheckInterval() {
        return hijackRefreshInterval;
    }

    /**
     * Both conditions must hold: the server flag is exactly 1 and the build has not disabled the
     * SDK.
     */
    public boolean isWeiboSdkEnabled() {
        return useWeiboSdk == 1 && !weiboSdkDisabled;
    }

    public boolean isVideoDiagnosisEnabled() {
        return diagnosisVidoeFlag == 1;
    }

    public int getVideoPlayRetryInterval() {
        return videoPlayRetryInterval;
    }

    public int getVideoPlayRetryPolicy() {
        return videoPlayRetryPolicy;
    }

    /**
     * Hook with no body here, called after each handled fetch result.
     */
    protected void onSettingsChanged() {
    }

    /**
     * JSON text bridging pendingRecords and the "failed_track_url_list" pref; cleared by
     * restorePendingRecords after it is read.
     */
    private String failedTrackUrls;


    /**
     * Needs a URL and no download in flight; SettingsFetchThread reports back through the handler,
     * where the 106 and 107 cases clear the guard.
     */
    public void fetchDownloadWhiteListFile() {
        if ((!this.whiteListFetching) && (!StringUtils.isEmpty(this.downloadWhiteListFileUrl))) {
            this.whiteListFetching = true;
            SettingsFetchThread thread = new SettingsFetchThread(this.context, this.handler, this.downloadWhiteListFileUrl);
            thread.start();
        }
    }

    /**
     * Keeps the current patterns when the text is empty, malformed or an empty array; only a
     * non-empty array clears and refills them. Example: "[]" leaves the old patterns in place.
     */
    private void loadDownloadWhiteList() {
        if (!StringUtils.isEmpty(this.downloadWhiteListFileStr)) {
            try {
                JSONArray array = new JSONArray(this.downloadWhiteListFileStr);
                if ((array != null) && (array.length() > 0)) {
                    this.whiteListPatterns.clear();
                    addNonEmptyStrings(array, this.whiteListPatterns);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Permissive: no patterns or an empty URL allow the download; otherwise any pattern found as a
     * substring allows it.
     */
    public boolean isAllowedByWhiteListFile(String downloadUrl)
    {
        if ((this.whiteListPatterns == null) || (this.whiteListPatterns.isEmpty())) {
            return true;
        }
        if (StringUtils.isEmpty(downloadUrl)) {
            return true;
        }
        for (String pattern : this.whiteListPatterns) {
            if (downloadUrl.indexOf(pattern) >= 0) {
                return true;
            }
        }
        return false;
    }

    public String getLastLoginMobile() {
        return lastLoginMobile;
    }

    /**
     * Saves at once instead of waiting for the next pause.
     */
    public void setLastLoginMobile(String mobile) {
        lastLoginMobile = mobile;
        SharedPreferences prefs = getAppSettingPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("last_login_mobile", lastLoginMobile);
        EditorUtils.apply(editor);
    }

    /**
     * Default 5, replaced by prefs or by a server value of 0 or more.
     */
    private int notifyPlatformExpiredPeriod = 5;

    public int getFontSize() {
        return fontSize;
    }

    /**
     * No range check here; an out-of-range value is saved as is and becomes 0 at the next
     * loadSettings. The key is marked for the next upload and the settings for the next save.
     */
    public void setFontSize(int fontSize) {
        dirtySettingKeys.add("font_size");
        this.fontSize = fontSize;
        settingsDirty = true;
    }

    /**
     * True when the switch is 0, which is also the value for a missing key.
     */
    public boolean isRemoveStartIntervalEnabled() {
        return this.removeStartIntervalSwitch == 0;
    }

    /**
     * True when the switch is 0; applyServerSettings resets it to 0 when the key is missing.
     */
    public boolean isApplogRecoveryDisabled() {
        return this.applogRecoverySwitch == 0;
    }

    public int getReportHtmlTraffic() {
        return this.reportHtmlTraffic;
    }

    /**
     * The field starts at 0 and is not persisted, so this is false until a fetch result sets it
     * (server default 1).
     */
    public boolean isRetryHtmlLoadEnabled() {
        return this.retryHtmlLoadSwitch == 1;
    }

    /**
     * Returns null here; subclasses supply the application.
     */
    public Application getApplication() {
        return null;
    }

    @Override
    public String getAppChannel() {
        return null;
    }

    /**
     * Returns false here, leaving the result to other handlers.
     */
    @Override
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

        return false;
    }


}
