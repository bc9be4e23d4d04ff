/*
 * Shows one cached splash ad, either a still image or a video, then closes itself when a timer
 * fires, when the user skips, or after a click opens a link, app or download. onCreate binds the
 * views and calls showSplashAd, which picks the image or video path by mSplashType. If either path
 * fails, the activity finishes at once. All timing goes through messageHandler: message 103 is the
 * finish timer, 102 finishes after a click or after the browser returns, and 104 carries the
 * image-loaded flag into handleAdShown. The adLoaded, delayPending and adDismissed flags
 * coordinate those paths, and onStop releases whichever video player was created.
 */
package com.ss.android.article.base.feature.splash;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bytedance.article.common.monitor.LaunchMonitor;
import com.bytedance.article.common.monitor.MonitorUtils;
import com.bytedance.article.common.utils.UrlUtils;
import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.StringUtils;
import com.bytedance.common.utility.collection.WeakHandler;
import com.ss.android.ad.SplashVideoRecorder;
import com.ss.android.ad.model.VideoModel;
import com.ss.android.ad.splash.AdDataModel;
import com.ss.android.ad.splash.SplashAdManager;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.feature.video.IMediaViewLayout;
import com.ss.android.article.base.feature.video.ISplashVideoController;
import com.ss.android.article.base.feature.video.IVideoController;
import com.ss.android.article.wenda.R;
import com.ss.android.common.ad.MobAdClickCombiner;
import com.ss.android.common.app.permission.PermissionManager;
import com.ss.android.common.dialog.ThemedAlertDialog;
import com.ss.android.common.util.ImmersedStatusBarHelper;
import com.ss.android.common.util.ToolUtils;
import com.ss.android.module.depend.IVideoDepend;
import com.ss.android.module.manager.ModuleManager;
import com.ss.android.newmedia.BaseAppData;
import com.bytedance.article.baseapp.app.slideback.SlideBackActivity;
import com.ss.android.newmedia.activity.browser.BrowserActivity;
import com.ss.android.newmedia.util.AdActionUtils;
import com.ss.android.theme.ThemeDialogHelper;

