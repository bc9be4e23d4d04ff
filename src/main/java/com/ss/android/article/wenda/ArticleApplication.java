/*
 * Boots each process of the app as its Android Application, choosing the work by process.
 * attachBaseContext installs extra dex files and calls Mira.init, and onCreate returns at once in
 * a no-dex process. In the main process, onCreate registers services and starts a small thread
 * pool. The first pool task does the setup that later code depends on, and the main thread blocks
 * on a CountDownLatch until it ends; a second task loads images and the HTTP cache without being
 * waited on. Other processes call TTNetHelper.init directly, push processes load plugins, and an
 * ad process swaps its base Context by reflection. initDeviceIdAndVersionInfo fills the version
 * and channel fields that the getters and AppLog read, and analytics and monitoring start later
 * through delayInitAfterAgreement.
 */
package com.ss.android.article.wenda;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDiskIOException;
import android.net.Uri;
import android.net.http.HttpResponseCache;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatDelegate;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bytedance.apm.ApmAgent;
import com.bytedance.apm.config.ApmInitConfig;
import com.bytedance.apm.config.ApmStartConfig;
import com.bytedance.apm.core.IDynamicParams;
import com.bytedance.article.baseapp.app.slideback.ActivityStack;
import com.bytedance.article.common.core.ArticleCommon;
import com.bytedance.article.common.trace.ActivityTracer;
import com.bytedance.article.common.leakcanary.LeakCanaryHelper;
import com.bytedance.article.common.monitor.AppMonitor;
import com.bytedance.article.common.monitor.MonitorParams;
import com.bytedance.article.common.monitor.MonitorReporter;
import com.bytedance.article.common.monitor.MonitorToutiao;
import com.bytedance.article.common.monitor.stack.ExceptionMonitor;
import com.bytedance.article.common.network.RetrofitHttpClient;
import com.bytedance.article.common.utils.TestEnvUtils;
import com.bytedance.article.dex.impl.DexCacheManager;
import com.bytedance.common.antifraud.AntiFraud;
import com.bytedance.common.newmedia.wschannel.WsGlobalState;
import com.bytedance.common.newmedia.wschannel.WsInitializer;
import com.bytedance.common.plugin.PluginManager;
import com.bytedance.common.plugin.framework.model.ProcessType;
import com.bytedance.common.plugin.framework.util.PluginUtil;
import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.NetworkClient;
import com.bytedance.common.utility.StringUtils;
import com.bytedance.common.utility.concurrent.ThreadPlus;
import com.bytedance.common.utility.meta.MetaDataUtils;
import com.bytedance.common.utility.reflect.Reflector;
import com.bytedance.components.multidex.MultiDexInstaller;
import com.bytedance.frameworks.baselib.log.LogLib;
import com.bytedance.frameworks.plugin.ActivityThreadHInterceptor;
import com.bytedance.frameworks.runtime.decouplingframework.ServiceCreator;
import com.bytedance.frameworks.runtime.decouplingframework.ServiceManager;
import com.bytedance.frameworks.runtime.decouplingframework.ServiceRegistry;
import com.bytedance.framwork.core.monitor.MonitorNetUtil;
import com.bytedance.mira.Mira;
import com.bytedance.mira.MiraConfig;
import com.bytedance.services.abmanager.api.AbTestManager;
import com.bytedance.services.account.state.LoginChecker;
import com.bytedance.services.context.ContextProvider;
import com.bytedance.services.plugin.api.PluginInstaller;
import com.bytedance.services.plugin.impl.PluginInstallerImpl;
import com.bytedance.services.serialization.api.JsonSerializer;
import com.bytedance.services.serilization.impl.GsonSerializer;
import com.bytedance.services.zip.api.ZipExtractor;
import com.bytedance.services.zip.impl.ZipExtractorImpl;
import com.bytedance.ttnet.config.TTNetConfig;
import com.bytedance.ttnet.http.HttpRequestInfo;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.internal.LoadingLayout;
import com.ss.android.BrowserServiceProvider;
import com.ss.android.EventReporter;
import com.ss.android.account.AccountCallbackProxy;
import com.ss.android.account.AccountSyncHelper;
import com.ss.android.account.ExpiredPeriodConfig;
import com.ss.android.account.SpipeData;
import com.ss.android.account.model.SessionToken;
import com.ss.android.account.v2.AccountService;
import com.ss.android.account.v2.AccountServiceImpl;
import com.ss.android.action.ActionDispatcher;
import com.ss.android.action.ActionService;
import com.ss.android.action.comment.CommentAction;
import com.ss.android.article.action.ArticleActionHandler;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.app.AppSettings2;
import com.ss.android.article.base.app.account.AccountCallbackImpl;
import com.ss.android.article.base.app.account.AccountDialogTitles;
import com.ss.android.article.base.app.setting.AppPrefHelper;
import com.ss.android.article.base.feature.app.browser.ArticleBrowserFragment;
import com.ss.android.article.base.feature.app.browser.BaseWebViewClient;
import com.ss.android.article.base.ui.AdRefreshHeader;
import com.ss.android.article.base.ui.ProfileRefreshHeader;
import com.ss.android.article.base.ui.SsPullLoadingHeader;
import com.ss.android.article.base.ui.WukongPullLoadingHeader;
import com.ss.android.article.base.util.ReadTimeTracker;
import com.ss.android.article.wenda.activity.SplashActivity;
import com.ss.android.article.wenda.feed.dynamic.FeedCache;
import com.ss.android.article.wenda.provider.location.WendaLocationConfig;
import com.ss.android.common.AppContext;
import com.ss.android.common.app.AbsApplication;
import com.ss.android.common.app.AppHooks;
import com.ss.android.common.app.permission.PermissionsManager;
import com.ss.android.common.applog.AliYunUUIDHandler;
import com.ss.android.common.applog.AppLog;
import com.ss.android.common.applog.AppLogWrapper;
import com.ss.android.common.applog.NetUtil;
import com.ss.android.common.businessinterface.feedback.IFeedbackService;
import com.ss.android.common.businessinterface.share.IShareService;
import com.ss.android.common.dialog.AlertDialog;
import com.ss.android.common.helper.CommonParameterHelper;
import com.ss.android.common.helper.SaveuDependAdapter;
import com.ss.android.common.helper.SaveuHelper;
import com.ss.android.common.lib.MobClickCombiner;
import com.ss.android.common.location.LocationConfig;
import com.ss.android.common.router.TTRouter;
import com.ss.android.common.shrink.CoreThirdLibManager;
import com.ss.android.common.util.EventsSender;
import com.ss.android.common.util.ImmersedStatusBarHelper;
import com.ss.android.common.util.MultiProcessFileUtils;
import com.ss.android.common.util.NetUtils;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.ToolUtils;
import com.ss.android.common.util.TtProperties;
import com.ss.android.download.api.DownloadController;
import com.ss.android.download.api.DownloadEnvironment;
import com.ss.android.download.api.DownloadListener;
import com.ss.android.download.api.DownloadService;
import com.ss.android.downloadad.api.AdDownloadCompletedEventHandler;
import com.ss.android.downloadlib.AdDownloadCompletedEventHandlerImpl;
import com.ss.android.downloadlib.DownloadControllerImpl;
import com.ss.android.downloadlib.DownloadEnvironmentImpl;
import com.ss.android.downloadlib.DownloadListenerRegistry;
import com.ss.android.downloadlib.DownloadServiceImpl;
import com.ss.android.emoji.b.ExpressionConfig;
import com.ss.android.http.legacy.message.HttpHeaderItem;
import com.ss.android.image.FrescoUtils;
import com.ss.android.image.network.TTNetImageFetcher;
import com.ss.android.module.service.ServiceLocator;
import com.ss.android.newmedia.BaseAppData;
import com.ss.android.newmedia.DexLoadHelper;
import com.ss.android.newmedia.ItemFactory;
import com.ss.android.newmedia.MediaAppData;
import com.ss.android.newmedia.NewMediaApplication;
import com.ss.android.newmedia.TTNetHelper;
import com.ss.android.newmedia.activity.browser.BrowserWebController;
import com.ss.android.newmedia.antispam.AntiSecInitializer;
import com.ss.android.newmedia.antispam.AntiSpamClient;
import com.ss.android.newmedia.app.AdContextWrapper;
import com.ss.android.newmedia.app.AppEventDispatcher;
import com.ss.android.newmedia.app.AppLinkRouterActivity;
import com.ss.android.newmedia.depend.AppDependAdapter;
import com.ss.android.newmedia.depend.BusinessDependAdapter;
import com.ss.android.newmedia.depend.CoreDependAdapter;
import com.ss.android.newmedia.deviceinfo.InstallInfoHolder;
import com.ss.android.newmedia.download.DownloadInstaller;
import com.ss.android.newmedia.download.DownloadManagerProvider;
import com.ss.android.newmedia.helper.SslErrorHelper;
import com.ss.android.newmedia.helper.prefs.PrefsMigrator;
import com.ss.android.newmedia.installer.callback.PluginInstallCallbacks;
import com.ss.android.newmedia.message.MessageSettingsManager;
import com.ss.android.newmedia.message.PushMonitorDepend;
import com.ss.android.newmedia.message.localpush.LocalPushCacheService;
import com.ss.android.newmedia.plugin.PluginDependFactory;
import com.ss.android.newmedia.plugin.PluginLoader;
import com.ss.android.newmedia.transfer.AppDownloadUtils;
import com.ss.android.newmedia.wschannel.FrontierManager;
import com.ss.android.newmedia.wschannel.WsChannelService;
import com.ss.android.pay.PaySslErrorHandler;
import com.ss.android.pushmanager.PushDependRegistry;
import com.ss.android.pushmanager.client.MessageAppManager;
import com.ss.android.sdk.shrink.DefaultThirdLibManager;
import com.ss.android.theme.ThemeConfig;
import com.ss.android.umeng.UmengInjector;
import com.ss.android.update.UpdateHelper;
import com.ss.android.update.UpdateInfo;
import com.ss.android.update.UpdateManager;
import com.ss.android.update.UpdateManagerImpl;

