package com.ss.android.video;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.os.Message;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bytedance.article.common.helper.AutoPlayManager;
import com.bytedance.article.common.helper.ImageSizeHelper;
import com.bytedance.article.common.model.detail.Article;
import com.bytedance.common.utility.UIUtils;
import com.bytedance.common.utility.collection.WeakHandler;
import com.nineoldandroids.a.k;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.feature.app.ItemFlags;
import com.ss.android.article.base.feature.video.IMediaCallback;
import com.ss.android.article.base.feature.video.IMediaLayout;
import com.ss.android.article.base.feature.video.IMediaViewLayout;
import com.ss.android.common.lib.MobClickCombiner;
import com.ss.android.image.AsyncImageView;
import com.ss.android.image.loader.AlertImageLoader;
import com.ss.android.video.renderview.RenderSurfaceListener;
import com.ss.android.video.renderview.RenderView;
import java.util.EnumSet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Player overlay that owns the render view's surface callbacks and swaps the layout between
 * normal, full-screen and ad or end-cover states. Entering full screen saves sizes, margins and
 * rules that exiting puts back, so the two must stay symmetric.
 */
public class MediaViewLayout implements WeakHandler.IHandler, IMediaLayout, IMediaViewLayout, OrientationManager.OrientationListener, RenderSurfaceListener {
   private static int sdkVersion = Build.VERSION.SDK_INT;
   private RelativeLayout coverLayout;
   private ImageView coverImage;
   private TextView adGoDetail;
   private View adCover;
   private AsyncImageView adFinishCoverImage;
   private View adCoverCenterLayout;
   private AsyncImageView adImageTwo;
   private TextView adImageText;
   private TextView adName;
   private AsyncImageView loadingCoverImage;
   private RelativeLayout endCover;
   private View adActionLayout;
   private View adBottomLayout;
   private ImageView adFullScreen;
   private FrameLayout adLayout;
   private ImageView adImageLeft;
   private TextView adSplashJumpButton;
   private ImageView adImageRight;
   private View adView;
   private View autoPlayEndCoverFullscreen;
   private View autoPlayPanel;
   private View endCoverView;
   private float totalTimeTextSize;
   private ColorStateList totalTimeTextColors;
   private float totalTimeAlpha;
   private float currentTimeTextSize;
   private ColorStateList currentTimeTextColors;
   private float currentTimeAlpha;
   private ColorStateList durationTextColor;
   private float durationAlpha;
   private boolean isPlaying;
   private ImageView adSplashSkipLoading;
   private ImageView bottomFullScreenIcon;
   private View bottomShadow;
   private View errorLayer;
   private TextView clarityText;
   private View chatBottomLayout;
   private View bufferPanel;
   private View bottomShareView;
   private TextView chatTitle;
   private TextView altTitleText;
   private ImageView backIcon;
   private TextView backText;
   private Article article;
   private IMediaCallback mediaCallback;
   private boolean surfaceAvailable;
   private View containerView;
   private long lastSurfaceUpdateTime;
   private RenderView renderView;
   private ImageView errorTip;
   private TextView topBackText;
   private ImageView closeButton;
   private View bottomBar;
   private View titleLayout;
   private View mediaControlLayout;
   private PlayPauseView playPauseView;
   private k animator;
   private SeekBar progressSeekBar;
   private ProgressBar progressBar;
   private TextView currentTimeText;
   private TextView totalTimeText;
   private ImageView fullScreenButton;
   private View topBar;
   private TextView durationText;
   private int clarityCount;
   private WeakHandler handler;
   private boolean fullScreenFlag;
   private boolean isFeedMode;
   private int savedTopMargin;
   private int savedLeftMargin;
   private int savedWidth;
   private int savedHeight;
   private int savedRuleBelow;
   private Rect savedMargins;
   private BroadcastReceiver screenReceiver;
   private Rect totalTimeMargins;
   private Rect currentTimeMargins;
   private Rect fullScreenButtonMargins;
   private int bottomBarHeight;
   private Rect durationMargins;
   private int topBarHeight;
   private int fullWidth;
   private int fullHeight;
   private boolean directPlay;
   private boolean hasEnteredFullScreen;
   private boolean fullScreenLayoutDone;
   private boolean fullScreenPending;
   private boolean autoPlayStarted;
   private boolean detailAutoPlay;
   private boolean cellAutoPlay;
   private boolean adPlaying;
   private boolean firstRelease;
   private boolean restoringFullScreen;
   private boolean isChatLive;
   private boolean isLiveRoom;
   private boolean hasAdCover;
   private Article detailArticle;
   private int savedContainerHeight;
   Runnable hideRunnable;
   Runnable showRunnable;
   private final long startTime;
   private int orientationLockMode;
   private Context context;
   private View rootView;
   private AlertImageLoader imageLoader;
   private EnumSet<IMediaViewLayout.CtrlFlag> ctrlFlags;