import java.util.EnumSet;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashAdActivity extends SlideBackActivity implements WeakHandler.IHandler {
    
    /**
     * Passed as the release reason to releaseMediaFromSplash in onStop. clickVideoAd sets it to 1,
     * and onStop sets it to 7 when the activity is stopping without finishing; otherwise it stays
     * 0.
     */
    int releaseType = 0;
    /**
     * Its negation is passed as the first argument to releaseMediaFromSplash in onStop.
     */
    boolean mediaReleaseFlag = false;

    /**
     * Subtracted from getImageDisplayTime() to build the show_time field of the skip and click
     * events.
     */
    protected long splashStartTime = 0;
    private ImageView splashView;
    protected ImageView bannerView;
    protected ImageView adClickSmallView;
    protected LinearLayout adClickView;
    protected View adIgnoreView;
    protected ImageView adSkipLoadingView;

    /**
     * Delivers delayed messages to handleMsg: 102 and 103 finish the activity, and 104 reports
     * whether the splash image loaded.
     */
    WeakHandler messageHandler = new WeakHandler(this);

    private ViewGroup splashVideoLayout;
    private FrameLayout splashVideoFrame;
    private IVideoController videoController;
    private ISplashVideoController splashVideoController;

    private IVideoController.ISplashAdListener videoAdListener;
    private ISplashVideoController.ISplashAdListener splashVideoAdListener;

    private RelativeLayout rootLayout;

    /**
     * Set by handleAdShown when message 104 arrives before onDelayElapsed, so that onDelayElapsed
     * finishes the splash instead of just recording.
     */
    protected boolean delayPending = false;
    /**
     * Set by onDelayElapsed when it runs before message 104, so that handleAdShown finishes at
     * once instead of deferring.
     */
    protected boolean adLoaded = false;
    /**
     * Set by skipAd and by both click handlers; after that, handleAdShown and onDelayElapsed do
     * nothing, so no timer path races the user's action.
     */
    protected boolean adDismissed = false;

    /**
     * Read from BaseAppData in onCreate; a value of zero or less means no splash is shown and the
     * activity closes before any layout is set.
     */
    private long splashTimeout = -1;

    /**
     * Timestamps used only to report launch-to-ad and ad-to-stop durations through MonitorUtils.
     */
    private long createTime;
    private long adShowTime;
    private long stopTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Taken before super.onCreate so that the hotStartToAdShowTime duration also covers the
        // base class setup.
        createTime = System.currentTimeMillis();
        super.onCreate(savedInstanceState);
        splashTimeout = BaseAppData.inst().getSplashTimeout();
        // The early return skips setContentView, so every view field stays null on this path;
        // onDestroy's null check on adSkipLoadingView depends on that.
        if (splashTimeout <= 0) {
            onBackPressed();
            return;
        }

        setContentView(R.layout.splash_activity);
        rootLayout = (RelativeLayout) findViewById(R.id.root_layout);
        splashView = (ImageView) findViewById(R.id.splash_view);
        bannerView = (ImageView) findViewById(R.id.banner_view);
        adClickSmallView = (ImageView) findViewById(R.id.ad_click_small);
        adClickView = (LinearLayout) findViewById(R.id.ad_click);
        adIgnoreView = findViewById(R.id.ad_ignore);
        adSkipLoadingView = (ImageView) findViewById(R.id.ad_skip_loading);

        splashVideoFrame = (FrameLayout) findViewById(R.id.splash_video_frame);
        splashVideoLayout = (ViewGroup) findViewById(R.id.splash_video_layout);

        // Returns false when there is no ad, the ad type is unknown, or binding or playback
        // failed; the activity then finishes immediately.
        boolean splashAnimate = showSplashAd();
        if (!splashAnimate) {
            onBackPressed();
            return;
        }
    }

    /**
     * Same call shape as the direct onAdEvent calls in this class: the extra value is fixed at 0
     * and the last argument at 3.
     */
    private void logSplashEvent(String tag, String label, long adId, JSONObject json) {
        MobAdClickCombiner.onAdEvent(this, tag, label, adId, 0L, json, 3);
    }

    @Override
    protected void onStop() {
        // Only the player chosen by the A/B setting is released. The legacy controller is released
        // only while its video is visible; the splash controller is released whenever it exists.
        if (!AppData.inst().getAbSettings().isUseSplashVideoController()
                && videoController != null && videoController.isVideoVisible()) {
            // When the activity is stopped without finishing, for example when it goes to the
            // background, 7 overrides any earlier reason; a finishing activity keeps 0, or 1 after
            // a video click.
            if (!isFinishing()) {
                releaseType = 7;
            }
            videoController.releaseMediaFromSplash(!mediaReleaseFlag, releaseType);
        }
        if (AppData.inst().getAbSettings().isUseSplashVideoController()
                && splashVideoController != null) {
            if (!isFinishing()) {
                releaseType = 7;
            }
            splashVideoController.releaseMediaFromSplash(!mediaReleaseFlag, releaseType);
        }
        stopTime = System.currentTimeMillis();
        // Reported only when it lies strictly between 0 and 15 s. adShowTime is set only on the
        // image path, so while it is still 0 the difference is far above the bound and nothing is
        // logged.
        long splashAdShowTime = stopTime - adShowTime;
        if (splashAdShowTime > 0 && splashAdShowTime < 15 * 1000) {
            MonitorUtils.monitorDuration("splashAdShowTime", "duration", splashAdShowTime);
        }
        super.onStop();
    }

    /**
     * Type 0 uses the image path, and types 2 and 3 use the video path; any other type leaves the
     * result false.
     */
    protected boolean showSplashAd() {
        boolean splashAnimate = false;

        AdDataModel adDataModel = SplashAdManager.getInstance(this).getSplashAd();
        if (adDataModel == null)
            return splashAnimate;

        if (adDataModel.mSplashType == 0) {
            splashAnimate = showImageSplash(adDataModel);
        } else if (adDataModel.mSplashType == 3 || adDataModel.mSplashType == 2) {
            splashAnimate = showVideoSplash(adDataModel);
        }
        return splashAnimate;
    }

    /**
     * Returns true only when bindSplashImage accepts the ad. Only then are the buttons wired, the
     * show time recorded, and both timers (103 to finish, 104 to report loading) started.
     */
    protected boolean showImageSplash(AdDataModel adDataModel) {
        boolean splashAnimate = false;
        SplashAdManager adManager = SplashAdManager.getInstance(this);
        if (adDataModel != null) {
            SplashImageLoadListener style2ImageViewListener = new SplashImageLoadListener(this);
            // One-element holder that lets bindSplashImage hand a value back; it starts false and
            // is read right after the call as message 104's payload.
            Boolean[] imageLoadOut = new Boolean[1];
            imageLoadOut[0] = false;
            if (adManager.bindSplashImage(this, adDataModel, bannerView, splashView, style2ImageViewListener, imageLoadOut)) {
                rootLayout.setBackgroundResource(R.drawable.splash_bg_no_image);

                // mClickBtnStyle 2 shows only the small click button, 1 shows only the large click
                // area, and any other value hides both.
                adClickSmallView.setVisibility(adDataModel.mClickBtnStyle == 2 ? View.VISIBLE : View.GONE);
                adClickSmallView.setOnClickListener(new AdClickSmallListener(this, adDataModel));

                adClickView.setVisibility(adDataModel.mClickBtnStyle == 1 ? View.VISIBLE : View.GONE);
                adClickView.setOnClickListener(new AdClickListener(this, adDataModel));

                // The skip button appears only when mSkipBtnFlag is 1.
                adIgnoreView.setVisibility(adDataModel.mSkipBtnFlag == 1 ? View.VISIBLE : View.GONE);
                adIgnoreView.setOnClickListener(new AdIgnoreClickListener(this, adDataModel));

                splashView.setOnClickListener(new SplashImageClickListener(this, adDataModel));

                adShowTime = System.currentTimeMillis();
                long splashAdShowTime = adShowTime - createTime;
                if (splashAdShowTime > 0 && splashAdShowTime < 15 * 1000) {
                    MonitorUtils.monitorDuration("hotStartToAdShowTime", "duration", splashAdShowTime);
                }
                LaunchMonitor.setSplashAdShown(true);

                // The finish timer uses the larger of the two display times and message 104 uses
                // the smaller. Worked example: with mDisplayTime 3000 and getImageDisplayTime
                // 5000, 104 fires at 3000 ms and 103 at 5000 ms, unless handleAdShown finishes
                // earlier.
                scheduleFinish(Math.max(adDataModel.mDisplayTime, adDataModel.getImageDisplayTime()));
                Message msg = messageHandler.obtainMessage(104, imageLoadOut[0]);
                messageHandler.sendMessageDelayed(msg, Math.min(adDataModel.mDisplayTime, adDataModel.getImageDisplayTime()));

                splashAnimate = true;
            }
        }
        return splashAnimate;
    }

    /**
     * Returns true only when a player was created, playback started, and for type 3 the banner
     * also bound; only then is the finish timer scheduled. Message 104 is never sent on this path.
     */
    private boolean showVideoSplash(AdDataModel adDataModel) {
        boolean result = false;
        Logger.d("SplashAdActivity", "show Video splash ad");
        VideoModel videoModel = adDataModel.mVideoInfo;
        // Without video info the result stays false, so onCreate finishes the activity.
        if (videoModel == null) {
            result = false;
        } else {
            splashVideoLayout.setVisibility(View.VISIBLE);

            // The same A/B check is repeated throughout this class, and it must agree each time,
            // because only the controller created here is non-null.
            if (!AppData.inst().getAbSettings().isUseSplashVideoController()) {
                videoController = ModuleManager.getModule(IVideoDepend.class).createNew(this, splashVideoFrame, false,
                        EnumSet.of(IMediaViewLayout.CtrlFlag.hideCloseBtn, IMediaViewLayout.CtrlFlag.fixedSize), 3);
                // If the player module returns no controller, the method returns false before any
                // listener or layout change.
                if (videoController == null) {
                    return result;
                }
            } else {
                splashVideoController = ModuleManager.getModule(IVideoDepend.class).createNewSplashVideoController(this, splashVideoFrame);
                if (splashVideoController == null) {
                    return result;
                }
            }

            JSONObject extJson = new JSONObject();
            try {
                // If the put fails, the trace is printed and extJson is still used, without
                // log_extra.
                extJson.put("log_extra", adDataModel.mLogExtra);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Both listeners are built, but only the one matching the active controller is
            // attached.
            videoAdListener = new VideoSplashAdListener(this, videoModel, adDataModel);
            splashVideoAdListener = new SplashVideoAdListener(this, videoModel, adDataModel);

            if (!AppData.inst().getAbSettings().isUseSplashVideoController()) {
                videoController.setSplashAdListener(videoAdListener);
            } else {
                splashVideoController.setSplashAdListener(splashVideoAdListener);
            }
            // Type 3 plays the video above the banner image, scaled to the space left over; type 2
            // fills the whole video layout.
            if (adDataModel.mSplashType == 3) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) splashVideoLayout.getLayoutParams();
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.addRule(RelativeLayout.ABOVE, R.id.banner_view);
                splashVideoLayout.setLayoutParams(params);
                DisplayMetrics metric = getResources().getDisplayMetrics();
                // Available height is the screen height minus the banner height from
                // SplashAdManager and the banner's bottom margin.
                int screenHeight = metric.heightPixels - SplashAdManager.getInstance(SplashAdActivity.this).getBannerHeight()
                        - (int) getResources().getDimension(R.dimen.splash_banner_margin_bottom);
                int bannerHeight = adDataModel.mImageInfo.mHeight;
                int videoRealHeight = adDataModel.mVideoInfo.mVideoHeight;
                // If either height is zero, the scale factor is meaningless, so the ad is
                // abandoned with result false.
                if (bannerHeight == 0 || videoRealHeight == 0) {
                    return result;
                }
                boolean showBanner = SplashAdManager.getInstance(SplashAdActivity.this).bindSplashImage(this, adDataModel, bannerView, splashView, null, null);
                // Scale the video height by the same ratio the banner image is scaled to the available height
                int videoHeight = (int) (videoRealHeight * ((float) screenHeight / bannerHeight));
                if (!AppData.inst().getAbSettings().isUseSplashVideoController()) {
                    // Worked example: screenHeight 1600, image mHeight 800 and video height 540
                    // give videoHeight 1080 and a top offset of (1600-1080)/2 = 260. The result
                    // also needs showBanner to be true.
                    result = videoController.playSplashUrl(videoModel.mVideoId, videoModel.mVideoUrl, null, null, adDataModel.mId,
                            metric.widthPixels, videoHeight, videoModel.mTrackUrlList, null,
                            adDataModel.mLogExtra, (screenHeight - videoHeight) / 2, false, false) && showBanner;
                } else {
                    result = splashVideoController.playSplashUrl(videoModel.mVideoId, videoModel.mVideoUrl, null, null, adDataModel.mId,
                            metric.widthPixels, videoHeight, videoModel.mTrackUrlList, null,
                            adDataModel.mLogExtra, (screenHeight - videoHeight) / 2, false, false) && showBanner;
                }
                // A click anywhere on the root layout counts as a banner click; the skip button
                // uses the video-specific listener.
                adIgnoreView.setVisibility(adDataModel.mSkipBtnFlag == 1 ? View.VISIBLE : View.GONE);
                adIgnoreView.setOnClickListener(new VideoAdIgnoreClickListener(this, adDataModel));
                VideoBannerClickListener clickListener = new VideoBannerClickListener(this, videoModel, adDataModel);
                rootLayout.setOnClickListener(clickListener);

                // banner_show is logged only when playback started and the banner bound.
                if (result) {
                    logSplashEvent("splash_ad", "banner_show", adDataModel.mId, extJson);
                }
            } else if (adDataModel.mSplashType == 2) {
                // The skip flag goes to the player itself; the offset is 0 and the size is the
                // layout's current width and height.
                boolean canSkip = adDataModel.mSkipBtnFlag == 1;
                if (!AppData.inst().getAbSettings().isUseSplashVideoController()) {
                    result = videoController.playSplashUrl(videoModel.mVideoId, videoModel.mVideoUrl, null, null, adDataModel.mId,
                            splashVideoLayout.getWidth(), splashVideoLayout.getHeight(),
                            videoModel.mTrackUrlList, null, adDataModel.mLogExtra, 0, true, canSkip);
                }  else {
                    result = splashVideoController.playSplashUrl(videoModel.mVideoId, videoModel.mVideoUrl, null, null, adDataModel.mId,
                            splashVideoLayout.getWidth(), splashVideoLayout.getHeight(),
                            videoModel.mTrackUrlList, null, adDataModel.mLogExtra, 0, true, canSkip);
                }

                if (result) {
                    // The show time is recorded only when playback actually started.
                    SplashVideoRecorder.getInstance().recordVideoShowTime(System.currentTimeMillis());
                }
            }

            if (result) {
                scheduleFinish(Math.max(adDataModel.mDisplayTime, adDataModel.getVideoDisplayTime()));
            }

        }
        return result;
    }

    /**
     * Handles message 104. If the image reported loaded but onDelayElapsed has not run yet,
     * finishing is deferred to onDelayElapsed; in every other case, including an image that did
     * not load, the splash finishes now.
     */
    private void handleAdShown(boolean adShown) {
        // if current has been dismissed for click or skip, do nothing
        if (adDismissed)
            return;

        if (adShown && adLoaded == false) {
            delayPending = true;
        } else {
            scheduleFinish(0);
        }
    }

    /**
     * Counterpart of handleAdShown: whichever of the two runs second triggers the finish. It
     * finishes now if message 104 already deferred; otherwise it records adLoaded for the later
     * message.
     */
    final void onDelayElapsed() {
        if (adDismissed)
            return;

        if (delayPending) {
            scheduleFinish(0);
        } else {
            adLoaded = true;
        }
    }

    protected void scheduleFinish(long delayMills) {
        // Removing any pending 103 keeps a single finish timer, so scheduleFinish(0) overrides,
        // for example, an earlier 5000 ms schedule.
        messageHandler.removeMessages(103);
        Message msg = messageHandler.obtainMessage(103);
        messageHandler.sendMessageDelayed(msg, delayMills);
    }

    protected void finishSplash() {
        scheduleFinish(0);
    }

    /**
     * Logs a skip event, blocks the timer paths, shows a loading spinner in place of the skip
     * label, and finishes on the next message loop.
     */
    protected void skipAd(AdDataModel adDataModel) {
        JSONObject extJson = null;
        try {
            extJson = new JSONObject();
            extJson.put("show_time", adDataModel.getImageDisplayTime() - splashStartTime);
            if (!StringUtils.isEmpty(adDataModel.mLogExtra)) {
                extJson.put("log_extra", adDataModel.mLogExtra);
            }
        } catch (Exception e) {
            extJson = null;
        }

        MobAdClickCombiner.onAdEvent(this, "splash_ad", "skip", adDataModel.mId, 0L, extJson, 3);

        adDismissed = true;
        // Cancels message 104 so handleAdShown cannot act after the skip; the finish timer is
        // replaced by scheduleFinish(0) below.
        messageHandler.removeMessages(104);
        
        adIgnoreView.findViewById(R.id.skip_real).setVisibility(View.INVISIBLE);
        adSkipLoadingView.setVisibility(View.VISIBLE);
        // Rotates around the view's centre, one turn every 800 ms, repeating without end at a
        // constant speed; onDestroy clears it.
        android.view.animation.RotateAnimation ra = new android.view.animation.RotateAnimation(0, 359, 
                android.view.animation.Animation.RELATIVE_TO_SELF, 0.5f, 
                android.view.animation.Animation.RELATIVE_TO_SELF, 0.5f);
        ra.setDuration(800);
        ra.setRepeatCount(android.view.animation.Animation.INFINITE);
        ra.setRepeatMode(android.view.animation.Animation.RESTART);
        ra.setInterpolator(new LinearInterpolator());
        adSkipLoadingView.startAnimation(ra);
        
        scheduleFinish(0);
    }

    /**
     * The action is chosen in order: a deep link in mOpenUrl, then mActionType 2 (web page), then
     * 1 (app launch or download), and otherwise an immediate finish. The area field is 0 for an
     * area click and 1 otherwise.
     */
    protected void clickImageAd(AdDataModel adDataModel, boolean areaAd) {
        JSONObject extJson = null;
        try {
            extJson = new JSONObject();
            extJson.put("show_time", adDataModel.getImageDisplayTime() - splashStartTime);
            extJson.put("area", areaAd ? 0 : 1);
            if (!StringUtils.isEmpty(adDataModel.mLogExtra)) {
                extJson.put("log_extra", adDataModel.mLogExtra);
            }
        } catch (Exception e) {
            extJson = null;
        }

        // All three messages are cancelled so that no timer closes the activity while the chosen
        // action is running.
        adDismissed = true;
        messageHandler.removeMessages(104);
        messageHandler.removeMessages(102);
        messageHandler.removeMessages(103);

        MobAdClickCombiner.onAdEvent(this, "splash_ad", "click", adDataModel.mId, 0L, extJson, 3);
        AdActionUtils.sendTrackUrls(adDataModel.mClickTrackUrlList, this, adDataModel.mId, adDataModel.mLogExtra, true);
        // The deep link is tried first; if openAdUrl throws, the action-type handling below runs
        // instead.
        if (!StringUtils.isEmpty(adDataModel.mOpenUrl)) {
            try {
                AdActionUtils.openAdUrl(this, adDataModel.mOpenUrl, null, adDataModel.mLogExtra, adDataModel.mId);
                messageHandler.removeMessages(102);
                finish();
                return;
            } catch (Exception e) {
                //ignore
            }
        }
        if (2 == adDataModel.mActionType) {
            String uri = adDataModel.mWebUrl;
            // An invalid web URL closes the splash at once through message 103.
            if (!UrlUtils.isValidUrl(uri)) {
                messageHandler.sendEmptyMessage(103);
                return;
            }
            Intent intent = new Intent(this, BrowserActivity.class);
            intent.setData(Uri.parse(uri));
            if (!StringUtils.isEmpty(adDataModel.mWebTitle)) {
                intent.putExtra("title", adDataModel.mWebTitle);
            }
            intent.putExtra("ad_id", adDataModel.mId);
            intent.putExtra("orientation", adDataModel.mOrientation);
            // Request code 101 makes onActivityResult send message 102, so the splash closes when
            // the browser returns.
            startActivityForResult(intent, 101);
        } else if (1 == adDataModel.mActionType) {
            // An installed app is launched and the splash finishes; if the launch throws, the
            // download handling below runs.
            if (!StringUtils.isEmpty(adDataModel.mPackageName) && ToolUtils.isInstalledApp(this, adDataModel.mPackageName)) {
                try {
                    Intent intent = ToolUtils.getLaunchIntent(this, adDataModel.mPackageName);
                    startActivity(intent);
                    finish();
                    return;
                } catch (Exception e) {
                    //ignore
                }
            }
            // Without alert text, storage permission is requested directly. The callback receives
            // a label and ext_json, and a download_confirm event is logged right away.
            if (StringUtils.isEmpty(adDataModel.mDownloadAlertText)) {
                JSONObject callbackExtJson = new JSONObject();
                JSONObject extValue = new JSONObject();
                try {
                    extValue.put("url", adDataModel.mDownloadUrl);
                    extValue.put("ad_id", adDataModel.mId);
                    callbackExtJson.put("label", "splash_ad");
                    callbackExtJson.put("ext_json", extJson);
                } catch (JSONException e) {
                }
                PermissionManager.getInstance().requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                        new ImageAdDownloadPermissionCallback(this, adDataModel, callbackExtJson));
                MobAdClickCombiner.onAdEvent(this, "splash_ad", "download_confirm", adDataModel.mId, 0, extJson, 3);
            } else {
                // With alert text, a dialog that cannot be cancelled lets its confirm and cancel
                // listeners decide what happens next.
                ThemedAlertDialog.Builder builder = ThemeDialogHelper.createBuilder(this);
                builder.setMessage(adDataModel.mDownloadAlertText);
                builder.setCancelable(false);
                builder.setPositiveButton(R.string.splash_app_download_confirm, new ImageAdDownloadConfirmListener(this, adDataModel, extJson));
                builder.setNegativeButton(R.string.splash_app_download_cancel, new ImageAdDownloadCancelListener(this, adDataModel, extJson));
                builder.create().show();
            }
        } else {
            // Any other action type closes the splash at once.
            messageHandler.sendEmptyMessage(102);
        }
    }

    /**
     * Follows the same action order as clickImageAd. The event label is click for a video-area
     * click and banner_click otherwise; releaseType is set to 1, and the player is paused while
     * the browser is in front.
     */
    protected void clickVideoAd(AdDataModel adDataModel, boolean isVideoClick) {
        JSONObject extJson = null;
        try {
            extJson = new JSONObject();
            if (!StringUtils.isEmpty(adDataModel.mLogExtra)) {
                extJson.put("log_extra", adDataModel.mLogExtra);
            }
        } catch (Exception e) {
            extJson = null;
        }
        logSplashEvent("splash_ad", isVideoClick ? "click" : "banner_click", adDataModel.mId, extJson);
        adDismissed = true;
        messageHandler.removeMessages(104);
        messageHandler.removeMessages(102);
        messageHandler.removeMessages(103);

        // Gives onStop a click-driven release reason, unless onStop overrides it with 7 because
        // the activity is stopping without finishing.
        releaseType = 1;
        if (!StringUtils.isEmpty(adDataModel.mOpenUrl)) {
            try {
                AdActionUtils.openAdUrl(this, adDataModel.mOpenUrl, null, adDataModel.mLogExtra, adDataModel.mId);
                messageHandler.removeMessages(102);
                finish();
                return;
            } catch (Exception e) {
                //ignore
            }
        }
        if (2 == adDataModel.mActionType) {
            String uri = adDataModel.mWebUrl;
            if (!UrlUtils.isValidUrl(uri)) {
                return;
            }
            Intent intent = new Intent(this, BrowserActivity.class);
            intent.setData(Uri.parse(uri));
            if (!StringUtils.isEmpty(adDataModel.mWebTitle)) {
                intent.putExtra("title", adDataModel.mWebTitle);
            }
            intent.putExtra("ad_id", adDataModel.mId);
            intent.putExtra("orientation", adDataModel.mOrientation);
            startActivityForResult(intent, 101);
            // Only the controller matching the A/B setting is paused, the same choice made in
            // showVideoSplash.
            if (!AppData.inst().getAbSettings().isUseSplashVideoController()) {
                videoController.pauseVideo();
            } else {
                splashVideoController.pauseVideo();
            }
        } else if (1 == adDataModel.mActionType) {
            if (!StringUtils.isEmpty(adDataModel.mPackageName) && ToolUtils.isInstalledApp(this, adDataModel.mPackageName)) {
                try {
                    Intent intent = ToolUtils.getLaunchIntent(this, adDataModel.mPackageName);
                    startActivity(intent);
                    finish();
                    return;
                } catch (Exception e) {
                    //ignore
                }
            }
            if (StringUtils.isEmpty(adDataModel.mDownloadAlertText)) {
                JSONObject object = new JSONObject();
                JSONObject ext_value = new JSONObject();
                try {
                    ext_value.put("url", adDataModel.mDownloadUrl);
                    ext_value.put("ad_id", adDataModel.mId);
                    object.put("label", "splash_ad");
                    object.put("ext_json", extJson);
                } catch (JSONException e) {
                    //ignore
                }

                PermissionManager.getInstance().requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                        new VideoAdDownloadPermissionCallback(this, adDataModel, object));
                MobAdClickCombiner.onAdEvent(this, "splash_ad", "download_confirm", adDataModel.mId, 0, extJson, 3);
            } else {
                ThemedAlertDialog.Builder builder = ThemeDialogHelper.createBuilder(this);
                builder.setMessage(adDataModel.mDownloadAlertText);
                builder.setCancelable(false);
                builder.setPositiveButton(R.string.splash_app_download_confirm, new VideoAdDownloadConfirmListener(this, adDataModel, extJson));
                builder.setNegativeButton(R.string.splash_app_download_cancel, new VideoAdDownloadCancelListener(this, adDataModel, extJson));
                builder.create().show();
            }
        } else {
            messageHandler.sendEmptyMessage(102);
        }
    }

    /**
     * Messages are ignored once isViewValid() returns false. Messages 102 and 103 both go through
     * onBackPressed.
     */
    @Override
    public void handleMsg(Message msg) {
        if (!isViewValid()) {
            return;
        }

        switch (msg.what) {
            case 102:
                onBackPressed();
                break;
            case 103:
                onBackPressed();
                break;
            case 104:
                boolean imageLoaded = false;
                try {
                    // If the payload cannot be cast, for example when it is null, imageLoaded
                    // stays false and handleAdShown finishes immediately.
                    imageLoaded = (boolean) msg.obj;
                } catch (Exception e) {
                    //ignore
                }
                handleAdShown(imageLoaded);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 101 is the browser request started by the click handlers; its return closes the splash.
        if (requestCode == 101) {
            messageHandler.sendEmptyMessage(102);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // The guard makes repeated finish messages harmless once the activity is already
        // finishing.
        if (!isFinishing()) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the skip spinner; the null check covers the early returns in onCreate, where views
        // are never looked up.
        super.onDestroy();
        if (adSkipLoadingView != null) {
            adSkipLoadingView.clearAnimation();
        }
    }
    
    @Override
    protected ImmersedStatusBarHelper.ImmersedStatusBarConfig getImmersedStatusBarConfig() {
        // Transparent status bar, with content drawn behind the system windows.
        return new ImmersedStatusBarHelper.ImmersedStatusBarConfig().setFitsSystemWindows(false).setStatusBarColor(R.color.transparent).setIsUseLightStatusBar(false);
    }
}