import im.quar.autolayout.ScaleAdapter;
import im.quar.autolayout.config.AutoLayoutConfig;
import im.quar.autolayout.utils.ScreenUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Application of the app.
 */
public class ArticleApplication extends NewMediaApplication implements ContextProvider {

    /**
     * Subdirectory name that getArticleCacheDir places under the external storage root.
     */
    private final static String CACHE_DIR = "wukong_wenda";

    static {
        // Runs once at class load, before any activity inflates layouts, so AppCompat can resolve
        // vector drawables referenced from resources.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    private static final String TAG = "ArticleApplication";

    // ActivityThread.H 消息类型
    private static final int STOP_ACTIVITY_SHOW = 103;
    private static final int STOP_ACTIVITY_HIDE = 104;
    private static final int SERVICE_ARGS = 115;
    private static final int STOP_SERVICE = 116;
    private static final int SLEEPING = 137;
    private static final int ENTER_ANIMATION_COMPLETE = 149;

    /**
     * These constants match the values the no-argument constructor passes, so for the default
     * application the fields and the constants agree.
     */
    public static final String APP_NAME = "wenda";
    public static final String FEEDBACK_APPKEY = "wenda-android";
    protected final String mAppName;
    protected final String mSdkAppId;
    protected final String mFeedbackKey;
    /**
     * Analytics id passed to AppLog.setAppId and MonitorParams.setAid; the three-argument
     * constructor leaves it 0.
     */
    protected final int mAid;
    static final int AID = 1165;

    /**
     * Handler for exiting the process.
     */
    protected final Handler mExitHandler = new Handler();

    /**
     * Kept when TtProperties has no non-empty channel value; initDeviceIdAndVersionInfo replaces
     * it otherwise.
     */
    protected String mChannel = "local";

    /**
     * Stays null until initDeviceIdAndVersionInfo copies mChannel into it and tryTweakChannel may
     * append a suffix; getTweakedChannel falls back to mChannel while it is null.
     */
    protected String mTweakedChannel = null;
    /**
     * -1 means not yet read; initDeviceIdAndVersionInfo treats both -1 and 0 as missing and falls
     * back to package info.
     */
    protected int mVersionCode = -1;

    /**
     * Read from the UPDATE_VERSION_CODE metadata and left at -1 if that read throws; tryInit
     * passes it to SaveuHelper.init.
     */
    protected int mUpdateVersionCode = -1;

    /**
     * Both come only from PackageInfo, so they keep -1 and the empty string when the package
     * lookup fails.
     */
    protected int mManifestVersionCode = -1;
    protected String mManifestVersion = "";

    protected String mVersionName;


    /**
     * Written by setCustomConfigValues and read in initPushAllowSettings, where false marks push
     * as confirmed.
     */
    public static boolean sShowSettingsNotifyEnable = true;
    public static final String SDK_APP_ID = "1165";
    /**
     * Passed to IShareService.setWeixinAppKey in registerServices when that service resolves.
     */
    public static final String WX_APP_ID = "YOUR_WX_APP_ID";

    /**
     * Builds the path anew on each call from the current external storage root; nothing here
     * creates the directory.
     */
    public static String getArticleCacheDir() {
        return new File(Environment.getExternalStorageDirectory(), CACHE_DIR).getPath();
    }

    /**
     * Static, so one value per process; initDeviceId fills it from TelephonyManager and
     * initDeviceIdAndVersionInfo turns a null into the empty string.
     */
    protected static String mDeviceId;

    private static boolean sExitByKillProcess;
    /**
     * Guard for registerBaseServices, which the main thread and the first async task both call;
     * volatile so the unlocked first check sees a write made under sRegisterServiceLock on the
     * other thread.
     */
    private static volatile boolean sInitBaseService = false;
    private static final Object sRegisterServiceLock = new Object();
    private boolean mIsMainProcess;//是否在主进程
    private String mReleaseBuild;
    private String mProcessName;
    /**
     * Created only in the main process by asyncInitInMainProcess; stays null elsewhere.
     */
    private ThreadPoolExecutor mAsyncInitExecutor;
    /**
     * Count of one, released in the first async task's finally block; null outside the main
     * process, which makes waitAsyncInitNecessaryLock return at once.
     */
    protected CountDownLatch mAsyncInitNecessaryLock;


    /**
     * Leaves mAid at 0, so a subclass using this form reports aid 0 unless it calls the
     * four-argument constructor.
     */
    protected ArticleApplication(String appName, String sdkAppId, String feedbackKey) {
       this(appName, sdkAppId, feedbackKey, 0);
    }

    protected ArticleApplication(String appName, String sdkAppId, String feedbackKey, int aid) {
        mAppName = appName;
        mSdkAppId = sdkAppId;
        mFeedbackKey = feedbackKey;
        mAid = aid;
    }

    /**
     * The platform creates the application through this constructor, with the same values as
     * APP_NAME, SDK_APP_ID, FEEDBACK_APPKEY and AID.
     */
    public ArticleApplication() {
        this("wenda", "1165", "wenda-android", 1165);
    }

    /**
     * Runs before onCreate. The main process checks and loads dex through DexLoadHelper, then
     * installs multidex; other processes install multidex unless ToolUtils marks them as no-dex
     * processes. The AsyncTask reject handler and Mira.init are set up in every process, so both
     * are in place before onCreate runs.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        if (ToolUtils.isMainProcess(this)) {
            DexLoadHelper.checkAndLoadDex(this);
            MultiDexInstaller.install(this);
        } else {
            if (!ToolUtils.isNoDexProcess(this)) {
                MultiDexInstaller.install(this);
            }
        }
        resetExecutorRejectHandler();
        Mira.init(this, new MiraConfig.Builder().build());
    }

    @Override
    public void onCreate() {

        // A no-dex process skips every step below, super.onCreate included.
        if (ToolUtils.isNoDexProcess(this)) {
            return;
        }

        mIsMainProcess = ToolUtils.isMainProcess(this);
        mProcessName = ToolUtils.getCurProcessName(this.getApplicationContext());
        // Publishes this instance through sApp before any of the helpers below run.
        sApp = this;
        AppMonitor.markStart(System.currentTimeMillis());
        // Separate start time for the duration reported at the end of the main-process branch.
        long appOnCreateStartTime = System.currentTimeMillis();
        /**
         * 注册提杀监听
         */
        registerKillApplicationReceiver();

        /**
         * 主进程启动保护
         */
        protectMainProcessStartup();
        /**
         * 注册基础服务
         */
        registerServices();
        /**
         * 设置Debug状态
         */
        initDebugState();
        /**
         * 注册基础服务
         */
        registerBaseServices();
        /**
         * 注册数据提供者
         */
        registerAppDataProviderInMainProcess();
        /**
         * 注册ActivityThread消息拦截器
         */
        initActivityThreadInterceptor();

        /**
         * 注册插件服务
         */
        try {
            // Failures here are printed and ignored so the rest of onCreate still runs.
            PluginManager.setPluginDepend(PluginDependFactory.create((AppContext) this));
            WsGlobalState.setWsDepend(WsChannelService.getInstance((AppContext) this));
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        WendaInitializer.init();

        /**
         * push 初始化
         */
        initPush();
        /**
         * push进程中安装插件
         */
        installPluginInPushProcess();

        /**
         * 主进程中异步初始化
         */
        asyncInitInMainProcess();
        /**
         * 非主进程初始化ttnet库
         */
        initTTNetNotInMainProcess();
        // Comes after the async tasks were submitted, so in the main process the base-class setup
        // overlaps with them.
        super.onCreate();
        /**
         * 广告服务独立进程中修复Context
         */
        hackAdProcessContext();
        /**
         * 初始化设备Id和版本信息
         */
        initDeviceIdAndVersionInfo();

        // Must follow initDeviceIdAndVersionInfo; before that call mTweakedChannel is still null.
        AppLog.setChannel(mTweakedChannel);

        // Only the main process sets the account session, log library and debug tools here, and
        // then blocks until the first async task has finished.
        if (mIsMainProcess) {
            SessionToken.setToken(mSdkAppId);
            AccountCallbackProxy.getInstance().setCallback(new AccountCallbackImpl(this));
            /**
             * LOG库初始化
             */
            initLogLib();
            /**
             * 开发版本开启内存泄漏检测工具
             */
            initTTLeakForDebug();
            /**
             * 调试环境下设置网络类型拦截器
             */
            initNetworkInterceptorForDebug();
            /**
             * 等待异步初始化完成
             */
            waitAsyncInitNecessaryLock();

            // Everything above in this branch, the wait included, counts toward the duration
            // reported next.
            ReadTimeTracker.stopTracking(10001);
            AppMonitor.markEnd(System.currentTimeMillis());
            long appOnCreateDur = System.currentTimeMillis() - appOnCreateStartTime;
            // Runs of 3000 ms or more are not reported; e.g. 1200 ms is sent as
            // baseApplicationTime, while 3500 ms is dropped.
            if (appOnCreateDur < 3000) {
                MonitorToutiao.monitorDirectOnTimer("baseApplicationTime", "duration", appOnCreateDur);
            }
            // Last step, reached only after the necessary async work is done.
            Mira.start();
        }
    }

    /**
     * Null until initDeviceIdAndVersionInfo runs; after that it is the SS_VERSION_NAME metadata,
     * the package versionName, or "-1".
     */
    @Override
    public String getVersion() {
        return mVersionName;
    }

    /**
     * Any exception, such as a missing phone permission, leaves mDeviceId unchanged;
     * initDeviceIdAndVersionInfo later turns a null into "".
     */
    @Override
    public void initDeviceId() {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            mDeviceId = telephonyManager.getDeviceId();
        } catch (Exception e) {
            //to suppress permission not granted exception
        }
    }

