package com.ss.android.video;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Message;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.bytedance.article.common.helper.ImageSizeHelper;
import com.bytedance.article.common.model.detail.Article;
import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.UIUtils;
import com.bytedance.common.utility.collection.WeakHandler;
import com.nineoldandroids.a.k;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.feature.video.IMediaCallback;
import com.ss.android.article.base.feature.video.IMediaLayout;
import com.ss.android.article.base.feature.video.IMediaViewLayout;
import com.ss.android.video.renderview.RenderSurfaceListener;
import com.ss.android.video.renderview.RenderView;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.EnumSet;
import java.util.Locale;

public class MediaViewLayout implements WeakHandler.IHandler, IMediaLayout, IMediaViewLayout,
        OrientationMonitor.OrientationListener, RenderSurfaceListener {

    private static int sdkVersion = Build.VERSION.SDK_INT;

    private WeakHandler handler;

    private Article article;

    private boolean fullScreenFlag;
    private boolean isFeedMode;

    private Dialog volumeDialog;
    private ProgressBar volumeProgress;
    private TextView volumeText;
    private ImageView volumeIcon;

    private Dialog brightnessDialog2;
    private ProgressBar brightnessProgress2;
    private TextView brightnessText2;
    private ImageView brightnessIcon2;

    private ImageView closeButton;
    private ImageView fullScreenButton;
    private ImageView playIcon, batteryIcon;
    private RelativeLayout coverLayout;
    private ImageView coverIcon;

    private TextView clockText;
    private TextView durationText,durationLabelText;
    private TextView titleText;
    private TextView backText, backText2;
    private View bottomBarLayer;
    private View bottomBarView;
    private View chatBottomLayout;
    private View bottomShareView;
    private View bottomBar;
    private TextView clarityText;
    private ViewGroup clarityListLayout;
    private ViewGroup bottomContainer;

    private BroadcastReceiver screenReceiver;

    private WeakReference<Activity> activityRef;

    private RenderView renderView;

    private int containerWidth;
    private int containerHeight;

    private int defaultWidth;
    private int defaultHeight;

    private int savedWidth;
    private int savedHeight;

    private int fullWidth;
    private int fullHeight;

    private View rootView;

    private View bottomPanel;

    private EnumSet<IMediaViewLayout.CtrlFlag> ctrlFlags;

    private boolean hasInitialized;
    private boolean directPlay;
    private Context context;
    private IMediaCallback mediaCallback;
    private PlayPauseView playPauseView;
    private boolean fullScreenPending;
    private boolean autoPlayStarted;
    private boolean detailAutoPlay;
    private boolean cellAutoPlay;
    private boolean isPlaying;

    private View adView;

    private View endCoverView;
    private boolean isEndCoverShown;
    private boolean isChatLive;
    private boolean isBrightnessChanging;

    private k animator;

    private RelativeLayout endCover;

    private void showClarityPanel() {

        if (bottomContainer == null) {
            return;
        }
        // Fewer than two clarity options means there is no choice to offer, so no panel is shown.
        if (bottomContainer.getChildCount() < 2) {
            return;
        }
        if (clarityListLayout == null) {
            return;
        }
        if (bottomBar == null) {
            return;
        }
        // Restarts the auto-hide countdown so the toolbar stays up while the panel is open.
        sendDismissToolBarMsg();

        int clarityLeft = clarityText.getLeft();
        int clarityTop = clarityText.getTop();

        int leftLayout = bottomBar.getLeft();
        int topLayout = bottomBar.getTop();

        // Approximate horizontal center of the clarity text inside the root layout
        int x = (clarityLeft + leftLayout + clarityText.getWidth() / 2
                + (clarityText.getPaddingLeft() - clarityText.getPaddingRight()) / 2
        );
        // Height is items * (font + 2 * item padding) + 2 * wrapper padding. For 3 items, font 14,
        // padding 8 and wrapper padding 6, that is 3 * 30 + 12 = 102.
        int listHeight =
                bottomContainer.getChildCount() * (context.getResources().getDimensionPixelOffset(R.dimen.video_clarity_item_fontsize) + (context.getResources()
                        .getDimensionPixelOffset(R.dimen.video_clarity_item_paddingTopOrBottom) * 2))
                        + (context.getResources().getDimensionPixelOffset(R.dimen.video_clarity_wrapper_padding) * 2);
        int listLeft = x - context.getResources().getDimensionPixelOffset(R.dimen.video_clarity_wrapper_width) / 2;

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(context.getResources().getDimensionPixelOffset(
                R.dimen.video_clarity_wrapper_width),
                listHeight);
        // A negative-height offset places the panel's bottom edge at the top of the clarity text.
        params.setMargins(listLeft, clarityTop + topLayout - listHeight, 0, 0);
        clarityListLayout.setLayoutParams(params);
        clarityListLayout.setVisibility(View.VISIBLE);

        clarityListLayout.setAlpha(0.0f);
        clarityListLayout.animate()
                .alpha(0.9f)
                .setDuration(200)
                .setListener(null);

    }

    private void hideClarityPanel(boolean anim) {

        if (clarityListLayout == null) {
            return;
        }

        if (clarityListLayout.getVisibility() == View.GONE) {
            return;
        }

        if (anim) {
            clarityListLayout.animate()
                    .alpha(0.0f)
                    .setDuration(200)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            clarityListLayout.setVisibility(View.GONE);
                        }


                    });
        } else {
            clarityListLayout.setVisibility(View.GONE);
        }

    }

    private boolean isDragPlayer;

    @Override
    public void setDragPlayer(boolean isDrag){
        isDragPlayer = isDrag;
    }

    /**
     * Taps are ignored while an end cover or ad view is visible.
     */
    private void onRootViewClicked(View view) {
        if (endCover != null && endCover.getVisibility() == View.VISIBLE) {
            return;
        }

        if (endCoverView != null && endCoverView.getVisibility() == View.VISIBLE) {
            return;
        }

        if (isAnyEndCoverVisible()) {
            return;
        }

        if (adView != null && adView.getVisibility() == View.VISIBLE) {
            return;
        }
        // The battery receiver is registered once, on the first accepted tap, and reused after
        // that.
        if (screenReceiver == null) {
            screenReceiver = new BatteryReceiver();
            IntentFilter batteryChangeFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED); // 注册电量
            context.registerReceiver(screenReceiver , batteryChangeFilter);
        }

        // The clock and battery icon appear only in full screen. The clock is refreshed only on
        // taps.
        if (isFullScreen()) {
            SimpleDateFormat formatter = new SimpleDateFormat("HH:mm", Locale.getDefault());
            Date curDate = new Date();
            String dateStr = formatter.format(curDate);
            Logger.d("MediaViewLayout" , dateStr);
            clockText.setText(dateStr);
            batteryIcon.setVisibility(View.VISIBLE);
        } else {
            clockText.setText("");
            batteryIcon.setVisibility(View.GONE);
        }

        // The first accepted tap only marks the layout as initialized and never reaches the
        // callback.
        if (hasInitialized && !directPlay) {
            boolean showToolBar = false;
            boolean autoPlaying = detailAutoPlay || autoPlayStarted;
            if (!autoPlaying) {
                // Without autoplay, a tap toggles the toolbar: a visible bar, chat bar, or ad play
                // control is dismissed, otherwise the toolbar is shown.
                if (bottomBar.getVisibility() == View.VISIBLE) {
                    dismissToolBar();
                    trySetTitleVisiable(false);
                } else {
                    if (isChatLive && chatBottomLayout != null && chatBottomLayout.getVisibility() == View.VISIBLE) {
                        dismissToolBar();
                        trySetTitleVisiable(false);
                    } else {

                        if (mediaCallback != null
                                && mediaCallback.isAd()
                                && !isFeedMode
                                && (playIcon.getVisibility() == View.VISIBLE || bottomBarLayer.getVisibility() ==
                                View.VISIBLE)) {
                            dismissToolBar();
                            trySetTitleVisiable(false);
                        } else {
                            showToolBar = true;
                            boolean showTitle = isFeedMode && !fullScreenFlag;
                            trySetTitleVisiable(showTitle);
                        }

                    }
                }
            }

            // During autoplay the decision is replaced: show the toolbar only when the active play
            // control is hidden.
            if (autoPlayStarted) {
                if (AppData.getInstance().getAppSettings().isShowPlayPauseAnim() && !cellAutoPlay) {
                    showToolBar = bottomBarLayer.getVisibility() != View.VISIBLE;
                } else {
                    showToolBar = playIcon.getVisibility() != View.VISIBLE;
                }
            }

            if (checkCallback()) {
                mediaCallback
                        .handleRootViewClick(this, view, showToolBar,
                                bottomPanel.getVisibility() != View.VISIBLE);
            }
        }

        if((isChatLive || isBrightnessChanging) && fullScreenFlag){
            UIUtils.setViewVisibility(backText,View.VISIBLE);
            UIUtils.setViewVisibility(bottomShareView, View.GONE);
        }

        if(autoPlayStarted && fullScreenFlag) {
            bottomBarView.setVisibility(View.VISIBLE);
            durationText.setVisibility(View.GONE);
        }

        hasInitialized = true;

    }

    private void onSeekProgressMove(float x) {
        // Seeking by gesture is ignored once autoplay has started.
        if (checkCallback() && !autoPlayStarted && mediaCallback.isShowGestrue()) {
            mediaCallback.handleTouchProgress(x, false);
        }
    }

    private void onSeekProgressEnd(float x) {
        if (checkCallback() && !autoPlayStarted && mediaCallback.isShowGestrue()) {
            mediaCallback.handleTouchProgress(x, true);
        }
    }

    private void onBrightnessGestureBegin(float x) {
        if (checkCallback() && mediaCallback.isShowGestrue()) {
            // Passes the current dialog progress, or -1 if the dialog was never created.
            mediaCallback.handleBrightness(x, true, getBrightnessProgress());
        }
    }

    private void onBrightnessGestureEnd(float x) {
        if (checkCallback() && mediaCallback.isShowGestrue()) {
            mediaCallback.handleBrightness(x, false, getBrightnessProgress());
        }
    }

    private void onVolumeGestureBegin(float x) {
        if (checkCallback() && mediaCallback.isShowGestrue()) {
            mediaCallback.handleVolume(x, true, getVolumeProgress());
        }
    }

    private void onVolumeGestureEnd(float x) {
        if (checkCallback() && mediaCallback.isShowGestrue()) {
            mediaCallback.handleVolume(x, false, getVolumeProgress());
        }
    }

    private boolean hasTitleExtra;

    public int getVolumeProgress() {
        // Returns -1 until the volume dialog has been built.
        return volumeProgress != null ? volumeProgress.getProgress() : -1;
    }


    public int getBrightnessProgress() {
        return brightnessProgress2 != null ? brightnessProgress2.getProgress() : -1;
    }

    Runnable hideRunnable;

    Runnable showRunnable;

    @Override
    public boolean showBrightnessDialog(Context context, int progress) {
        if (context == null) {
            return false;
        }
        // The dialog is rebuilt while fullScreenPending is set, because gravity and position are
        // computed only at creation and must match the current mode.
        if (null == brightnessDialog2 || fullScreenPending) {
            fullScreenPending = false;
            View view = LayoutInflater.from(context).inflate(R.layout.video_brightness_dialog, null);
            brightnessProgress2 = (ProgressBar) view.findViewById(R.id.brightness_progressbar);
            brightnessText2 = (TextView) view.findViewById(R.id.tv_brightness);
            brightnessIcon2 = (ImageView) view.findViewById(R.id.brightness_image_tip);
            brightnessDialog2 = new Dialog(context, R.style.volume_dialog);
            brightnessDialog2.setContentView(view);

            // Not focusable, not touchable and not touch-modal, so touches keep reaching the
            // player and the drag gesture continues under the dialog.
            brightnessDialog2.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            brightnessDialog2.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            brightnessDialog2.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            brightnessDialog2.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            WindowManager.LayoutParams localLayoutParams = brightnessDialog2.getWindow().getAttributes();

            if (isFullScreen()) {
                localLayoutParams.gravity = Gravity.CENTER;
            } else {
                brightnessDialog2.getWindow().setGravity(Gravity.TOP | Gravity.LEFT);
                int mWidth = rootView.getWidth();
                int mHeight = rootView.getHeight();

                int brightnessDialogWidth = (int) UIUtils.dip2Px(context, 155);
                int brightnessDialogHeight = (int) UIUtils.dip2Px(context, 120);

                // Inline, the dialog is centered on rootView using a fixed 155x120 dp size
                // estimate rather than its measured size.
                localLayoutParams.x = (mWidth / 2) - (brightnessDialogWidth / 2);
                localLayoutParams.y = (mHeight / 2) - (brightnessDialogHeight / 2);
            }
            brightnessDialog2.getWindow().setAttributes(localLayoutParams);
        }

        if (brightnessProgress2 != null) {
            brightnessProgress2.setProgress(progress);
        }

        if (brightnessText2 != null) {
            // Unlike the volume text, brightness is shown without clamping.
            String msg = progress + "%";
            brightnessText2.setText(msg);
        }

        // Returns true only when this call actually showed the dialog. It returns false if the
        // dialog was already showing or show() threw.
        try {
            if (!brightnessDialog2.isShowing()) {
                brightnessDialog2.show();
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }

        return true;
    }

    @Override
    public boolean showVolume(Context context, int progress) {
        if (context == null) {
            return false;
        }
        // Same rebuild rule as the brightness dialog, keyed on hasEnteredFullScreen.
        if (null == volumeDialog || hasEnteredFullScreen) {
            hasEnteredFullScreen = false;
            View view = LayoutInflater.from(context).inflate(R.layout.video_volume_dialog, null);
            volumeProgress = (ProgressBar) view.findViewById(R.id.volume_progressbar);
            volumeText = (TextView) view.findViewById(R.id.tv_volume);
            volumeIcon = (ImageView) view.findViewById(R.id.volume_image_tip);

            volumeDialog = new Dialog(context, R.style.volume_dialog);
            volumeDialog.setContentView(view);

            volumeDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            volumeDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            volumeDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            volumeDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            WindowManager.LayoutParams localLayoutParams = volumeDialog.getWindow().getAttributes();

            if (isFullScreen()) {
                localLayoutParams.gravity = Gravity.CENTER;
            } else {
                volumeDialog.getWindow().setGravity(Gravity.TOP | Gravity.LEFT);
                int mWidth = rootView.getWidth();
                int mHeight = rootView.getHeight();

                int brightnessDialogWidth = (int) UIUtils.dip2Px(context, 155);
                int brightnessDialogHeight = (int) UIUtils.dip2Px(context, 120);

                localLayoutParams.x = (mWidth / 2) - (brightnessDialogWidth / 2);
                localLayoutParams.y = (mHeight / 2) - (brightnessDialogHeight / 2);
            }
            volumeDialog.getWindow().setAttributes(localLayoutParams);
        }

        // The bar gets the raw value. Only the text and icon below see the value clamped to
        // 0..100.
        if (volumeProgress != null) {
            volumeProgress.setProgress(progress);
        }

        if (volumeText != null) {
            if (progress > 100){
                progress =100;
            }

            if (progress < 0){
                progress = 0 ;
            }
            String msg = progress + "%";
            volumeText.setText(msg);
        }

        // Clamping happens only when volumeText exists. Zero or below selects the muted icon.
        if (volumeIcon != null) {
            if (progress > 0) {
                volumeIcon.setBackgroundResource(R.drawable.addvolume_video);
            } else {
                volumeIcon.setBackgroundResource(R.drawable.closevolume_video);
            }
        }

        try {
            if (!volumeDialog.isShowing()) {
                volumeDialog.show();
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    private static final int MESSAGE_DISMISS_BAR = 1;

    @Override
    public void sendDismissToolBarMsg() {
        // Removing first keeps at most one pending hide. Every call restarts the 2000 ms
        // countdown.
        handler.removeMessages(MESSAGE_DISMISS_BAR);
        Message msg = handler.obtainMessage(MESSAGE_DISMISS_BAR);
        handler.sendMessageDelayed(msg, 2000);
    }

    @Override
    public void removeDismissToolBarMsg() {
        handler.removeMessages(MESSAGE_DISMISS_BAR);
    }

    /**
     * Fits the default aspect ratio into the target box. Returns null when the default size is
     * unknown or the target width is not positive, and callers then keep the current size.
     */
    private Pair<Integer, Integer> computeContainerSize(boolean autoRearrange, int width, int height) {
        boolean isSingl = ImageSizeHelper.isRatioEnabled(article, isFeedMode);
        // in full screen, start from the full screen size
        int targetWidth;
        // In full screen without ratio mode, fullHeight becomes the width and fullWidth the
        // height. This swap assumes full screen is landscape while the full sizes were measured in
        // portrait.
        if (isFullScreen() && !isSingl) {
            targetWidth = fullHeight;
        } else {
            targetWidth = width;
        }
        int targetHeight;
        if (isFullScreen() && !isSingl) {
            targetHeight = fullWidth;
        } else {
            targetHeight = height;
        }

        // Checked after the target is chosen, so an unknown default size always wins over any
        // target.
        if (defaultHeight <= 0 || defaultWidth <= 0) {
            return null;
        }

        // if width specified <=0, nothing to do
        if (targetWidth <= 0) {
            return null;
        }

        // not cellType/fullScreen, constraint the height
        if (!isCellType() && !isFullScreen()) {
            // if not fixedSize, constraint the height to maxHeight
            if (!ctrlFlags.contains(CtrlFlag.fixedSize)) {
                targetHeight = context.getResources().getDimensionPixelSize(R.dimen.video_container_maxheight);
            }
        }

        // main process: from default ratio to calculate the real width/height

        // according to width, refresh the height
        float f = targetWidth * 1.0f / defaultWidth;
        int testHeight = (int) (defaultHeight * f);

        // if the new height > parent height, refresh the width instead of height
        if (testHeight > targetHeight) {
            f = targetHeight * 1.0f / defaultHeight;
            targetWidth = (int) (defaultWidth * f);
        } else {
            targetHeight = testHeight;
        }

        // if autoReArrange is on, use the calculated width and height
        if (autoRearrange || isFullScreen()) {
            height = targetHeight;
            width = targetWidth;
        }
        // Multi-window persistence
        if (AppData.getInstance().getAppSettings().isPersistVivoMultiWindow() && isVivoMultiWindow()) {
            if (isFullScreen()) {
                double defaultRatio = defaultWidth != 0 ? (1.0 * defaultHeight / (1.0 * defaultWidth)) : 0;
                double screenRatio = fullWidth != 0 ? (1.0 * fullHeight / (1.0 * fullWidth)) : 0;
                if (screenRatio >= defaultRatio) {
                    width = fullWidth;
                    height = (int) ((double) fullWidth * defaultRatio);
                } else {
                    // A zero ratio leaves the width computed above, avoiding a division by zero.
                    if (defaultRatio > 0) {
                        width = (int) ((double) fullHeight / defaultRatio);
                    }
                    height = fullHeight;
                }
            } else {
                width = fullWidth;
            }
        }
        return Pair.create(width, height);
    }

    @Override
    public void setPlayerSurfaceViewSize(boolean autoReArrange) {
        int width;
        int height;
        if (isFullScreen()){
            width = fullWidth;
            height = fullHeight;
        } else {
            width = containerWidth;
            height = containerHeight;
        }

        // A null result leaves the render view at its previous size.
        Pair<Integer, Integer> res = computeContainerSize(autoReArrange, width, height);
        if (res != null) {
            renderView.setVideoSize(res.first.intValue(), res.second.intValue());
        }
    }

    private static final int ANIMATOR_DURATION = 300;
    private float progressStartX;
    private float endTranslationY;
    private boolean hasEnteredFullScreen;
    private ValueAnimator fadeAnimator;

    // 进入全屏, 全屏退出
    private void animateContainerResize(final boolean autoReArrange) {
        // Runs the enter/exit full-screen resize animation.
        if (!canShowAutoRotateHint()) {
            return;
        }

        // reset the old animator
        cancelResizeAnimation();

        int targetWidth = autoReArrange ? fullWidth : savedWidth;
        int targetHeight = autoReArrange ? fullHeight : savedHeight;
        // The target is the full size when entering and the saved inline size when leaving.
        // autoRearrange is forced true so the fitted size is always used.
        Pair<Integer, Integer> res = computeContainerSize(true, targetWidth, targetHeight);
        final View view = renderView.getView();
        final int viewW = view.getWidth(), viewH = view.getHeight();
        // With no computable size, the view animates to its own current size and only the
        // translation changes.
        int deltaW = res == null ? viewW : res.first, deltaH = res == null ? viewH : res.second;
        final int finalW = deltaW, finalH = deltaH;
        // Ratios of final to current size. They drive the per-frame interpolation, so frame 0
        // reproduces the current size exactly.
        final float deltaWToView = ((float) deltaW) / viewW;
        final float deltaHToView = ((float) deltaH) / viewH;
        // Offset that vertically centers the final height in the full height. With fullHeight 1080
        // and finalH 608, the offset is 236.
        final float yPosToFullScreen = (fullHeight - deltaH) / 2.0f;

        if (autoReArrange) {
            Rect rect = new Rect();
            view.getGlobalVisibleRect(rect);
            // Start at the view's on-screen top, taken as the visible bottom edge minus the view
            // height, so the animation begins where the inline player sits.
            progressStartX = rect.bottom - viewH;
            // Both offsets are kept in fields because the exit animation replays them in reverse.
            // Exit therefore depends on values recorded at the last entry.
            endTranslationY = yPosToFullScreen;
            view.setTranslationY(progressStartX);
        } else {
            rootView.setBackgroundColor(Color.TRANSPARENT);
            view.setTranslationY(endTranslationY);
        }

        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp instanceof RelativeLayout.LayoutParams) {
            // keep the view horizontally centered while it is translated vertically
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) lp;
            // CENTER_IN_PARENT is dropped while translationY drives the vertical position.
            // Otherwise the vertical centering would fight the translation on every frame.
            params.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            view.setLayoutParams(params);
        }

        // mark: hide the toolbar
        dismissToolBar();

        fadeAnimator = ValueAnimator.ofFloat(0, 1f);
        fadeAnimator.setDuration(ANIMATOR_DURATION);
        fadeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float animationValue = (Float) animation.getAnimatedValue();
                if (autoReArrange) {
                    view.setTranslationY(progressStartX + (endTranslationY - progressStartX) * animationValue);
                } else {
                    view.setTranslationY(endTranslationY + (progressStartX - endTranslationY) * animationValue);
                }
                ViewGroup.LayoutParams lp = view.getLayoutParams();
                // Linear size interpolation. With viewW 720 and finalW 1080 (ratio 1.5), value 0.5
                // gives (0.5 * 0.5 + 1) * 720 = 900.
                lp.width = (int) (((deltaWToView - 1) * animationValue + 1) * viewW);
                lp.height = (int) ((1 + (deltaHToView - 1) * animationValue) * viewH);
                view.setLayoutParams(lp);
            }
        });

        fadeAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                ViewGroup.LayoutParams lp = view.getLayoutParams();
                if (lp instanceof RelativeLayout.LayoutParams) {
                    // center in parent with the final size
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) lp;
                    params.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
                    // Once the final size is set, centering takes over again, so the translation
                    // must be cleared right after.
                    params.addRule(RelativeLayout.CENTER_IN_PARENT);
                    params.width = finalW;
                    params.height = finalH;
                    view.setLayoutParams(params);
                }
                view.setTranslationY(0);

                if (autoReArrange) {
                    resetPlayerLayoutParams();
                } else {
                    //恢复竖屏参数
                    restorePlayerLayoutParams();
                    //恢复后面UI
                    restoreSiblingLayout();
                    rootView.setBackgroundResource(R.color.video_playerbg_color);
                    Activity activity = null;
                    if (activityRef != null) {
                        activity = activityRef.get();
                    }

                    if (activity != null) {
                        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    }
                }
            }

        });

        fadeAnimator.start();
    }

    @Override
    public boolean isAnimating() {
        return (fadeAnimator != null && fadeAnimator.isRunning());
    }

    private void cancelResizeAnimation() {
        if (fadeAnimator != null) {
            if (fadeAnimator.isRunning()) {
                fadeAnimator.end();
            }
            fadeAnimator = null;
        }
    }

    @Override
    public void reattachSurface() {
        UIUtils.setViewVisibility(rootView, View.VISIBLE);
        if (renderView != null) {
            final View rsView = renderView.getView();
            // re-add a TextureView at the same index so its surface gets recreated
            if (rsView instanceof TextureView) {
                ViewParent viewParent = rsView.getParent();
                if (viewParent instanceof ViewGroup) {
                    ViewGroup parent = (ViewGroup) viewParent;
                    int index = parent.indexOfChild(rsView);
                    parent.removeView(rsView);
                    parent.addView(rsView, index);
                }
            }
            // The GONE then VISIBLE toggle forces a visibility change even when the view was
            // already visible.
            rsView.setVisibility(View.GONE);
            rsView.setVisibility(View.VISIBLE);
        }
    }



    @Override
    public void setKeepScreenOnIfNeed(boolean keepScreenOn) {
        if (renderView != null) {
            final View view = renderView.getView();
            // Keep-screen-on is applied only when the render view is a TextureView.
            if (view instanceof TextureView) {
                view.setKeepScreenOn(keepScreenOn);
            }
        }
    }

    @Override
    public void setContainerSize(int width, int height) {
        // -1 means "use the screen width". Any other non-positive width is ignored and nothing
        // changes.
        if (width == -1) {
            // Use screen width as container width
            width = context.getResources().getDisplayMetrics().widthPixels;
        }
        if (width <= 0) {
            return;
        }
        containerWidth = width;
        // For inline, non-fixed players the height comes from the width, and the passed height is
        // ignored.
        if (!isCellType() && !isFullScreen() && !ctrlFlags.contains(CtrlFlag.fixedSize)) {
            // recalculate video height
            containerHeight = calculateVideoHeight(width);
        } else {
            containerHeight = height;
        }
        setContainerLayoutParams(containerWidth, containerHeight);
    }

    @Override
    public void setDetailAutoPlayKeepFullScreen(boolean keepFullScreen) {
        isEndCoverShown = keepFullScreen;
    }

    @Override
    public void startPlayPauseAnimation(boolean playing) {
        // No play/pause animation in any autoplay mode or when the setting is off.
        if (bottomBarLayer == null ||
                playPauseView == null ||
                !AppData.getInstance().getAppSettings().isShowPlayPauseAnim() ||
                cellAutoPlay ||
                detailAutoPlay ||
                autoPlayStarted) {
            return;
        }

        if (animator != null) {
            animator.c();
        }

        animator = k.a(playPauseView, "progress", new int[]{0, 250});
        playPauseView.setIsToPlay(!playing);
        playPauseView.setProgress(0);
        animator.a(new LinearInterpolator());
        animator.b(250L);
        animator.a();

    }

    @Override
    public void updatePlayPauseIcon() {
        if (animator != null && animator.d()) {
            return;
        }
        boolean isPlaying = checkCallback() && mediaCallback.isVideoPlaying();
        // The playing state is inverted before being passed as the icon's "to play" flag.
        isPlaying = !isPlaying;
        animatePlayPauseIcon(isPlaying);
    }

    public void animatePlayPauseIcon(boolean playing) {
        if (animator != null && animator.d()) {
            return;
        }

        if (playPauseView != null) {
            playPauseView.setProgress(0);
            playPauseView.setIsToPlay(playing);
            playPauseView.postInvalidate();
        }

    }

    @Override
    public void setPlayIcon(boolean playing, boolean isVolcanoLive) {

        if (directPlay || detailAutoPlay) {
            coverLayout.setVisibility(View.GONE);
            playIcon.setVisibility(View.GONE);
            UIUtils.setViewVisibility(bottomBarLayer, View.GONE);
        }

        if (autoPlayStarted && AppData.getInstance().isPosterAdClickEnabled()) {
            coverLayout.setVisibility(View.GONE);
            playIcon.setVisibility(View.GONE);
            UIUtils.setViewVisibility(bottomBarLayer, View.GONE);
        }

        isPlaying = playing;

        if (playIcon != null) {
            if (playing) {

                if (isVolcanoLive) {
                    playIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.playicon_volcanolivw_selector));
                } else {

                    if (AppData.getInstance().getAppSettings().isShowPlayPauseAnim()) {
                        animatePlayPauseIcon(true);
                    } else {
                        if (fullScreenFlag) {
                            playIcon.setImageResource(R.drawable.fullscreen_playicon_textpage);
                        } else {
                            playIcon.setImageResource(R.drawable.play_movebar_textpage_normalscreen);
                        }
                    }

                }
            } else {

                if (isVolcanoLive) {
                    playIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.stop_movebar_textpage_normalscreen));
                } else {
                    if (AppData.getInstance().getAppSettings().isShowPlayPauseAnim()) {
                        animatePlayPauseIcon(false);
                    } else {
                        if (fullScreenFlag) {
                            playIcon.setImageResource(R.drawable.fullscreen_pauseicon_textpage);
                        } else {
                            playIcon.setImageResource(R.drawable.stop_movebar_textpage_normalscreen);
                        }
                    }

                }
            }
        }

    }

    @Override
    public void showPlayBtn(boolean show) {
        // Which control shows play depends on the animation setting, and cell autoplay always uses
        // playIcon.
        if (AppData.getInstance().getAppSettings().isShowPlayPauseAnim() && !cellAutoPlay) {
            UIUtils.setViewVisibility(bottomBarLayer, show ? View.VISIBLE : View.GONE);
        } else {
            playIcon.setVisibility(show ? View.VISIBLE : View.GONE);
        }

    }

    @Override
    public void setTitle(String title) {

        // In autoplay, the title and duration are hidden and the new text is not stored.
        if (autoPlayStarted || detailAutoPlay) {
            titleText.setVisibility(View.GONE);
            durationLabelText.setVisibility(View.GONE);
            durationText.setVisibility(View.GONE);
            return;
        }

        if (titleText != null) {
            titleText.setText(title);
        }
        if (durationText != null) {
            // The duration view receives the title string as well.
            durationText.setText(title);
        }
    }

    @Override
    public int getContainerHeight() {
        return containerHeight;
    }

    @Override
    public void setVideoWatchCount(int watchCount) {
        if(article == null){
            return;
        }
        boolean isViewVisible = isFeedMode  && !fullScreenFlag&&hasTitleExtra;

        if(isViewVisible){
            // Above 9999 the "wan" strings are used with integer division. 12345 is shown as 1.
            boolean isCountExceed = watchCount > 9999;
            String watchCountStr = context.getString(isCountExceed ?
                    (article.isVideoTypeSingle() ? R.string.video_live_watch_count_wan : R.string.video_watch_count_wan) :
                    (article.isVideoTypeSingle() ? R.string.video_live_watch_count : R.string.video_watch_count)
                    , isCountExceed ? (watchCount / 10000) : watchCount);

            UIUtils.setTxtAndAdjustVisible(durationLabelText, watchCountStr);
        }

    }


}
