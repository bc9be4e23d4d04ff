/*
 * Splash screen base that records launch timing and read-time tracking across its lifecycle,
 * releases splash video media when stopped, and builds the intent for the next screen. onCreate
 * stamps the create and start times before calling super, then looks up the video views.
 * registerListener copies the view_update flag from the launching intent, and createMainIntent
 * adds it to the intent a subclass returns from continueAfterPermission.
 */
package com.ss.android.article.base.feature.splash;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bytedance.article.common.monitor.AppMonitor;
import com.bytedance.article.common.monitor.MonitorToutiao;
import com.bytedance.common.utility.Logger;
import com.ss.android.article.base.R;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.feature.shrink.extend.ArticleBaseExtendManager;
import com.ss.android.article.base.feature.video.ISplashVideoController;
import com.ss.android.article.base.feature.video.IVideoController;
import com.ss.android.article.base.util.ReadTimeTracker;
import com.ss.android.newmedia.activity.AbsSplashActivity;

public abstract class BaseSplashActivity extends AbsSplashActivity {

    private ViewGroup videoLayout;
    private FrameLayout videoFrame;
    private ImageView wifiLoadedImage;

    private ISplashVideoController splashVideoController;

    private boolean viewUpdate = false;
    private int ssoAuthValue = 0;
    private int releaseReason = 0;
    private boolean keepMedia = false;
    private IVideoController videoController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Stamped before super.onCreate so the timing excludes the parent's setup.
        final long wallTime = System.currentTimeMillis();
        AppMonitor.setSplashCreateTime(wallTime);

        // With a known app launch time, launch duration is recorded only if the splash is created
        // within 200 ms of it: launch at 1000 and now 1150 gives delay 150 and records; now 1300
        // does not. No launch time marks a cold launch.
        if(AppMonitor.getAppLaunchTime() > 0){
            long delay = System.currentTimeMillis() - AppMonitor.getAppLaunchTime();
            if(delay < 200){
                long splashDuration = AppMonitor.calcLaunchDuration();
                AppMonitor.setLaunchDuration(splashDuration);
            }
        }else{
            AppMonitor.setColdLaunch(true);
        }

        splashStartTime = System.currentTimeMillis();
        AppMonitor.setSplashStartTime(splashStartTime);
        // Tracker 10004 is stopped in onPostCreate and again in onResume; tracker 10000 is resumed
        // and paused with the activity.
        ReadTimeTracker.startTracking(10002);
        ReadTimeTracker.startTracking(10004);
        super.onCreate(savedInstanceState);
        ArticleBaseExtendManager.getInstance().initGoogleAdSdk(this);
        videoFrame = (FrameLayout) findViewById(R.id.splash_video_frame);
        videoLayout = (ViewGroup) findViewById(R.id.splash_video_layout);
        wifiLoadedImage = (ImageView) findViewById(R.id.ad_splash_has_wifi_loaded);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        ReadTimeTracker.stopTracking(10004);
    }

    @Override
    protected final Intent createMainIntent() {
        // A null intent from the subclass is returned as is with no extras.
        Intent intent = continueAfterPermission();
        if (intent != null) {
            if (viewUpdate) {
                intent.putExtra("view_update", true);
            }
            if (ssoAuthValue > 0) {
                intent.putExtra("sso_auth_ext_value", ssoAuthValue);
            }
        }
        return intent;
    }

    @Override
    protected boolean isLaunchAllowed() {
        Intent intent = getIntent();
        // Launch is allowed only when the launching intent carries quick_launch set to true.
        if (intent != null && intent.getBooleanExtra("quick_launch", false)) {
            return true;
        }
        return false;
    }

    @Override
    protected void registerListener() {
        super.registerListener();

        Intent intent = getIntent();
        if (intent != null) {
            // Kept in a field so createMainIntent can pass it on to the next screen.
            if (intent.getBooleanExtra("view_update", false)) {
                viewUpdate = true;
            }
        }

        AppData.inst().initialize(this);
    }

    @Override
    protected void onResume() {
        ReadTimeTracker.resumeTracking(10000);
        super.onResume();
        ReadTimeTracker.stopTracking(10004);

        // A positive hot start time reports the time from that stamp to this resume, then clears
        // the splash create time.
        if(AppMonitor.getHotStartTime() > 0){
            MonitorToutiao.monitorDirectOnTimer("appHotStartTime", "duration", System.currentTimeMillis() - AppMonitor.getHotStartTime());
            AppMonitor.setSplashCreateTime(0);
        }
        splashShowTime = System.currentTimeMillis();
    }

    @Override
    protected void onPause() {
        ReadTimeTracker.pauseTracking(10000);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ReadTimeTracker.pauseTracking(10000);
    }

    @Override
    protected void onStop() {
        // An A/B setting picks which controller is checked; only a visible video is released, with
        // reason 7 when stopping without finishing, and media is kept only when keepMedia is true.
        if (AppData.inst().getAbSettings().isUseSplashVideoController()) {
          if (splashVideoController != null && splashVideoController.isVideoVisible()) {
            if (!isFinishing()) {
              releaseReason = 7;
            }
            // releaseReason stays 7 once set, so later stops pass 7 even when finishing.
            splashVideoController.releaseMediaFromSplash(!keepMedia, releaseReason);
          }
        } else if (videoController != null && videoController.isVideoVisible()) {
          Logger.d("BaseSplashActivity", "onStop release media");
          if (!isFinishing()) {
            releaseReason = 7;
          }
          videoController.releaseMediaFromSplash(!keepMedia, releaseReason);
        }
        super.onStop();
    }

    protected abstract Intent continueAfterPermission();
}