    /**
     * BaseAppData is initialized on every call; the SaveuHelper setup and its settings request run
     * once, in the main process, guarded by mSaveuInit.
     */
    @Override
    public void tryInit(Context context) {
        if (Logger.debug()) {
            Logger.d("Non-MessageProcess", "BaseAppData.inst().tryInit");
        }

        BaseAppData.inst().initialize(context);
        if (mIsMainProcess && !mSaveuInit) {
            Logger.i(TAG, "SaveuHelper.init on mReleaseBuild " + mReleaseBuild);
            SaveuHelper.init(mUpdateVersionCode, mChannel, AppData.getInstance().getSaveuChannel(),mReleaseBuild);
            SaveuHelper.tryGetSetting();
            mSaveuInit = true;
        }
    }

    @Override
    public String getStringAppName() {
        return getString(R.string.app_name);
    }

    @Override
    public String getAppName() {
        return mAppName;
    }

    @Override
    public String getFeedbackAppKey() {
        return mFeedbackKey;
    }

    @Override
    public String getChannel() {
        return mChannel;
    }

    /**
     * mChannel is returned only while mTweakedChannel is still null.
     */
    @Override
    public String getTweakedChannel() {
        return mTweakedChannel != null ? mTweakedChannel : mChannel;
    }

    @Override
    public int getVersionCode() {
        return mVersionCode;
    }

    @Override
    public int getAid() {
        return mAid;
    }

    public String getSdkAppId() {
        return mSdkAppId;
    }

    @Override
    public int getUpdateVersionCode() {
        return mUpdateVersionCode;
    }

    @Override
    public int getManifestVersionCode() {
        return mManifestVersionCode;
    }

    @Override
    public String getManifestVersion() {
        return mManifestVersion;
    }

    @Override
    public String getMonitorVersion() {
        return mVersionName;
    }

    @Override
    public int getMonitorVersionCode() {
        return mVersionCode;
    }

    @Override
    public int getMonitorUpdateVersionCode() {
        return mUpdateVersionCode;
    }

    @Override
    public int getMonitorManifestVersionCode() {
        return mManifestVersionCode;
    }

