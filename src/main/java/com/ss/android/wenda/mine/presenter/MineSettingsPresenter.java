/*
 * Drives the settings screen. Most click handlers log a settings_click event, and some first force
 * a login through the account manager. They then open a fragment in WDRootActivity, a browser
 * page, a dialog or an activity. onCreate must run before any handler that uses app or
 * accountManager, since both are only assigned there. Push toggles set a dirty flag that onPause
 * turns into one settings upload and save. Version and debug taps share one tap counter and
 * timestamp, which unlock a debug summary and then a plugin list.
 */
package com.ss.android.wenda.mine.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.bytedance.article.common.helper.UpdateCacheHelper;
import com.bytedance.article.common.utils.TestEnvUtils;
import com.bytedance.frameworks.base.mvp.AbsMvpPresenter;
import com.ss.android.account.AccountCallbackProxy;
import com.ss.android.account.SpipeData;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.app.account.DialogBundles;
import com.ss.android.article.base.feature.app.schema.AdsAppActivity;
import com.ss.android.article.wenda.activity.WDRootActivity;
import com.ss.android.common.applog.AppLog;
import com.ss.android.common.dialog.AlertDialog;
import com.ss.android.common.lib.AppLogNewUtils;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.ToastUtils;
import com.ss.android.newmedia.feedback.FeedbackActivity;
import com.ss.android.newmedia.message.MessageSettingsManager;
import com.ss.android.newmedia.transfer.AppDownloadUtils;
import com.ss.android.update.UpdateManager2;
import com.ss.android.wenda.R;
import com.ss.android.wenda.common.CommonBrowserFragment;
import com.ss.android.wenda.mine.fragment.AccountSettingFragment;
import com.ss.android.wenda.mine.fragment.BlackListFragment;
import com.ss.android.wenda.mine.fragment.PluginListFragment;
import com.ss.android.wenda.mine.fragment.ProfileSettingFragment;
import com.ss.android.wenda.mine.fragment.ProjectModeFragment;
import com.ss.android.wenda.mine.view.MineSettingsView;

import org.json.JSONException;
import org.json.JSONObject;

public class MineSettingsPresenter extends AbsMvpPresenter<MineSettingsView> {

    /**
     * Account singleton assigned in onCreate; redirectToLoginIfNeeded and refreshLogoutLayout
     * check it for null.
     */
    protected SpipeData accountManager;

    /**
     * AppData singleton assigned in onCreate; the cache, feedback, push and version methods all
     * read from it.
     */
    protected AppData app;


    /**
     * Set by setPushEnabled and cleared by commitPushChanges, so several toggles between pauses
     * cause a single upload.
     */
    protected boolean pushChanged = false;

    /**
     * Gates the two tap handlers: version taps count only while it is false and debug taps only
     * while it is true. getSummaryText also sets it in debug mode.
     */
    private boolean devModeUnlocked; // 是否已经解锁开发者模式
    /**
     * Shared by onVersionTap and onDebugTap. For example, unlocking leaves it at 5, and a debug
     * tap within a second raises it to 6, so five more quick taps open the plugin list.
     */
    private int tapCount = 0; // 点击计数
    private long lastTapTime = 0; // 最后一次点击时间

    /**
     * Optional helper set through setListener; checkForUpdate and openQrScanner skip it while it
     * is null.
     */
    private UpdateCacheHelper listener;

    public MineSettingsPresenter(Context context) {
        super(context);
    }

    @Override
    public void onCreate(Bundle mvpViewState, Bundle params) {
        super.onCreate(mvpViewState, params);
        app = AppData.getInstance();
        accountManager = SpipeData.getInstance();
    }

    // region ListView Items onclick

    /**
     * 编辑个人资料
     */
    public void openEditProfile() {
        logSettingsClick("edit_profile");
        // With no login or a non-positive user id, the login flow starts and nothing opens. The
        // click is still logged first.
        if (redirectToLoginIfNeeded()){
            return ;
        }
        WDRootActivity.start(getContext(), ProfileSettingFragment.class, null);
    }

