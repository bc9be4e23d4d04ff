/*
 * Launch screen that decides where the app goes after the splash. onCreate checks once whether the
 * launch carries detail information. If it does, isLaunchAllowed asks the extend manager for a
 * jump intent, and the jumpIntent field carries it to continueAfterPermission, which returns it
 * instead of the main screen. onStop reports splash timings to the monitor.
 */
package com.ss.android.article.wenda.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.bytedance.article.common.monitor.MonitorToutiao;
import com.bytedance.common.utility.Logger;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.feature.splash.BaseSplashActivity;
import com.ss.android.article.base.feature.shrink.extend.ArticleBaseExtendManager;
import com.ss.android.article.wenda.R;
import com.ss.android.common.util.ImmersedStatusBarHelper;
import com.ss.android.newmedia.MediaAppData;

public class SplashActivity extends BaseSplashActivity {

    private boolean detailChecked = false;
    private boolean hasDetailInfo = false;

    private Intent jumpIntent = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the flag is already in place while the base class creates
        // the screen.
        MediaAppData.getInstance().setConfigPending(true);
        super.onCreate(savedInstanceState);

        checkDetailInfo();
        registerDeviceManagerIfNeeded();

        // With this setting on, a splash that is not the root of its task finishes at once.
        if (AppData.getInstance().getAppSettings().isSplashCreateAbOn() && !isTaskRoot()) {
            finish();
        }
    }

    @Override
    protected boolean isLaunchAllowed() {
        // hasDetailInfo was filled by checkDetailInfo in onCreate; a non-null jump intent allows
        // the launch without the base check.
        if (hasDetailInfo) {
            jumpIntent = ArticleBaseExtendManager.getInstance().getJumpIntent(this);
            if (jumpIntent != null)
                return true;
        }
        // Cleared so continueAfterPermission falls back to the main screen when no jump target
        // applies.
        jumpIntent = null;
        return super.isLaunchAllowed();
    }

    @Override
    protected Intent continueAfterPermission() {
        if (jumpIntent != null) {
            return jumpIntent;
        }

        // Default target is MainActivity, with the task cleared on API 11+ and
        // clear-top/single-top added on API 21+.
        Intent i = new Intent(this, MainActivity.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        return i;
    }


    private void registerDeviceManagerIfNeeded() {
        if (!AppData.getInstance().isVideoRequestRegistDevice()) {
            return;
        }
        ArticleBaseExtendManager.getInstance().registDeviceManager(this);
    }

    private void checkDetailInfo() {
        // detailChecked makes the manager lookup run at most once per instance.
        if (!detailChecked) {
            detailChecked = true;

            hasDetailInfo = ArticleBaseExtendManager.getInstance().hasDetailInfo(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        splashEndTime = System.currentTimeMillis();
        long splashDuration = splashEndTime - splashShowTime;
        // Only durations strictly between 0 and 15 seconds are reported. For example, shown at
        // 1000 and stopped at 4000 gives 3000 ms, which is sent, while 20000 ms is dropped.
        if (splashDuration > 0 && splashDuration < 15 * 1000) {//暂停时间超过15秒的，算作无效结果
            MonitorToutiao.monitorDirectOnTimer("splashAdShowTime", "duration", splashDuration);
        }
        // The same 0–15 s window is applied to the span measured from splashStartTime.
        long createToStopDuration = splashEndTime - splashStartTime;
        if (createToStopDuration > 0 && createToStopDuration < 15 * 1000) {//暂停时间超过15秒的，算作无效结果
            MonitorToutiao.monitorDirectOnTimer("splashCreateToStop", "duration", createToStopDuration);
        }
        Logger.d("SplashActivity", "SplashActivity duration: " + (splashEndTime - splashStartTime));
    }

    @Override
    protected ImmersedStatusBarHelper.ImmersedStatusBarConfig getImmersedStatusBarConfig() {
        // Transparent status bar that does not fit system windows, so the splash draws beneath it.
        return new ImmersedStatusBarHelper.ImmersedStatusBarConfig()
                .setFitsSystemWindows(false)
                .setStatusBarColor(R.color.transparent)
                .setIsUseLightStatusBar(false)
                .setNeedInitConfig(false);
    }
}
