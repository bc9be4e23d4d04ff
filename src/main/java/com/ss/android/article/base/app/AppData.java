/*
 * Central settings and state holder for the app process, reached through the static getInstance.
 * loadSettings reads dozens of flags, counters and strings from SharedPreferences, saveSettings
 * writes the same keys back, and applyServerSettings merges a server JSON object field by field
 * and returns whether anything changed. Lifecycle hooks (initialize, handleResume,
 * onAppBackgroundSwitch, onAccountRefresh, releaseHelper) drive initialisation gating, cache-size
 * checks, traffic reporting and session tracking. handleMsg patches the in-memory article detail
 * cache or fans item updates out to listeners held in a WeakContainer. Every key written in
 * saveSettings must be the literal read in loadSettings, or the value falls back to its default on
 * the next start.
 */
package com.ss.android.article.base.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Message;
import android.support.v4.util.SparseArrayCompat;
import android.text.TextUtils;
import android.webkit.WebView;

import com.bytedance.article.common.cache.CategoryManager;
import com.bytedance.article.common.cache.ItemStateManager;
import com.bytedance.article.common.helper.CategoryPrefs;
import com.bytedance.article.common.model.detail.Article;
import com.bytedance.article.common.monitor.MonitorToutiao;
import com.bytedance.article.common.pinterface.detail.IDetailMediator;
import com.bytedance.article.common.pinterface.playback.PlaybackReporter;
import com.bytedance.article.common.session.SessionTracker;
import com.bytedance.article.common.setting.SettingsFactory;
import com.bytedance.article.common.utils.BrowserUtils;
import com.bytedance.article.common.utils.CoverageUploader;
import com.bytedance.article.common.utils.DebugFlags;
import com.bytedance.article.common.utils.TestEnvUtils;
import com.bytedance.common.antifraud.AntiFraud;
import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.StringUtils;
import com.bytedance.common.utility.collection.ExpiringCache;
import com.bytedance.common.utility.collection.WeakContainer;
import com.bytedance.common.utility.prefs.EditorUtils;
import com.bytedance.frameworks.runtime.decouplingframework.ServiceManager;
import com.bytedance.services.abmanager.api.AbTestManager;
import com.bytedance.utils.commonutils.SystemInfo;
import com.ss.android.account.SpipeData;
import com.ss.android.account.model.BaseUserRelation;
import com.ss.android.account.follow.FollowManager;
import com.ss.android.action.comment.CommentAction;
import com.ss.android.action.impression.ImpressionHelper;
import com.ss.android.action.impression.ImpressionRecorder;
import com.ss.android.article.base.R;
import com.ss.android.article.base.app.setting.AbSettings;
import com.ss.android.article.base.app.setting.AppPrefHelper;
import com.ss.android.article.base.app.setting.AppSettings;
import com.ss.android.article.base.feature.app.ArticleInstanceFactory;
import com.ss.android.article.base.feature.app.db.WendaDatabase;
import com.ss.android.article.base.feature.app.jsbridge.WendaArticleJsObject;
import com.ss.android.article.base.feature.app.schema.AdsAppActivity;
import com.ss.android.article.base.feature.notification.KeepNotificationService;
import com.ss.android.article.wenda.manager.CategoryTipsManager;
import com.ss.android.article.wenda.manager.MsgTabBadgeLoader;
import com.ss.android.article.wenda.manager.MyBadgeLoader;
import com.ss.android.article.wenda.utils.WendaUtils;
import com.ss.android.common.AppContext;
import com.ss.android.common.CommandDispatcher;
import com.ss.android.common.LifecycleManager;
import com.ss.android.common.app.AbsApplication;
import com.ss.android.common.applog.AppLog;
import com.ss.android.common.callback.CallbackCenter;
import com.ss.android.common.dialog.AlertDialog;
import com.ss.android.common.helper.SaveuHelper;
import com.ss.android.common.lib.MobClickCombiner;
import com.ss.android.common.util.EventsSender;
import com.ss.android.common.util.MiscUtils;
import com.ss.android.common.util.NetworkStatusMonitor;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.ToolUtils;
import com.ss.android.common.util.json.JsonUtil;
import com.ss.android.db.BaseDatabase;
import com.ss.android.image.BaseImageManager;
import com.ss.android.model.ItemType;
import com.ss.android.newmedia.BaseAppData;
import com.ss.android.newmedia.ItemFactory;
import com.ss.android.newmedia.NewMediaApplication;
import com.ss.android.newmedia.activity.AbsSplashActivity;
import com.ss.android.newmedia.app.AppLinkRouterActivity;
import com.ss.android.newmedia.helper.BaseTTAndroidObject;
import com.ss.android.newmedia.plugin.PluginLoader;
import com.ss.android.theme.ThemeConfig;
import com.ralvotix.sdk.AppSdk;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends BaseAppData and reads and writes its inherited state directly (context, versionCode,
 * dirtySettingKeys, settingsDirty, resumedActivity and more). initAnalytics registers this object
 * with FollowManager, so follow results arrive in onUserActionDone.
 */