    /**
     * Opens a URL that has a scheme as a new-task activity. URLs of the app's own schemes get the
     * is_from_self extra. An empty URL does nothing. For a URL without a scheme, getScheme returns
     * null and the catch below swallows the resulting exception, as it does when no activity can
     * handle the intent.
     */
    @Override
    @SuppressLint("DefaultLocale")
    public void handleOpenUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            try {
                Uri uri = Uri.parse(url);
                String lwcScheme = uri.getScheme().toLowerCase();
                if (TextUtils.isEmpty(lwcScheme)) {
                    return;
                }

                // "sslocal" and "localsdk" URLs are rewritten by tryConvertScheme; every other URL
                // is parsed as given.
                Uri mappingUri = Uri.parse(("sslocal".equals(lwcScheme) || "localsdk".equals(lwcScheme)) ?
                    AppLinkRouterActivity.tryConvertScheme(url) : url);

                Intent intent = new Intent();
                intent.setData(mappingUri);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Checks the lowercased scheme of the original URL, not of the mapped one.
                if (AppLinkRouterActivity.isSelfScheme(lwcScheme)) {
                    intent.putExtra("is_from_self", true);
                }
                startActivity(intent);
            } catch (Exception e) {
            }
        }
    }

    /**
     * The event is dropped when the sender is disabled or the event is null.
     */
    public void sendEventToPc(JSONObject event) {
        if (EventsSender.inst().isSenderEnable() && event != null) {
            EventsSender.inst().putEvent(event);
        }
    }

    @Override
    public void getSSIDs(Context context, Map<String, String> params) {
        if (Logger.debug()) {
            Logger.d("NetUtil", "getSSIDs");
        }
        MultiProcessFileUtils.getSSIDs(context, params);
    }

    /**
     * Only static fields change, so the values hold for the whole process.
     */
    @Override
    public void setCustomConfigValues(boolean showSettingsNotifyEnable,
                                      boolean exitByKillProcess) {
        sShowSettingsNotifyEnable = showSettingsNotifyEnable;
        sExitByKillProcess = exitByKillProcess;
    }

    /**
     * configAppLog runs in every process that calls this; monitoring starts only in the main
     * process.
     */
    @Override
    public void delayInitAfterAgreement() {
        configAppLog();

        if (ToolUtils.isMainProcess(this)) {
            initMonitorToutiao();
        }
    }

    /**
     * Two adjustments before opening a database. Below KitKat, in a process whose name ends with
     * ":ad", the name gets an "ad_" prefix, e.g. "feed.db" becomes "ad_feed.db". Up to and
     * including KitKat, a disk IO failure on open is reported, the app's webview.db file is
     * deleted if it exists, and the open is tried once more below; a second failure propagates to
     * the caller.
     */
    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory){
        if (Logger.debug()) {
            Logger.d("AdService", "openOrCreateDatabase name = " + name);
        }

        String processName = ToolUtils.getCurProcessName(this);
        if (!StringUtils.isEmpty(processName) && !StringUtils.isEmpty(name) && processName.endsWith(":ad")) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                name = "ad_" + name;
                if (Logger.debug()) {
                    Logger.d("AdService", "openOrCreateDatabase new name = " + name);
                }
            }
        }

        // On these versions a successful first open returns here.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            Logger.d("NewMediaApplication#openOrCreateDatabase#open deleting webview.db strategy.");
            try {
                return super.openOrCreateDatabase(name, mode, factory);
            } catch (SQLiteDiskIOException e) {
                // Status 0 records the failed open; status 1 below records that webview.db existed
                // and delete was called on it.
                MonitorToutiao.monitorStatusRate("autoDeleteDB", 0,null);

                File oldWebViewDBFile = this.getDatabasePath("webview.db");
                if (oldWebViewDBFile != null && oldWebViewDBFile.exists()) {
                    //delete
                    oldWebViewDBFile.delete();
                    MonitorToutiao.monitorStatusRate("autoDeleteDB", 1,null);
                }
            }
        }

        // Newer versions reach only this call; older ones reach it after a caught
        // SQLiteDiskIOException.
        return super.openOrCreateDatabase(name, mode, factory);
    }

    /**
     * Plugin callbacks run first, then WsInitializer.init; any failure is printed and rethrown to
     * the caller.
     */
    @Override
    public void onPluginInstallFinished() throws Throwable {
        try {
            if (Logger.debug()) {
                Logger.d("Plugin", "onPluginInstallFinished");
            }
            PluginInstallCallbacks.onInstallFinished();
            WsInitializer.init();
        } catch (Throwable t) {
            t.printStackTrace();
            throw t;
        }
    }

    /**
     * In a ":ad" process where hackAdProcessContext has put an AdContextWrapper into mBase, this
     * returns the context wrapped inside it. Callers of getBaseContext therefore see the inner
     * context, while ContextWrapper calls still go through mBase, the wrapper. Any error falls
     * back to the plain base context.
     */
    @Override
    public Context getBaseContext() {
        try {
            String processName = ToolUtils.getCurProcessName(this);
            if (!StringUtils.isEmpty(processName) && processName.endsWith(":ad")) {
                Context base = super.getBaseContext();
                if (base instanceof AdContextWrapper) {
                    return ((AdContextWrapper) base).getBaseContext();
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

        return super.getBaseContext();
    }

    /**
     * Installs leak detection and calls enableStrictMode when isBuildDebug or the local test
     * channel says so; a failure to install the leak helper is ignored so enableStrictMode is
     * still called.
     */
    private void initTTLeakForDebug() {
        boolean isLocalTestChannel = TestEnvUtils.isLocalTestChannel(this);
        if (isBuildDebug() || isLocalTestChannel) {
            try {
                initTTLeak();
                Logger.i("tt_leakcanary", "start to use leakcanary");
            } catch (Throwable t) {}
            enableStrictMode();
        }
    }

    private void initLogLib() {
        LogLib.setNetworkChecker(new LogLib.NetworkChecker() {
            @Override
            public boolean isNetworkAvailable(Context context) {
                return NetworkUtils.isNetworkAvailable(context);
            }
        });
    }

    /**
     * Main process only. Creates a pool of 2 threads, or 3 on devices with at least 4 processors.
     * Core and maximum sizes are equal because the queue is unbounded, so extra tasks wait in the
     * queue instead of adding threads. Two tasks are submitted: the first does the work onCreate
     * waits for, and the second runs asyncInit, which nothing waits on.
     */
    private void asyncInitInMainProcess() {

        if (!mIsMainProcess) {
            return;
        }

        /**
         * 初始化通用模块
         */
        ArticleCommon.init();

        int coreSize = 2;
        if (Runtime.getRuntime().availableProcessors() >= 4) {
            coreSize = 3;
        }
        mAsyncInitExecutor = new ThreadPoolExecutor(coreSize, coreSize, 5, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
            @Override
            public Thread newThread(@NonNull Runnable r) {
                return new Thread(r, "async-thread");
            }
        });
        // Lets even core threads end after 5 idle seconds, so the pool holds no threads once
        // startup work is done.
        mAsyncInitExecutor.allowCoreThreadTimeOut(true);

        // Must exist before the task is submitted, since the task counts it down and onCreate
        // waits on it.
        mAsyncInitNecessaryLock = new CountDownLatch(1);
        // 主线程会在 onCreate 中等待此任务完成
        mAsyncInitExecutor.submit(new Runnable() {
            @Override
            public void run() {
                // TTNetHelper.init comes first, ahead of the settings, download and plugin steps
                // in this task.
                try {
                    TTNetHelper.init(ArticleApplication.this);

                    /**
                     * 注册基础服务
                     */
                    registerBaseServices();

                    // Return values are discarded; these calls only get the instances ready on
                    // this thread before the steps below.
                    BaseAppData.inst();
                    TTNetConfig.getInstance(ArticleApplication.this);
                    /**
                     * 注册监听器，时时获取新的服务端配置
                     */
                    initSettingObserver();
                    /**
                     * 初始化反欺诈
                     */
                    initAntiFraud();
                    /**
                     * 设置三方库统一调度管理
                     */
                    initThirdLibManager();
                    /**
                     * 下载引擎初始化
                     */
                    initDownloadManager();
                    /**
                     * 初始化夜间模式相关
                     */
                    initDialogTheme();
                    // All four injections share one try, so a failure skips the remaining
                    // injections but not the steps after them.
                    try {
                        CoreDependAdapter.inject();
                        AppDependAdapter.inject();
                        BusinessDependAdapter.inject();
                        SaveuDependAdapter.inject();
                    } catch (Throwable ignore) {
                    }
                    /**
                     * 帐号同步
                     */
                    AccountSyncHelper.startAccountSync(ArticleApplication.this);

                    // Loads main-process plugins after the services and adapters above are in
                    // place; the last argument is false here and true in the push-process load.
                    PluginLoader.load(ArticleApplication.this, ProcessType.MAIN, ArticleApplication.this, false);

                    PrefsMigrator.migrate();

                    TTRouter.init(ArticleApplication.this);

                    /**
                     * 允许推送的基础设置
                     */
                    initPushAllowSettings();
                    /**
                     * 下拉刷新
                     */
                    initPullToRefreshStyle();
                    /**
                     * 布局适配
                     */
                    initAutoLayoutConfig();
                    /**
                     * 通用参数
                     */
                    CommonParameterHelper.init();
                    /**
                     * 提前反馈服务
                     */
                    ServiceLocator.getServiceOrProxy(IFeedbackService.class);
                    FeedCache.trimOverflowCache();

                    /**
                     * 启动本地push服务
                     */
                    startLocalPushService();
                } finally {
                    // In finally so the latch is released even if a step throws; otherwise
                    // onCreate would block the main thread. An exception from this task is kept in
                    // the Future returned by submit, which nothing reads, so it is not reported.
                    mAsyncInitNecessaryLock.countDown();
                }
            }
        });
        // 耗时操作统一放在下面的线程
        mAsyncInitExecutor.submit(new Runnable() {
            // Runs alongside the first task, since the pool always has at least two threads; the
            // main thread does not wait for it.
            @Override
            public void run() {
                asyncInit();
            }
        });
    }
    /**
     * Scales the value passed as inch only when either side is under 720 px. With both sides over
     * 480 px, the factor is 1.15 when the physical size is below 4.0 and 1.05 otherwise; with a
     * side of 480 or less it is 1.05. E.g. 540×960 at size 3.8 gives 1.15, 480×800 gives 1.05, and
     * 720×1280 is returned unchanged.
     */
    private void initAutoLayoutConfig() {
        AutoLayoutConfig.init(this, new ScaleAdapter() {
            @Override
            public float adapt(float inch, int width, int height) {
                if (width < 720 || height < 720) {
                    if (width > 480 && height > 480) {
                        if (ScreenUtils.getDevicePhysicalSize(getContext()) < 4.0) {
                            inch *= 1.15F;
                        } else {
                            inch *= 1.05F;
                        }
                    } else {
                        inch *= 1.05F;
                    }
                }
                return inch;
            }
        });
    }

    /**
     * Started from the application context at the end of the first async task.
     */
    private void startLocalPushService() {
        Intent localPushIntent = new Intent(this, LocalPushCacheService.class);
        startService(localPushIntent);
    }

    /**
     * Dialogs read the night-mode flag from ThemeConfig on each isToggled call, and permission
     * dialogs use ThemedDialogBuilder.
     */
    private void initDialogTheme() {
        AlertDialog.setNightMode(new AlertDialog.NightMode() {
            @Override
            public boolean isToggled() {
                return ThemeConfig.isNightModeToggled();
            }
        });
        PermissionsManager.setDialogBuilderProvider(new PermissionsManager.DialogBuilderProvider() {
            @Override
            public PermissionsManager.DialogBuilder createBuilder(Context context) {
                return new ThemedDialogBuilder(context);
            }
        });
    }

    /**
     * The downloader is initialized before DownloadInstaller.install.
     */
    private void initDownloadManager() {
        DownloadManagerProvider.getInstance().getDownloader().init(this);
        DownloadInstaller.install(this);
    }

    /**
     * Called from onCreate on the main thread. It returns at once outside the main process, where
     * the latch is null, and otherwise blocks until the first async task counts down. An
     * interruption is reported to ExceptionMonitor and, in debug mode, becomes an
     * IllegalStateException.
     */
    private void waitAsyncInitNecessaryLock() {
        if (mAsyncInitNecessaryLock != null) {
            try {
                mAsyncInitNecessaryLock.await();
                if(!mAsyncInitNecessaryLock.await(10, TimeUnit.SECONDS)){
                    ExceptionMonitor.ensureNotReachHere();
                    Logger.e("Application AsyncLock timeout");
                    if(TestEnvUtils.isDebugMode(this)){
                        throw new IllegalStateException("Application AsyncLock Timeout");
                    }
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                ExceptionMonitor.ensureNotReachHere(e);
                if(TestEnvUtils.isDebugMode(this)){
                    throw new IllegalStateException("Application AsyncLock Timeout");
                }
            }
        }
    }

    /**
     * 初始化fresco
     */
    private void initFresco() {
        //check files dir
        if (getFilesDir() == null) {
            // When getFilesDir returns null, tries to create the app files directory by its
            // standard path before Fresco is initialized; failures are ignored.
            try {
                new File("/data/data/" + getPackageName() + "/files").mkdirs();
            } catch (Throwable e) {
                //ignore
            }
        }
        // 初始化fresco库，并上报耗时
        try {
            // Times only the initFrescoLib call and reports it as _init_duration; any exception,
            // JSON errors included, skips the report and is ignored.
            long start = System.currentTimeMillis();
            FrescoUtils.initFrescoLib(this, false);
            long duration = System.currentTimeMillis() - start;
            JSONObject extra = new JSONObject();
            extra.put("_init_duration", duration);
            MonitorToutiao.monitorStatusAndDuration("init_fresco_duration", 0, extra, null);
        } catch (Exception ex) {
        }
    }
    /**
     * In debug mode, NetworkUtils gets the network type from AppPrefHelper on each call, so a
     * mocked type saved in preferences replaces the real one.
     */
    private void initNetworkInterceptorForDebug() {
        if(TestEnvUtils.isDebugMode(this)){
            com.bytedance.common.utility.NetworkUtils.setNetworkTypeInterceptor(
                    new com.bytedance.common.utility.NetworkUtils.NetworkTypeInterceptor() {
                @Override
                public com.bytedance.common.utility.NetworkUtils.NetworkType getNetworkType() {
                    return AppPrefHelper.getMockNetworkType();
                }
            });
        }
    }

    /**
     * Picks the loading header for each pull-to-refresh view from its styled attributes.
     */
    private void initPullToRefreshStyle() {
        PullToRefreshBase.setAnimationStyle(new PullToRefreshBase.a_2() {
            @Override
            public LoadingLayout createLoadingLayout(Context context, PullToRefreshBase.Mode mode,
                                                     PullToRefreshBase.Orientation scrollDirection, TypedArray attrs) {
                // Style 4 is used when attrs is null or has no value at index 12.
                int loadingStyle = 4;
                if (attrs != null) {
                    loadingStyle = attrs.getInteger(12, 4);
                }
                // 0 and 1 map to the library's ROTATE and FLIP layouts, 2, 3 and 5 to the app's
                // headers, and 4 or any other number to WukongPullLoadingHeader; where default
                // sits among the cases does not change this.
                switch (loadingStyle) {
                    case 2:
                        return new SsPullLoadingHeader(context, mode, scrollDirection, attrs);
                    case 3:
                        return new AdRefreshHeader(context, mode, scrollDirection, attrs);
                    case 5:
                        return new ProfileRefreshHeader(context, mode, scrollDirection, attrs);
                    case 4:
                    default:
                        return new WukongPullLoadingHeader(context, mode, scrollDirection, attrs);
                    case 0:
                        return PullToRefreshBase.AnimationStyle.ROTATE.createLoadingLayout(context, mode, scrollDirection, attrs);
                    case 1:
                        return PullToRefreshBase.AnimationStyle.FLIP.createLoadingLayout(context, mode, scrollDirection, attrs);
                }
            }
        });
    }

    /**
     * The two try blocks are separate, so a failure refreshing the push switch still lets the
     * notification settings below be adjusted.
     */
    private void initPushAllowSettings() {
        try {
            MessageSettingsManager.refreshPushSwitch(getApplicationContext());
        } catch (Exception e) {
        }

        // Turns off the system notification style when the checkbox is not selected, and marks
        // push as confirmed when settings notices were disabled through setCustomConfigValues.
        try {
            if (!BaseAppData.isSelectCheckbox(getApplicationContext())
                    && BaseAppData.isUseSysNotificationStyle(getApplicationContext())) {
                BaseAppData.setUseSysNotificationStyle(getApplicationContext(), false);
            }
            if (!sShowSettingsNotifyEnable) {
                BaseAppData.setConfirmPush(getApplicationContext(), true);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns the first account whose type is the package name and whose name equals the
     * application label. It returns null when there is no match, when the label or name is empty,
     * or when a lookup throws, e.g. because the label resource is missing.
     */
    private Account getAccount() {
        Account account = null;
        try {
            AccountManager accountManager = AccountManager.get(this);
            String accountName = this.getPackageName();
            String accountLabel = this.getString(this.getApplicationInfo().labelRes);
            if (!TextUtils.isEmpty(accountLabel) && !TextUtils.isEmpty(accountName)) {
                Account[] accountList = accountManager.getAccountsByType(accountName);
                for (Account item : accountList) {
                    if (item != null && accountLabel.equals(item.name)) {
                        return item;
                    }
                }
            }
        } catch (Throwable e) {
            Logger.e("error to get account");
            e.printStackTrace();
        }
        return account;
    }

    /**
     * Each key is added only when its SaveuHelper value is non-empty, so the result can be an
     * empty object.
     */
    private JSONObject getPluginAndPatchInfo() {
        JSONObject ret = new JSONObject();
        try {
            if (!StringUtils.isEmpty(SaveuHelper.getPluginInfo())) {
                ret.put("plugin_info", SaveuHelper.getPluginInfo());
            }
            if (!StringUtils.isEmpty(SaveuHelper.getPatchInfo())) {
                ret.put("patch_info", SaveuHelper.getPatchInfo());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Called from delayInitAfterAgreement. Sets the app id and context on AppLog, attaches the
     * account from getAccount and the custom info callbacks, and stores the release build from
     * TtProperties in both AppLog and MonitorParams. The main-process hooks and the log service
     * registration come last.
     */
    private void configAppLog() {
        AppLogWrapper.init();
        AppLog.addAppCount();

        /**
         * 设置AID（ APPlog数据上报的标识ID）
         */
        AppLog.setAppId(mAid);
        /**
         * 设置上下文
         */
        AppLog.setAppContext(this);
        //用于防作弊
        AppLog.setNeedAntiCheating(true);

        // Skipped when getAccount returns null.
        Account account = getAccount();
        if (account != null) {
            AppLog.setAccount(this, account);
        }
        AppLog.setCustomInfo(new AppLog.ICustomInfo() {
            @Override
            public JSONObject getUserDefineInfo() {
                return getPluginAndPatchInfo();
            }

            @Override
            public void onCustomEvent(String tag, String label, int duration, JSONObject extraJson, JSONObject dimentionJson) {
                // A "service_monitor" tag with a non-empty label becomes a status-and-duration
                // metric named by the label, with duration as its second argument. Any other
                // non-empty tag is sent as a plain log under that tag, and an empty tag is
                // dropped. E.g. tag "service_monitor" with label "x" and duration 5 sends metric
                // "x" with 5.
                if ("service_monitor".equalsIgnoreCase(tag) && !StringUtils.isEmpty(label)) {
                    MonitorToutiao.monitorStatusAndDuration(label, duration, extraJson, dimentionJson);
                } else if (!StringUtils.isEmpty(tag)) {
                    MonitorToutiao.monitorLogSend(tag, dimentionJson);
                }
            }
        });
        // mReleaseBuild is also read by tryInit and startApm, so it stays null for them if this
        // read fails.
        try {
            mReleaseBuild = TtProperties.inst(this).getString("release_build", "");
            AppLog.setReleaseBuild(mReleaseBuild);
        } catch (Exception e) {
        }

        try {
            MonitorParams.setReleaseBuild(TtProperties.inst(this).getString("release_build", ""));
        } catch (Exception e) {
        }
        try {
            AppLog.setAliYunHanlder(AliYunUUIDHandler.inst());
        } catch (Exception e) {
        }

        // Main process only; AppEventDispatcher.INSTANCE receives the activity, result,
        // background, start-monitor, session and config-update callbacks.
        if (mIsMainProcess) {
            //初始化钩子
            AppHooks.setInitHook(this);
            //初始化activity hook
            AppEventDispatcher appEventDispatcher = AppEventDispatcher.INSTANCE;
            AppHooks.setActivityHook(appEventDispatcher);
            AppHooks.setActivityResultHook(appEventDispatcher);
            AppHooks.setAppBackgroundHook(appEventDispatcher);
            AppHooks.setAppStartMonitorHook(appEventDispatcher);
            AppDownloadUtils.setApplicationContext(this);
            UpdateHelper.init(this, appEventDispatcher);
            AppLogWrapper.setSessionHook(appEventDispatcher);
            //配置监听
            AppLogWrapper.setConfigUpdateListener(appEventDispatcher);
            /**
             * 注册服务
             */
            registerAppLogService();
        }

    }




    /**
     * 初始化ttnet库
     */
    private void initTTNetNotInMainProcess() {
        // The main process makes this call in the first async task instead.
        if (!mIsMainProcess) {
            TTNetHelper.init(this);
        }
    }

    /**
     * 注册数据服务
     */
    private void registerAppDataProviderInMainProcess() {
        if (mIsMainProcess) {
            ServiceManager.registerService(ItemFactory.class, new com.ss.android.article.wenda.provider.DownloadManagerProvider());
        }
    }

    /**
     * 设置参数，Debug日志等级高
     */
    private void initDebugState() {
        setDebugLevel();
    }

    /**
     *友盟初始化
     */
    private void injectUmengInMainProcess() {
        if (mIsMainProcess) {
            UmengInjector.inject();
        }
    }

    private void protectMainProcessStartup() {
        if (mIsMainProcess) {
        }
    }

    /**
     * 初始化反欺诈
     */
    private void initAntiFraud() {
        if (!mIsMainProcess) {
            return;
        }

        AntiFraud.init(this);
        AntiFraud.setDeviceInfo(InstallInfoHolder.getInstance());
        AntiFraud.init(this);
        AntiFraud.setEnabled(true);
    }

    /**
     * 在主进程初始化活动线程拦截器
     */
    private void initActivityThreadInterceptor() {
        // Main process only. Stop, service-args, stop-service and sleeping messages are only
        // traced through ActivityTracer, and the interceptor returns false for them.
        if (!mIsMainProcess) {
            return;
        }
        Mira.setActivityThreadHInterceptor(new ActivityThreadHInterceptor() {
            @Override
            public boolean intercept(Message msg) {
                switch (msg.what) {
                    // 执行stop
                    case STOP_ACTIVITY_SHOW: case STOP_ACTIVITY_HIDE:
                        ActivityTracer.trace("STOP_ACTIVITY");
                        break;
                    case SERVICE_ARGS:
                        ActivityTracer.trace("SERVICE_ARGS");
                        break;
                    // The one case that returns true: the top activity is a SplashActivity that is
                    // finishing.
                    case ENTER_ANIMATION_COMPLETE:
                        Activity activity = ActivityStack.getTopActivity();
                        if (activity instanceof SplashActivity && activity.isFinishing()) {
                            return true;
                        }
                        break;
                    case STOP_SERVICE:
                        ActivityTracer.trace("STOP_SERVICE");
                        break;
                    case SLEEPING:
                        ActivityTracer.trace("SLEEPING");
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
    }

    /**
     * 注册服务
     */
    private void registerServices() {

        // Runs in every process that reaches onCreate, before registerBaseServices. For these
        // types a ServiceCreator is registered whose create builds or fetches the object, while
        // ContextProvider, PaySslErrorHandler and LocationConfig in registerBaseServices are
        // registered as ready instances.
        ServiceManager.registerService(AccountService.class, new ServiceCreator() {
            @Override
            public AccountService create() {
                AccountService accountService = AccountServiceImpl.getInstance();
                // Each AccountService that is created gets dialog titles bound to this
                // application.
                accountService.setAccountConfig(new AccountDialogTitles(ArticleApplication.this));
                return accountService;
            }
        });
        ServiceManager.registerService(CommentAction.class, new ServiceCreator() {
            @Override
            public CommentAction create() {
                // The comment action, the status-bar config and the expression config all come
                // from the AppData singleton or its AB settings.
                return AppData.getInstance();
            }
        });
        ServiceManager.registerService(ImmersedStatusBarHelper.IStatusBarConfig.class, new ServiceCreator() {
            @Override
            public ImmersedStatusBarHelper.IStatusBarConfig create() {
                return AppData.getInstance().getAbSettings();
            }
        });


        // Looked up here at once; when it resolves to null, no key is set.
        IShareService iShareService = ServiceLocator.getServiceOrProxy(IShareService.class);
        if (iShareService != null) {
            iShareService.setWeixinAppKey(WX_APP_ID);
        }
        // Registered through ServiceRegistry rather than ServiceManager; each call creates a new
        // BaseWebViewClient or ArticleBrowserFragment.
        ServiceRegistry.register(BrowserServiceProvider.class, new BrowserServiceProvider() {
            @Override
            public WebViewClient createWebViewClient() {
                return new BaseWebViewClient();
            }

            @Override
            public BrowserWebController createBrowserFragment() {
                return new ArticleBrowserFragment();
            }
        });

        ServiceManager.registerService(ExpressionConfig.class, new ServiceCreator() {
            @Override
            public ExpressionConfig create() {
                return AppData.getInstance().getAbSettings();
            }
        });
    }

    /**
     * 注册基础服务
     */
    private void registerBaseServices() {
        // Double-checked: the unlocked check skips the lock once registration is done, and the
        // check inside the lock stops a thread that waited on the lock from registering again.
        if (sInitBaseService) {
            return;
        }
        synchronized (sRegisterServiceLock) {
            if (sInitBaseService) {
                return;
            }
            ServiceManager.registerService(ContextProvider.class, this);
            ServiceManager.registerService(UpdateManager.class, new ServiceCreator() {
                @Override
                public UpdateManager create() {
                    return new UpdateManagerImpl();
                }
            });
            ServiceManager.registerService(UpdateInfo.class, new ServiceCreator() {
                @Override
                public UpdateInfo create() {
                    return UpdateHelper.getUpdateInfo();
                }
            });

            ServiceManager.registerService(JsonSerializer.class, new ServiceCreator() {
                @Override
                public JsonSerializer create() {
                    return new GsonSerializer();
                }
            });

            ServiceManager.registerService(ZipExtractor.class, new ServiceCreator() {
                @Override
                public ZipExtractor create() {
                    return new ZipExtractorImpl();
                }
            });

            ServiceManager.registerService(LoginChecker.class, new ServiceCreator() {
                @Override
                public LoginChecker create() {
                    return new LoginChecker() {
                        @Override
                        public boolean isLoggedIn() {
                            return SpipeData.getInstance().isLoggedIn();
                        }
                    };
                }
            });

            // SSL errors are forwarded to the shared SslErrorHelper instance.
            ServiceManager.registerService(PaySslErrorHandler.class, new PaySslErrorHandler() {
                @Override
                public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                    SslErrorHelper.inst().onReceivedSslError(webView, sslErrorHandler, sslError);
                }
            });
            ServiceManager.registerService(ActionService.class, new ServiceCreator() {
                @Override
                public ActionService create() {
                    return new ArticleActionHandler();
                }
            });
            ServiceManager.registerService(PluginInstaller.class, new ServiceCreator() {
                @Override
                public PluginInstaller create() {
                    return new PluginInstallerImpl();
                }
            });

            ServiceManager.registerService(LocationConfig.class, new WendaLocationConfig());
            ServiceManager.registerService(DownloadService.class, new ServiceCreator() {
                @Override
                public DownloadService create() {
                    return new DownloadServiceImpl();
                }
            });

            ServiceManager.registerService(DownloadController.class, new ServiceCreator() {
                @Override
                public DownloadController create() {
                    return new DownloadControllerImpl();
                }
            });

            ServiceManager.registerService(DownloadListener.class, new ServiceCreator() {
                @Override
                public DownloadListener create() {
                    return DownloadListenerRegistry.getInstance();
                }
            });

            ServiceManager.registerService(DownloadEnvironment.class, new ServiceCreator() {
                @Override
                public DownloadEnvironment create() {
                    return DownloadEnvironmentImpl.create(AbsApplication.getInst());
                }
            });
            ServiceManager.registerService(AdDownloadCompletedEventHandler.class, new ServiceCreator() {
                @Override
                public AdDownloadCompletedEventHandler create() {
                    return AdDownloadCompletedEventHandlerImpl.getInstance();
                }
            });

            // sInitBaseService is set last, so an exception above leaves it false and a later call
            // repeats the whole registration.
            registerAppDataProvider();

            sInitBaseService = true;
        }
    }

    /**
     * 注册数据服务
     */
    private void registerAppDataProvider() {
        // Registers a new provider on each call; called only from registerBaseServices, under its
        // lock.
        ServiceManager.registerService(ItemFactory.class, new com.ss.android.article.wenda.provider.DownloadManagerProvider());
    }

    /**
     * 监听配置信息
     */
    private void initMonitorToutiao() {
        //初始化apm
        initApm();
        // initApm runs at once. startApm waits for WendaSettingsManager's onReady callback and
        // runs on a new thread only if the server device id is non-empty at that moment; otherwise
        // this callback does not start it.
        WendaSettingsManager.getInstance().setCallback(new WendaSettingsManager.OnReadyCallback() {
            @Override
            public void onReady() {
                if (!StringUtils.isEmpty(AppLog.getServerDeviceId())) {
                    ThreadPlus thread = new ThreadPlus("monitor init") {
                        @Override
                        public void run() {
                            startApm();
                        }
                    };
                    thread.start();
                }
            }
        });
    }
    /**
     * Buffer size 1000, batch count 1, report interval 30000, report delay 1000, with reporting
     * on; this init happens before startApm calls start.
     */
    private void initApm() {
        ApmInitConfig.Builder config = ApmInitConfig.builder();
        config.setBufferSize(1000);
        config.setBatchCount(1);
        config.setReportInterval(30000L);
        config.setReportEnabled(true);
        config.setReportDelay(1000L);
        ApmAgent.getInstance().init(this.getContext(), config.build());
    }
    /**
     * Runs on the monitor init thread. It fills MonitorParams and a header JSON, signs monitor
     * URLs through AntiSpamClient, and starts ApmAgent with network summary, timing and monitoring
     * on. Then it routes image fetch results to MonitorReporter.
     */
    private void startApm() {
        JSONObject commonParams = new JSONObject();

        MonitorParams.init(this);
        MonitorParams.setAid(mAid);
        MonitorParams.setChannel(mTweakedChannel);
        MonitorParams.setReleaseBuild(mReleaseBuild);

        MonitorParams.fillHeaderInfo(commonParams, NewMediaApplication.getInst().getApplicationContext());
        // device_id is added only when AppLog already has a server id, which onReady checked just
        // before.
        if (!StringUtils.isEmpty(AppLog.getServerDeviceId())) {
            try {
                commonParams.put("device_id", AppLog.getServerDeviceId());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (commonParams != null && commonParams.length() > 0) {
            Logger.i("headerInfo", commonParams.toString());
        }

        // Each monitor request URL is signed together with its body by AntiSpamClient.
        MonitorNetUtil.setUrlSigner(new MonitorNetUtil.UrlSigner() {
            @Override
            public String sign(String url, byte[] content) {
                return AntiSpamClient.getInstance(ArticleApplication.this).signUrl(url, true, new Object[]{content});
            }
        });
        ApmStartConfig.Builder builder = ApmStartConfig.builder();
        builder.setDebugMode(false);
        builder.setHeader(commonParams);
        builder.enableNetSummary(true);
        builder.enableNetTiming(true);
        builder.enableNetMonitor(true);
        // These callbacks compute their values on each call; common params are rebuilt each time,
        // and pairs with an empty key or value are skipped.
        builder.setDynamicParams(new IDynamicParams() {
            @Override
            public Map<String, String> getCommonParams() {
                Map<String, String> header = new HashMap<>();
                List<HttpHeaderItem> headers = new ArrayList<>();
                NetworkUtils.putCommonParams(headers, true);
                for (final HttpHeaderItem headerItem : headers) {
                    String key = headerItem.getName();
                    String value = headerItem.getValue();
                    if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                        header.put(key, value);
                    }
                }
                return header;
            }

            @Override
            public String getSessionId() {
                return BaseAppData.inst().getBatchSessionId();
            }

            // Long.parseLong throws NumberFormatException for null, empty or non-numeric ids, so
            // those report user 0.
            @Override
            public long getUserId() {
                try {
                    return Long.parseLong(AppLog.getUserId());
                } catch (NumberFormatException ex) {
                    return 0L;
                }
            }
        });
        ApmAgent.getInstance().start(builder.build());
        // Success and failure follow the same path. The status and the checked URL come from
        // NetUtils.checkHttpRequestException, the URL falls back to response.url, network info is
        // added to logData, and one report is sent. Errors are swallowed so image loading goes on.
        TTNetImageFetcher.setListener(new TTNetImageFetcher.FetchListener() {
            @Override
            public void onSuccess(long startTime, long callStart, String url,
                                  HttpRequestInfo response, Throwable th, JSONObject logData) {
                try {
                    // One-element array used as an out-parameter for the URL that
                    // checkHttpRequestException finds.
                    String[] checkUrlRef = new String[1];
                    int status = NetUtils.checkHttpRequestException(th, checkUrlRef);
                    String checkUrl = checkUrlRef[0];
                    if (StringUtils.isEmpty(checkUrl) && response != null) {
                        checkUrl = response.url;
                    }
                    // A null logData is replaced so fillNetInfo always has an object to write
                    // into.
                    if (logData == null){
                        logData = new JSONObject();
                    }
                    TTNetHelper.fillNetInfo(response, logData);
                    MonitorReporter.getInstance().report(url, status, checkUrl,
                            startTime, logData);
                } catch (Throwable t) {
                }
            }

            @Override
            public void onFailure(long startTime, long callStart, String url,
                                   HttpRequestInfo response, Throwable th, JSONObject logData) {
                try {
                    String[] checkUrlRef = new String[1];
                    int status = NetUtils.checkHttpRequestException(th, checkUrlRef);
                    String checkUrl = checkUrlRef[0];
                    if (StringUtils.isEmpty(checkUrl) && response != null) {
                        checkUrl = response.url;
                    }
                    if (logData == null){
                        logData = new JSONObject();
                    }
                    TTNetHelper.fillNetInfo(response, logData);
                    MonitorReporter.getInstance().report(url, status, checkUrl,
                            startTime, logData);
                } catch (Throwable t) {
                }
            }
        });
    }



    /**
     * 异步初始化
     */
    protected void asyncInit() {
        // Runs on the second pool thread, which onCreate does not wait for.
        SpipeData.init(this);

        /**
         * 初始化fresco图片库
         */
        initFresco();
        try {
            // 10 * 1024 * 1024 = 10485760 bytes of cache. API 14 and later use the platform
            // HttpResponseCache under ss-http-cache-v2; older versions use DexCacheManager under
            // ss-http-cache. Errors are printed and startup continues.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                HttpCacheInstaller.installResponseCache(new File(ToolUtils.getCacheDirPath(this), "ss-http-cache-v2"), 10 * 1024 * 1024);
            } else {
                File httpCacheDir = new File(ToolUtils.getCacheDirPath(this), "ss-http-cache");
                DexCacheManager.getInstance().installCache(httpCacheDir, 10 * 1024 * 1024);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each AB getter that asks AbTestManager returns null when none is registered.
     */
    @Override
    public String getAbVersion() {
        AbTestManager abt = ServiceManager.getService(AbTestManager.class);
        if (abt != null) {
            return abt.getAbVersion();
        }
        return null;
    }

    /**
     * getAbClient and getAbFlag return fixed values, null and 0, and do not consult AbTestManager.
     */
    @Override
    public String getAbClient() {
        return null;
    }

    @Override
    public String getAbGroup() {
        AbTestManager abt = ServiceManager.getService(AbTestManager.class);
        if (abt != null) {
            return abt.getAbSettings();
        }
        return null;
    }

    @Override
    public String getAbFeature() {
        AbTestManager abt = ServiceManager.getService(AbTestManager.class);
        if (abt != null) {
            return abt.getAbFeatures();
        }
        return null;
    }

    @Override
    public long getAbFlag() {
        return 0L;
    }

    /**
     * ContextProvider implementation: the application itself is the context.
     */
    @Override
    public Context getContext() {
        return this;
    }

    /**
     * Keeps the API 14 HttpResponseCache call inside its own class, which asyncInit uses only
     * behind its SDK check.
     */
    @TargetApi(14)
    static class HttpCacheInstaller {

        public static void installResponseCache(File dir, long size) throws IOException {
            HttpResponseCache.install(dir, size);
        }
    }


    /**
     * Installs at most once per process; non-empty leak stacks are sent as tt_content under
     * ttleak_switch, and empty ones are dropped.
     */
    private void initTTLeak() {
        if (LeakCanaryHelper.isInstalled(this)) {
            return;
        }
        LeakCanaryHelper.install(this);
        LeakCanaryHelper.setListener(new LeakCanaryHelper.LeakListener() {
            @Override
            public void onLeak(String leakStack) {
                if (TextUtils.isEmpty(leakStack)) {
                    return;
                }
                JSONObject jsonObject = new JSONObject();

                try {
                    jsonObject.put("tt_content", leakStack);
                    MonitorToutiao.monitorLogSend("ttleak_switch", jsonObject);
                } catch (JSONException e) {
                }
            }
        });
    }

    /**
     * Main process only, called from configAppLog. Sets the three AppLog hosts and the encryption
     * switches, and registers an EventReporter that forwards to MobClickCombiner.
     */
    private void registerAppLogService() {
        AppLog.setHostLog("log.analytics.example");
        AppLog.setHostMon("mon.analytics.example");
        AppLog.setHostI("ib.analytics.example");
        AppLog.setLogEncryptConfig(new AppLog.ILogEncryptConfig() {
            @Override
            public boolean getEncryptSwitch() {
                // Local channel builds turn encryption and event v3 off; on other channels
                // encryption follows TTNetConfig.
                if (AppData.getInstance().isLocalChannel()) {
                    return false;
                }
                return TTNetConfig.getInstance(ArticleApplication.this).isEncryptSwitchOn();
            }

            @Override
            public boolean getEventV3Switch() {
                return !AppData.getInstance().isLocalChannel();
            }

            @Override
            public boolean getRecoverySwitch() {
                // MediaAppData may throw IllegalStateException, in which case recovery reads as
                // not disabled.
                try {
                    return MediaAppData.getInstance().isApplogRecoveryDisabled();
                } catch (IllegalStateException e) {
                    return false;
                }
            }
        });
        //设置 ApplogService
        ServiceManager.registerService(EventReporter.class, new EventReporter() {
            @Override
            public void onEvent(Context context, String event, String label) {
                MobClickCombiner.onEvent(context, event, label);
            }

            @Override
            public void onEvent(Context context, String event, String label,
                                String refer, long duration, long extValue, JSONObject extraParams) {
                MobClickCombiner.onEvent(context, event, label, refer, duration, extValue, extraParams);
            }

            // This overload always reports under get_domain_stat with an empty label and zero
            // numbers, passing only extraParams.
            @Override
            public void onEvent(Context context, JSONObject extraParams) {
                MobClickCombiner.onEvent(context, "get_domain_stat", "", 0, 0, extraParams);
            }
        });
    }

    /**
     * Exceptions are ignored, so startup goes on without this manager.
     */
    private void initThirdLibManager() {
        try {
            CoreThirdLibManager.setInstance(new DefaultThirdLibManager());
        } catch (Exception e) {
        }
    }

    /**
     * Loads plugins as a WORK process only when PluginUtil marks this as a work process and its
     * name ends with ":pushservice" or ":push"; the final true differs from the main-process load.
     */
    private void installPluginInPushProcess() {
        if (PluginUtil.isWorkProcess(mProcessName)) {
            if (mProcessName.endsWith(":pushservice") || mProcessName.endsWith(":push")) {
                PluginLoader.load(this, ProcessType.WORK, this, true);
            }
        }
    }

    /**
     * Only calls getInstance on each manager and discards the results, so only the effect of
     * getting each instance takes place, on the first async thread.
     */
    private void initSettingObserver() {
        MessageSettingsManager.getInstance();
        WendaSettingsManager.getInstance();
        ExpiredPeriodConfig.getInstance();
        ActionDispatcher.getInstance();
        FrontierManager.getInstance();
        AntiSecInitializer.getInstance();
    }

    /**
     * volatile so a change made on one thread is seen by tryInit on another.
     */
    private volatile boolean mSaveuInit = false;

    /**
     * Fills the version and channel fields, with fallbacks. Version name: SS_VERSION_NAME
     * metadata, then package versionName, then "-1". Version code: SS_VERSION_CODE metadata,
     * replaced by the package versionCode, or by 1 without package info, when it reads -1 or 0.
     * Channel: the TtProperties value if non-empty, else "local", then tweaked. HTTP and monitor
     * defaults that use these values are set at the end.
     */
    private void initDeviceIdAndVersionInfo() {
        initDeviceId();
        PackageInfo packageInfo = null;
        try {
            PackageManager packageMgr = getPackageManager();
            packageInfo = packageMgr.getPackageInfo(this.getPackageName(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            mVersionName = MetaDataUtils.getString(getApplicationContext(), "SS_VERSION_NAME");
        } catch (Exception e) {
        }
        if (StringUtils.isEmpty(mVersionName) && packageInfo != null) {
            mVersionName = packageInfo.versionName;
        }
        try {
            mVersionCode = MetaDataUtils.getInt(getApplicationContext(), "SS_VERSION_CODE");
        } catch (Exception e) {
        }
        // E.g. when the metadata read throws, -1 remains and a package versionCode of 560 is used
        // instead; with no PackageInfo the code becomes 1.
        if (mVersionCode == -1 || mVersionCode == 0) {
            mVersionCode = packageInfo != null ? packageInfo.versionCode : 1;
        }
        try {
            mUpdateVersionCode = MetaDataUtils.getInt(getApplicationContext(), "UPDATE_VERSION_CODE");
        } catch (Exception e) {
        }

        if (packageInfo != null) {
            mManifestVersionCode = packageInfo.versionCode;
            mManifestVersion = packageInfo.versionName;
        }

        // Replaces nulls so later readers get "" and "-1" instead of null.
        if (mDeviceId == null) {
            mDeviceId = "";
        }
        if (mVersionName == null) {
            mVersionName = "-1";
        }

        String tmp = null;
        try {
            tmp = TtProperties.inst(this).getString("meta_umeng_channel", "");
        } catch (Exception e) {
        }
        if (tmp != null && tmp.length() > 0) {
            mChannel = tmp;
        }

        // Copied first so mTweakedChannel equals mChannel when tryTweakChannel changes nothing.
        mTweakedChannel = mChannel;
        tryTweakChannel();
        HttpRequestInfo.init();
        NetworkUtils.setAppContext(this);
        NetworkClient.setDefault(new RetrofitHttpClient());
        // Uses the channel just computed, tweak included.
        MonitorParams.setAid(mAid);
        MonitorParams.setChannel(mTweakedChannel);

        MobClickCombiner.setVersionInfo(mVersionName, mVersionCode);
    }

    /**
     * Every process except no-dex ones reaches this; only the message process also sets the
     * NetUtil app params.
     */
    private void initPush() {
        PushDependRegistry.setDepend(PushMonitorDepend.getInstance());
        MessageAppManager.inst().initOnApplication(this, this);
        if(ToolUtils.isMessageProcess(this)){
            NetUtil.setAppParam(this);
        }
    }

    /**
     * The broadcast is delivered only from senders holding the package's KILL_APPLICATION
     * permission. The receiver is registered in each process that reaches onCreate and is not
     * unregistered here.
     */
    private void registerKillApplicationReceiver() {
        KillApplicationReceiver receiver = new KillApplicationReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.ss.android.newmedia.killApplication");
        this.registerReceiver(receiver, filter, getPackageName() + ".permission.KILL_APPLICATION", null);
    }

    private class KillApplicationReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Kills only when AppSettings2.sKillProcessEnabled is set. The kill is posted to
            // mExitHandler, which was created on the thread that built the application, so it runs
            // after this onReceive returns.
            if (AppSettings2.sKillProcessEnabled) {
                mExitHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                });
            }
        }
    }

    /**
     * Log level 2 when isBuildDebug is true or a debug.flag file exists in the app's external
     * cache directory, 4 on the local test channel, else 8; any error while checking the file
     * counts as not debug.
     */
    private void setDebugLevel() {
        boolean isDebug = false;
        // use file to identify debug flag
        if (isBuildDebug()) {
            isDebug = true;
        } else {
            try {
                final String pkgName = getPackageName();
                final String path =
                        Environment.getExternalStorageDirectory().getPath() +
                        "/Android/data/" + pkgName + "/cache/";
                File f = new File(path + "debug.flag");
                isDebug = f.exists();
            } catch (Exception e) {
                isDebug = false;
            }
        }
        if (isDebug) {
            Logger.setLogLevel(2);
        } else if(TestEnvUtils.isLocalTestChannel(this)){
            Logger.setLogLevel(4);
        } else {
            Logger.setLogLevel(8);
        }
    }

    /**
     * Only for mChannel "2345". Scans the APK for the first entry starting with META-INF/channel_
     * and takes its third "_"-separated part; e.g. "META-INF/channel_x_y" gives "y", so
     * mTweakedChannel becomes mChannel + "_y". The part is used only if it has 1 to 49 characters,
     * all ASCII letters, digits or '-'. Otherwise, or on any zip error, mTweakedChannel keeps
     * mChannel.
     */
    private void tryTweakChannel() {
        if ("2345".equals(mChannel)) {
            String tweakedChannel = null;
            ZipFile zipFile = null;
            try {
                ApplicationInfo ai = this.getApplicationInfo();
                zipFile = new ZipFile(ai.sourceDir);
                Enumeration<? extends ZipEntry> entries = zipFile.entries();
                for (; entries.hasMoreElements();) {
                    ZipEntry ze = entries.nextElement();
                    String name = ToolUtils.handleZipEntryGetNameLeak(ze.getName());
                    if (name.startsWith("META-INF/channel_")) {
                        // The limit of 4 keeps later underscores in the last part, so
                        // "channel_a_b_c_d" still gives "b" at index 2.
                        String[] parts = name.split("_", 4);
                        if (parts != null && parts.length >= 3) {
                            tweakedChannel = parts[2];
                        }
                        // Stops at the first channel_ entry even when it has too few parts.
                        break;
                    }
                }
            } catch (Exception ex) {
            } finally {
                if (zipFile != null) {
                    try {
                        zipFile.close();
                    } catch (Exception e) {
                    }
                }
            }
            if (tweakedChannel != null && tweakedChannel.length() > 0 && tweakedChannel.length() < 50) {
                boolean ok = true;
                for (int i = 0, cnt = tweakedChannel.length(); i < cnt; i++) {
                    char ch = tweakedChannel.charAt(i);
                    if (((ch >= 'a') && (ch <= 'z')) || ((ch >= 'A') && (ch <= 'Z')) ||
                        ((ch >= '0') && (ch <= '9')) || (ch == '-')) {
                        //ok
                    } else {
                        ok = false;
                        break;
                    }
                }
                if (ok) {
                    mTweakedChannel = mChannel + "_" + tweakedChannel;
                }
            }
        }
    }

    /**
     * 广告服务独立进程中替换Context
     */
    private void hackAdProcessContext() {
        // Only in a ":ad" process on KitKat and later: mBase is replaced by an AdContextWrapper
        // around the current base context. If the reflection fails, the process kills itself;
        // below KitKat nothing is swapped.
        if (!StringUtils.isEmpty(mProcessName) && mProcessName.endsWith(":ad")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                try {
                    Reflector.on(this).setField("mBase", new AdContextWrapper(this.getBaseContext()));
                } catch (Throwable e) {
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            }
        }
    }


    /**
     * Returns unless isBuildDebug is true; when enabled, disk reads and writes, network use and
     * leaked SQLite or Closable objects are logged.
     */
    private void enableStrictMode() {
        if (!isBuildDebug()) {
            return;
        }
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                .detectDiskReads()
                .detectDiskWrites()
                .detectNetwork()
                .penaltyLog()
                .build());
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                .detectLeakedSqlLiteObjects()
                .detectLeakedClosableObjects()
                .penaltyLog()
                .build());
    }

    /**
     * Returns at once on KitKat and later. On older versions, a task rejected by AsyncTask's pool
     * runs on a new single-thread executor instead of going to the pool's previous handler.
     */
    private void resetExecutorRejectHandler() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return;
        }
        Executor executor = AsyncTask.THREAD_POOL_EXECUTOR;
        if (executor instanceof ThreadPoolExecutor) {
            ((ThreadPoolExecutor) executor).setRejectedExecutionHandler(new RejectedExecutionHandler() {
                @Override
                public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
                    Executors.newSingleThreadExecutor().execute(r);
                }
            });
        }
    }

    /**
     * Always false, so every debug branch here depends on its other checks.
     */
    private boolean isBuildDebug() {
        return false;
    }

    /**
     * Always returns the empty string.
     */
    @Override
    public String getDeviceId_2() {
        return "";
    }
}
