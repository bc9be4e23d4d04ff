/*
 * Runs the launch screen: it holds start-up behind the privacy agreement and permission dialog,
 * asks once for the phone-state permission on Android 6.0 and later, shows a cached splash ad from
 * app settings, then starts the subclass's main activity. Control moves from onResume through the
 * dialog callbacks into onPermissionsReady, which runs welcome handling, the launch check and
 * launch-intent reporting in that order. Timers are messages on a WeakHandler that handleMsg
 * dispatches; an ad's display time posts SHOW_AD, and that path ends in startNextActivity. The
 * hasStartedMain flag lets the main activity start at most once per instance, and isActive,
 * cleared in onDestroy, makes late messages do nothing.
 */
package com.ss.android.newmedia.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bytedance.article.common.monitor.AppMonitor;
import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.StringUtils;
import com.bytedance.common.utility.UIUtils;
import com.bytedance.common.utility.collection.WeakHandler;
import com.bytedance.common.utility.concurrent.ThreadPlus;
import com.ss.android.article.base.R;
import com.ss.android.common.app.permission.CustomPermissionsResultAction;
import com.ss.android.common.app.permission.PermissionsManager;
import com.ss.android.common.applog.AppLog;
import com.ss.android.common.lib.AppLogNewUtils;
import com.ss.android.common.lib.MobClickCombiner;
import com.ss.android.common.util.ToolUtils;
import com.ss.android.newmedia.BaseAppData;
import com.ss.android.newmedia.ConfirmWelcomeType;
import com.ss.android.newmedia.NewMediaApplication;
import com.ss.android.newmedia.MediaAppData;
import com.ss.android.newmedia.SplashAdManager;
import com.ss.android.newmedia.app.AppLinkRouterActivity;
import com.ss.android.newmedia.redbadge.RedBadgeManager;
import com.ss.android.newmedia.transfer.AppDownloadUtils;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.app.setting.AppPrefHelper;
import com.ss.android.permission.BeforeLaunchDialogCallback;
import com.ss.android.permission.LaunchPrivacyDialog;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbsSplashActivity extends SSActivity implements WeakHandler.IHandler {
    protected static final String TAG = "AbsSplashActivity";
    /**
     * Message codes dispatched by handleMsg. TIME_TO_CLICK is also the request code for the web
     * page opened from an ad click, which onActivityResult matches.
     */
    private static final int SHOW_AD = 102;
    private static final int TIME_TO_EXIT = 100;
    private static final int TIME_TO_CLICK = 101;
    private static final int GET_SPLASH_AD_FINISH = 103;
    /**
     * Volatile flag cleared in onDestroy; once it is false, handleMsg drops every message and
     * startNextActivity skips the launch.
     */
    protected volatile boolean isActive = true;
    protected long createTime = 0;
    protected boolean isFirstResume = true;
    /**
     * Set by startNextActivity before it launches anything, so the main activity starts at most
     * once; handleWelcome and handleLaunchIntent also stop once it is set.
     */
    protected boolean hasStartedMain = false;
    private LaunchPrivacyDialog privacyDialog;

    /**
     * True only while showSplash runs showSplashAd; if no ad is cached, handleSplashTimeout sees
     * it and schedules the exit message instead of starting the main activity on the spot.
     */
    protected boolean isCheckingSplash;

    /**
     * Read by handleWelcome: NO_WELCOME counts as accepting the agreement and persists that
     * acceptance.
     */
    public static ConfirmWelcomeType sWelcomeType = ConfirmWelcomeType.FULL_SCREEN_WELCOME;

    /**
     * 本次启动创建了桌面快捷方式
     */
    protected boolean shortcutInstalled = false;

    public static boolean sWelcomeFlag;
    /**
     * Every timer in this class is a message on this handler, so onDestroy can cancel them all in
     * one place.
     */
    protected final Handler handler = new WeakHandler(this);
    protected ImageView splashView;
    protected ImageView bannerView;
    protected ImageView adClickSmallView;
    protected LinearLayout adClickLayout;
    protected View adIgnoreView;
    protected RelativeLayout rootLayout;
    protected ImageView adSkipLoadingView;
    protected boolean splashShown = false;
    protected boolean agreementAccepted = false;
    protected boolean mobClickEnabled = false;
    protected boolean listenerRegistered = false;
    /**
     * Continuation stored by the permission request's custom-action callback;
     * continueAfterPermission runs it and clears it so it runs once.
     */
    private Runnable pendingPermissionAction;
    protected boolean splashAdPending = false;
    protected boolean splashAdReady = false;
    protected boolean splashAdIgnored = false;

    protected long splashStartTime;
    protected long splashShowTime;
    protected long splashEndTime;

    protected long adRequestTime;
    protected long adResponseTime;

    private boolean firstLaunch = false;
    private Dialog dialog = null;

    /**
     * Intent for the activity that replaces the splash; only startNextActivity starts it.
     */
    protected abstract Intent createMainIntent();

    /**
     * Returned to the base class; stays false until handleWelcome finds the agreement accepted or
     * the welcome type is NO_WELCOME.
     */
    @Override
    public boolean enableMobClick() {
        return mobClickEnabled;
    }

    protected boolean enableInitHook() {
        return false;
    }

    public boolean isAgreementAccepted() {
        return this.agreementAccepted;
    }

    @Override
    public void handleMsg(Message msg) {
        if (!isActive)// handleMsg after OnDestroy
            return;
        switch (msg.what) {
            case TIME_TO_EXIT:
                finishSplashWhenReady();
                break;
            case TIME_TO_CLICK:
                showSplashAd();
                break;
            case SHOW_AD:
                handleSplashTimeout();
                break;
            // msg.obj is expected to be a Boolean; a null or another type throws on the cast or
            // unboxing, is caught, and leaves result false, which handleSplashResult treats as a
            // failed ad.
            case GET_SPLASH_AD_FINISH:
                boolean result = false;
                try {
                    result = (Boolean) msg.obj;
                } catch (Exception e) {
                    // ignore
                }
                handleSplashResult(result);
                break;
        }
    }

    private boolean phonePermissionRequested = false;
    private boolean appDataInitialized = false;

    protected void onCreate(Bundle savedInstanceState) {
        mActivityAnimType = 1;
        super.onCreate(savedInstanceState);
        Intent intent = this.getIntent();

        // Agreement state is read from persisted app data once; handleWelcome and
        // handleLaunchIntent consult this cached copy.
        this.agreementAccepted = BaseAppData.isAgreementAccepted(this.getApplicationContext());
        firstLaunch = BaseAppData.isFirstLaunch(this.getApplicationContext());
        setContentView(R.layout.splash_activity);

        isActive = true;
        isFirstResume = true;
        hasStartedMain = false;

        bindViews();

        // With the privacy dialog already accepted, the cached ad is shown right away, which
        // schedules SHOW_AD after its display time.
        if (AppPrefHelper.hasAllowPermission()) {
            showCachedSplashAd();
        }
        // Only the RESET_TASK_IF_NEEDED bit is kept. An intent without it is reissued with that
        // flag and NEW_TASK, its package cleared and launch_from (default 1) recorded, and this
        // instance finishes; onResume then returns early because isFinishing() is true.
        int flags = intent != null ? intent.getFlags() : 0;
        flags = flags & Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED;
        if (intent != null && flags == 0) {
            intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setPackage(null);
            AppLog.mLaunchFrom = intent.getIntExtra("launch_from", 1);
            finish();
            Logger.d(TAG, "Intent does not has FLAG_ACTIVITY_RESET_TASK_IF_NEEDED , restart !");
            startActivity(intent);
        }
    }


    @Override
    protected void onResume() {
        // Captured before super.onResume() so onPermissionsReady notifies MediaAppData only if it
        // was not yet initialized when this resume began.
        appDataInitialized = MediaAppData.getInstance().isInitialized();
        super.onResume();
        if (isFinishing())
            return;

        // While the privacy dialog is up, resumes are forwarded to it and the launch flow waits
        // for its callback.
        if (privacyDialog != null) {
            privacyDialog.onResume();
            return;
        }

        // 如果未同意服务协议和权限授权, 展示协议弹窗
        if (!AppPrefHelper.hasAllowPermission()) {
            privacyDialog = new LaunchPrivacyDialog();
            // Granting persists the permission flag and the agreement, then continues; refusing
            // finishes the activity without starting the main one.
            privacyDialog.show(this, new BeforeLaunchDialogCallback() {
                @Override
                public void onAgreementResult(boolean permissionGranted) {
                    privacyDialog = null;
                    if (permissionGranted) {
                        AppPrefHelper.setHasAllowPermission(true);
                        setAgreementAccepted();
                        continueAfterPermission();
                    } else {
                        finish();
                    }
                }

                @Override
                public void onDialogDismissed() {

                }

                @Override
                public void onStateChanged(int state) {

                }
            }, false);
            return;
        }

        onPermissionsReady();
    }

    /**
     * On Android 6.0 and later the phone-state request is made at most once per instance and
     * onPermissionsReady is reached through its callbacks; earlier versions continue at once.
     */
    private void continueAfterPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!phonePermissionRequested) {
                phonePermissionRequested = true;
                requestPhonePermission();
            }
            // 权限申请回调中保存的后续流程, 在这里执行
            if (pendingPermissionAction != null) {
                pendingPermissionAction.run();
                pendingPermissionAction = null;
            }
        } else {
            onPermissionsReady();
        }
    }

    /**
     * A grant and a denial both continue the launch; the custom action only defers that
     * continuation into pendingPermissionAction.
     */
    private void requestPhonePermission() {
        AppMonitor.markPermissionRequest(true);
        final String phone = Manifest.permission.READ_PHONE_STATE;
        CustomPermissionsResultAction customPermission = new CustomPermissionsResultAction() {
            @Override
            public void onGranted() {
                initDeviceIdAndContinue();
            }

            @Override
            public void onDenied(String permission) {
                initDeviceIdAndContinue();
            }

            @Override
            public void onCustomAction(String[] permissions) {
                pendingPermissionAction = new Runnable() {
                    @Override
                    public void run() {
                        initDeviceIdAndContinue();
                    }
                };
            }
        };
        PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(this, new String[]{phone}, customPermission);
    }

    /**
     * The device id is initialized only when READ_PHONE_STATE is held, but the launch continues
     * either way.
     */
    private void initDeviceIdAndContinue() {
        if (PermissionsManager.getInstance().hasPermission(this, Manifest.permission.READ_PHONE_STATE)) {
            ((NewMediaApplication) getApplication()).initDeviceId();
        }
        onPermissionsReady();
    }

    /**
     * NO_WELCOME sets agreementAccepted through setAgreementAccepted, so the second block also
     * runs for it. When launch is not yet allowed the splash flow starts here; when it is,
     * tryLaunchIfReady, called next by onPermissionsReady, launches instead.
     */
    private void handleWelcome() {
        if (agreementAccepted || sWelcomeType == ConfirmWelcomeType.NO_WELCOME) {
            if (sWelcomeType == ConfirmWelcomeType.NO_WELCOME) {
                setAgreementAccepted();
            }
            mobClickEnabled = true;
            ensureListenerRegistered();
        }
        if (!hasStartedMain && agreementAccepted) {
            ensureListenerRegistered();
            if (!isLaunchAllowed()) {
                showSplash();
            }
        }
    }

    private void tryLaunchIfReady() {
        if (isLaunchAllowed()) {
            finishSplashWhenReady();
        }
    }

    /**
     * Runs only on the first resume before the main activity starts; isFirstResume is cleared
     * before the agreement check, so it is spent even when that check returns early.
     */
    private void handleLaunchIntent() {
        Intent intent = this.getIntent();
        if (!isFirstResume || hasStartedMain) {
            return;
        }
        isFirstResume = false;

        if (!agreementAccepted) {
            return;
        }
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null && extras.getBoolean("from_notification")) {
                MobClickCombiner.onEvent(this, "more_tab", "notify_click");
                MobClickCombiner.onEvent(this, "apn", "recall");
            }
        }

        ThreadPlus.submitRunnable(new Runnable() {
            @Override
            public void run() {
                RedBadgeManager.getInstance(AbsSplashActivity.this).clearBadge();
            }
        });

        reportLaunchMethod();
        if (isLaunchAllowed()) {
            finishSplashWhenReady();
        }
    }

    /**
     * Example: a badge count of 3 sends launch_method "red_badge" with red_badge 3; a count of 0
     * or less sends only launch_method "desktop".
     */
    private void reportLaunchMethod() {
        JSONObject param = new JSONObject();
        int badgeCount = RedBadgeManager.getInstance(getApplicationContext()).getBadgeCount();
        try {
            String launchMethod = "desktop";
            if (badgeCount > 0) {
                launchMethod = "red_badge";
                param.put("red_badge", badgeCount);
            }
            param.put("launch_method", launchMethod);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AppLogNewUtils.onEventV3("enter_launch", param);
    }

    /**
     * Order matters: handleWelcome and tryLaunchIfReady run while isFirstResume is still true, and
     * handleLaunchIntent, which clears it, runs last; if tryLaunchIfReady already started the main
     * activity, handleLaunchIntent returns on hasStartedMain.
     */
    private void onPermissionsReady() {
        if (getApplication() instanceof NewMediaApplication) {
            ((NewMediaApplication) getApplication()).delayInitAfterAgreement();
        }

        if (isFirstResume) {
            handleWelcome();
            tryLaunchIfReady();
        }

        if (!appDataInitialized) {
            MediaAppData.getInstance().onActivityResumed(this);
        }
        handleLaunchIntent();
    }


    /**
     * When a shortcut is installed on this launch, tryShortcutSplash shows the ad itself without
     * the isCheckingSplash guard, so a missing ad finishes at once instead of going through
     * TIME_TO_EXIT.
     */
    protected void showSplash() {
        if (!tryShortcutSplash()) {
            isCheckingSplash = true;
            showSplashAd();
            isCheckingSplash = false;
        }
    }

    private void setAgreementAccepted() {
        agreementAccepted = true;
        BaseAppData.setAgreementAccepted(getApplicationContext(), agreementAccepted);
    }

    /**
     * Installs the launcher shortcut only once: the shown flag is set before installing, and
     * shortcutInstalled makes onPause or startNextActivity persist the settings.
     */
    protected boolean tryShortcutSplash() {
        BaseAppData appData = BaseAppData.inst();
        if (!appData.allowShortcut())
            return false;
        if (appData.isAppShortcutShown())
            return false;

        appData.setAppShortcutShown(true);
        shortcutInstalled = true;
        ToolUtils.installShortcut(this, this.getPackageName());
        showSplashAd();
        return true;
    }

    protected void showSplashAd() {
        if (!showCachedSplashAd()) {
            AppMonitor.markSplashAdAbsent(true);
            handleSplashTimeout();
        }
    }

    /**
     * Reads JSON from app settings: image_url, show_duration in milliseconds (default 1000) and
     * schema. Returns true only when SplashAdManager displays the image; empty data, a parse error
     * or a display failure return false.
     */
    private boolean showCachedSplashAd() {
        String splashData = AppData.getInstance().getAppSettings().getAppSplashData();
        if (StringUtils.isEmpty(splashData)) {
            return false;
        }
        try {
            JSONObject data = new JSONObject(splashData);
            String url = data.optString("image_url");
            final int duration = data.optInt("show_duration", 1000);
            final String schema = data.optString("schema");
            boolean result = SplashAdManager.getInstance(this).showSplashImage(this, url, bannerView, splashView);
            if (result) {
                // Example: show_duration 3000 posts SHOW_AD after 3 s, which through
                // handleSplashTimeout starts the main activity unless a click removed the message
                // first.
                handler.sendEmptyMessageDelayed(SHOW_AD, duration);
                splashView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        AppLogNewUtils.onEventV3("click_splash", null);
                        handler.removeMessages(SHOW_AD);

                        Uri uri = Uri.parse(schema);
                        String scheme = uri.getScheme();
                        String host = uri.getHost();
                        if ("sslocal".equals(scheme) && "webview".equals(host)) {
                            Intent intent = AppLinkRouterActivity.handleWebviewBrowser(AbsSplashActivity.this, uri);
                            if (intent == null) {
                                handler.sendEmptyMessage(TIME_TO_EXIT);//交还控制权
                                return;
                            }
                            // onActivityResult looks for the TIME_TO_CLICK request code to resume
                            // the launch.
                            AbsSplashActivity.this.startActivityForResult(intent, TIME_TO_CLICK);
                            // 打开 webview 后延迟 1s 再隐藏广告图
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    UIUtils.setViewVisibility(splashView, View.INVISIBLE);
                                }
                            }, 1000);
                        } else {// 点击广告处理逻辑
                            try {
                                boolean openResult = AppDownloadUtils.openAdsApp(AbsSplashActivity.this, schema);
                                if (openResult) {
                                    // finish() here leaves without starting the main activity.
                                    finish();
                                } else {
                                    handler.sendEmptyMessage(TIME_TO_EXIT);//交还控制权
                                }
                            } catch (Exception e) {
                                handler.sendEmptyMessage(TIME_TO_EXIT);//交还控制权
                            }
                        }
                    }
                });
            }
            return result;
        } catch (JSONException e) {
            if (Logger.debug())
                e.printStackTrace();
        }
        return false;
    }

    /**
     * Reached as the ad timeout or when no ad exists. During the check in showSplash it only
     * schedules TIME_TO_EXIT; outside that check it starts the main activity now.
     */
    private void handleSplashTimeout() {
        if (isCheckingSplash) {
            isCheckingSplash = false;

            // 已读取到设备id时直接跳转, 否则延迟1秒后跳转
            if (!StringUtils.isEmpty(AppLog.getServerDeviceId()) && MediaAppData.getInstance().isRemoveStartIntervalEnabled()) {
                handler.sendEmptyMessage(TIME_TO_EXIT);
            } else {
                handler.sendEmptyMessageDelayed(TIME_TO_EXIT, 1000);
            }
        } else {
            finishSplashWhenReady();
            AppMonitor.markSplashFinish(true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saves settings once if a shortcut was installed on this launch; startNextActivity does
        // the same, and clearing the flag prevents a second save.
        if (shortcutInstalled) {
            BaseAppData.inst().persistSettings(this);
            shortcutInstalled = false;
        }

        RedBadgeManager redBadgeManager = RedBadgeManager.getInstance(this);
        redBadgeManager.onActivityPaused();

        if (privacyDialog != null) {
            privacyDialog.onPause();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.d(TAG, "onActivityResult request Code = " + requestCode);
        // The web page opened from an ad click has returned; SHOW_AD reaches handleSplashTimeout,
        // which starts the main activity because isCheckingSplash is false by then.
        if (requestCode == TIME_TO_CLICK) {
            UIUtils.setViewVisibility(splashView, View.INVISIBLE);
            handler.sendEmptyMessage(SHOW_AD);//交还控制权
        }
    }

    public void finishSplashWhenReady() {
        startNextActivity();
    }

    /**
     * TIME_TO_EXIT is removed first so a queued exit cannot re-enter. hasStartedMain is set before
     * the isActive check, so after onDestroy the call only marks the launch as done.
     */
    private void startNextActivity() {
        handler.removeMessages(TIME_TO_EXIT);
        if (hasStartedMain) {
            return;
        }
        hasStartedMain = true;

        if (!isActive) { //after onDestroy
            return;
        }

        if (shortcutInstalled) {
            BaseAppData.inst().persistSettings(this);
            shortcutInstalled = false;
        }

        startActivity(createMainIntent());
        if (!isFinishing()) {
            finish();
        }
    }

    /**
     * Registers the data listener at most once per instance; handleWelcome may call this twice in
     * one pass.
     */
    protected void ensureListenerRegistered() {
        if (!listenerRegistered) {
            registerListener();
            listenerRegistered = true;
        }
    }

    /**
     * The subclass decides whether the main activity may start now; when it returns false,
     * handleWelcome shows the splash instead.
     */
    protected abstract boolean isLaunchAllowed();

    protected void bindViews() {
        splashView = (ImageView) findViewById(R.id.splash_view);
        bannerView = (ImageView) findViewById(R.id.banner_view);
        adClickSmallView = (ImageView) findViewById(R.id.ad_click_small);
        adClickLayout = (LinearLayout) findViewById(R.id.ad_click);
        adIgnoreView = findViewById(R.id.ad_ignore);
        adSkipLoadingView = (ImageView) findViewById(R.id.ad_skip_loading);
        rootLayout = (RelativeLayout) findViewById(R.id.root_layout);
    }

    protected void registerListener() {
        BaseAppData.inst().registerDataListener(this);
    }

    /**
     * A failed result or an already-ready ad replaces any pending SHOW_AD with one sent at once; a
     * successful result for an ad not yet ready only marks it pending. Nothing happens once the ad
     * is ignored.
     */
    private void handleSplashResult(boolean result) {
        if (splashAdIgnored)
            return;
        if (!result || splashAdReady) {
            handler.removeMessages(SHOW_AD);
            handler.obtainMessage(SHOW_AD).sendToTarget();
        } else {
            splashAdPending = true;
        }
    }

    /**
     * Empty override: the back key does nothing on this screen, so it is left only through the
     * finish() paths.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * All four message codes are removed and isActive is cleared, so no timer can start the main
     * activity after destruction.
     */
    @Override
    protected void onDestroy() {
        if (dialog != null) {
            dialog.dismiss();
        }
        handler.removeMessages(TIME_TO_EXIT);
        handler.removeMessages(TIME_TO_CLICK);
        handler.removeMessages(SHOW_AD);
        handler.removeMessages(GET_SPLASH_AD_FINISH);
        isActive = false;
        super.onDestroy();
        if (adSkipLoadingView != null) {
            adSkipLoadingView.clearAnimation();
        }
    }


    /**
     * Sets the static welcome type that handleWelcome reads, plus its flag; the values are shared
     * by every instance that reads them later.
     */
    public static void setWelcomeConfig(ConfirmWelcomeType wt, boolean b) {
        sWelcomeType = wt;
        sWelcomeFlag = b;
    }


}