    /**
     * 账号设置
     */
    public void openAccountSettings() {
        logSettingsClick("account");
        if (redirectToLoginIfNeeded()){
            return ;
        }
        WDRootActivity.start(getContext(), AccountSettingFragment.class, null);
    }

    /**
     * 黑名单
     */
    public void openBlacklist() {
        logSettingsClick("blacklist");
        if (redirectToLoginIfNeeded()){
            return ;
        }
        WDRootActivity.start(getContext(), BlackListFragment.class, null);
    }


    /** 缓存管理
     */
    public void openCacheClear() {
        logSettingsClick("cache");
        // Only asks the view to show a dialog; no cache is cleared here.
        getMvpView().showClearCacheDialog();
    }

    /**
     * 检查更新
     */
    public void checkForUpdate() {
        JSONObject json = new JSONObject();

        try {
            json.put("action", "update");
            // tips records, as the string "1" or "0", whether the update info has tips enabled.
            if (UpdateManager2.getInstance().getUpdateInfo().isTipsEnabled()) {
                json.put("tips", "1");
            } else {
                json.put("tips", "0");
            }
        } catch (JSONException e) {
            // On a JSON error the stack trace is printed, and the partly filled object is still
            // logged.
            e.printStackTrace();
        }
        logSettingsEvent(json);

        // The update check itself is left to the listener, if one is set.
        notifyListenerUpdated();
    }


    /**
     * 问题反馈
     */
    public void openFeedback() {
        logSettingsClick("feedback");
        Intent intent = new Intent(getContext(), FeedbackActivity.class);
        intent.putExtra("key_appkey", app.getAppContext().getFeedbackAppKey());
        getContext().startActivity(intent);
    }

    /**
     * 用户协议
     */
    public void openUserAgreement() {
        logSettingsClick("agree");
        Bundle bundle = new Bundle();
        String url = "https://static.example/static-assets/licence.html";
        // Opens a fixed page in the in-app browser fragment with the right icon shown and no title
        // divider, pull-to-refresh or progress bar.
        bundle.putString("url", url);
        bundle.putString("title", getContext().getResources().getString(R.string.user_agreement_title));
        bundle.putBoolean("extra_show_right_icon", true);
        bundle.putBoolean("show_title_divider", false);
        bundle.putBoolean("enable_pull_refresh", false);
        bundle.putBoolean("bundle_hide_progressbar", true);
        WDRootActivity.start(getContext(), CommonBrowserFragment.class, bundle);
    }

    /**
     * 隐私政策
     */
    public void openPrivacyPolicy() {
        // Same browser setup as the user agreement, but no settings_click event is logged.
        Bundle bundle = new Bundle();
        String url = "https://api.example/privacy/index.html";
        bundle.putString("url", url);
        bundle.putString("title", getContext().getResources().getString(R.string.privacy_policy_title));
        bundle.putBoolean("extra_show_right_icon", true);
        bundle.putBoolean("show_title_divider", false);
        bundle.putBoolean("enable_pull_refresh", false);
        bundle.putBoolean("bundle_hide_progressbar", true);
        WDRootActivity.start(getContext(), CommonBrowserFragment.class, bundle);
    }

    /**
     * 5次点击版本号开启debugview
     */
    public void onVersionTap() {
        if (devModeUnlocked) {
            return;
        }
        long currTapTime = System.currentTimeMillis();
        // Taps under 1000 ms apart count as consecutive, and a lastTapTime of 0 means there was no
        // earlier tap. For example, taps at 0, 400, 800, 1200 and 1600 ms unlock on the fifth,
        // while a 1500 ms gap restarts the count at 1.
        if (currTapTime - lastTapTime < 1000 || lastTapTime == 0) {
            tapCount++;
        } else {
            tapCount = 1;
        }
        // At five or more taps, the view's release text becomes the debug summary, which may be
        // null, and version taps stop counting.
        if (tapCount >= 5) {
            String summaryText = buildDebugInfo();
            getMvpView().setReleaseText(summaryText);
            devModeUnlocked = true;
        }
        lastTapTime = currTapTime;
    }