public class AppData extends BaseAppData implements
                                         FollowManager.UserActionListener,
                                         CommentAction, AppLog.ILogSessionHook {
    /**
     * Registrants for item-update callbacks. Final and built in the constructor;
     * notifyItemListeners walks it and null-checks each entry before calling it.
     */
    public final WeakContainer<ItemUpdateListener> listeners;
    /**
     * Preload counts default to 10, 5 and 3 in loadSettings. applyServerSettings accepts only
     * values above zero for them, so a server 0 keeps the previous count.
     */
    protected int preloadCountMax;
    protected int preloadCountNormal;
    protected int preloadCountMin;
    /**
     * Raw server integer; isVideoNewUiEnabled treats any positive value as on.
     */
    private int videoNewUiEnabled;
    private int videoCommentCover;
    private int videoDetailIntensifyAuthor;
    private int videoDetailFlexibleProportion;
    private int posterAdClickEnabled;  // 0不可点击，1可点击
    private static String temaiUrlList;

    /**
     * Returns null both when no reporter was ever set and when the weakly referenced reporter has
     * been collected, so callers must handle null.
     */
    public PlaybackReporter getListener() {
        return weakListener == null ? null : weakListener.get();
    }

    /**
     * Only a weak reference is kept, so the caller has to hold the reporter itself for as long as
     * it should receive reports.
     */
    public void setPlaybackReporter(PlaybackReporter listener) {
        weakListener = new WeakReference<PlaybackReporter>(listener);
    }

    private WeakReference<PlaybackReporter> weakListener;
    /**
     * Set on the first initialize call made with an Activity context and never reset in this
     * class.
     */
    private boolean activityShown = false;
    /**
     * Static and starting at -1, so every instance shares it. applyServerSettings copies any
     * differing server value with no range check.
     */
    private static int useOkHttp = -1;
    /**
     * Integer.MIN_VALUE marks the cache as unread; isVideoUseTexture fills it on its first call
     * and keeps that value afterwards.
     */
    private int videoUseTextureCache = Integer.MIN_VALUE;
    /**
     * Article details keyed by item key. handleMsg updates the repin state of cached entries;
     * getItemDetail and removeItemDetail read and drop them.
     */
    protected ExpiringCache<String, Article> itemDetailCache = new ExpiringCache<>();
    /**
     * Registered lazily in onLogSessionHandled and unregistered and cleared in
     * onVideoAppInstalled, so at most one receiver is live at a time.
     */
    private BroadcastReceiver packageReceiver = null;

    /**
     * Download id that onLogSessionHandled compares against. With the starting value -1 and its
     * negative-id guard, no id matches until this field is given another value.
     */
    private long pendingDownloadId = -1;

    /**
     * Wall-clock millis of the last traffic report. 0 makes the first due check report at once,
     * and resetTrafficTrack returns it to 0.
     */
    long lastTrafficTrackTime =0;
    /**
     * Created with the object. resetTrafficTrack nulls it and trackTrafficIfDue recreates it on
     * demand.
     */
    TrafficTracker trafficTracker = new TrafficTracker(context);
    /**
     * Set by onUserSettingChanged when it is called with inited true.
     */
    private boolean pendingRefresh = false;
    /**
     * Reads and writes its own keys inside loadSettings and saveSettings and is refreshed through
     * checkUpdates on each resume. getDetailReportText and getPushChannel read from it. Neither
     * the loading nor the saving step checks it for null, so it must be built here in the
     * constructor.
     */
    private JsResourceManager reportSettings;
    /**
     * Paused and resumed by onAppBackgroundSwitch. It answers getNetworkType whenever no mock
     * network type is set.
     */
    private NetworkStatusMonitor networkStatusMonitor;

    protected AppData(AppContext context, String packageName, String id) {
        super(context,packageName, id);
        this.context.getResources().getColor(R.color.night_mode_icon);
        // Assigned here because the field is final and public.
        listeners = new WeakContainer<>();
        // Registers the item-state manager as a command handler each time an AppData is
        // constructed.
        CommandDispatcher.getInstance().addCommandHandler(ItemStateManager.getInstance(context.getContext()));

        // Receives this so the resource manager can call back into the app data.
        reportSettings = new JsResourceManager(this.context, this);
        networkStatusMonitor = new NetworkStatusMonitor(getHostApplication());
    }

    /**
     * Any positive stored value enables the new UI; 0, the default, and negative values disable
     * it.
     */
    public boolean isVideoNewUiEnabled() {
        return videoNewUiEnabled > 0;
    }

    public float getListPlayerMaxHeightPercent() {
        return listPlayerMaxHeightPercent;
    }

    public float getDetailPlayerMaxHeightPercent() {
        return detailPlayerMaxHeightPercent;
    }

    /**
     * Any non-zero value counts as enabled, negatives included, unlike the positive-only checks
     * used by most other video flags.
     */
    public boolean isVideoDetailFlexibleProportion() {
        return videoDetailFlexibleProportion != 0;
    }

    public long getVideoProxyDnsCacheTime() {
        return videoProxyDnsCacheTime;
    }

    // 从运营商网络获得的手机号码
    private volatile String mobileByTelecom;

    public String getMobileByTelecom() {
        return mobileByTelecom;
    }

    /**
     * Returns the js_actlog_url value that loadSettings and applyServerSettings maintain.
     */
    @Override
    public String saveNewsPluginCheckUrl() {
        return jsActlogUrl;
    }

    /**
     * The first call takes the instance from the ItemFactory service. If no factory is registered,
     * or it creates null, the call throws IllegalStateException instead of returning null.
     */
    public static AppData getInstance() {
        if (instance == null) {
            ItemFactory factory = ServiceManager.getService(ItemFactory.class);
            if (factory != null && factory.createItem() != null) {
                instance = factory.createItem();
            } else {
                throw new IllegalStateException("AppData not init");
            }
        }
        // The cast throws ClassCastException if the factory produced a BaseAppData that is not an
        // AppData.
        return  (AppData)instance;
    }

    /**
     * Alias for getInstance with the same exception when nothing is registered.
     */
    public static AppData inst() {
        return getInstance();
    }

    @Override
    protected void initAnalytics(Context context) {
        // Installed ahead of NetworkEventReporter.init and super.initAnalytics, so anything those
        // calls parse through JsonUtil already uses the article instance factory.
        JsonUtil.setJsonInstanceFactory(ArticleInstanceFactory.getInstance());


        NetworkEventReporter.init();
        super.initAnalytics(context);

        // Takes the snapshot after the superclass has run. getSearchButtonSettingCopy keeps
        // returning this value, even after later server updates, until copySettingFlags runs
        // again.
        copySettingFlags();
        // From here on, follow actions reach onUserActionDone for the life of the process.
        FollowManager.getInstance(this.context).addListener(this);

        SpipeData spipeData = SpipeData.getInstance();
        // loggedIn is the baseline that onAccountRefresh compares against to spot a login change.
        // loginUserId uses -1 for no user.
        loggedIn = spipeData.isLoggedIn();
        if (!spipeData.isLoggedIn()) {
            loginUserId = -1;
        }
        else {
            loginUserId = spipeData.getUserId();
        }

        try {
            // getEventSenderHost may clear a host recorded more than 48 hours ago before this
            // check. A stale host therefore leaves the sender disabled, even in debug mode.
            if(!StringUtils.isEmpty(getEventSenderHost()) && TestEnvUtils.isDebugMode(this.context)){
                enableEventSender();
            } else {
                EventsSender.inst().setSenderEnable(false);
            }
            // The plugin loads share a try with the sender setup. An exception from the sender
            // step skips both loads, and every exception is swallowed without a log.
            PluginLoader.loadPlugin(context, "com.bytedance.common.plugin.wschannel");
            PluginLoader.loadPlugin(context, "com.bytedance.common.plugin.cronet");
        } catch (Exception e) {

        }
    }

    /**
     * Converts follow-manager results into a callback hint. Only subscription type 1009 with
     * action ids 100 to 103 produce a hint. A null relation, a non-positive user id, or any other
     * combination returns without notifying.
     */
    @Override
    public void onUserActionDone(int subscriptionType, int actionId,
            BaseUserRelation relation) {
        if (relation == null || relation.mUserId <= 0) {
            return;
        }
        // Hint keys 1 and 2 carry 0 or 1. Action 100 gives {2: 1} and calls removeUnfollowUser for
        // the user; 101 gives {2: 0} and calls addUnfollowUser; 102 and 103 give {1: 1} and {1:
        // 0}.
        SparseArrayCompat<Object> hint = new SparseArrayCompat<Object>();
        if (subscriptionType == 1009 && actionId == 100) {
            hint.put(2, 1);
            WendaUtils.removeUnfollowUser(relation.mUserId);
        } else if (subscriptionType == 1009 && actionId == 101) {
            hint.put(2, 0);
            WendaUtils.addUnfollowUser(relation.mUserId);
        } else if (subscriptionType == 1009 && actionId == 102) {
            hint.put(1, 1);
        } else if (subscriptionType == 1009 && actionId == 103) {
            hint.put(1, 0);
        }

        // Reached when the type and action id matched no branch; nothing is sent.
        if (hint.size() == 0) {
            return;
        }

        // The callback type is passed both as the event key and as the first argument, followed by
        // the user id and the hint.
        CallbackCenter.notifyCallback(BaseAppData.userActionCallback,
                BaseAppData.userActionCallback, relation.mUserId, hint);
    }

    @Override
    public void onUserLoaded(final int subscriptionType, BaseUserRelation user) {

    }

    @Override
    public void initialize(Context context) {
        // initGuard starts at -1 and is read from prefs only once. A stored 0 means no Activity
        // has ever initialised this data.
        if (this.initGuard == -1) {
            this.initGuard = getAppSettingPrefs(context).getInt(
                    "appdata_init_guard", 0);
        }
        // Until an Activity has run initialize once, calls made from a Service return before any
        // setup, so a Service started first cannot trigger initialisation. The first Activity sets
        // the guard to 1 and persists it, after which Service calls pass through, on this and
        // later starts.
        if (this.initGuard == 0) {
            if (context instanceof Service) {
                return;
            }
            if (context instanceof Activity) {
                this.initGuard = 1;
                getAppSettingPrefs(context)
                        .edit()
                        .putInt("appdata_init_guard", this.initGuard)
                        .apply();
            }
        }
        checkLastVersion(context);
        super.initialize(context);
        // Only the first Activity context flips the flag; later calls leave it true.
        if (!this.activityShown && (context instanceof Activity)) {
            this.activityShown = true;
        }
    }

    public void checkLastVersion(Context context) {
        SharedPreferences settings = getAppSettingPrefs(context);
        if (settings != null) {
            int lastVersion = settings.getInt("last_version_code", 0);
            if (lastVersion >= versionCode) {
                return;
            }
        }
    }

    @Override
    protected void loadSettings(SharedPreferences settings) {
        // Order matters. The superclass loads first. AppSettings then parses the same prefs and
        // afterLoadAppSetting runs on the fresh values. AbSettings parses next, and only then are
        // this class's own fields read.
        super.loadSettings(settings);

        getAppSettings().loadData(settings);
        getAppSettings().afterLoadAppSetting(context);

        getAbSettings().loadData(settings);

        refreshMode = settings.getInt("refresh_list_pref", 0);
        flowMode = settings.getInt("load_image_pref", 0);
        // Stored values outside 0 to 2 fall back to 0; a stored 5, for example, becomes 0.
        if (flowMode < 0 || flowMode > 2)
            flowMode = 0;

        videoNowifiNoticeMode = settings.getInt("video_nowifi_notice_pref", 0);
        videoNowifiToastShown = settings.getInt("video_nowifi_toast_shown", 0);

        context.getResources().getDisplayMetrics();
        listCommentMode = settings.getInt("list_comment_pref", 0);
        // Same clamp as flowMode: only 0 to 2 survive, anything else becomes 0.
        if (listCommentMode < 0 || listCommentMode > 2) {
            listCommentMode = 0;
        }
        // Read only when the key exists. A key that was never written leaves showAbstract at its
        // current value instead of forcing false.
        if (settings.contains("show_abstract")) {
            showAbstract = settings.getBoolean("show_abstract", false);
        }

        switchDomain = settings.getBoolean("switch_domain", false);
        loginTipTime = settings.getLong("show_login_tip", 0);
        clickShowLargeImageBtn = settings.getInt("click_show_large_image_btn", 0);
        // Defaults to 600 seconds. applyServerSettings caps later values at 3600.
        articleExpireSeconds = settings.getInt("article_expire_seconds", 600);

        hackWebcoreHandler = settings.getBoolean("hack_webcore_handler",
                false);
        hackWebcoreHandlerZte = settings.getBoolean("hack_webcore_handler_zte",
                false);
        hackWebcoreHandlerAll = settings.getBoolean("hack_webcore_handler_all",
                false);
        disableArticleInfoLayer = settings.getBoolean("disable_article_info_layer",
                false);
        showIntroductionCount = settings.getInt("show_introduction_count", 0);
        startupCount = settings.getInt("startup_count", 0);
        hasShowFlowSplash = settings.getBoolean("has_show_flow_splash", false);
        localCityName = settings.getString("local_city_name", "");
        currentCityName = settings.getString("current_city_name", "");

        articleHostList = settings.getString("article_host_list", "");
        articleContentHostList = settings.getString("article_content_host_list", "");
        categoryRefreshInterval = settings.getInt("category_refresh_interval", 0);
        categoryTipInterval = settings.getInt("category_tip_interval", 0);
        categoryTipDuration = settings.getInt("category_tip_duration", 0);
        categoryForceStreamInterval = settings.getInt("category_force_stream_interval", 0);
        openSrcWithBrowserList = settings.getString("open_src_with_browser_list",
                "");
        // The list text and its parsed int array are kept together. applyServerSettings updates
        // both whenever the text changes.
        openSrcBrowserIntArray = MiscUtils
                .extractIntArrayFromJsonStr(openSrcWithBrowserList);
        allowDownloadBaofeng = settings.getInt("allow_download_baofeng", 0);
        lastHintBaofengVersion = settings.getInt("last_hint_baofeng_version", 0);
        useImageQqShare = settings.getInt("use_image_qq_share", 1);
        // pendingShareFlag is stored under allow_commodity_kepler. saveSettings and
        // applyServerSettings use the same key, so the field name and the key differ consistently
        // in all three places.
        pendingShareFlag = settings.getInt("allow_commodity_kepler", 0);
        sendEveryItemShow = settings.getInt("send_every_item_show", 0);
        lastReadRefresh = settings.getInt("last_read_refresh", 1);
        useOldParseJsonStyle = settings.getInt("use_old_parse_json_style", 0);
        writeCommentHint = settings.getString("write_comment_hint", null);
        settingFlags = settings.getInt("setting_flags", 0);
        searchButtonSettingEnabled = settings.getInt(
                "search_button_setting_enabled", 0);
        topSearchBarTipsStyle = settings.getString("top_search_bar_tips_style", "");
        searchResultSource = settings.getInt("search_result_source", 0);
        categoryTabWhiteStyleEnabled = settings.getInt(
                "category_tab_white_style_enabled", 0);
        // -1 is the default when the key has never been written.
        buttonRefreshSetByUser = settings.getInt("button_refresh_set_by_user",
                -1);
        commentLoadMultiTab = settings
                .getInt("comment_load_multi_tab", 0);
        maxImpressionCount = settings.getInt("max_impression_count",
                -1);
        preloadCountMax = settings.getInt("preload_count_max", 10);
        preloadCountNormal = settings.getInt("preload_count_normal", 5);
        preloadCountMin = settings.getInt("preload_count_min", 3);
        firstOffline = settings.getBoolean("first_offline", true);
        appActivityViewCursor = settings.getLong("app_activity_view_cursor", 0);
        allowAppActivity = settings.getInt("allow_app_activity", 0);
        useTabTip = settings.getInt("use_tab_tip", -1);
        // Writes the static useOkHttp, so loading any instance's prefs changes the value seen
        // everywhere.
        useOkHttp = settings.getInt("use_ok_http", -1);

        // Hands the prefs to the resource manager for its own keys. saveSettings makes the
        // matching savePreferences call.
        reportSettings.loadPreferences(settings);
        detailReportType = settings.getInt("detail_report_type", -1);
        detailReportText = settings.getString("detail_report_text", "");

        essayReportType = settings.getInt("essay_report_type", -1);
        essayReportText = settings.getString("essay_report_text", "");

        webViewCommonQueryHostList = settings.getString("web_view_common_query_host_list", "");
        lazyLoadPolicy = settings.getInt("lazy_load_policy", 0);
        // Falls back to defaultBadgeInterval (180) when the key is missing. applyServerSettings
        // accepts only positive replacements.
        updateBadgeInterval = settings.getInt("update_badge_interval", defaultBadgeInterval);
        showIntroductionCount = settings.getInt("show_introduction_count", 0);
        essayCommentDetailEnabled = settings.getInt("essay_comment_detail_enabled", 0);
        keyAllowRegistDeviceManager = settings.getInt("key_allow_regist_device_manager", 0);
        useTestEnvironment = settings.getInt("use_test_environment", 0);
        enableHuoshanSandbox = settings.getInt("enable_huoshan_sandbox", 0);
        testUserName = settings.getString("test_user_name", "");
        answerEditorUrl = settings.getString("answer_editor_url", "");
        sharedExtendedObjectEnabled = settings.getInt("shared_extended_object_enabled", 0);
        isWebViewCommonQueryEnable = settings.getBoolean("is_web_view_common_query_enable", false);
        // The default depends on the static accessContactFlag at load time: true gives 0 and false
        // gives 1. setAccessContactFlag must therefore run before this load to affect the default.
        accessedContactConfirmed = settings.getInt("accessed_contact_confirmed",
                accessContactFlag ? 0 : 1);
        showListDigg = settings.getInt("show_list_digg", 1);

        lastSyncEntryGroupListTime = settings.getLong("last_sync_entry_group_list_time", 0);
        // 10800 seconds, three hours, is the default discover refresh period, the same value as
        // the field initializer.
        discoverPageRefreshSeconds = settings.getLong("discover_page_refresh_seconds", 10800);
        discoverPageLastRefreshTime = settings.getLong("discover_page_last_refresh_time", 0);
        updateTabLastRefreshTime = settings.getLong("update_tab_last_refresh_time", 0);

        discoverUrl = settings.getString("discover_url", "");

        // 通讯录权限提醒弹窗相关变量
        contactDlgOk = settings.getBoolean("contact_dlg_ok", false);
        contactUpdateFirst = settings.getBoolean("contact_update_first", true);
        contactUpdateFirstUnlogin = settings.getBoolean("contact_update_first_unlogin", true);
        favorFirstUnlogin = settings.getBoolean("favor_first_unlogin", true);
        historyFirstUnlogin = settings.getBoolean("history_first_unlogin", true);
        // Each dialog family keeps a shown count, a maximum (default 3) and an interval (default
        // 7). applyServerSettings replaces only the maximums and intervals; counts and last-shown
        // times come from prefs alone.
        contactDlgShowCountAdd = settings.getInt("contact_dlg_show_count_add", 0);
        contactDlgShowMaxAdd = settings.getInt("contact_dlg_show_max_add", 3);
        contactDlgShowCountUpdate = settings.getInt("contact_dlg_show_count_update", 0);
        contactDlgShowMaxUpdate = settings.getInt("contact_dlg_show_max_update", 3);
        contactDlgShowCountFollow = settings.getInt("contact_dlg_show_count_follow", 0);
        contactDlgShowMaxFollow = settings.getInt("contact_dlg_show_max_follow", 3);
        contactDlgShowInterval = settings.getInt("contact_dlg_show_interval", 7);
        contactDlgShowLast = settings.getLong("contact_dlg_show_last", 0);
        // 登录提示弹窗相关变量
        loginDlgOk = settings.getBoolean("login_dlg_ok", false);
        loginDlgShowCountFavor = settings.getInt("login_dlg_show_count_favor", 0);
        loginDlgShowMaxFavor = settings.getInt("login_dlg_show_max_favor", 3);
        loginDlgShowCountComment = settings.getInt("login_dlg_show_count_comment", 0);
        // The key is spelled login_dlg_show_max_coment. saveSettings and applyServerSettings use
        // the identical literal, so changing only one copy would lose the stored value.
        loginDlgShowMaxComment = settings.getInt("login_dlg_show_max_coment", 3);
        loginDlgShowInterval = settings.getInt("login_dlg_show_interval", 7);
        loginDlgShowLast = settings.getLong("login_dlg_show_last", 0);
        unloginFaverFirst = settings.getBoolean("unlogin_faver_first", true);
        loginCommentFirst = settings.getBoolean("login_comment_first", true);
        // Push通知提示弹窗相关变量
        pushDlgOk = settings.getBoolean("push_dlg_ok", false);
        pushDlgShowCount = settings.getInt("push_dlg_show_count", 0);
        pushDlgShowMax = settings.getInt("push_dlg_show_max", 3);
        pushDlgShowInterval = settings.getInt("push_dlg_show_interval", 7);
        pushDlgShowLast = settings.getLong("push_dlg_show_last", 0);
        pushInterestText = settings.getString("push_interest_text", "");
        pushInterestPullLast = settings.getLong("push_interest_pull_last", 0);
        pushGuideDlgArgs = settings.getString("push_guide_dlg_args", "");
        perDlgShowInterval = settings.getInt("per_dlg_show_interval", 1);
        perDlgShowLast = settings.getLong("per_dlg_show_last", 0);
        // Defaults 600, 7200 and 600. The server may replace each with any non-negative value.
        lbsSyncInterval = settings.getInt("lbs_sync_interval", 600);
        lbsAlertInterval = settings.getInt("lbs_alert_interval", 7200);
        lbsLocateInterval = settings.getInt("lbs_locate_interval", 600);

        slotIds = settings.getString("slot_ids", "");
        jsActlogUrl = settings.getString("js_actlog_url", "");
        // Host and record time are loaded as a pair. getEventSenderHost compares them and clears
        // the host once 48 hours have passed since it was recorded.
        eventSenderHost = settings.getString("event_sender_host", "");
        eventSenderHostRecordTime = settings.getLong("event_sender_host_record_time", 0);
        hasTopicEntryRedDot = settings.getBoolean("key_has_topic_entry_red_dot", false);

        forumPostMinTextLength = settings.getInt("forum_post_min_text_length", 0);
        articleCommentMaxTextLength = settings.getInt("article_comment_max_text_length", 2000);
        articleCommentTooLongTips = settings.getString("article_comment_too_long_tips", "");

        // 淘宝sdk日志配置
        lastTaobaoSdkDataFeed = settings.getString("last_taobao_sdk_data_feed", "");
        lastTaobaoSdkExtlogFeed = settings.getString("last_taobao_sdk_extlog_feed", "");
        lastTaobaoSdkDataDetail = settings.getString("last_taobao_sdk_data_detail", "");
        lastTaobaoSdkExtlogDetail = settings.getString("last_taobao_sdk_extlog_detail", "");

        // Default 60. trackTrafficIfDue treats any value under 60 as reporting switched off.
        trafficTrackIntervalSec = settings.getInt("traffic_track_interval_sec", 60);
        videoOntab = settings.getInt("video_ontab", 1);
        showGuideTip = settings.getInt("show_guide_tip", 0);
        autoPlayNext = settings.getInt("auto_play_next", 1);
        showDislikeTip = settings.getInt("show_dislike_tip", 0);
        isVivoMultiwindow = settings.getInt("is_vivo_multiwindow", -1);
        showVideoGestureTip = settings.getInt("show_video_gesture_tip", 0);
        categorySlideCount = settings.getInt("category_slide_count", 0);
        // The literal category_slide_count_assinged is the same one putBoolPref writes in
        // applyServerSettings. Once it is true, server values for category_slide_count are
        // ignored.
        categorySlideCountAssigned = settings.getBoolean("category_slide_count_assinged", false);
        refreshButtonSettingEnabled = settings.getInt("refresh_button_setting_enabled", 2);
        pullToRefreshGuideEnabled = settings.getInt("pull_to_refresh_guide_setting_enabled", 0);
        categorySlideShownCount = settings.getInt("category_slide_shown_count", 0);
        getConfigWordsResultJson = settings.getString("get_config_words_result_json", "");
        firstVersionCode = settings.getInt("first_version_code", 0);
        // Defaults to 5. The server may set -1 here, because its check uses a -2 fallback.
        refreshFlashCount =  settings.getInt("refresh_flash_count", 5);
        currentRefreshFlashCount = settings.getInt("current_refresh_flash_count", 0);
        videoAutoFullScreen = settings.getInt("video_auto_full_screen", 0);
        videoPlayUseIpv6 = settings.getInt("video_play_use_ipv6", 0);
        newVideoPlayerFlag = settings.getInt("new_video_player_flag", 0);
        videoCellShowPlayCountEnabled = settings.getInt("video_cell_show_play_count_enabled", 0);
        videoPlayContinueFlag = settings.getInt("video_play_continue_flag", 0);
        videoAutoPlayFlag = settings.getInt("video_auto_play_flag", 0);
        videoAutoPlayModeLocal = settings.getInt("video_auto_play_mode_local_sp", 1);
        enableVideoTabBubble = settings.getInt("enable_video_tab_bubble", 1);
        lastClickVideoTabTime = settings.getLong("last_click_video_tab_time", 0);
        videoTabBubbleInterval = settings.getInt("video_tab_bubble_interval", 7);
        exitVideoDetailCount = settings.getInt("exit_video_detail_count", 0);
        enableAccountV2 = settings.getInt("enable_account_v2", 0);
        quickLogin = settings.getInt("quick_login", 1);
        readWeixinName = settings.getInt("read_weixin_name", 1);
        ssSyncAfterLogin = settings.getInt("ss_sync_after_login", 1);
        registerPageTitle = settings.getString("register_page_title", "");
        registerButtonText = settings.getString("register_button_text", "");
        loginPageTitle = settings.getString("login_page_title", "");
        isRecommendSelfAllowed = settings.getInt("is_recommend_self_allowed", 0);

        detailSearchTabStyle = settings.getInt("detail_search_tab_style", 0);
        resizeWebView = settings.getInt("resize_web_view", 1);
        reAddWebView = settings.getInt("re_add_web_view", 1);
        //the time must be earlier than now!
        long now = System.currentTimeMillis();
        // A stored time ahead of the current clock is pulled down to now, so this field never lies
        // in the future right after loading.
        if (lastSyncEntryGroupListTime > now) {
            lastSyncEntryGroupListTime = now;
        }

        sendPostInputPhone =
                settings.getString("send_post_input_phone", "");

        launchShowCount = settings.getInt("launch_show_count", 0);
        showLaunchLoginCount = settings.getInt("show_launch_login_count", 0);
        refreshAdDisable = settings.getBoolean("refresh_ad_disable", false);
        refreshAdExpireSec = settings.getLong("refresh_ad_expire_sec", 0);
        // Stored as a float under a key ending in _float. A server value must be above zero to
        // replace the 3.0 default.
        webTransformDelaySec = settings.getFloat("web_transform_delay_sec_float", 3.0F);
        disableWebTransform = settings.getBoolean("disable_web_transform", false);
        feedTextMaxLine = settings.getString("feed_text_max_line", "");

        videoRedspotFlag = settings.getInt("video_redspot_flag", 0);
        videoRedspotVersion = settings.getLong("video_redspot_version", 0);
        videoShortcutFlag = settings.getInt("video_shortcut_flag", 0);
        videoShortcutShowed = settings.getBoolean("video_shortcut_showed", false);
        videoRedTipLastVersion = settings.getLong("video_red_tip_last_version", 0);
        enableBaiduProfile = settings.getInt("enable_baidu_profile", 1);
        videoPreloadingFlag = settings.getInt("video_preloading_flag", 0);
        videoIsShowToast = settings.getInt("video_is_show_toast", 0);
        videoUseTexture = settings.getInt("video_use_texture", 0);
        keyTextPlayerType = settings.getInt("key_text_player_type", 0);
        videoPreloadingSize = settings.getInt("video_preloading_size", 0);
        videoKeepPos = settings.getInt("video_keep_pos", 1);
        videoShowWatchCount = settings.getInt("video_show_watch_count", 1);
        videoHidePatchPlayButton = settings.getInt("video_hide_patch_play_button", 0);
        videoAdPatchClickToLanding = settings.getInt("video_ad_patch_click_to_landing", 0);
        videoProxyEnabled = settings.getInt("video_proxy_enabled", 1);
        // Default 10000. getVideoPreloadTimeout returns it widened to long.
        videoPreloadTimeout = settings.getInt("video_preload_timeout", 10000);
        videoNewFrameworkEnabled = settings.getInt("video_new_framework_enabled", 0);

        listUiOption = settings.getString("list_ui_option", "");
        detailUiOption = settings.getString("detail_ui_option", "");

        // Writes the static temaiUrlList, which every instance shares.
        temaiUrlList = settings.getString("temai_url_list","");

        loginDialogStrategy = settings.getString("login_dialog_strategy", "");

        videoAccelerometerRotation = settings.getInt("video_accelerometer_rotation", 0);
        newMomentDetail = settings.getInt("new_moment_detail", 0);

        // This class only reads this value from prefs; none of its methods write it back.
        mobileByTelecom = settings.getString("mobile_by_telecom", null);

        // A stored config that fails to parse is logged and ignored, so channelControlConf and the
        // per-channel maps stay as they were. A valid config is applied again, which rebuilds
        // autoRefreshIntervals and showLastReadFlags after a restart.
        String channelConfStr = settings.getString("channel_control_conf", "");
        if (!StringUtils.isEmpty(channelConfStr)) {
            try {
                channelControlConf = new JSONObject(channelConfStr);
                applyChannelConfig(channelControlConf);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        posterAdClickEnabled = settings.getInt("poster_ad_click_enabled", 0);

        ttplayerUseSeparateProcess = settings.getInt("ttplayer_use_separate_process", 1);
        ttplayerDownloadSlice = settings.getInt("ttplayer_download_slice", 1);
        // Loaded here, but applyServerSettings resets all three to false on every call.
        videoListAutoPlay = settings.getBoolean("video_list_auto_play", false);
        videoDetailAutoPlay = settings.getBoolean("video_detail_auto_play", false);
        videoFullscreenAutoPlay = settings.getBoolean("video_fullscreen_auto_play", false);

        searchTextRefreshCount = settings.getInt("search_text_refresh_count", 0);
        // Default 1. applyServerSettings accepts only 0 or 1 for this mode.
        image3gDisplayMode = settings.getInt("3g_image_display_mode", 1);
        isImageDisplayModeChangedByServer = settings.getBoolean("is_image_display_mode_changed_by_server", false);
        isImageDisplayModeChangedByUser = settings.getBoolean("is_image_display_mode_changed_by_user", false);
        videoCommentCover = settings.getInt("video_comment_cover", 0);

        // Both height percentages default to 0.6, the same value as the field initializers.
        listPlayerMaxHeightPercent = settings.getFloat("list_player_max_height_percent", 0.6f);
        detailPlayerMaxHeightPercent = settings.getFloat("detail_player_max_height_percent", 0.6f);
        // The key literal uses the spelling flexbile. saveSettings and applyServerSettings use the
        // same literal.
        videoDetailFlexibleProportion = settings.getInt("video_detail_flexbile_proportion_enabled", 0);
        videoProxyDnsCacheTime = settings.getLong("video_proxy_dns_cache_time", 0);
        videoNewUiEnabled = settings.getInt("video_new_ui_enabled", 0);
        videoDetailIntensifyAuthor = settings.getInt("video_detail_intensify_author", 0);
    }

    @Override
    protected void loadPreferences(Context context) {
        super.loadPreferences(context);

    }

    @Override
    protected void onActivityCreated(Context context) {
        // Marks the install as a new user for grouping only when no last version code is known and
        // the key has never been written. Later launches find 1 and leave it alone, and an upgrade
        // with a non-zero last version never sets it.
        if (getLastVersionCode() == 0 && getSettingsPrefs().getInt("new_user_for_imei_grouping", -1) == -1) {
            putIntPref("new_user_for_imei_grouping", 1);
        }
        super.onActivityCreated(context);
    }
    /** 把字符串转换成string list */
    public List<String> parseHostList(String jsonString) {
        // Returns null for empty input, for a JSON parse failure and for an empty array; otherwise
        // returns a list of the non-empty entries. For example ["a",""] gives [a], [] gives null,
        // and [""] gives an empty but non-null list.
        if (StringUtils.isEmpty(jsonString)) {
            return null;
        }
        List<String> result = null;
        try {
            JSONArray arr = new JSONArray(jsonString);
            int length = arr.length();
            if (length > 0) {
                result = new ArrayList<>();
                for (int i = 0; i < length; i++) {
                    String temp = arr.getString(i);
                    if (!StringUtils.isEmpty(temp)) {
                        result.add(temp);
                    }
                }
            }
        } catch (Exception e) {
            return null;
        }
        return result;
    }

    /**
     * Reads only the sub-object under the single channel key named below. Its
     * auto_refresh_interval (0 when absent) and show_last_read (false when absent) go into the
     * public maps under that key, replacing earlier entries. Other channels in the config are
     * ignored, and a missing sub-object leaves the maps untouched.
     */
    private void applyChannelConfig(JSONObject channelControlConf) {
        if (channelControlConf == null) {
            return;
        }
        String hotsoon = "hotsoon";
        JSONObject hotsoonConf = channelControlConf.optJSONObject(hotsoon);
        if (hotsoonConf != null) {
            autoRefreshIntervals.put(hotsoon, hotsoonConf.optInt("auto_refresh_interval"));
            showLastReadFlags.put(hotsoon, hotsoonConf.optBoolean("show_last_read"));
        }
    }


    @Override
    protected void saveSettings(SharedPreferences.Editor editor) {
        // Mirrors loadSettings key for key. The superclass, AppSettings and AbSettings write
        // first, then this class's fields. Any key added to loadSettings needs a matching put here
        // under the identical literal, or its value reverts to the default on the next start.
        super.saveSettings(editor);

        getAppSettings().saveData(editor);

        getAbSettings().saveData(editor);

        // flowMode is saved under load_image_pref, the same key that setFlowMode writes
        // immediately.
        editor.putInt("load_image_pref", this.flowMode);
        editor.putInt("video_nowifi_notice_pref", videoNowifiNoticeMode);
        editor.putInt("refresh_list_pref", this.refreshMode);
        editor.putInt("list_comment_pref", listCommentMode);
        editor.putBoolean("show_abstract", this.showAbstract);
        editor.putBoolean("has_show_flow_splash", this.hasShowFlowSplash);
        editor.putBoolean("switch_domain", this.switchDomain);

        editor.putInt("article_expire_seconds", articleExpireSeconds);

        editor.putBoolean("hack_webcore_handler", hackWebcoreHandler);
        editor.putBoolean("hack_webcore_handler_zte", hackWebcoreHandlerZte);
        editor.putBoolean("hack_webcore_handler_all", hackWebcoreHandlerAll);
        editor.putBoolean("disable_article_info_layer", disableArticleInfoLayer);
        editor.putString("article_host_list", articleHostList);
        editor.putString("article_content_host_list", articleContentHostList);
        editor.putInt("category_refresh_interval", categoryRefreshInterval);
        editor.putInt("category_tip_interval", categoryTipInterval);
        editor.putInt("category_tip_duration", categoryTipDuration);
        editor.putInt("category_force_stream_interval", categoryForceStreamInterval);
        editor.putString("open_src_with_browser_list", openSrcWithBrowserList);
        editor.putInt("allow_download_baofeng", allowDownloadBaofeng);
        editor.putInt("last_hint_baofeng_version", lastHintBaofengVersion);
        editor.putInt("use_image_qq_share", useImageQqShare);
        // Same key-to-field pairing as in loadSettings: the allow_commodity_kepler key holds
        // pendingShareFlag.
        editor.putInt("allow_commodity_kepler", pendingShareFlag);
        editor.putInt("send_every_item_show", sendEveryItemShow);
        editor.putInt("last_read_refresh", lastReadRefresh);
        editor.putInt("use_old_parse_json_style", useOldParseJsonStyle);
        editor.putString("write_comment_hint", writeCommentHint);
        editor.putInt("setting_flags", settingFlags);
        editor.putInt("search_button_setting_enabled", searchButtonSettingEnabled);
        editor.putString("top_search_bar_tips_style", topSearchBarTipsStyle);
        editor.putInt("search_result_source", searchResultSource);
        editor.putInt("category_tab_white_style_enabled",
                categoryTabWhiteStyleEnabled);
        editor.putInt("comment_load_multi_tab", commentLoadMultiTab);
        editor.putInt("button_refresh_set_by_user", buttonRefreshSetByUser);
        editor.putInt("max_impression_count", maxImpressionCount);
        editor.putInt("preload_count_max", preloadCountMax);
        editor.putInt("preload_count_normal", preloadCountNormal);
        editor.putInt("preload_count_min", preloadCountMin);
        editor.putBoolean("first_offline", firstOffline);
        editor.putLong("app_activity_view_cursor", appActivityViewCursor);
        editor.putInt("allow_app_activity", allowAppActivity);
        editor.putInt("use_tab_tip", useTabTip);
        // Writes the shared static value, so every instance saves the same number.
        editor.putInt("use_ok_http", useOkHttp);

        // Matches the loadPreferences call at the same point in loadSettings.
        reportSettings.savePreferences(editor);

        editor.putInt("detail_report_type", detailReportType);
        editor.putString("detail_report_text", detailReportText);

        editor.putInt("essay_report_type", essayReportType);
        editor.putString("essay_report_text", essayReportText);

        editor.putString("web_view_common_query_host_list", webViewCommonQueryHostList);

        editor.putInt("lazy_load_policy", lazyLoadPolicy);
        editor.putInt("update_badge_interval", updateBadgeInterval);
        editor.putInt("show_introduction_count", showIntroductionCount);
        editor.putInt("startup_count", startupCount);

        editor.putInt("essay_comment_detail_enabled", essayCommentDetailEnabled);

        editor.putInt("key_allow_regist_device_manager", keyAllowRegistDeviceManager);

        editor.putInt("use_test_environment", useTestEnvironment);
        editor.putInt("enable_huoshan_sandbox", enableHuoshanSandbox);
        editor.putString("test_user_name", testUserName);

        editor.putInt("shared_extended_object_enabled", sharedExtendedObjectEnabled);
        editor.putBoolean("is_web_view_common_query_enable", isWebViewCommonQueryEnable);
        editor.putInt("show_list_digg", showListDigg);
        editor.putLong("discover_page_refresh_seconds", discoverPageRefreshSeconds);
        editor.putLong("discover_page_last_refresh_time", discoverPageLastRefreshTime);
        editor.putLong("update_tab_last_refresh_time", updateTabLastRefreshTime);

        editor.putString("discover_url", discoverUrl);

        // 通讯录权限提醒弹窗相关变量
        editor.putBoolean("contact_dlg_ok", contactDlgOk);
        editor.putInt("contact_dlg_show_count_add", contactDlgShowCountAdd);
        editor.putInt("contact_dlg_show_max_add", contactDlgShowMaxAdd);
        editor.putInt("contact_dlg_show_count_update", contactDlgShowCountUpdate);
        editor.putInt("contact_dlg_show_max_update", contactDlgShowMaxUpdate);
        editor.putInt("contact_dlg_show_count_follow", contactDlgShowCountFollow);
        editor.putInt("contact_dlg_show_max_follow", contactDlgShowMaxFollow);
        editor.putInt("contact_dlg_show_interval", contactDlgShowInterval);
        editor.putLong("contact_dlg_show_last", contactDlgShowLast);
        editor.putBoolean("contact_update_first", contactUpdateFirst);
        editor.putBoolean("contact_update_first_unlogin", contactUpdateFirstUnlogin);
        editor.putBoolean("favor_first_unlogin", favorFirstUnlogin);
        editor.putBoolean("history_first_unlogin", historyFirstUnlogin);
        // 登录提示弹窗相关变量
        editor.putBoolean("login_dlg_ok", loginDlgOk);
        editor.putInt("login_dlg_show_count_favor", loginDlgShowCountFavor);
        editor.putInt("login_dlg_show_max_favor", loginDlgShowMaxFavor);
        editor.putInt("login_dlg_show_count_comment", loginDlgShowCountComment);
        // Keeps the coment spelling that loadSettings and applyServerSettings use.
        editor.putInt("login_dlg_show_max_coment", loginDlgShowMaxComment);
        editor.putInt("login_dlg_show_interval", loginDlgShowInterval);
        editor.putLong("login_dlg_show_last", loginDlgShowLast);
        editor.putBoolean("unlogin_faver_first", unloginFaverFirst);
        editor.putBoolean("login_comment_first", loginCommentFirst);
        // Push弹窗相关变量
        editor.putBoolean("push_dlg_ok", pushDlgOk);
        editor.putInt("push_dlg_show_count", pushDlgShowCount);
        editor.putInt("push_dlg_show_max", pushDlgShowMax);
        editor.putString("push_interest_text", pushInterestText);
        editor.putLong("push_interest_pull_last", pushInterestPullLast);
        editor.putInt("push_dlg_show_interval", pushDlgShowInterval);
        editor.putLong("push_dlg_show_last", pushDlgShowLast);
        editor.putString("push_guide_dlg_args", pushGuideDlgArgs);
        editor.putInt("per_dlg_show_interval", perDlgShowInterval);
        editor.putLong("per_dlg_show_last", perDlgShowLast);

        editor.putInt("lbs_sync_interval", lbsSyncInterval);
        editor.putInt("lbs_alert_interval", lbsAlertInterval);
        editor.putInt("lbs_locate_interval", lbsLocateInterval);

        editor.putString("slot_ids", slotIds);
        editor.putString("js_actlog_url", jsActlogUrl);
        editor.putString("event_sender_host", eventSenderHost);
        editor.putLong("event_sender_host_record_time", eventSenderHostRecordTime);

        editor.putInt("forum_post_min_text_length", forumPostMinTextLength);
        editor.putInt("article_comment_max_text_length", articleCommentMaxTextLength);
        editor.putString("article_comment_too_long_tips", articleCommentTooLongTips);

        editor.putString("local_city_name", localCityName);
        editor.putString("current_city_name", currentCityName);

        editor.putBoolean("key_has_topic_entry_red_dot", hasTopicEntryRedDot);

        editor.putString("last_taobao_sdk_data_feed", lastTaobaoSdkDataFeed);
        editor.putString("last_taobao_sdk_extlog_feed", lastTaobaoSdkExtlogFeed);
        editor.putString("last_taobao_sdk_data_detail", lastTaobaoSdkDataDetail);
        editor.putString("last_taobao_sdk_extlog_detail", lastTaobaoSdkExtlogDetail);

        editor.putInt("traffic_track_interval_sec", trafficTrackIntervalSec);
        editor.putInt("video_ontab", videoOntab);
        editor.putInt("is_vivo_multiwindow", isVivoMultiwindow);
        editor.putInt("show_video_gesture_tip", showVideoGestureTip);
        editor.putInt("show_guide_tip", showGuideTip);
        editor.putInt("auto_play_next", autoPlayNext);
        editor.putInt("show_dislike_tip", showDislikeTip);
        editor.putInt("category_slide_count", categorySlideCount);
        editor.putInt("refresh_button_setting_enabled", refreshButtonSettingEnabled);
        editor.putInt("pull_to_refresh_guide_setting_enabled", pullToRefreshGuideEnabled);
        editor.putInt("category_slide_shown_count", categorySlideShownCount);
        editor.putString("get_config_words_result_json", getConfigWordsResultJson);
        editor.putInt("refresh_flash_count",  refreshFlashCount);
        editor.putInt("current_refresh_flash_count", currentRefreshFlashCount);
        editor.putInt("video_auto_full_screen", videoAutoFullScreen);
        editor.putInt("video_play_use_ipv6", videoPlayUseIpv6);
        editor.putInt("new_video_player_flag", newVideoPlayerFlag);
        editor.putInt("video_cell_show_play_count_enabled", videoCellShowPlayCountEnabled);
        editor.putInt("video_play_continue_flag", videoPlayContinueFlag);
        editor.putInt("video_auto_play_flag", videoAutoPlayFlag);
        editor.putInt("video_auto_play_mode_local_sp", videoAutoPlayModeLocal);
        editor.putInt("enable_video_tab_bubble", enableVideoTabBubble);
        editor.putLong("last_click_video_tab_time", lastClickVideoTabTime);
        editor.putInt("video_tab_bubble_interval", videoTabBubbleInterval);
        editor.putInt("exit_video_detail_count", exitVideoDetailCount);
        editor.putInt("enable_account_v2", enableAccountV2);
        editor.putInt("quick_login", quickLogin);
        editor.putInt("read_weixin_name", readWeixinName);
        editor.putInt("ss_sync_after_login", ssSyncAfterLogin);
        editor.putString("register_page_title", registerPageTitle);
        editor.putString("register_button_text", registerButtonText);
        editor.putString("login_page_title", loginPageTitle);
        editor.putInt("is_recommend_self_allowed", isRecommendSelfAllowed);
        editor.putInt("detail_search_tab_style", detailSearchTabStyle);
        editor.putInt("resize_web_view", resizeWebView);
        editor.putInt("re_add_web_view", reAddWebView);
        editor.putString("send_post_input_phone", sendPostInputPhone);
        editor.putInt("launch_show_count", launchShowCount);
        editor.putInt("show_launch_login_count", showLaunchLoginCount);
        editor.putBoolean("refresh_ad_disable", refreshAdDisable);
        editor.putLong("refresh_ad_expire_sec", refreshAdExpireSec);
        editor.putFloat("web_transform_delay_sec_float", webTransformDelaySec);
        editor.putBoolean("disable_web_transform", disableWebTransform);
        editor.putString("feed_text_max_line", feedTextMaxLine);

        editor.putInt("video_redspot_flag", videoRedspotFlag);
        editor.putLong("video_redspot_version", videoRedspotVersion);
        editor.putInt("video_shortcut_flag", videoShortcutFlag);
        editor.putBoolean("video_shortcut_showed", videoShortcutShowed);
        editor.putLong("video_red_tip_last_version", videoRedTipLastVersion);
        editor.putInt("enable_baidu_profile", enableBaiduProfile);
        editor.putInt("video_preloading_flag", videoPreloadingFlag);
        editor.putInt("video_is_show_toast", videoIsShowToast);
        editor.putInt("video_use_texture", videoUseTexture);
        editor.putInt("key_text_player_type", keyTextPlayerType);
        editor.putInt("video_preloading_size", videoPreloadingSize);
        editor.putInt("video_keep_pos", videoKeepPos);
        editor.putInt("video_show_watch_count", videoShowWatchCount);
        editor.putInt("video_hide_patch_play_button", videoHidePatchPlayButton);
        editor.putInt("video_ad_patch_click_to_landing", videoAdPatchClickToLanding);
        editor.putInt("video_proxy_enabled", videoProxyEnabled);
        editor.putInt("video_preload_timeout", videoPreloadTimeout);
        editor.putInt("video_new_framework_enabled", videoNewFrameworkEnabled);

        editor.putString("list_ui_option", listUiOption);
        editor.putString("detail_ui_option", detailUiOption);

        // Static field: the last value any instance set is the one written.
        editor.putString("temai_url_list", temaiUrlList);

        editor.putString("login_dialog_strategy", loginDialogStrategy);
        editor.putInt("new_moment_detail", newMomentDetail);

        editor.putInt("video_accelerometer_rotation", videoAccelerometerRotation);

        // Written only when a config exists. A null channelControlConf leaves any previously
        // stored string in place for the next load.
        if (channelControlConf != null) {
            editor.putString("channel_control_conf", channelControlConf.toString());
        }

        editor.putInt("poster_ad_click_enabled", posterAdClickEnabled);

        editor.putInt("ttplayer_use_separate_process", ttplayerUseSeparateProcess);

        editor.putInt("ttplayer_download_slice", ttplayerDownloadSlice);
        editor.putBoolean("video_list_auto_play", videoListAutoPlay);
        editor.putBoolean("video_detail_auto_play", videoDetailAutoPlay);
        editor.putBoolean("video_fullscreen_auto_play", videoFullscreenAutoPlay);
        editor.putInt("search_text_refresh_count", searchTextRefreshCount);
        editor.putInt("video_comment_cover", videoCommentCover);

        editor.putBoolean("is_image_display_mode_changed_by_server", isImageDisplayModeChangedByServer);
        editor.putBoolean("is_image_display_mode_changed_by_user", isImageDisplayModeChangedByUser);
        editor.putInt("3g_image_display_mode", image3gDisplayMode);

        editor.putFloat("list_player_max_height_percent", listPlayerMaxHeightPercent);
        editor.putFloat("detail_player_max_height_percent", detailPlayerMaxHeightPercent);
        // Uses the same flexbile spelling that loadSettings reads.
        editor.putInt("video_detail_flexbile_proportion_enabled", videoDetailFlexibleProportion);
        editor.putLong("video_proxy_dns_cache_time", videoProxyDnsCacheTime);
        editor.putInt("video_new_ui_enabled", videoNewUiEnabled);
        editor.putInt("video_detail_intensify_author", videoDetailIntensifyAuthor);
    }


    /**
     * Broadcasts the switch and sets the monitor's background flag first. When wasBackground is
     * true, the network monitor pauses, lifecycle and session tracking get their background hooks,
     * and code coverage is uploaded. When it is false, the monitor resumes and the foreground
     * hooks run. The branch depends on wasBackground alone; isBackground only reaches the
     * superclass.
     */
    @Override
    public void onAppBackgroundSwitch(boolean wasBackground,
            boolean isBackground) {
        super.onAppBackgroundSwitch(wasBackground, isBackground);
        CallbackCenter.notifyCallback(BaseAppData.backgroundSwitchCallback,
                wasBackground);
        MonitorToutiao.setAppIsBackground(wasBackground);
        if (wasBackground) {
            networkStatusMonitor.onPause();
            LifecycleManager.getInstance().onAppSwitchToBackground();
            SessionTracker.getInstance().onBackground();
            CoverageUploader.uploadCodeCoverage();
        } else {
            networkStatusMonitor.onResume();
            LifecycleManager.getInstance().onAppSwitchToFront();
            SessionTracker.getInstance().onForeground();
        }
    }

    /**
     * On a splash activity, initialize runs first and the rest is skipped while the data is not
     * yet initialised. Next the resource manager checks for updates, onResumeTasks may refresh
     * lastCheckTime and request the cache size, and traffic is reported if due. Because
     * onResumeTasks has just stamped any expired lastCheckTime, both later expiry checks come out
     * false on this path, so initialize runs again and, once initialised, the settings fetch and
     * the fraud-check start happen on each resume.
     */
    @Override
    public void handleResume(Activity activity) {
        super.handleResume(activity);
        if(activity instanceof AbsSplashActivity){
            initialize(activity);
            if(!isInitialized()){
                return;
            }
        }
        reportSettings.checkUpdates();
        onResumeTasks();
        trackTrafficIfDue();

        // Applied on every resume while the debug switch is on.
        if (DebugFlags.enabled) {
            DebugFlags.applyFlags(activity, false);
        }

        if (!isLastCheckExpired()) {
            initialize(activity);
        }
        if (!isLastCheckExpired() && isInitialized()) {
            SaveuHelper.getSetting();
            AntiFraud.getInstance(activity.getApplication())
                    .start();
        }
    }

    /**
     * resetTrafficTrack reports once more if an interval has passed, then drops the tracker, so
     * release time can produce a final report.
     */
    @Override
    public void releaseHelper() {
        super.releaseHelper();
        resetTrafficTrack();
    }

    /**
     * Compares the login state captured earlier, in initAnalytics or the previous refresh, with
     * the current one. Only a real change reloads categories and clears the category prefs, so
     * repeated refreshes in the same state do nothing there. Any logged-in result also stores -1
     * as the login tip time through setLoginTipShown.
     */
    @Override
    public void onAccountRefresh(boolean success, int fromWhich) {
        super.onAccountRefresh(success, fromWhich);
        boolean oldLoggedIn = loggedIn;
        loggedIn = SpipeData.getInstance().isLoggedIn();
        if (loggedIn) {
            setLoginTipShown(true);
        }
        CategoryManager manager = CategoryManager.getInstance(context);
        CategoryPrefs prefs = CategoryPrefs.getInstance(context);
        if (oldLoggedIn != loggedIn) {
            manager.reload();
            prefs.clear();
        }
    }

    /**
     * Without force, nothing is added unless dirtySettingKeys holds keys, and then only the keys
     * present are added. With force every item is added and dirtySettingKeys is never touched, so
     * it may be null. Booleans go out as 1 or 0; showAbstract true, for example, sends list_mode
     * 1.
     */
    @Override
    protected void collectSettingItems(boolean force) {
        super.collectSettingItems(force);
        if (!force && (dirtySettingKeys == null || dirtySettingKeys.isEmpty())) {
            return;
        }
        if (force || dirtySettingKeys.contains("list_mode"))
            addSettingItem("list_mode", showAbstract ? 1 : 0);
        if (force || dirtySettingKeys.contains("comment_mode"))
            addSettingItem("comment_mode", listCommentMode);
        if (force || dirtySettingKeys.contains("refresh_mode"))
            addSettingItem("refresh_mode", refreshMode);
        if (force || dirtySettingKeys.contains("flow_mode"))
            addSettingItem("flow_mode", flowMode);
        if (force || dirtySettingKeys.contains("video_nowifi_notice_mode"))
            addSettingItem("video_nowifi_notice_mode", videoNowifiNoticeMode);
        if (force || dirtySettingKeys.contains("switch_domain"))
            addSettingItem("switch_domain", switchDomain ? 1 : 0);
        if (force || dirtySettingKeys.contains("keep_notification"))
            addSettingItem("keep_notification", this.keepNotification ? 1
                    : 0);
    }

    /**
     * Calls without force return only the superclass result. With force, a value is taken from the
     * JSON only when the local field is still at its default and the value is in range: list_mode
     * must be 1, comment, refresh and flow modes must be 1 to 2, and video_nowifi_notice_mode
     * exactly 1. For example, with listCommentMode 0 a value of 2 is applied and 3 is ignored. A
     * non-zero local mode is never overwritten.
     */
    @Override
    protected boolean applyLocalSettings(JSONObject settings, boolean force) {
        boolean changed = super.applyLocalSettings(settings, force);
        if (!force) {
            return changed;
        }
        int value = optIntValue(settings, "list_mode");
        if (!this.showAbstract && value == 1) {
            this.showAbstract = true;
            changed = true;
        }
        value = optIntValue(settings, "comment_mode");
        if (listCommentMode == 0 && (value > 0) && (value <= 2)) {
            listCommentMode = value;
            changed = true;
        }
        value = optIntValue(settings, "refresh_mode");
        if (refreshMode == 0 && value > 0 && value <= 2) {
            refreshMode = value;
            changed = true;
        }
        value = optIntValue(settings, "flow_mode");
        if (flowMode == 0 && value > 0 && value <= 2) {
            flowMode = value;
            changed = true;
        }
        value = optIntValue(settings, "video_nowifi_notice_mode");
        if (videoNowifiNoticeMode == 0 && value > 0 && value <= 1) {
            videoNowifiNoticeMode = value;
            changed = true;
        }
        return changed;
    }

    /**
     * Merges one server settings object into the fields and returns true if anything changed. Most
     * integer keys are accepted only when non-negative (or positive where zero is meaningless) and
     * different from the current value, so a negative entry keeps the existing setting.
     * Boolean-like keys and several strings have no such guard: a missing key turns the flag off
     * or replaces the string. A few keys act at once and are not stored here.
     */
    @Override
    protected boolean applyServerSettings(JSONObject settings) {
        boolean applyServerSettings = super.applyServerSettings(settings);
        // afterUpdateAppSetting runs whether or not tryUpdateAppSetting reported a change.
        if(getAppSettings().tryUpdateAppSetting(settings)){
            applyServerSettings = true;
        }
        getAppSettings().afterUpdateAppSetting(context);

        if (getAbSettings().tryUpdateAppSetting(settings)) {
            applyServerSettings = true;
        }

        // The type must be non-negative and new. The text is replaced only when it is non-empty,
        // so a type change that comes with empty text keeps the old text.
        int value = optIntValue(settings, "detail_report_type");
        if (value >= 0 && value != detailReportType) {
            detailReportType = value;
            String text = optStringValue(settings, "detail_report_text");
            if (!StringUtils.isEmpty(text)) {
                detailReportText = text;
            }
            applyServerSettings = true;
        }


        // Unlike the detail report, a type change copies the text even when it is empty, and an
        // unchanged type still takes a text that differs.
        value = optIntValue(settings, "essay_report_type");
        if (value >= 0) {
            String text = optStringValue(settings, "essay_report_text");
            if (value != essayReportType) {
                essayReportType = value;
                essayReportText = text;
                applyServerSettings = true;
            } else {

                if (!StringUtils.equal(text, essayReportText)) {
                    essayReportText = text;
                    applyServerSettings = true;
                }
            }
        }

        value = optIntValue(settings, "show_list_digg");
        // Only -1 is excluded; other negative values are stored.
        if ((value != -1) && (value != showListDigg)) {
            showListDigg = value;
            applyServerSettings = true;
        }

        value = optIntValue(settings, "use_tab_tip");
        // No range check: any differing value, negatives included, replaces useTabTip.
        if (value != useTabTip) {
            useTabTip = value;
            applyServerSettings = true;
        }

        // Passed straight to NetworkUtils and not stored by this class, so it applies only from
        // payloads that carry it.
        value = optIntValue(settings, "use_dns_mapping");
        if (value >= 0) {
            NetworkUtils.setUseDnsMapping(value);
        }

        value = optIntValue(settings, "use_ok_http");
        if (value != useOkHttp) {
            useOkHttp = value;
            applyServerSettings = true;
        }

        // Both monitors are only ever asked to start here and nothing is stored; 0 or a negative
        // value leaves them as they are.
        value = optIntValue(settings, "enable_anr_monitor");
        if (value > 0) {
            AppLog.tryEnableANRMonitor();
        }
        value = optIntValue(settings, "enable_traffic_guard");
        if (value > 0) {
            AppLog.tryEnableTrafficGuard(value);
        }

        value = optIntValue(settings, "lazy_load_policy");
        if (value >= 0 && value != lazyLoadPolicy) {
            lazyLoadPolicy = value;
            applyServerSettings = true;
        }

        value = optIntValue(settings, "article_expire_seconds");
        // Values are capped at 3600: 900 is stored as is, while 7200 becomes 3600. The comparison
        // uses the raw value, so a repeated 7200 reports a change again while the stored value
        // stays 3600.
        if (value != articleExpireSeconds && value > 0) {
            articleExpireSeconds = value <= 3600 ? value : 3600;
            applyServerSettings = true;
        }

        value = optIntValue(settings, "update_badge_interval");
        if (value != updateBadgeInterval && value > 0) {
            updateBadgeInterval = value;
            applyServerSettings = true;
        }

        // Read through optIntValue, so the period stays within int range although the field is a
        // long.
        long refreshSeconds = optIntValue(settings, "discover_page_refresh_seconds");
        if (refreshSeconds != discoverPageRefreshSeconds && refreshSeconds > 0) {
            discoverPageRefreshSeconds = refreshSeconds;
            applyServerSettings = true;
        }

        // The boolean is rebuilt from nothing: a missing key, 0 or a negative value all mean
        // false, so a payload without the key switches the flag off. The same pattern repeats for
        // the other hack_webcore keys, disable_article_info_layer, refresh_ad_disable and
        // disable_web_transform.
        value = optIntValue(settings, "hack_webcore_handler");
        boolean hackWebcoreHandler = false;
        if (value > 0) {
            hackWebcoreHandler = true;
        }
        if (hackWebcoreHandler != this.hackWebcoreHandler) {
            this.hackWebcoreHandler = hackWebcoreHandler;
            applyServerSettings = true;
        }

        value = optIntValue(settings, "hack_webcore_handler_zte");
        boolean hackWebcoreHandlerZte = false;
        if (value > 0) {
            hackWebcoreHandlerZte = true;
        }
        if (hackWebcoreHandlerZte != this.hackWebcoreHandlerZte) {
            this.hackWebcoreHandlerZte = hackWebcoreHandlerZte;
            applyServerSettings = true;
        }
        // Compared and replaced with no presence check on the key.
        boolean isWebViewCommonQueryEnable = optBooleanValue(settings, "is_web_view_common_query_enable");
        if (isWebViewCommonQueryEnable != this.isWebViewCommonQueryEnable) {
            this.isWebViewCommonQueryEnable = isWebViewCommonQueryEnable;
            applyServerSettings = true;
        }

        value = optIntValue(settings, "hack_webcore_handler_all");
        boolean hackWebcoreHandlerAll = false;
        if (value > 0) {
            hackWebcoreHandlerAll = true;
        }
        if (hackWebcoreHandlerAll != this.hackWebcoreHandlerAll) {
            this.hackWebcoreHandlerAll = hackWebcoreHandlerAll;
            applyServerSettings = true;
        }

        value = optIntValue(settings, "disable_article_info_layer");
        boolean disableArticleInfoLayer = false;
        if (value > 0) {
            disableArticleInfoLayer = true;
        }
        if (disableArticleInfoLayer != this.disableArticleInfoLayer) {
            this.disableArticleInfoLayer = disableArticleInfoLayer;
            applyServerSettings = true;
        }

        // Strings compared with StringUtils.equal are replaced whenever they differ. An absent key
        // therefore replaces the stored list with whatever optStringValue yields for it.
        String stringValue = optStringValue(settings, "article_host_list");
        if (!StringUtils.equal(stringValue, articleHostList)) {
            articleHostList = stringValue;
            applyServerSettings = true;
        }

        stringValue = optStringValue(settings, "article_content_host_list");
        if (!StringUtils.equal(stringValue, articleContentHostList)) {
            articleContentHostList = stringValue;
            applyServerSettings = true;
        }

        // optString with a null fallback lets an absent key keep the current list; only a present,
        // different string replaces it.
        stringValue = settings.optString("web_view_common_query_host_list", null);
        if (stringValue != null && !StringUtils.equal(stringValue, webViewCommonQueryHostList)) {
            webViewCommonQueryHostList = stringValue;
            applyServerSettings = true;
        }

        value = optIntValue(settings, "category_refresh_interval");
        if (value != categoryRefreshInterval && value > 0) {
            categoryRefreshInterval = value;
            applyServerSettings = true;
        }

        value = optIntValue(settings, "category_tip_interval");
        if (value != categoryTipInterval && value > 0) {
            categoryTipInterval = value;
            applyServerSettings = true;
        }

        value = optIntValue(settings, "category_tip_duration");
        if (value != categoryTipDuration && value > 0) {
            categoryTipDuration = value;
            applyServerSettings = true;
        }

        value = optIntValue(settings, "category_force_stream_interval");
        if (value != categoryForceStreamInterval && value > 0) {
            categoryForceStreamInterval = value;
            applyServerSettings = true;
        }

        // The text and its int array change together so getOpenSrcBrowserList matches the stored
        // text.
        stringValue = optStringValue(settings, "open_src_with_browser_list");
        if (!StringUtils.equal(stringValue, openSrcWithBrowserList)) {
            openSrcWithBrowserList = stringValue;
            openSrcBrowserIntArray = MiscUtils
                    .extractIntArrayFromJsonStr(stringValue);
            applyServerSettings = true;
        }

        value = optIntValue(settings, "allow_download_baofeng");
        if (value != allowDownloadBaofeng && value >= 0) {
            allowDownloadBaofeng = value;
            applyServerSettings = true;
        }

        value = optIntValue(settings, "key_allow_regist_device_manager");
        if ((value != keyAllowRegistDeviceManager) && (value >= 0)) {
            keyAllowRegistDeviceManager = value;
            applyServerSettings = true;
        }

        value = optIntValue(settings, "shared_extended_object_enabled");
        if ((value != sharedExtendedObjectEnabled) && (value >= 0)) {
            sharedExtendedObjectEnabled = value;
            applyServerSettings = true;
        }

        value = optIntValue(settings, "use_image_qq_share");
        if (value != useImageQqShare && value >= 0) {
            useImageQqShare = value;
            applyServerSettings = true;
        }

        value = optIntValue(settings, "allow_commodity_kepler");
        if (value != pendingShareFlag && value >= 0) {
            pendingShareFlag = value;
            applyServerSettings = true;
        }

        value = optIntValue(settings, "send_every_item_show");
        if (value != sendEveryItemShow && value >= 0) {
            sendEveryItemShow = value;
            applyServerSettings = true;
        }

        value = optIntValue(settings, "last_read_refresh");
        if (value != lastReadRefresh && value >= 0) {
            lastReadRefresh = value;
            applyServerSettings = true;
        }

        value = optIntValue(settings, "use_old_parse_json_style");
        if (value != useOldParseJsonStyle && value >= 0) {
            useOldParseJsonStyle = value;
            applyServerSettings = true;
        }

        stringValue = optStringValue(settings, "write_comment_hint");
        // Requires the key to be present, so an absent key cannot clear the hint, while an
        // explicit value, even empty, replaces it.
        if (!StringUtils.equal(stringValue, writeCommentHint)
                && settings.has("write_comment_hint")) {
            writeCommentHint = stringValue;
            applyServerSettings = true;
        }

        value = optIntValue(settings, "setting_flags");
        if (value != settingFlags && value >= 0) {
            settingFlags = value;
            applyServerSettings = true;
        }

        value = optIntValue(settings, "search_button_setting_enabled");
        if (value != searchButtonSettingEnabled && value >= 0) {
            searchButtonSettingEnabled = value;
            applyServerSettings = true;
        }

        value = optIntValue(settings, "search_result_source");
        if (value != searchResultSource && value >= 0) {
            searchResultSource = value;
            applyServerSettings = true;
        }

        stringValue = optStringValue(settings, "top_search_bar_tips_style");
        // Empty values are ignored, so the server can change this style but never clear it.
        if (!StringUtils.isEmpty(stringValue)
                && !stringValue.equals(topSearchBarTipsStyle)) {
            topSearchBarTipsStyle = stringValue;
            applyServerSettings = true;
        }

        value = optIntValue(settings, "category_tab_white_style_enabled");
        if (value != categoryTabWhiteStyleEnabled && value >= 0) {
            categoryTabWhiteStyleEnabled = value;
            applyServerSettings = true;
        }

        value = optIntValue(settings, "comment_load_multi_tab");
        if (value != commentLoadMultiTab && value >= 0) {
            commentLoadMultiTab = value;
            applyServerSettings = true;
        }

        value = optIntValue(settings, "max_impression_count");
        if (value != maxImpressionCount && value >= 0) {
            maxImpressionCount = value;
            applyServerSettings = true;
        }

        value = optIntValue(settings, "preload_count_max");
        // Zero is rejected for all three preload counts, unlike the non-negative checks above.
        if (value != preloadCountMax && value > 0) {
            preloadCountMax = value;
            applyServerSettings = true;
        }
        value = optIntValue(settings, "preload_count_normal");
        if (value != preloadCountNormal && value > 0) {
            preloadCountNormal = value;
            applyServerSettings = true;
        }
        value = optIntValue(settings, "preload_count_min");
        if (value != preloadCountMin && value > 0) {
            preloadCountMin = value;
            applyServerSettings = true;
        }

        stringValue = optStringValue(settings, "discover_url");
        if (!StringUtils.equal(stringValue, discoverUrl)) {
            discoverUrl = stringValue;
            applyServerSettings = true;
        }

        value = optIntValue(settings, "essay_comment_detail_enabled");
        if (value != essayCommentDetailEnabled && value >= 0) {
            essayCommentDetailEnabled = value;
            applyServerSettings = true;
        }

        // 通讯录权限提醒弹窗相关变量
        value = optIntValue(settings, "contact_dlg_show_max_add");
        // The dialog maximums and intervals accept 0, which the > -1 test lets through, so the
        // server can set a maximum of zero.
        if (value > -1 && value != contactDlgShowMaxAdd) {
            contactDlgShowMaxAdd = value;
            applyServerSettings = true;
        }
        value = optIntValue(settings, "contact_dlg_show_max_update");
        if (value > -1 && value != contactDlgShowMaxUpdate) {
            contactDlgShowMaxUpdate = value;
            applyServerSettings = true;
        }
        value = optIntValue(settings, "contact_dlg_show_max_follow");
        if (value > -1 && value != contactDlgShowMaxFollow) {
            contactDlgShowMaxFollow = value;
            applyServerSettings = true;
        }
        value = optIntValue(settings, "contact_dlg_show_interval");
        if (value > -1 && value != contactDlgShowInterval) {
            contactDlgShowInterval = value;
            applyServerSettings = true;
        }
        // 登录提示弹窗相关变量
        value = optIntValue(settings, "login_dlg_show_max_favor");
        if (value > -1 && value != loginDlgShowMaxFavor) {
            loginDlgShowMaxFavor = value;
            applyServerSettings = true;
        }
        value = optIntValue(settings, "login_dlg_show_max_coment");
        if (value > -1 && value != loginDlgShowMaxComment) {
            loginDlgShowMaxComment = value;
            applyServerSettings = true;
        }
        value = optIntValue(settings, "login_dlg_show_interval");
        if (value > -1 && value != loginDlgShowInterval) {
            loginDlgShowInterval = value;
            applyServerSettings = true;
        }
        // Push通知提示弹窗相关变量
        value = optIntValue(settings, "push_dlg_show_max");
        if (value > -1 && value != pushDlgShowMax) {
            pushDlgShowMax = value;
            applyServerSettings = true;
        }
        value = optIntValue(settings, "push_dlg_show_interval");
        if (value > -1 && value != pushDlgShowInterval) {
            pushDlgShowInterval = value;
            applyServerSettings = true;
        }
        String tempValue = optStringValue(settings, "push_guide_dlg_args");
        // TextUtils.equals treats two nulls as equal. Any other difference, an absent key
        // included, replaces the stored arguments.
        if (!TextUtils.equals(tempValue, pushGuideDlgArgs)) {
            pushGuideDlgArgs = tempValue;
            applyServerSettings = true;
        }
        value = optIntValue(settings, "per_dlg_show_interval");
        if (value > -1 && value != perDlgShowInterval) {
            perDlgShowInterval = value;
            applyServerSettings = true;
        }
        // 地理位置信息请求变量
        value = optIntValue(settings, "lbs_flags");

        // lbs_flags is a bit set driving four booleans. Bit 1 sets locate, bit 2 sets alert, sync
        // needs both bits 1 and 2 (mask 3), and bit 128 sets extra. For example 3 turns on locate,
        // alert and sync, 2 turns on only alert, and 129 turns on locate and extra.
        boolean isLbs = false;
        if ((value & 1) == 1) {
            isLbs = true;
        }
        if (isLbs != lbsFlagLocate) {
            lbsFlagLocate = isLbs;
            applyServerSettings = true;
        }
        isLbs = false;
        if ((value & 2) == 2) {
            isLbs = true;
        }
        if (isLbs != lbsFlagAlert) {
            lbsFlagAlert = isLbs;
            applyServerSettings = true;
        }
        isLbs = false;
        if ((value & 3) == 3) {
            isLbs = true;
        }
        if (isLbs != lbsFlagSync) {
            lbsFlagSync = isLbs;
            applyServerSettings = true;
        }
        isLbs = false;
        if ((value & 128) == 128) {
            isLbs = true;
        }
        if (isLbs != lbsFlagExtra) {
            lbsFlagExtra = isLbs;
            applyServerSettings = true;
        }

        value = optIntValue(settings, "lbs_sync_interval");
        if (value > -1 && value != lbsSyncInterval) {
            lbsSyncInterval = value;
            applyServerSettings = true;
        }
        value = optIntValue(settings, "lbs_alert_interval");
        if (value > -1 && value != lbsAlertInterval) {
            lbsAlertInterval = value;
            applyServerSettings = true;
        }
        value = optIntValue(settings, "lbs_locate_interval");
        if (value > -1 && value != lbsLocateInterval) {
            lbsLocateInterval = value;
            applyServerSettings = true;
        }
        value = optIntValue(settings, "forum_post_min_text_length");
        // Accepted only from 0 to 1999; 2000 or more keeps the current minimum.
        if (value > -1 && value < 2000 && value != forumPostMinTextLength) {
            forumPostMinTextLength = value;
            applyServerSettings = true;
        }
        value = optIntValue(settings, "article_comment_max_text_length");
        if (value > -1 && value != articleCommentMaxTextLength) {
            articleCommentMaxTextLength = value;
            applyServerSettings = true;
        }
        value = optIntValue(settings, "traffic_track_interval_sec");
        if (value > -1 && value != trafficTrackIntervalSec) {
            trafficTrackIntervalSec = value;
            applyServerSettings = true;
        }
        stringValue = optStringValue(settings, "article_comment_too_long_tips");
        if (!StringUtils.equal(stringValue, articleCommentTooLongTips)) {
            articleCommentTooLongTips = stringValue;
            applyServerSettings = true;
        }

        value = optIntValue(settings, "video_ontab");
        if (value > -1 && value != videoOntab) {
            videoOntab = value;
            applyServerSettings = true;
        }
        value = optIntValue(settings, "show_dislike_tip");
        if (value > -1 && value != showDislikeTip) {
            showDislikeTip = value;
            applyServerSettings = true;
        }

        value = optIntValue(settings, "refresh_button_setting_enabled");
        if (value > -1 && value != refreshButtonSettingEnabled) {
            refreshButtonSettingEnabled = value;
            // Listeners are notified as soon as this value changes, before the remaining keys are
            // processed.
            CallbackCenter.notifyCallback(BaseAppData.refreshButtonSettingCallback);
            applyServerSettings = true;
        }

        value = optIntValue(settings, "category_slide_count");
        // Applied at most once. The assigned flag is written to prefs at once through putBoolPref,
        // so later payloads, even after a restart, leave the slide count alone.
        if (!categorySlideCountAssigned && value > -1 && value != categorySlideCount) {
            categorySlideCount = value;
            categorySlideCountAssigned = true;
            putBoolPref("category_slide_count_assinged", categorySlideCountAssigned);
            applyServerSettings = true;
        }

        // The fallback here is -2, so -1 is an accepted value, unlike the neighbouring keys that
        // require more than -1.
        value = optIntValueOr(settings, "refresh_flash_count", -2);
        if (value > -2 && value != refreshFlashCount) {
            refreshFlashCount = value;
            applyServerSettings = true;
        }

        value = optIntValue(settings, "video_auto_full_screen");
        if (value > -1 && value != videoAutoFullScreen) {
            videoAutoFullScreen = value;
            applyServerSettings = true;
        }


        value = optIntValue(settings, "video_play_use_ipv6");
        if (value > -1 && value != videoPlayUseIpv6) {
            videoPlayUseIpv6 = value;
            applyServerSettings = true;
        }

        value = optIntValue(settings, "new_video_player_flag");
        if (value > -1 && value != newVideoPlayerFlag) {
           newVideoPlayerFlag = value;
            applyServerSettings = true;
        }
        value = optIntValue(settings, "video_cell_show_play_count_enabled");
        if (value > -1 && value != videoCellShowPlayCountEnabled) {
            videoCellShowPlayCountEnabled = value;
            applyServerSettings = true;
        }

        value = optIntValue(settings, "video_play_continue_flag");
        if (value > -1 && value != videoPlayContinueFlag) {
            videoPlayContinueFlag = value;
            applyServerSettings = true;
        }

        value = optIntValue(settings, "video_auto_play_flag");
        if (value > -1 && value != videoAutoPlayFlag) {
            videoAutoPlayFlag = value;
            applyServerSettings = true;
        }

        // The server key video_auto_play_mode updates the field that is saved locally under
        // video_auto_play_mode_local_sp.
        value = optIntValue(settings, "video_auto_play_mode");
        if (value > -1 && value != videoAutoPlayModeLocal) {
            videoAutoPlayModeLocal = value;
            applyServerSettings = true;
        }

        value = optIntValue(settings, "enable_video_tab_bubble");
        if (value > -1 && value != enableVideoTabBubble) {
            enableVideoTabBubble = value;
            applyServerSettings = true;
        }

        value = optIntValue(settings, "video_tab_bubble_interval");
        if (value > -1 && value != videoTabBubbleInterval) {
            videoTabBubbleInterval = value;
            applyServerSettings = true;
        }

        value = optIntValue(settings, "enable_account_v2");
        if (value > -1 && value != enableAccountV2) {
            enableAccountV2 = value;
            applyServerSettings = true;
        }

        value = optIntValue(settings, "quick_login");
        if (value > -1 && value != quickLogin) {
            quickLogin = value;
            applyServerSettings = true;
        }

        value = optIntValue(settings, "read_weixin_name");
        if (value > -1 && value != readWeixinName) {
            readWeixinName = value;
            applyServerSettings = true;
        }

        value = optIntValue(settings, "ss_sync_after_login");
        if (value > -1 && value != ssSyncAfterLogin) {
            ssSyncAfterLogin = value;
            applyServerSettings = true;
        }

        stringValue = optStringValue(settings, "register_page_title");
        if (!StringUtils.equal(stringValue, registerPageTitle)) {
            registerPageTitle = stringValue;
            applyServerSettings = true;
        }

        stringValue = optStringValue(settings, "register_button_text");
        if (!StringUtils.equal(stringValue, registerButtonText)) {
            registerButtonText = stringValue;
            applyServerSettings = true;
        }

        stringValue = optStringValue(settings, "login_page_title");
        if (!StringUtils.equal(stringValue, loginPageTitle)) {
            loginPageTitle = stringValue;
            applyServerSettings = true;
        }

        value = optIntValue(settings, "detail_search_tab_style");
        if (value > -1 && value != detailSearchTabStyle) {
            detailSearchTabStyle = value;
            applyServerSettings = true;
        }

        value = optIntValue(settings, "is_recommend_self_allowed");
        if (value > -1 && value != isRecommendSelfAllowed) {
            isRecommendSelfAllowed = value;
            applyServerSettings = true;
        }

        value = optIntValue(settings, "resize_web_view");
        if (value > -1 && value != resizeWebView) {
            resizeWebView = value;
            applyServerSettings = true;
        }

        value = optIntValue(settings, "re_add_web_view");
        if (value > -1 && value != reAddWebView) {
            reAddWebView = value;
            applyServerSettings = true;
        }

        value = optIntValue(settings, "launch_show_count");
        // Only seeds the count while it is 0 or less; once it is positive, server values no longer
        // change it.
        if (value > 0 && value != launchShowCount && launchShowCount <= 0) {
            launchShowCount = value;
            applyServerSettings = true;
        }

        stringValue = optStringValue(settings, "js_actlog_url");
        if (!StringUtils.equal(stringValue, jsActlogUrl)) {
            jsActlogUrl = stringValue;
            applyServerSettings = true;
        }


        // Long-valued keys use optLongValue with the same > -1 rule as the integer keys.
        long longValue = optLongValue(settings, "refresh_ad_expire_sec");
        if (longValue > -1 && longValue != refreshAdExpireSec) {
            refreshAdExpireSec = longValue;
            applyServerSettings = true;
        }
        value = optIntValue(settings, "refresh_ad_disable");
        boolean refreshAdDisable = false;
        if (value > 0) {
            refreshAdDisable = true;
        }
        if (refreshAdDisable != this.refreshAdDisable) {
            this.refreshAdDisable = refreshAdDisable;
            applyServerSettings = true;
        }
        // JSONObject.optDouble returns NaN for a missing or non-numeric key, and NaN > 0 is false,
        // so only a positive number replaces the delay.
        float transformDelaySec = (float) settings.optDouble("web_transform_delay_sec_float");
        if (transformDelaySec > 0 && transformDelaySec != this.webTransformDelaySec) {
            this.webTransformDelaySec = transformDelaySec;
            applyServerSettings = true;
        }

        value = optIntValue(settings, "disable_web_transform");
        boolean disableWebTransform = false;
        if (value > 0) {
            disableWebTransform = true;
        }
        if (disableWebTransform != this.disableWebTransform) {
            this.disableWebTransform = disableWebTransform;
            applyServerSettings = true;
        }

        stringValue = optStringValue(settings, "feed_text_max_line");
        if (!StringUtils.equal(stringValue, feedTextMaxLine)) {
            feedTextMaxLine = stringValue;
            applyServerSettings = true;
        }

        value = optIntValue(settings, "video_redspot_flag");
        if (value > -1 && value != videoRedspotFlag) {
            videoRedspotFlag = value;
            applyServerSettings = true;
        }

        value = optIntValue(settings, "enable_baidu_profile");
        if (value > -1 && value != enableBaiduProfile) {
            enableBaiduProfile = value;
            applyServerSettings = true;
        }

        longValue = optLongValue(settings, "video_redspot_version");
        if (longValue > -1 && longValue != videoRedspotVersion) {
            videoRedspotVersion = longValue;
            applyServerSettings = true;
        }

        value = optIntValue(settings, "video_shortcut_flag");
        if (value > -1 && value != videoShortcutFlag) {
            videoShortcutFlag = value;
            applyServerSettings = true;
        }


        // All three auto-play flags are reset to false on every call, whatever the payload holds,
        // and no change is reported for it.
        videoListAutoPlay = false;
        videoDetailAutoPlay = false;
        videoFullscreenAutoPlay = false;

        value = optIntValue(settings, "video_preloading_flag");
        if (value > -1 && value != videoPreloadingFlag) {
            videoPreloadingFlag = value;
            applyServerSettings = true;
        }

        value = optIntValue(settings, "video_preloading_size");
        if (value > -1 && value != videoPreloadingSize) {
            videoPreloadingSize = value;
            applyServerSettings = true;
        }

        value = optIntValue(settings, "video_accelerometer_rotation");
        if (value > -1 && value != videoAccelerometerRotation) {
            videoAccelerometerRotation = value;
            applyServerSettings = true;
        }

        value = optIntValue(settings, "video_keep_pos");
        if (value > -1 && value != videoKeepPos) {
            videoKeepPos = value;
            applyServerSettings = true;
        }

        value = optIntValue(settings, "video_show_watch_count");
        if (value > -1 && value != videoShowWatchCount) {
            videoShowWatchCount = value;
            applyServerSettings = true;
        }

        value = optIntValue(settings, "video_hide_patch_play_button");
        if (value > -1 && value != videoHidePatchPlayButton) {
            videoHidePatchPlayButton = value;
            applyServerSettings = true;
        }

        value = optIntValue(settings, "video_ad_patch_click_to_landing");
        if (value > -1 && value != videoAdPatchClickToLanding) {
            videoAdPatchClickToLanding = value;
            applyServerSettings = true;
        }

        value = optIntValue(settings, "video_proxy_enabled");
        if (value > -1 && value != videoProxyEnabled) {
            videoProxyEnabled = value;
            applyServerSettings = true;
        }

        value = optIntValue(settings, "video_preload_timeout");
        if (value > -1 && value != videoPreloadTimeout) {
            videoPreloadTimeout = value;
            applyServerSettings = true;
        }

        value = optIntValue(settings, "video_new_framework_enabled");
        if (value > -1 && value != videoNewFrameworkEnabled) {
            videoNewFrameworkEnabled = value;
            applyServerSettings = true;
        }

        value = optIntValue(settings, "ttplayer_use_separate_process");
        if (value > -1 && value != ttplayerUseSeparateProcess) {
            ttplayerUseSeparateProcess = value;
            applyServerSettings = true;
        }

        value = optIntValue(settings, "ttplayer_download_slice");
        if (value > -1 && value != ttplayerDownloadSlice) {
            ttplayerDownloadSlice = value;
            applyServerSettings = true;
        }

        value = optIntValue(settings, "new_moment_detail");
        // value >= 0 here has the same effect as the > -1 checks around it.
        if (newMomentDetail != value && value >= 0) {
            newMomentDetail = value;
            applyServerSettings = true;
        }

        value = optIntValue(settings, "poster_ad_click_enabled");
        if (value > -1 && value != posterAdClickEnabled) {
            posterAdClickEnabled = value;
            applyServerSettings = true;
        }

        // Only an array is accepted, and its JSON text is what gets compared and stored, so a
        // reordered array counts as a change.
        JSONArray temaiArray = settings.optJSONArray("temai_url_list");
        if (temaiArray != null) {
            stringValue = temaiArray.toString();
            if (!StringUtils.equal(stringValue, temaiUrlList)) {
                temaiUrlList = stringValue;
                applyServerSettings = true;
            }
        }

        JSONObject channelControlConf = settings.optJSONObject("channel_control_conf");
        // A present config always replaces the stored one and reports a change, even when it is
        // identical.
        if (channelControlConf != null) {
            this.channelControlConf = channelControlConf;
            applyChannelConfig(channelControlConf);
            applyServerSettings = true;
        }

        if (reportSettings.updateFromJson(settings)) {
            applyServerSettings = true;
        }

        // Both UI option helpers clear the option and report a change when their key is absent, so
        // every payload without those keys makes this method return true.
        if (updateListUiOption(settings)) {
            applyServerSettings = true;
        }
        if (updateDetailUiOption(settings)) {
            applyServerSettings = true;
        }
        stringValue = optStringValue(settings, "login_dialog_strategy");
        if (!StringUtils.equal(stringValue, loginDialogStrategy)) {
            loginDialogStrategy = stringValue;
            applyServerSettings = true;
        }

        value = optIntValue(settings, "video_comment_cover");
        if (value > -1 && value != videoCommentCover) {
            videoCommentCover = value;
            applyServerSettings = true;
        }

        // Any 0 or 1 is stored and reported as a change, even when it equals the current mode.
        value = optIntValue(settings, "3g_image_display_mode");
        if (value > -1 && value <= 1) {
            image3gDisplayMode = value;
            applyServerSettings = true;
        }

        // Any positive percentage is accepted, with no upper bound, and always reported as a
        // change; the detail percentage below follows the same rule.
        float floatValue = optFloatValue(settings, "list_player_max_height_percent");
        if (floatValue > 0) {
            listPlayerMaxHeightPercent = floatValue;
            applyServerSettings = true;
        }

        floatValue = optFloatValue(settings, "detail_player_max_height_percent");
        if (floatValue > 0) {
            detailPlayerMaxHeightPercent = floatValue;
            applyServerSettings = true;
        }

        value = optIntValue(settings, "video_detail_flexbile_proportion_enabled");
        if (value > -1 && value != videoDetailFlexibleProportion) {
            videoDetailFlexibleProportion = value;
            applyServerSettings = true;
        }

        value = optIntValue(settings, "video_use_texture");
        if (value > -1 && value != videoUseTexture) {
            videoUseTexture = value;
            applyServerSettings = true;
        }

        longValue = optLongValue(settings, "video_proxy_dns_cache_time");
        if (longValue > -1 && longValue != videoProxyDnsCacheTime) {
            videoProxyDnsCacheTime = longValue;
            applyServerSettings = true;
        }

        value = optIntValue(settings, "video_new_ui_enabled");
        if (value > -1 && value != videoNewUiEnabled) {
            videoNewUiEnabled = value;
            applyServerSettings = true;
        }

        value = optIntValue(settings, "video_detail_intensify_author");
        if (value > -1 && value != videoDetailIntensifyAuthor) {
            videoDetailIntensifyAuthor = value;
            applyServerSettings = true;
        }

        // kept where MultiProcessProvider reads it; the bar starts when the server enables it
        JSONObject keepNotification = settings.optJSONObject("keep_notification");
        // The JSON is copied as text into the app_setting prefs file through the application
        // context. The service is started only when keep_notification_enable is positive; a 0 does
        // not stop a running service here.
        if (keepNotification != null) {
            Context app = AbsApplication.getInst();
            EditorUtils.apply(app.getSharedPreferences("app_setting", Context.MODE_PRIVATE).edit()
                    .putString("keep_notification", keepNotification.toString()));
            if (keepNotification.optInt("keep_notification_enable") > 0) {
                Intent intent = new Intent(app, KeepNotificationService.class);
                intent.setAction("notification.action.start");
                app.startService(intent);
            }
        }

        // When no AB manager service is registered, the AB part of the payload is skipped without
        // error.
        AbTestManager abTestManager = ServiceManager.getService(AbTestManager.class);
        if (abTestManager != null) {
            abTestManager.applyAbConfig(settings);
        }

        return applyServerSettings;
    }


    /**
     * 更新详情页ui配置
     * @param settings
     */
    private boolean updateDetailUiOption(JSONObject settings) {
        Logger.d("setting_data", settings.toString());
        // An absent key or a value that is not an object resets the option to the empty string and
        // reports a change every time. An object is stored as its JSON text only when that text
        // differs.
        boolean applyServerSettings = false;
        if (settings == null || !settings.has("detail_ui_option")) {
            detailUiOption = "";
            applyServerSettings = true;
        }else{
            JSONObject optionJson = settings.optJSONObject("detail_ui_option");

            if (optionJson == null) {
                detailUiOption = "";
                applyServerSettings = true;
            } else {
                String tempValue = optionJson.toString();

                if(!tempValue.equals(detailUiOption)){
                    detailUiOption = tempValue;
                    applyServerSettings = true;
                }

            }
        }
        return applyServerSettings;
    }

    /**
     * 更新列表页ui配置
     * @param settings
     */
    private boolean updateListUiOption(JSONObject settings) {
        // Same rules as updateDetailUiOption, applied to list_ui_option, without the debug log.
        boolean applyServerSettings = false;
        if (settings == null || !settings.has("list_ui_option")) {
            listUiOption = "";
            applyServerSettings = true;
        } else {
            JSONObject optionJson = settings.optJSONObject("list_ui_option");

            if (optionJson == null) {
                listUiOption = "";
                applyServerSettings = true;
            } else {
                String tempValue = optionJson.toString();

                if (!tempValue.equals(listUiOption)) {
                    listUiOption = tempValue;
                    applyServerSettings = true;
                }

            }
        }
        return applyServerSettings;
    }

    /**
     * 记录一次登录提示弹窗时间
     */
    public void setLoginTipShown(boolean isShown) {
        // true stores -1 and false stores the current time. The value is persisted at once under
        // show_login_tip, the key loadSettings reads back into loginTipTime.
        this.loginTipTime = isShown ? -1 : System.currentTimeMillis();
        SharedPreferences.Editor editor = getAppSettingPrefs(this.context).edit();
        editor.putLong("show_login_tip", this.loginTipTime);
        EditorUtils.apply(editor);
    }

    /**
     * These video getters count a flag as on only when it is positive; 0 and negatives mean off.
     */
    public boolean isPreloadingEnabled() {
        return videoPreloadingFlag > 0;
    }

    public boolean isVideoShowToast() {
        return videoIsShowToast > 0;
    }

    public boolean isVideoUseTexture() {
        // The first call fixes the answer for the life of the object. Later server updates to
        // videoUseTexture change what saveSettings writes but not what this returns.
        if(videoUseTextureCache == Integer.MIN_VALUE){
            videoUseTextureCache = videoUseTexture;
        }
        return videoUseTextureCache > 0;
    }

    public int getKeyTextPlayerType() {
        return keyTextPlayerType;
    }

    public int getVideoPreloadingSize() {
        return videoPreloadingSize;
    }

    public boolean isVideoKeepPos() {
        return videoKeepPos > 0;
    }

    public boolean isShowWatchCount() {
        return videoShowWatchCount > 0;
    }

    public boolean isHidePatchPlayButton() {
        return videoHidePatchPlayButton > 0;
    }

    public boolean isAdPatchClickToLanding() {
        return videoAdPatchClickToLanding > 0;
    }

    public boolean isVideoProxyEnabled() {
        return videoProxyEnabled > 0;
    }

    /**
     * Milliseconds a preload may run.
     */
    public long getVideoPreloadTimeout() {
        // Widens the stored int, 10000 by default, to long.
        return videoPreloadTimeout;
    }

    public boolean isVideoNewFrameworkEnabled() {
        if (videoNewFrameworkCache == Integer.MIN_VALUE) {
            videoNewFrameworkCache = videoNewFrameworkEnabled;
        }
        return true;
    }

    public boolean isPosterAdClickEnabled() {
        return posterAdClickEnabled != 0;
    }

    public void setFlowMode(int flowMode) {
        // Marks flow_mode dirty so the next collectSettingItems sends it, and writes
        // load_image_pref at once instead of waiting for saveSettings. No range check is made
        // here, though loadSettings resets stored values outside 0 to 2.
        dirtySettingKeys.add("flow_mode");
        this.flowMode = flowMode;
        SharedPreferences.Editor editor = getAppSettingPrefs(this.context).edit();
        editor.putInt("load_image_pref", flowMode);
        EditorUtils.apply(editor);
    }

    public boolean isHackWebcoreHandler() {
        return hackWebcoreHandler;
    }

    public boolean isHackWebcoreHandlerZte() {
        return hackWebcoreHandlerZte;
    }

    public boolean isHackWebcoreHandlerAll() {
        return hackWebcoreHandlerAll;
    }

    public boolean isDisableArticleInfoLayer() {
        return disableArticleInfoLayer;
    }

    public int getFlowMode() {
        return flowMode;
    }

    public String getLocalCityName() {
        return localCityName;
    }


    public int getClickShowLargeImageBtn() {
        return clickShowLargeImageBtn;
    }

    public void setClickShowLargeImageBtn(int clickShowLargeImageBtn) {
        // Persisted immediately. saveSettings in this class does not write this key, so this
        // setter is what carries it to the next start.
        this.clickShowLargeImageBtn = clickShowLargeImageBtn;
        SharedPreferences.Editor editor = getAppSettingPrefs(this.context).edit();
        editor.putInt("click_show_large_image_btn", this.clickShowLargeImageBtn);
        EditorUtils.apply(editor);
    }

    public int getLazyLoadPolicy() {
        return lazyLoadPolicy;
    }


    @Override
    public void handleMsg(Message msg) {
        // msg.obj must be a List of Article. Each repinned article marks its cached detail copy as
        // repinned and moves the cached repin time forward if the incoming time is later. Cached
        // entries that are already repinned are left alone, and a wrong obj type throws inside the
        // try and is swallowed.
        if (msg.what == DO_REPIN) {
            if (msg.obj == null) {
                return;
            }
            try {
                List<Article> items = (List<Article>) msg.obj;
                if (items.isEmpty()) {
                    return;
                }
                for (Article article : items) {
                    if (!article.mUserRepin) {
                        continue;
                    }
                    String key = article.getItemKey();
                    Article cachedItem = itemDetailCache.get(key);
                    if (cachedItem != null && !cachedItem.mUserRepin) {
                        cachedItem.mUserRepin = true;
                        if (cachedItem.mUserRepinTime < article.mUserRepinTime) {
                            cachedItem.mUserRepinTime = article.mUserRepinTime;
                        }
                    }
                }
            } catch (Exception e) {
            }
        } else if (msg.what == EVENT_ITEM_UPDATE) {
            // Non-Long objects are ignored. arg1 == 0 selects the two-argument callback with
            // isShareTo taken from arg2 == 0; any other arg1 uses the one-argument callback.
            final Object obj = msg.obj;
            if (!(obj instanceof Long)) {
                return;
            }

            try {
                final long itemId = (Long) obj;
                notifyItemListeners(itemId, msg.arg1 == 0, msg.arg2 == 0);
            } catch (Exception e) {
                Logger.e(TAG, "exception in handlemsg : " + e.toString());
            }
        } else {
            if (msg.what == 10005) {
                boolean instanceItem = msg.obj instanceof String;
            }
            // Every other message code, 10005 included, goes on to the superclass.
            super.handleMsg(msg);
        }
    }

    @Override
    public boolean isActivePushAllowed(String url) {
        if (StringUtils.isEmpty(url))
            return false;
        try {
            Uri uri = Uri.parse(url);
            if ("answer_detail".equals(uri.getHost()) || "answer_list".equals(uri.getHost())) {
                return super.isActivePushAllowed(url);
            }
        } catch (Exception e) {
        }
        return false;
    }

    @Override
    public Intent buildActivityIntent(Context context, int type, int modelType, JSONObject data, boolean raw) {
        // A null context or null data returns null. Type 1 with model type 2 gives the package's
        // launch intent with view_update set. Otherwise a positive group_id is required: group,
        // item id, aggr type and tag are packed into a bundle and handed to the detail mediator
        // service, and the result stays null if that service is not registered.
        Intent intent = null;
        if (context == null)
            return intent;

        if (data == null)
            return intent;

        if (type == 1 && modelType == 2) {
            String packageName = context.getPackageName();
            intent = ToolUtils.getLaunchIntentForPackage(context, packageName);
            if (intent != null) {
                intent.putExtra("view_update", true);
            }
        }  else {
            long groupId = data.optLong("group_id");
            long itemId = data.optLong("item_id");
            int aggrType = data.optInt("aggr_type");
            String tag = data.optString("tag", "");
            tag = tag == null ? "" : tag;

            if (groupId > 0) {
                Intent extrasIntent = new Intent();
                extrasIntent.putExtra("view_single_id", true);
                extrasIntent.putExtra("group_id", groupId);
                extrasIntent.putExtra("item_id", itemId);
                extrasIntent.putExtra("aggr_type", aggrType);
                extrasIntent.putExtra("tag", tag);
                IDetailMediator detailMediator = ServiceManager
                        .getService(IDetailMediator.class);
                if (detailMediator != null) {
                    intent = detailMediator.getDetailIntent(context, extrasIntent.getExtras());
                }
            } else
                return null;
        }
        return intent;
    }

    @Override
    public BaseDatabase getDatabase(ItemType itemType) {
        // Every item type gets the same database instance; the argument is not consulted.
        return WendaDatabase.getInstance();
    }

    @Override
    public void onNotificationHandled(Context context, long groupId,
            String categoryName, String itemId, String itemTag,
            boolean isFromPush) {
        if (context != null && groupId > 0) {
            Intent intent = createIntent(context, groupId, categoryName,
                    itemId, itemTag);
            if (intent == null) {
                return;
            }
            // On Android, starting an activity from a non-Activity context needs
            // FLAG_ACTIVITY_NEW_TASK, so the flag is added only in that case.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }

    @Override
    public Intent buildLoginIntent(Context context) {
        Intent intent = new Intent();
        // The activity is named by a string, so moving or renaming that class needs this literal
        // changed; nothing checks it at compile time.
        intent.setClassName(context,
                "com.ss.android.article.base.feature.user.social.AddFriendActivity");
        return intent;
    }

    @Override
    public Intent buildSettingsIntent(Context context) {
        // Opens the profile friend activity, named by string, with extras friend_type 2, is_self
        // true and user_id 0.
        return new Intent()
                .setClassName(
                        context,
                        "com.ss.android.article.base.feature.user.social.view.NewProfileFriendActivity")
                .putExtra("friend_type", 2)
                .putExtra("is_self", true).putExtra("user_id", 0);
    }

    public int[] getOpenSrcBrowserList() {
        // Null until loadSettings or applyServerSettings has parsed the list text.
        return openSrcBrowserIntArray;
    }

    /**
     * Copies the live values into the snapshot fields that initAnalytics captures. Server changes
     * made after the snapshot stay invisible to getSearchButtonSettingCopy until this runs again.
     */
    public void copySettingFlags() {
        settingFlagsCopy = settingFlags;
        searchButtonSettingCopy = searchButtonSettingEnabled;
    }

    public int getSearchButtonSettingCopy() {
        return searchButtonSettingCopy;
    }

    @Override
    public int getUnreadCount() {
        return useImageQqShare;
    }

    @Override
    public Intent createIntent(Context context, long groupId, String data, String debugInfoUrl, String logPbJsonStr) {
        Intent intent = null;
        if (groupId <= 0)
            return intent;

        return intent;
    }

    @Override
    public Class<? extends AppLinkRouterActivity> getLauncherActivityClass() {
        return AdsAppActivity.class;
    }

    public void onItemAction(long groupId) {
    }

    public void recordSubjectImpression(long itemId, long groupId, long entityId, int style) {
        // Both ids must be positive. The recorder key is subject_ followed by the item id, and the
        // impression id prefers the entity id: item 12, group 34 and entity 0 give key subject_12
        // and id 34, while entity 56 gives id 56.
        if (itemId <= 0 || groupId <= 0) {
            return;
        }

        String key = "subject_" + itemId;
        ImpressionRecorder recorder = ImpressionHelper.getInstance().getImpressionRecorder(1, key);
        if (recorder != null) {
            recorder.impress(1, String.valueOf(entityId > 0 ? entityId : groupId), String.valueOf(groupId),
                    "item_id", entityId, "aggr_type", style);
        }
    }

    public String getEventSenderHost() {
        // Reading has a side effect. Once more than 172,800,000 ms (48 hours) have passed since
        // the host was recorded, the host and its time are both cleared. A host whose record time
        // is 0 is therefore cleared on the first read.
        long now = System.currentTimeMillis();
        if (now - eventSenderHostRecordTime > 172800000) {//两天清空
            eventSenderHost = "";
            eventSenderHostRecordTime = 0;
        }
        return eventSenderHost;
    }

    /**
     * A new non-null host is stored with the current time and marks the settings dirty so the next
     * save writes it; null leaves the stored host alone. Whether the sender is enabled follows the
     * argument, while the host handed to the sender is the field's value.
     */
    public void setEventSenderHost(final String eventSenderHost) {
        if (eventSenderHost != null && !eventSenderHost.equals(this.eventSenderHost)) {
            this.eventSenderHost = eventSenderHost;
            this.eventSenderHostRecordTime = System.currentTimeMillis();
            settingsDirty = true;
        }
        if (StringUtils.isEmpty(eventSenderHost)) {
            disableEventSender();
        } else {
            enableEventSender();
        }
    }

    public void setEventSenderHostBackup(final String eventSenderHostBackup) {
        // Kept in memory only; nothing in this class saves or loads the backup host.
        if (eventSenderHostBackup != null && !eventSenderHostBackup.equals(this.eventSenderHostBackup)) {
            this.eventSenderHostBackup = eventSenderHostBackup;
        }
    }

    public String getEventSenderHostBackup() {
        return eventSenderHostBackup;
    }

    public void setAnswerHost(final String answerHost) {
        // A null argument or the same host leaves the field unchanged; like the backup host, it is
        // not persisted here.
        if (answerHost != null && !answerHost.equals(this.answerHost)) {
            this.answerHost = answerHost;
        }
    }

    public String getAnswerHost() {
        return answerHost;
    }
    /**
     * Both enable and disable push the current eventSenderHost to the sender before toggling it,
     * so the sender holds the latest stored host either way.
     */
    public void enableEventSender() {
        // Set to new host.
        EventsSender.inst().setHost(eventSenderHost);
        EventsSender.inst().setSenderEnable(true);
    }

    public void disableEventSender() {
        // Set to new host.
        EventsSender.inst().setHost(eventSenderHost);
        EventsSender.inst().setSenderEnable(false);
    }

    public String getDetailReportText() {
        return reportSettings.getJsPath(0);
    }

    @Override
    public String getPushChannel() {
        return reportSettings.getJsContent(1);
    }

    @Override
    public boolean isSkippedUrl(String url) {
        // The superclass decision comes first. The remaining checks parse sslocal, localsdk or
        // custom-scheme urls with a detail host, and a NumberFormatException from a query value is
        // caught.
        if (super.isSkippedUrl(url)) {
            return true;
        }
        try {
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            if (scheme == null) {
                return false;
            }
            if (!scheme.equals("sslocal") && !scheme.equals("localsdk") && !scheme
                    .equals(AppLinkRouterActivity.getCustomScheme())) {
                return false;
            }
            if (!"detail".equals(uri.getHost())) {
                return false;
            }
            String temp = uri.getQueryParameter("groupid");
            long groupId = -1;
            if (!StringUtils.isEmpty(temp))
                groupId = Long.valueOf(temp);
            temp = uri.getQueryParameter("item_id");
            if (!StringUtils.isEmpty(temp))
                Long.valueOf(temp).longValue();
            temp = uri.getQueryParameter("aggr_type");
            if (!StringUtils.isEmpty(temp))
                Integer.valueOf(temp).intValue();
            if (groupId <= 0) {
                return false;
            }
        } catch (Exception e) {
        }
        return false;
    }



    /**
     * Logs the install through the resumed activity when one exists, otherwise through AppLog with
     * a null context. It then unregisters the package receiver and clears the field, so a later
     * download can register a fresh one. Each step has its own try, so a logging failure does not
     * skip the unregister.
     */
    private void onVideoAppInstalled() {
        try {
            Activity topActivity = null;
            if (resumedActivity != null) {
                topActivity = resumedActivity.get();
            }
            if (topActivity != null)
                MobClickCombiner.onEvent(topActivity, "detail",
                        "video_app_installed");
            else
                AppLog.onEvent(topActivity, "umeng", "detail",
                        "video_app_installed", 0, 0);
        } catch (Exception e) {

        }
        if (packageReceiver != null) {
            try {
                context.unregisterReceiver(packageReceiver);
                packageReceiver = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void onLogSessionHandled(long downloadId) {
        // Acts only for a non-negative id equal to pendingDownloadId. It logs the download, then
        // registers a single package-added receiver; the null check keeps repeated calls from
        // registering twice.
        if (downloadId < 0 || downloadId != pendingDownloadId) {
            return;
        }

        try {
            Activity topActivity = null;
            if (resumedActivity != null) {
                topActivity = resumedActivity.get();
            }
            if (topActivity != null)
                MobClickCombiner.onEvent(topActivity, "detail",
                        "video_app_download");
            else
                AppLog.onEvent(topActivity, "umeng", "detail",
                        "video_app_download", 0, 0);
        } catch (Exception e) {

        }
        try {
            if (packageReceiver == null) {
                packageReceiver = new PackageAddedReceiver();
                IntentFilter filter = new IntentFilter();
                filter.addAction(Intent.ACTION_PACKAGE_ADDED);
                // ACTION_PACKAGE_ADDED broadcasts carry a package: data uri, so the filter has to
                // declare that scheme or it matches nothing.
                filter.addDataScheme("package");
                context.registerReceiver(packageReceiver, filter);
            }
        } catch (Exception e) {

        }
    }

    @Override
    public BaseTTAndroidObject createBaseTTAndroidObject(Context context) {
        // A new bridge object is built on every call, bound to this data and the given context.
        return new WendaArticleJsObject(this, context);
    }

    @Override
    protected void onRefreshRequested() {
        super.onRefreshRequested();
    }

    public boolean isVideoRequestRegistDevice() {
        return keyAllowRegistDeviceManager>0;
    }

    /**
     * Appends the app marker with its version and, unless there is no network, the access type to
     * the platform agent: base, then the marker and version, then NetType/ with the type. An empty
     * base agent is returned unchanged. The network type is read from this.context, not from the
     * context argument.
     */
    @Override
    public String buildUserAgent(Context context, WebView webView) {
        String userAgent = super.buildUserAgent(context, webView);
        if (StringUtils.isEmpty(userAgent))
            return userAgent;
        StringBuilder sb = new StringBuilder(userAgent);
        com.bytedance.common.utility.NetworkUtils.NetworkType type = NetworkUtils.getNetworkType(this.context);
        sb.append(" WendaArticle/").append(getAppInfo().getVersion());
        if (type != com.bytedance.common.utility.NetworkUtils.NetworkType.NONE)
            sb.append(" NetType/").append(NetworkUtils.getNetworkAccessType(type));
        return sb.toString();
    }

    /**
     * Inner class so onReceive can call onVideoAppInstalled on the enclosing AppData.
     */
    private class PackageAddedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null)
                return;
            if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction()))
                try {
                    // getDataString returns package: followed by the name; substring(8) drops
                    // those eight prefix characters before the comparison. A null or shorter
                    // string throws inside the try and is ignored.
                    String packageName = intent.getDataString();
                    Logger.i(TAG, "package added: " + packageName);
                    // the data string starts with "package:"
                    if ("com.storm.smart"
                            .equals(packageName.substring(8))) AppData
                            .this.onVideoAppInstalled();
                } catch (Exception e) {

                }
        }
    }

    /**
     * Ignores non-positive ids. For each non-null listener, result true calls the two-argument
     * callback with isShareTo, and false calls the one-argument callback.
     */
    private void notifyItemListeners(long groupId, boolean result, boolean isShareTo) {
        if (groupId <= 0) {
            return;
        }
        for (ItemUpdateListener listener : listeners) {
            if (listener != null) {
                if (result) {
                    listener.onItemUpdated(groupId, isShareTo);
                } else {
                    listener.onItemUpdated(groupId);
                }
            }
        }
    }

    @Override
    protected String getUserAgent() {
        // Built from the system http.agent property; an empty property is returned as is. The
        // version comes from AppLog's custom version first, then appInfo, and nothing is appended
        // when both are empty.
        String userAgent = System.getProperty("http.agent");
        if (StringUtils.isEmpty(userAgent)) {
            return userAgent;
        }
        String version = AppLog.getCustomVersion();
        if (StringUtils.isEmpty(version)) {
            version = appInfo != null ? appInfo.getVersion() : null;
        }
        if (!StringUtils.isEmpty(version)) {
            userAgent += " WendaArticle/" + version;
        }
        return userAgent;
    }

    /**
     * Hotfix patches are not served to this build, so the patch switch stays closed (3).
     */
    public int getSaveuChannel() {
        return 3;
    }

    /**
     * The WeChat client's api for this app's WeChat app id.
     */
    public IWXAPI getWxApi(Context context) {
        // A new API object is created on every call; nothing is cached here.
        return WXAPIFactory.createWXAPI(context, weixinAppId, true);
    }

    public String getScreenName() {
        return SpipeData.getInstance().getScreenName();
    }

    public boolean isLastCheckExpired() {
        // 300000 ms is five minutes. Math.abs also counts a lastCheckTime more than five minutes
        // in the future as expired, so a clock set backwards still lets the next check run.
        return Math.abs(System.currentTimeMillis() - lastCheckTime) > 300000;
    }

    /**
     * Public setter: 0 makes the next isLastCheckExpired true, and a recent time postpones the
     * next cache-size request.
     */
    public void setLastCheckTime(long lastCheckTime) {
        this.lastCheckTime = lastCheckTime;
    }

    /**
     * Measures the cache again, at most every five minutes, for the pages that show its size.
     */
    private void onResumeTasks() {
        // The time is stamped before the cache size is requested, so handleResume's later expiry
        // checks see the fresh value.
        if (isLastCheckExpired()) {
            setLastCheckTime(System.currentTimeMillis());
            requestCacheSize(BaseImageManager.getInstance(context));
        }
    }

    private void putBoolPref(String name, boolean value) {
        // Empty names are ignored. The write goes straight to the app setting prefs through
        // EditorUtils.apply instead of waiting for saveSettings.
        if (StringUtils.isEmpty(name)) {
            return;
        }
        EditorUtils.apply(getAppSettingPrefs(context).edit()
                .putBoolean(name, value));
    }

    /**
     * Same rules as putBoolPref for integers; onActivityCreated uses it for the new-user grouping
     * key.
     */
    private void putIntPref(String name, int value) {
        if (StringUtils.isEmpty(name)) {
            return;
        }
        EditorUtils.apply(getAppSettingPrefs(context).edit()
                .putInt(name, value));
    }

    public Article getItemDetail(String key) {
        // Null-safe against a missing cache; an unknown key returns null.
        return itemDetailCache != null ? itemDetailCache.get(key) : null;
    }

    public void removeItemDetail(String key) {
        if (itemDetailCache != null && key != null) {
            itemDetailCache.remove(key);
        }
    }

    @Override
    public AlertDialog.Builder buildAlertDialog(Context context) {
        return ThemeConfig.getThemedAlertDlgBuilder(context);
    }

    public static ProgressDialog createProgressDialog(Context context) {
        return ThemeConfig.getThemedProgressDialog(context);
    }

    public boolean isNightModeToggled() {
        return ThemeConfig.isNightModeToggled();
    }


    public int getVivoMultiwindow() {
        return isVivoMultiwindow;
    }

    public void setVivoMultiwindow(int vivoMultiwindow) {
        // Persisted immediately under the key loadSettings reads, which defaults to -1 when
        // absent.
        this.isVivoMultiwindow = vivoMultiwindow;
        SharedPreferences.Editor editor = getAppSettingPrefs(this.context).edit();
        editor.putInt("is_vivo_multiwindow", this.isVivoMultiwindow);
        EditorUtils.apply(editor);
    }

    public int getAutoPlayNext() {
        return autoPlayNext;
    }


    public boolean isVideoPlayUseIpv6() {
        // Only exactly 1 counts as on; other positive values do not.
        return videoPlayUseIpv6 == 1;
    }

    public int getNewVideoPlayerFlag() {
        return newVideoPlayerFlag;
    }

    public boolean isQuickLogin() {
        return quickLogin != 0;
    }

    public boolean isReadWeixinName() {
        return readWeixinName != 0;
    }

    public boolean isSsSyncAfterLogin() {
        return ssSyncAfterLogin != 0;
    }

    public String getRegisterPageTitle() {
        return registerPageTitle;
    }

    public String getRegisterButtonText() {
        return registerButtonText;
    }

    public String getLoginPageTitle() {
        return loginPageTitle;
    }

    public boolean isVideoAccelerometerRotation() {
        // Needs both a non-zero setting and the SDK singleton reporting itself enabled.
        return videoAccelerometerRotation != 0
                && AppSdk.getInstance().isEnabled();
    }

    private void trackTrafficIfDue() {
        // Switched off while the interval is under 60 seconds. Otherwise it reports once the
        // interval has passed: with 60, a report at time t holds off the next one until t plus
        // 60000 ms. The tracker is recreated on demand after resetTrafficTrack has nulled it.
        long now=System.currentTimeMillis();
        if(trafficTrackIntervalSec < 60 || now-lastTrafficTrackTime < trafficTrackIntervalSec*1000){
            return;
        }
        lastTrafficTrackTime = now;
        if(trafficTracker==null){
            trafficTracker=new TrafficTracker(context);
        }
        trafficTracker.reportTraffic();
    }

    /**
     * Reports one last time if due, then drops the tracker and zeroes the timestamp, so the next
     * resume reports straight away with a new tracker.
     */
    private void resetTrafficTrack() {
        trackTrafficIfDue();
        trafficTracker = null;
        lastTrafficTrackTime =0;
    }

    /**
     * Static and read by loadSettings for the accessed_contact_confirmed default, so it must be
     * set before settings are loaded to have any effect.
     */
    public static void setAccessContactFlag(boolean accessContactFlag) {
        AppData.accessContactFlag = accessContactFlag;
    }

    public String getThemedUrl(String url) {
        // Adds the day or night parameter according to the current theme toggle.
        return BrowserUtils.appendDayModeParam(url, isNightModeToggled());
    }

    /**
     * Set once the user agrees to play videos over a mobile network; kept for this process only.
     */
    public boolean isAllowPlayWithMobile() {
        return allowPlayWithMobile;
    }

    public void setAllowPlayWithMobile(boolean allowPlayWithMobile) {
        this.allowPlayWithMobile = allowPlayWithMobile;
    }

    public void setCurrentDetailItem(Article currentDetailItem) {
        this.currentDetailItem = currentDetailItem;
    }

    public Article getCurrentDetailItem() {
        return currentDetailItem;
    }

    @Override
    public void onUserSettingChanged(boolean inited) {
        // inited true sets pendingRefresh; false leaves it as it is, so once set it stays set
        // within this class.
        if(inited || pendingRefresh){
            if (inited) {
                pendingRefresh =true;
            }
        }
    }
    /**
     * AppSettings 添加客户端服务端对应设置值的扩展
     */
    private AppSettings appSettings = SettingsFactory.get(AppSettings.class);

    private AbSettings abSettings = SettingsFactory.get(AbSettings.class);

    /**
     * Both settings holders come from SettingsFactory when the object is built. These getters
     * replace a null holder with a plain instance and log a warning, so callers never receive
     * null.
     */
    public AppSettings getAppSettings()
    {
        if(appSettings == null)
        {
            Logger.w("AppSettings is null.");
            appSettings = new AppSettings();
        }
        return appSettings;
    }

    public AbSettings getAbSettings() {
        if (abSettings == null) {
            Logger.w("AbSettings is null.");
            abSettings = new AbSettings();
        }
        return abSettings;
    }

    /**
     * Three checks, stopping at the first hit: the CPU count, then a maximum CPU frequency under
     * 2000000 in SystemInfo's units, then the second value of SystemInfo's memory state.
     */
    public boolean isLowEndDevice()
    {
        //低于4核
        if(SystemInfo.getCpuCount() < 4)
        {
            return true;
        }

        if(SystemInfo.getMaxCpuFreq() < 2000000)
        {
            return true;
        }

        return SystemInfo.getMemoryState(NewMediaApplication.getInst()).second;
    }

    public String getVideoClarity() {
        // 如果ab控制为不启用，则直接返回流畅
        if (!getAbSettings().isVideoMultiResolutionEnabled()) {
            return NewMediaApplication.getInst().getString(R.string.video_mobile_clarity_fast);
        }
        // Loaded from prefs only while the cached value is empty, with the fast-clarity string as
        // the default. The first read after setVideoClarity("") therefore goes back to the prefs
        // value.
        if (TextUtils.isEmpty(videoClarity)) {
            videoClarity = getAppSettingPrefs(context).getString("video_clarity_preference",
                    NewMediaApplication.getInst().getString(R.string.video_mobile_clarity_fast));
        }
        return videoClarity;
    }

    public void setVideoClarity(String videoClarity) {
        this.videoClarity = videoClarity;
        // Empty or null values change the cache but are not persisted, so the prefs keep the last
        // non-empty choice.
        if (!TextUtils.isEmpty(videoClarity)) {
            SharedPreferences.Editor editor = getAppSettingPrefs(context).edit();
            editor.putString("video_clarity_preference", videoClarity);
            EditorUtils.apply(editor);
        }
    }

    public boolean isTtplayerSeparateProcess() {
        return ttplayerUseSeparateProcess != 0;
    }

    public com.bytedance.common.utility.NetworkUtils.NetworkType getNetworkType() {
        // A mock type from AppPrefHelper wins unless it is NONE, so NONE itself cannot be forced
        // through the mock; otherwise the monitor's type is returned.
        com.bytedance.common.utility.NetworkUtils.NetworkType networkType = AppPrefHelper.getMockNetworkType();
        if (networkType != com.bytedance.common.utility.NetworkUtils.NetworkType.NONE) {
            return networkType;
        }
        return networkStatusMonitor.getNetworkType();
    }

    /**
     * Each helper getter creates its object on first request with the app data context and returns
     * that same object afterwards.
     */
    public MsgTabBadgeLoader getQuestionHelper() {
        if (questionHelper == null) {
            questionHelper = new MsgTabBadgeLoader(context);
        }
        return questionHelper;
    }

    public CategoryTipsManager getAnswerHelper() {
        if (answerHelper == null) {
            answerHelper = new CategoryTipsManager(context);
        }
        return answerHelper;
    }

    public MyBadgeLoader getCommentHelper() {
        if (commentHelper == null) {
            commentHelper = new MyBadgeLoader(context);
        }
        return commentHelper;
    }

    public void onEmptyHook() {
        return;
    }

    public String saveNewsPluginCheckUrlDefault() {
        // Fixed JSON object that maps share-target keys to title templates with a {title:50}
        // placeholder; it does not read any setting.
        return "{\"qzone_sns\": \"【{title:50}】（分享自＃悟空问答＃）\",\"sina_weibo\": \"【{title:50}】（分享自@悟空问答）\",\"qq_weibo\": \"【{title:50}】（分享自@悟空问答）\",\"renren_sns\": \"【{title:50}】（分享自@悟空问答）\",\"kaixin_sns\": \"【{title:50}】（分享自@悟空问答）\"}";
    }

    /**
     * Called by notifyItemListeners: the one-argument form for EVENT_ITEM_UPDATE messages whose
     * arg1 is non-zero, and the two-argument form otherwise.
     */
    public interface ItemUpdateListener {
        public void onItemUpdated(long groupId);

        public void onItemUpdated(long groupId, boolean result);
    }

    private static final String TAG = "AppData";

    /**
     * Message codes handled in handleMsg; any other what value falls through to the superclass.
     */
    protected static final int DO_REPIN = 20;

    protected static final int EVENT_ITEM_UPDATE = 23;

    /**
     * Static, set through setAccessContactFlag and read only for a default in loadSettings.
     */
    private static boolean accessContactFlag;

    protected String topSearchBarTipsStyle;

    private String lastTaobaoSdkDataFeed;
    private String lastTaobaoSdkExtlogFeed;
    private String lastTaobaoSdkDataDetail;
    private String lastTaobaoSdkExtlogDetail;
    private String sendPostInputPhone;
    private String feedTextMaxLine;

    private int contactDlgShowCountAdd;
    private int contactDlgShowMaxAdd;
    private int contactDlgShowCountUpdate;
    private int contactDlgShowMaxUpdate;
    private int contactDlgShowCountFollow;
    private int contactDlgShowMaxFollow;
    private int contactDlgShowInterval;

    private long videoProxyDnsCacheTime;

    private int lbsSyncInterval;
    private int lbsAlertInterval;
    private int lbsLocateInterval;
    private String currentCityName;
    private String slotIds;
    private String jsActlogUrl;
    private int forumPostMinTextLength;
    private int articleCommentMaxTextLength;
    private String articleCommentTooLongTips;
    private long lastCheckTime;
    private int videoOntab;
    private int showDislikeTip;
    private int isVivoMultiwindow;
    private int showVideoGestureTip;
    private boolean refreshAdDisable;
    private long refreshAdExpireSec;
    private int pullToRefreshGuideEnabled;
    private int categorySlideShownCount;
    private String getConfigWordsResultJson;
    private int loginDlgShowCountFavor;
    private int loginDlgShowMaxFavor;
    private int loginDlgShowCountComment;
    private int loginDlgShowMaxComment;
    private int loginDlgShowInterval;
    private int pushDlgShowCount;
    private int pushDlgShowMax;
    private int pushDlgShowInterval;
    private int perDlgShowInterval;
    private String pushInterestText;
    private long pushInterestPullLast;
    private String pushGuideDlgArgs;
    private int videoRedspotFlag;
    private long videoRedspotVersion;
    private int videoShortcutFlag;
    private String loginDialogStrategy;
    private int videoAccelerometerRotation;
    private JSONObject channelControlConf;
    private boolean isImageDisplayModeChangedByServer;
    private boolean isImageDisplayModeChangedByUser;
    private int image3gDisplayMode;
    private int searchTextRefreshCount;
    private Article currentDetailItem;
    private int refreshButtonSettingEnabled;
    private int refreshFlashCount;
    private int currentRefreshFlashCount;
    private int videoAutoFullScreen;
    private String registerPageTitle;
    private String registerButtonText;
    private String loginPageTitle;
    private int detailSearchTabStyle;
    private int isRecommendSelfAllowed;
    private int enableVideoTabBubble;
    private boolean hasTopicEntryRedDot;
    /**
     * Volatile so a clarity set on one thread is seen by getVideoClarity on another.
     */
    private volatile String videoClarity;
    private int ttplayerDownloadSlice;
    private MsgTabBadgeLoader questionHelper;
    private CategoryTipsManager answerHelper;
    private MyBadgeLoader commentHelper;

    protected int startupCount;
    protected int categoryTipDuration;
    /**
     * Fallback for update_badge_interval when the key has never been written.
     */
    protected int defaultBadgeInterval = 180;
    private int resizeWebView = 1;
    private int reAddWebView = 1;
    private float listPlayerMaxHeightPercent = 0.6F;
    private float detailPlayerMaxHeightPercent = 0.6F;
    protected boolean showAbstract = false;
    protected int flowMode = 0;
    protected int refreshMode = 0;
    protected int listCommentMode = 0;
    protected long loginTipTime = 0L;
    protected int clickShowLargeImageBtn = 0;
    protected int showIntroductionCount = 0;
    protected int launchShowCount = 0;
    protected int showLaunchLoginCount = 0;
    protected boolean hasShowFlowSplash = false;
    protected String localCityName = "";
    protected boolean switchDomain = false;
    protected int updateBadgeInterval = 0;
    /**
     * 0 only until loadSettings runs, which defaults it to 600.
     */
    protected int articleExpireSeconds = 0;
    protected boolean hackWebcoreHandler = false;
    protected boolean hackWebcoreHandlerZte = false;
    protected boolean hackWebcoreHandlerAll = false;
    protected boolean disableArticleInfoLayer = false;
    protected String articleHostList = "";
    protected String articleContentHostList = "";
    protected int categoryRefreshInterval = 0;
    protected int categoryTipInterval = 0;
    protected int categoryForceStreamInterval = 0;
    protected String openSrcWithBrowserList = "";
    /**
     * Parsed from openSrcWithBrowserList by MiscUtils whenever the text is loaded or changes.
     */
    protected int[] openSrcBrowserIntArray = null;
    protected int allowDownloadBaofeng = 1;
    protected int lastHintBaofengVersion = 0;
    protected int useImageQqShare = 1;
    protected int sendEveryItemShow = 0;
    protected int lastReadRefresh = 1;
    protected int useOldParseJsonStyle = 0;
    protected String writeCommentHint = null;
    protected int settingFlags = 0;
    /**
     * Snapshot fields written by copySettingFlags; the live values above keep changing with server
     * settings.
     */
    protected int settingFlagsCopy = 0;
    protected int searchButtonSettingEnabled = 0;
    protected int searchButtonSettingCopy = 0;
    protected int searchResultSource = 0;
    protected int categoryTabWhiteStyleEnabled = 0;
    protected int commentLoadMultiTab = 0;
    protected int buttonRefreshSetByUser = -1;
    protected int maxImpressionCount = -1;
    protected boolean firstOffline = true;
    protected long appActivityViewCursor = 0L;
    protected int allowAppActivity = 0;
    protected int showListDigg = 1;
    protected long discoverPageRefreshSeconds = 10800L;
    protected long discoverPageLastRefreshTime = 0L;
    protected long updateTabLastRefreshTime = 0L;
    private int detailReportType = -1;
    private String detailReportText = "";
    private int essayReportType = -1;
    private String essayReportText = "";
    private long lastSyncEntryGroupListTime = 0L;
    private String discoverUrl = "";
    private int lazyLoadPolicy = 0;
    protected boolean loggedIn = false;
    private int useTabTip = -1;
    protected long loginUserId = -1L;
    private long recordTime = 0L;
    private int keyAllowRegistDeviceManager = 0;
    private int sharedExtendedObjectEnabled = 0;
    private int essayCommentDetailEnabled = 0;
    private int useTestEnvironment = 0;
    private String testUserName = "";
    /** Debug-only page the answer editor loads instead of its bundled HTML; "" means none. */
    private String answerEditorUrl = "";

    public String getAnswerEditorUrl() {
        return answerEditorUrl;
    }
    private int videoNowifiNoticeMode;
    private boolean allowPlayWithMobile;
    private int videoNowifiToastShown;
    private int enableHuoshanSandbox = 0;
    private int videoPreloadingFlag = 0;
    private int videoIsShowToast = 0;
    private int videoPreloadingSize = 0;
    private int videoUseTexture = 0;
    private int keyTextPlayerType = 0;
    private boolean videoListAutoPlay = false;
    private boolean videoDetailAutoPlay = false;
    private boolean videoFullscreenAutoPlay = false;
    private int videoKeepPos = 1;
    private int videoShowWatchCount = 1;
    private int videoHidePatchPlayButton = 0;
    private int videoAdPatchClickToLanding = 0;
    private int videoProxyEnabled = 1;
    private int videoPreloadTimeout = 10000;
    private int videoNewFrameworkEnabled = 0;
    private int videoNewFrameworkCache = Integer.MIN_VALUE;
    /**
     * These initializers hold only until loadSettings runs, which falls back to an empty list and
     * false when the keys are missing.
     */
    private String webViewCommonQueryHostList = "[\"api.example\",\"corp.example\"]";
    private boolean isWebViewCommonQueryEnable = true;
    private int trafficTrackIntervalSec = 60;
    private float webTransformDelaySec = 3.0F;
    private boolean disableWebTransform = false;
    private String listUiOption = "";
    private String detailUiOption = "";
    public int extraFlag = 0;
    private boolean contactDlgOk = false;
    private boolean contactUpdateFirst = true;
    private boolean contactUpdateFirstUnlogin = true;
    private boolean favorFirstUnlogin = true;
    private boolean historyFirstUnlogin = true;
    private long contactDlgShowLast = 0L;
    private boolean loginDlgOk = false;
    private boolean unloginFaverFirst = true;
    private boolean loginCommentFirst = true;
    private long loginDlgShowLast = 0L;
    private boolean pushDlgOk = false;
    private long pushDlgShowLast = 0L;
    private long perDlgShowLast = 0L;
    /**
     * All four location flags are rebuilt from the lbs_flags bits on every server apply; these
     * initial values hold only until then.
     */
    private boolean lbsFlagLocate = true;
    private boolean lbsFlagAlert = true;
    private boolean lbsFlagSync = true;
    private boolean lbsFlagExtra = false;
    private String eventSenderHost = "";
    private String eventSenderHostBackup = "";
    private String answerHost = "";
    private long eventSenderHostRecordTime = 0L;
    private int enableBaiduProfile = 1;
    private int showGuideTip = 0;
    /**
     * Starts at -1 but loadSettings defaults it to 1 when the key is missing.
     */
    private int autoPlayNext = -1;
    protected int firstVersionCode = 0;
    private int categorySlideCount = 0;
    private boolean categorySlideCountAssigned = false;
    private int newVideoPlayerFlag = 0;
    private int videoPlayUseIpv6 = 0;
    private int videoCellShowPlayCountEnabled = 0;
    private int videoPlayContinueFlag = 0;
    private int videoAutoPlayFlag = 0;
    private int videoAutoPlayModeLocal = 1;
    private int enableAccountV2 = 0;
    private int quickLogin = 1;
    private int readWeixinName = 1;
    private int ssSyncAfterLogin = 1;
    private long lastClickVideoTabTime = 0L;
    private int videoTabBubbleInterval = 0;
    private int exitVideoDetailCount = 0;
    private boolean videoShortcutShowed = false;
    private long videoRedTipLastVersion = 0L;
    private int newMomentDetail = 0;
    /**
     * Filled by applyChannelConfig, keyed by channel name; entries are overwritten, never removed.
     */
    public HashMap<String,Integer> autoRefreshIntervals = new HashMap<>();
    public HashMap<String,Boolean> showLastReadFlags = new HashMap<>();
    /**
     * Sent as 1 or 0 under keep_notification by collectSettingItems.
     */
    private boolean keepNotification = true;
    public HashMap<Long, Object> cachedObjects = new HashMap<>();
    /**
     * -1 means not yet read from prefs, 0 means no Activity has initialised yet, and 1 means one
     * has; see initialize.
     */
    private int initGuard = -1;
    private int ttplayerUseSeparateProcess = 1;

}