   @Override
   public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
      this.lastSurfaceUpdateTime = SystemClock.uptimeMillis();
      // Re-post a pending orientation message with a delay measured from the start time
      if (this.handler.hasMessages(2)) {
         this.handler.removeMessages(2);
         if (this.orientationLockMode != -1) {
            long delay;
            if (!this.isFeedMode) {
               // Example: 1000 ms after startTime the delay is 2500 - 1000 = 1500 ms; after 2200
               // ms it would be 300, so the 500 ms floor applies. Feed mode always waits 500 ms.
               delay = Math.max(2500L - (SystemClock.uptimeMillis() - this.startTime), 500L);
            } else {
               delay = 500L;
            }

            this.handler.sendMessageDelayed(Message.obtain(this.handler, 2, this.orientationLockMode, 0), delay);
            // Resetting to -1 means the mode is re-posted only once. A later surface change while
            // message 2 is still queued removes it and posts nothing.
            this.orientationLockMode = -1;
         }
      }

      // The orientation re-post above runs for any holder. Only changes to this renderView's own
      // holder reach the callback.
      if (holder != this.renderView.getHolder()) {
         return;
      }
      if (this.checkCallback()) {
         this.mediaCallback.surfaceChanged(this, holder, format, width, height);
      }

   }

   @Override
   public void onSurfaceDestroyed(SurfaceHolder holder) {
      // Message 2 is cancelled and the receiver unregistered even when the destroyed holder is not
      // renderView's. This happens before the holder check below.
      this.handler.removeMessages(2);
      if (this.screenReceiver != null) {
         try {
            this.context.unregisterReceiver(this.screenReceiver);
            // The field is cleared only after a successful unregister. If unregister throws, it
            // stays set and the next surface teardown tries again.
            this.screenReceiver = null;
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

      if (holder != this.renderView.getHolder()) {
         return;
      }

      this.surfaceAvailable = false;
      if (this.checkCallback()) {
         this.mediaCallback.surfaceDestroyed(this, holder);
      }

   }

   @Override
   public void onSurfaceTextureCreated(SurfaceTexture surface, int width, int height) {
      this.surfaceAvailable = true;
      if (this.checkCallback()) {
         this.mediaCallback.surfaceTextureCreated(this, surface);
      }
   }

   @Override
   public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
      this.lastSurfaceUpdateTime = SystemClock.uptimeMillis();
      // Re-post a pending orientation message with a delay measured from the start time
      if (this.handler.hasMessages(2)) {
         this.handler.removeMessages(2);
         if (this.orientationLockMode != -1) {
            long delay;
            if (!this.isFeedMode) {
               delay = Math.max(2500L - (SystemClock.uptimeMillis() - this.startTime), 500L);
            } else {
               delay = 500L;
            }

            this.handler.sendMessageDelayed(Message.obtain(this.handler, 2, this.orientationLockMode, 0), delay);
            // Same one-shot rule as onSurfaceChanged: after this, a further size change cancels
            // message 2 without re-posting it.
            this.orientationLockMode = -1;
         }
      }

   }

   @Override
   public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
      this.handler.removeMessages(2);
      if (this.screenReceiver != null) {
         try {
            this.context.unregisterReceiver(this.screenReceiver);
            this.screenReceiver = null;
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

      this.surfaceAvailable = false;
      if (this.checkCallback()) {
         this.mediaCallback.surfaceTextureDestroyed(this, surface);
      }
      // Returning true tells TextureView that no more rendering will happen on this
      // SurfaceTexture, so the view releases it itself.
      return true;
   }

   @Override
   public void checkAdVideoPlay() {
      // This clears ad-playing state and hides every ad cover piece. The same set is also hidden
      // at the end of releaseMediaPlayer.
      this.adPlaying = false;
      this.handleBtnAdShowOrHide(false);
      this.adCover.setVisibility(8);
      this.adFinishCoverImage.setVisibility(8);
      this.adCoverCenterLayout.setVisibility(8);
      this.adImageTwo.setVisibility(8);
      this.adImageText.setVisibility(8);
      this.adName.setVisibility(8);
   }

   @Override
   public void dismissNewCover() {
      UIUtils.setViewVisibility(this.endCoverView, 8);
   }

   @Override
   public void releaseMediaPlayer() {
      this.setKeepScreenOnIfNeed(false);
      this.disableAutoRotate();
      this.progressSeekBar.setProgress(0);
      this.progressSeekBar.setSecondaryProgress(0);
      this.progressBar.setProgress(0);
      this.progressBar.setSecondaryProgress(0);
      this.setVisibility(8);
      // With alwayShowMediaView the render view stays visible after release, so its surface is not
      // hidden along with the rest of the layout.
      if (!this.ctrlFlags.contains(IMediaViewLayout.CtrlFlag.alwayShowMediaView)) {
         this.renderView.setVisibility(8);
      }

      this.handler.removeCallbacks(this.showRunnable);
      this.handler.removeCallbacks(this.hideRunnable);
      this.coverLayout.setVisibility(8);
      this.endCoverView.setVisibility(8);
      this.endCover.setVisibility(8);
      this.adView.setVisibility(8);
      this.autoPlayEndCoverFullscreen.setVisibility(8);
      this.autoPlayPanel.setVisibility(8);
      this.adGoDetail.setVisibility(8);
      // INVISIBLE (4) rather than GONE keeps the skip button and loading icon occupying their
      // layout space.
      this.adSplashJumpButton.setVisibility(4);
      this.adLayout.setVisibility(8);
      this.adImageLeft.setVisibility(8);
      this.adImageRight.setVisibility(8);
      this.adSplashSkipLoading.setVisibility(4);
      this.bottomShadow.setVisibility(8);
      this.showNoSoundTip(false);
      this.imageLoader.stop();
      this.currentTimeText.setText("00:00");
      this.totalTimeText.setText("00:00");
      if (this.coverImage != null) {
         this.coverImage.setImageDrawable(null);
      }

      if (this.loadingCoverImage != null) {
         this.loadingCoverImage.setImageDrawable(null);
      }

      this.setVisibility(8);
      this.adActionLayout.setVisibility(8);
      this.adBottomLayout.setVisibility(8);
      this.hasAdCover = false;
      this.autoPlayStarted = false;
      this.directPlay = false;
      this.detailAutoPlay = false;
      this.cellAutoPlay = false;
      // All play-mode flags are reset, so the next play starts from a non-auto-play, non-live
      // state. firstRelease marks that a release has happened.
      this.firstRelease = true;
      this.isChatLive = false;
      this.isLiveRoom = false;
      // The share view and alternate title are made visible again. Live-chat mode may have hidden
      // them.
      this.bottomShareView.setVisibility(0);
      this.altTitleText.setVisibility(0);
      this.chatBottomLayout.setVisibility(8);
      this.bufferPanel.setVisibility(8);
      this.adCover.setVisibility(8);
      this.adFinishCoverImage.setVisibility(8);
      this.adCoverCenterLayout.setVisibility(8);
      this.adImageTwo.setVisibility(8);
      this.adImageText.setVisibility(8);
      this.adName.setVisibility(8);
      this.errorLayer.setVisibility(8);
   }

   @Override
   public boolean isFullScreen() {
      return this.fullScreenFlag;
   }

   @Override
   public boolean isCellType() {
      return this.isFeedMode;
   }

   private void resetPlayerLayoutParams() {
      // Width and height -1 are MATCH_PARENT. Only the top and left margins are zeroed, because
      // those are the only ones saved and restored.
      ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)this.rootView.getLayoutParams();
      params.width = -1;
      params.height = -1;
      params.topMargin = 0;
      params.leftMargin = 0;
      this.rootView.setLayoutParams(params);
   }

   @Override
   public void enterFullScreen(ViewGroup container) {
      if (container == null) {
         return;
      }
      // These flags are set even when the method returns early below because the root view lacks
      // margin params.
      this.fullScreenFlag = true;
      this.hasEnteredFullScreen = true;
      this.fullScreenLayoutDone = true;
      this.fullScreenPending = true;
      if (!(this.rootView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)) {
         return;
      }
      // The running resize is cancelled before the root view's params are read and saved below.
      this.cancelResizeAnimation();
      ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)this.rootView.getLayoutParams();
      // While restoring, the root view already holds full-screen params. Capturing them here would
      // replace the normal-mode geometry that restorePlayerLayoutParams puts back on exit.
      if (!this.restoringFullScreen) {
         this.savedLeftMargin = params.leftMargin;
         this.savedTopMargin = params.topMargin;
         this.savedWidth = params.width;
         this.savedHeight = params.height;
      }

      this.resetPlayerLayoutParams();
      if (this.mediaCallback != null) {
         this.mediaCallback.handleHideVideoTip();
      }

      ViewGroup.LayoutParams layoutParams = container.getLayoutParams();
      RelativeLayout.LayoutParams rlParams;
      if (layoutParams instanceof RelativeLayout.LayoutParams) {
         rlParams = (RelativeLayout.LayoutParams)layoutParams;
         int[] rules = rlParams.getRules();
         // Index 3 is RelativeLayout.BELOW. The anchor id is saved, then cleared with 0 so the
         // container is no longer placed under a sibling. restoreSiblingLayout re-adds it.
         this.savedRuleBelow = rules.length > 0 ? rules[3] : 0;
         rlParams.addRule(3, 0);
         // The original height is kept before the container switches to MATCH_PARENT (-1). On exit
         // a saved value of -1 triggers a height computed from the cover image.
         this.savedContainerHeight = rlParams.height;
         rlParams.height = -1;
         container.setLayoutParams(rlParams);
      }

      if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
         ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams)layoutParams;
         // The container's margins are stashed, then zeroed so full screen has no inset.
         // restoreSiblingLayout reapplies them.
         this.savedMargins.set(p.leftMargin, p.topMargin, p.rightMargin, p.bottomMargin);
         UIUtils.updateLayoutMargin(container, 0, 0, 0, 0);
      }

      this.setPlayerSurfaceViewSize(true);

      if (this.isChatLive || this.isLiveRoom) {
         this.dismissToolBar();
         this.backIcon.setImageDrawable(this.context.getResources().getDrawable(R.drawable.chat_video_live_shrink_screen));
         UIUtils.setViewVisibility(this.backText, 0);
      }

      this.fullScreenButton.setImageDrawable(this.context.getResources().getDrawable(R.drawable.fullscreen_exit));
      this.adFullScreen.setImageDrawable(this.context.getResources().getDrawable(R.drawable.fullscreen_exit));
      this.bottomFullScreenIcon.setImageDrawable(this.context.getResources().getDrawable(R.drawable.fullscreen_exit));
      this.progressSeekBar.setThumb(this.context.getResources().getDrawable(R.drawable.seek_thumb_fullscreen_selector));
      this.progressSeekBar.setThumbOffset(0);
      this.applySystemUiVisibility(Boolean.valueOf(false));
      // applyFullScreenStyle overwrites the saved normal-mode text sizes, colors, alphas, bar
      // heights and margins, so it runs only on a fresh entry, not on a restore.
      if (!this.restoringFullScreen) {
         this.updateFullScreenStyle(this.fullScreenFlag);
      }

      this.topBar.setVisibility(8);
      if (!this.isFeedMode) {
         this.closeButton.setVisibility(8);
         this.topBackText.setVisibility(8);
         if (this.isAnyEndCoverVisible()) {
            this.topBackText.setVisibility(0);
         }
      } else if (this.ctrlFlags.contains(IMediaViewLayout.CtrlFlag.hideCloseBtn)) {
         UIUtils.setViewVisibility(this.closeButton, 8);
      }

      if (AppData.getInstance().getAbSettings().isVideoMultiResolutionEnabled()) {
         // Ads never show the clarity selector. Only non-ad videos log the clarity_show event with
         // the number of clarity options.
         if (this.mediaCallback.isAd()) {
            this.clarityText.setVisibility(View.GONE);
         } else {
            try {
               JSONObject e = new JSONObject();
               e.put("num", this.clarityCount);
               MobClickCombiner.onEvent(this.context, "video", "clarity_show", this.getMediaGroupId(), 0L, e);
            } catch (JSONException ignored) {
            }

            this.clarityText.setVisibility(0);
         }
      }

      // The restoring flag lasts for a single enterFullScreen call and is cleared on every path
      // that reaches this point.
      this.restoringFullScreen = false;
      if (this.hasAutoPlayHelper()) {
         this.mediaCallback.getVideoAutoPlayHelperFeed().onEnterFullScreen(this.context);
      }

      if (this.checkCallback()) {
         AutoPlayManager autoPlayHelper = this.mediaCallback.getVideoAutoPlayHelperDetail();
         if (autoPlayHelper != null) {
            autoPlayHelper.onFullScreenStateChanged(this.fullScreenFlag, this.isFeedMode, this.cellAutoPlay, this.detailAutoPlay);
         }
      }

      // The animation runs last, after the root view and container have their full-screen params
      // and the callbacks have seen the new state.
      this.animateContainerResize(true);
   }

   private void restorePlayerLayoutParams() {
      ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)this.rootView.getLayoutParams();
      params.width = this.savedWidth;
      params.height = this.savedHeight;
      params.leftMargin = this.savedLeftMargin;
      params.topMargin = this.savedTopMargin;
      if (AppData.getInstance().getAbSettings().isPersistVivoMultiWindow() && isVivoMultiWindow()) {
         WindowManager wms = (WindowManager)this.context.getSystemService(Context.WINDOW_SERVICE);
         Display display = wms.getDefaultDisplay();
         // This compares areas, not dimensions, so a display that is only rotated (1080x2340 vs
         // 2340x1080) counts as unchanged and keeps the saved width.
         if (display.getWidth() * display.getHeight() != this.fullWidth * this.fullHeight) {
            params.width = this.fullWidth;
         }
      }

      // A saved container height of -1 means the container filled its parent before full screen. A
      // height is then derived from the cover image, using the shorter screen side as width.
      // Example: a 2340x1080 screen gives width 1080 and height 2340. The result is cached in
      // savedContainerHeight, so restoreSiblingLayout, which runs right after, reuses it.
      if (!this.isFeedMode && ItemFlags.isDetailValid(this.article) && this.savedContainerHeight == -1) {
         int maxWidth = UIUtils.getScreenWidth(this.context);
         int maxHeight = UIUtils.getScreenHeight(this.context);
         int mWidth;
         int mHeight;
         if (maxWidth > maxHeight) {
            mWidth = maxHeight;
            mHeight = maxWidth;
         } else {
            mWidth = maxWidth;
            mHeight = maxHeight;
         }

         this.savedContainerHeight = ImageSizeHelper.computeImageHeight(this.article.coverImageInfo, mWidth, false, mHeight, this.article, false);
         params.height = this.savedContainerHeight;
      }

      this.rootView.setLayoutParams(params);
   }

   private void restoreSiblingLayout() {
      if (this.containerView == null) {
         return;
      }
      ViewGroup.LayoutParams layoutParams;
      RelativeLayout.LayoutParams rlParams;
      layoutParams = this.containerView.getLayoutParams();
      if (layoutParams instanceof RelativeLayout.LayoutParams) {
         rlParams = (RelativeLayout.LayoutParams)layoutParams;
         rlParams.addRule(3, this.savedRuleBelow);
         if (!this.isFeedMode && ItemFlags.isDetailValid(this.article)) {
            if (this.savedContainerHeight == -1) {
               int maxWidth = UIUtils.getScreenWidth(this.context);
               int maxHeight = UIUtils.getScreenHeight(this.context);
               int mWidth;
               int mHeight;
               if (maxWidth > maxHeight) {
                  mWidth = maxHeight;
                  mHeight = maxWidth;
               } else {
                  mWidth = maxWidth;
                  mHeight = maxHeight;
               }

               this.savedContainerHeight = ImageSizeHelper.computeImageHeight(this.article.coverImageInfo, mWidth, false, mHeight, this.article, false);
            }

            rlParams.height = this.savedContainerHeight;
         }
         this.containerView.setLayoutParams(rlParams);
      }

      if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
         UIUtils.updateLayoutMargin(this.containerView, this.savedMargins.left, this.savedMargins.top, this.savedMargins.right, this.savedMargins.bottom);
      }

      // This is cleared so the saved rule, height and margins are applied only once. A second call
      // returns at the null check.
      this.containerView = null;
   }

   @Override
   public void exitFullScreen(ViewGroup container) {
      if (container == null) {
         return;
      }
      this.restoringFullScreen = false;
      if (this.rootView != null && this.rootView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
         this.cancelResizeAnimation();
         this.hideClarityPanel(false);
         this.fullScreenFlag = false;
         if (this.checkCallback()) {
            this.mediaCallback.setBrightnessAutoBySystem();
         }

         this.containerView = container;
         // When the auto-rotate hint can show, the player and sibling layout are left in their
         // full-screen shape. containerView then stays set, because only restoreSiblingLayout
         // clears it.
         if (!this.canShowAutoRotateHint()) {
            this.restorePlayerLayoutParams();
            // This must follow restorePlayerLayoutParams, which may already have computed and
            // cached savedContainerHeight.
            this.restoreSiblingLayout();
         }

         this.setPlayerSurfaceViewSize(true);

         if (this.isChatLive || this.isLiveRoom) {
            this.backIcon.setImageResource(R.drawable.chat_video_live_full_screen);
            UIUtils.setViewVisibility(this.chatTitle, 0);
            UIUtils.setViewVisibility(this.backText, 8);
            this.dismissToolBar();
         }

         this.fullScreenButton.setImageDrawable(this.context.getResources().getDrawable(R.drawable.fullscreen_enter));
         this.adFullScreen.setImageDrawable(this.context.getResources().getDrawable(R.drawable.fullscreen_enter));
         this.bottomFullScreenIcon.setImageDrawable(this.context.getResources().getDrawable(R.drawable.fullscreen_enter));
         this.progressSeekBar.setThumb(this.context.getResources().getDrawable(R.drawable.seek_thumb_normal));
         this.progressSeekBar.setThumbOffset(0);
         this.applySystemUiVisibility(Boolean.valueOf(true));
         this.updateFullScreenStyle(this.fullScreenFlag);
         this.topBar.setVisibility(8);
         // In detail mode the close button and back text come back only if the bottom bar is
         // showing. The hideCloseBtn flag still suppresses the close button.
         if (!this.isFeedMode && this.bottomBar != null && this.bottomBar.getVisibility() == 0) {
            if (!this.ctrlFlags.contains(IMediaViewLayout.CtrlFlag.hideCloseBtn)) {
               this.closeButton.setVisibility(View.VISIBLE);
            }
            this.topBackText.setVisibility(0);
         }

         // alwayShowBackBtn shows the back text whatever the mode or bottom-bar state.
         if (this.ctrlFlags.contains(IMediaViewLayout.CtrlFlag.alwayShowBackBtn)) {
            this.topBackText.setVisibility(0);
         }

         this.clarityText.setVisibility(8);
         if (this.hasAutoPlayHelper()) {
            this.mediaCallback.getVideoAutoPlayHelperFeed().onExitFullScreen(this.context);
         }

         if (this.checkCallback()) {
            AutoPlayManager autoPlayHelper = this.mediaCallback.getVideoAutoPlayHelperDetail();
            if (autoPlayHelper != null) {
               autoPlayHelper.onFullScreenStateChanged(this.fullScreenFlag, this.isFeedMode, this.cellAutoPlay, this.detailAutoPlay);
            }
         }

         // This runs after the layout restore (when it happened) and after the helpers have been
         // told fullScreenFlag is false.
         this.animateContainerResize(false);
      }
   }

   @Override
   public void ensureExitDetailAutoPlayAnimCover() {
      if (!this.isFeedMode && (this.isEndCoverAdVisible() || this.isAnyEndCoverVisible())) {
         if (this.checkCallback()) {
            AutoPlayManager autoPlayHelper = this.mediaCallback.getVideoAutoPlayHelperDetail();
            if (autoPlayHelper != null) {
               autoPlayHelper.dismissAnimCover(this.context);
            }
         }

         this.dismissAllEndCover();
         this.showNewCover(this.article);
      }
   }

   private void updateFullScreenStyle(boolean isFullScreen) {
      if (isFullScreen) {
         this.applyFullScreenStyle();
      } else {
         this.applyLayoutStyles();
      }
   }

   // Saves the normal-mode text styles and margins, then applies the full-screen ones
   private void applyFullScreenStyle() {
      DisplayMetrics metrics = this.context.getResources().getDisplayMetrics();

      if (this.totalTimeText != null) {
         // getTextSize returns pixels while the new size is 14 sp (unit 2), so putting the saved
         // value back needs the pixel unit, not sp.
         this.totalTimeTextSize = this.totalTimeText.getTextSize();
         this.totalTimeText.setTextSize(2, 14.0F);
         this.totalTimeTextColors = this.totalTimeText.getTextColors();
         if (this.totalTimeTextColors != null) {
            this.totalTimeText.setTextColor(this.context.getResources().getColor(R.color.ssxinzi15));
         }

         this.totalTimeAlpha = this.totalTimeText.getAlpha();
         this.totalTimeText.setAlpha(0.85F);
         this.totalTimeText.setShadowLayer(0.0F, UIUtils.dip2Px(this.context, 0.5F), UIUtils.dip2Px(this.context, 0.5F), this.context.getResources().getColor(R.color.video_shaoow_color_fullscreen));
         ViewGroup.LayoutParams timeParams = this.totalTimeText.getLayoutParams();
         if (timeParams instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams)timeParams;
            this.totalTimeMargins.set(p.leftMargin, p.topMargin, p.rightMargin, p.bottomMargin);
            // Unit 1 is dip. Only left and right change (16 dp and 14 dp); top and bottom keep
            // their saved values.
            UIUtils.updateLayoutMargin(this.totalTimeText, (int)TypedValue.applyDimension(1, 16.0F, metrics), this.totalTimeMargins.top, (int)TypedValue.applyDimension(1, 14.0F, metrics), this.totalTimeMargins.bottom);
         }
      }

      if (this.currentTimeText != null) {
         this.currentTimeTextSize = this.currentTimeText.getTextSize();
         this.currentTimeText.setTextSize(2, 14.0F);
         this.currentTimeTextColors = this.currentTimeText.getTextColors();
         if (this.currentTimeTextColors != null) {
            this.currentTimeText.setTextColor(this.context.getResources().getColor(R.color.ssxinzi15));
         }

         this.currentTimeAlpha = this.currentTimeText.getAlpha();
         this.currentTimeText.setAlpha(0.85F);
         this.currentTimeText.setShadowLayer(0.0F, UIUtils.dip2Px(this.context, 0.5F), UIUtils.dip2Px(this.context, 0.5F), this.context.getResources().getColor(R.color.video_shaoow_color_fullscreen));
         ViewGroup.LayoutParams timeParams = this.currentTimeText.getLayoutParams();
         if (timeParams instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams)timeParams;
            this.currentTimeMargins.set(p.leftMargin, p.topMargin, p.rightMargin, p.bottomMargin);
            UIUtils.updateLayoutMargin(this.currentTimeText, (int)TypedValue.applyDimension(1, 14.0F, metrics), this.currentTimeMargins.top, this.currentTimeMargins.right, this.currentTimeMargins.bottom);
         }
      }

      if (this.fullScreenButton != null) {
         ViewGroup.LayoutParams buttonParams = this.fullScreenButton.getLayoutParams();
         if (buttonParams instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams)buttonParams;
            this.fullScreenButtonMargins.set(p.leftMargin, p.topMargin, p.rightMargin, p.bottomMargin);
            UIUtils.updateLayoutMargin(this.fullScreenButton, this.fullScreenButtonMargins.left, this.fullScreenButtonMargins.top, (int)TypedValue.applyDimension(1, 16.0F, metrics), this.fullScreenButtonMargins.bottom);
         }
      }

      if (this.fullScreenButton != null) {
         this.fullScreenButton.setImageDrawable(this.context.getResources().getDrawable(R.drawable.fullscreen_exit));
      }

      if (this.adFullScreen != null) {
         this.adFullScreen.setImageDrawable(this.context.getResources().getDrawable(R.drawable.fullscreen_exit));
      }

      if (this.bottomFullScreenIcon != null) {
         this.bottomFullScreenIcon.setImageDrawable(this.context.getResources().getDrawable(R.drawable.fullscreen_exit));
      }

      if (this.errorTip != null) {
         UIUtils.updateLayoutMargin(this.errorTip, -3, (int)UIUtils.dip2Px(this.context, 35.0F), (int)UIUtils.dip2Px(this.context, 20.0F), -3);
      }

      if (this.bottomBar != null) {
         ViewGroup.LayoutParams barParams = this.bottomBar.getLayoutParams();
         // The normal height is kept before the bar grows to 49 dp. Example: at density 3.0 that
         // is 147 px.
         this.bottomBarHeight = barParams.height;
         barParams.height = (int)TypedValue.applyDimension(1, 49.0F, metrics);
         this.bottomBar.setLayoutParams(barParams);
         this.bottomBar.setBackgroundResource(R.drawable.bottomshadow);
      }

      if (this.durationText != null) {
         this.durationTextColor = this.durationText.getTextColors();
         if (this.durationTextColor != null) {
            this.durationText.setTextColor(this.context.getResources().getColor(R.color.ssxinzi15));
         }

         this.durationAlpha = this.durationText.getAlpha();
         this.durationText.setAlpha(0.85F);
         ViewGroup.LayoutParams durationParams = this.durationText.getLayoutParams();
         if (durationParams instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams)durationParams;
            this.durationMargins.set(p.leftMargin, p.topMargin, p.rightMargin, p.bottomMargin);
            UIUtils.updateLayoutMargin(this.durationText, (int)TypedValue.applyDimension(1, 1.0F, metrics), this.currentTimeMargins.top, this.currentTimeMargins.right, this.currentTimeMargins.bottom);
         }
      }

      if (this.topBar != null) {
         ViewGroup.LayoutParams topBarParams = this.topBar.getLayoutParams();
         this.topBarHeight = topBarParams.height;
         topBarParams.height = (int)TypedValue.applyDimension(1, 49.0F, metrics);
         this.topBar.setLayoutParams(topBarParams);
         this.topBar.setBackgroundResource(R.drawable.topshadow);
      }

      // This refreshes the play icon so it matches the full-screen style just applied, using the
      // current playing and cell auto-play state.
      this.setPlayIcon(this.isPlaying, this.cellAutoPlay);
      // An ad end view that is showing when full screen starts is replaced by the full-screen end
      // cover for detailArticle.
      if (this.adView != null && this.adView.getVisibility() == 0) {
         this.showEndCoverFullScreen(this.detailArticle);
         UIUtils.setViewVisibility(this.adView, 8);
      }

   }
}