    /**
     * 需要先打开debug模式，10次点击打开测试界面
     */
    public void onDebugTap() {
        // Ignored until onVersionTap or getSummaryText has unlocked debug mode.
        if (!devModeUnlocked) {
            return;
        }
        long currTapTime = System.currentTimeMillis();
        if (currTapTime - lastTapTime < 1000 || lastTapTime == 0) {
            tapCount++;
        } else {
            tapCount = 1;
        }
        // The count is not reset here, so each further quick tap at ten or more opens the plugin
        // list again.
        if (tapCount >= 10) {
            WDRootActivity.start(getContext(), PluginListFragment.class, null);
        }
        lastTapTime = currTapTime;
    }

    // endregion


    // 生成debug界面显示的文字
    public String buildDebugInfo() {
        // Returns null when app is not yet assigned or has no version text.
        if (app == null || app.getVersionText(false) == null) {
            return null;
        }
        // Builds newline-separated lines: the version text, then uid, device_id, user_city,
        // manifest_version and api_version.
        String des = app.getVersionText(false) + "\n" + "uid: " + SpipeData.getInstance().getUserId();
        des += "\n" + "device_id: " + AppLog.getServerDeviceId();
        des += "\n" + "user_city: " + app.getLocalCityName();
        des += "\n" + "manifest_version: " + app.getAppContext().getManifestVersionCode();
        des += "\n" + "api_version: " + app.getAppContext().getVersionCode();

        return des;
    }

    /**
     * 未登录是否要请求登录
     */
    private boolean redirectToLoginIfNeeded() {
        // Returns true after starting login when the account is not logged in or its user id is
        // not positive. A null account manager counts as no login needed.
        if (accountManager != null && (!accountManager.isLoggedIn() || accountManager.getUserId() <= 0)){
            Bundle bundle = DialogBundles.create("title_default", "social_other");
            // The cast requires the presenter's context to be an Activity.
            accountManager.login((Activity) getContext(), bundle);
            return true;
        }
        return false;
    }

    public void openSampleAnswer() {
        // Opens one fixed answer detail through a local scheme, tagged as entered from settings.
        final String ulrString = "sslocal://answer_detail?ansid=6436980262889849090&gd_ext_json={\"enter_from\":\"setting\"}";
        AdsAppActivity.startAdsAppActivity(getContext(), ulrString, null);
    }

    // region logout


    public void onLogoutClick() {
        logSettingsClick("logout");
        AlertDialog.Builder builder = AccountCallbackProxy.getInstance().createDialogBuilder(getContext());
        builder.setMessage(R.string.ss_logout_long_tip);
        builder.setTitle(R.string.ss_logout_confirm);
        // Logout runs only from the confirm button; the cancel button has no listener.
        builder.setPositiveButton(R.string.ss_logout_confirm1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                logSettingsClick("confirm_logout");
                doLogout();
            }
        });

        builder.setNegativeButton(R.string.cancel, null);
        builder.create().show();
    }

    private void doLogout() {
        // Without a network connection, a toast is shown and the account stays logged in.
        if (!NetworkUtils.isNetworkAvailable(getContext())) {
            ToastUtils.showToast(getContext(), R.string.ss_error_no_connections,  R.drawable.close_popup_textpage);
            return;
        }
        accountManager.logout();
    }


    public void refreshLogoutLayout() {
        // The logout area shows only for a logged-in account with a positive user id, the inverse
        // of the test in redirectToLoginIfNeeded.
        boolean showLogout = (accountManager != null) && accountManager.isLoggedIn()
                && accountManager.getUserId() > 0;
        getMvpView().handleLogoutLayout(showLogout);
    }

    public void openAbout() {
        WDRootActivity.start(getContext(), ProjectModeFragment.class, null);
    }

    private void notifyListenerUpdated() {
        if (listener != null) {
            listener.checkForUpdate();
        }
    }

    // endregion



    // region cache



    public void refreshCacheSize() {
        // -1 marks a size that is not yet calculated, which showCacheSize renders as " - ".
        if (app.isCacheCalculated()) {
            showCacheSize(app.getTotalCacheSize());
        } else {
            showCacheSize(-1);
        }
    }

    public void showCacheSize(long size) {
        // Once the size is calculated, a total of zero or less forces 0 whatever size was passed
        // in.
        if (app.isCacheCalculated() && app.getTotalCacheSize() <= 0) {
            size = 0;
        }
        String prettySize = " - ";
        // Negative sizes keep the " - " placeholder. Otherwise 1572864 bytes gives 1.50MB, 2048
        // gives 2.00KB and 512 gives 512B.
        if (size < 0) {
        } else if (size >= 1024 * 1024) {
            // %.2f uses the default locale, so the decimal separator may be a comma.
            prettySize = String.format("%.2fMB", size / (1024.f * 1024.f));
        } else if (size >= 1024) {
            prettySize = String.format("%.2fKB", size / (1024.f));
        } else {
            prettySize = String.format("%dB", size);
        }
        String text = getContext().getString(R.string.cur_cache_size_fmt);
        // The string resource is used as a format with the pretty size as its one argument.
        text = String.format(text, prettySize);
        getMvpView().setCacheText(text);
    }

    // endregion

    // region push

    public boolean isPushEnabled() {
        return MessageSettingsManager.getInstance().isPushAllowedOnDevice();
    }

    public void setPushEnabled(boolean enabled) {
        if (enabled) {
            logSettingsClick("open_push");
        } else {
            logSettingsClick("close_push");
        }
        // The change applies at once under the "settings" source; only the upload waits for
        // commitPushChanges.
        MessageSettingsManager.getInstance().setNotifyEnabled(enabled, "settings");
        pushChanged = true;
    }

    public void commitPushChanges() {
        if (!pushChanged) {
            return;
        }
        // Cleared before sending, so a repeat call does nothing until the next toggle.
        pushChanged = false;
        app.sendUserSettings();
        app.persistSettings(getContext());
    }
    // endregion

    // region presenter lifecycle

    @Override
    public void onPause() {
        super.onPause();
        // Pending push changes are uploaded and saved each time the screen pauses.
        commitPushChanges();
    }

    // endregion

    public void openQrScanner() {
        // Clears the helper's cache if one is set, then the WebView cache. The cast requires the
        // context to be an Activity.
        if (listener != null) {
            listener.clearCache();
        }
        AppDownloadUtils
                .clearWebViewCache((Activity) getContext());
    }


    public void setListener(UpdateCacheHelper listener) {
        this.listener = listener;
    }

    public void logSettingsClick(String action) {
        JSONObject json = new JSONObject();
        try {
            json.put("action", action);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Every click goes out under the one event name settings_click, with the action as its
        // only field.
        AppLogNewUtils.onEventV3("settings_click", json);
    }

    public void logSettingsEvent(JSONObject json) {
        // Sends an object built by the caller under the same event name, as checkForUpdate does.
        AppLogNewUtils.onEventV3("settings_click", json);
    }

    public String getSummaryText() {
        String summaryText = app.getVersionText(false);
        // In debug mode the summary shows the debug details at once and unlocks debug taps without
        // the five version taps.
        if (TestEnvUtils.isDebugMode(getContext().getApplicationContext())) {
            summaryText = buildDebugInfo();
            devModeUnlocked = true;
        }
        return summaryText;
    }
}
