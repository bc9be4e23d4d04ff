package com.ss.android.video;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.os.Build;
import android.os.SystemClock;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bytedance.article.common.helper.AutoPlayManager;
import com.bytedance.article.common.model.detail.Article;
import com.bytedance.article.common.model.feed.CellRef;
import com.bytedance.article.common.ui.DrawableButton;
import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.UIUtils;
import com.bytedance.common.utility.collection.WeakHandler;
import com.bytedance.frameworks.baselib.network.http.util.TaskInfo;
import com.facebook.drawee.view.SimpleDraweeView;
import com.nineoldandroids.a.k;
import com.ss.android.article.base.feature.video.IMediaCallback;
import com.ss.android.article.base.feature.video.IMediaLayout;
import com.ss.android.article.base.feature.video.IMediaViewLayout;
import com.ss.android.common.lib.MobClickCombiner;
import com.ss.android.image.AsyncImageView;
import com.ss.android.image.BaseImageManager;
import com.ss.android.image.loader.AlertImageLoader;
import com.ss.android.newmedia.NewMediaApplication;
import com.ss.android.video.renderview.RenderSurfaceListener;
import com.ss.android.video.renderview.RenderView;
import java.lang.ref.WeakReference;
import java.util.EnumSet;
import org.json.JSONObject;

/**
 * 视频UI
 */
public class MediaViewLayout implements WeakHandler.IHandler, IMediaLayout, IMediaViewLayout,
        SensorEventUtil.OrientationListener, RenderSurfaceListener {
    private static final String TAG = "MediaViewLayout";

    private static final String AUTOPLAY_POSTION_FULLSCREEN = "fullscreen";
    private static final String AUTOPLAY_POSTION_LIST = "list";
    private static final String AUTOPLAY_EVENT = "play_";

    // Counts the auto-play countdown down once a second and starts the next video at zero
    Runnable autoPlayCountdownRunnable = new Runnable() {
        @Override
        public void run() {
            // The runnable decrements before it tests, and it fires only when the count lands
            // exactly on zero. The count must be positive when the runnable is first posted.
            // Starting from 5, the tips read 4, 3, 2, 1, and the next video starts on the fifth
            // tick.
            autoPlayCountdown--;
            if (autoPlayCountdown == 0) {
                dismissAllEndCover();
                // Without a callback there is nothing to start, so the end covers are dismissed
                // and the countdown simply stops.
                if (!checkCallback()) {
                    return;
                }
                // In full-screen feed mode the callback advances to the next feed item. Outside
                // feed mode the detail auto-play helper is reset and plays the next video instead.
                if (isFeedMode && isFullScreen() && cellRef != null && cellRef.article != null) {
                    // For example, category "video" gives the event label "play_video".
                    String label = AUTOPLAY_EVENT + cellRef.category;
                    JSONObject extra = new JSONObject();
                    try {
                        extra.put("position", AUTOPLAY_POSTION_FULLSCREEN);
                    } catch (Exception e) {
                    }
                    MobClickCombiner.onEvent(context, "auto_next", label, cellRef.article.mGroupId, 0L, extra);
                    mediaCallback.handleAutoFeedFullScreenPlay();
                }
                if (!isFeedMode) {
                    AutoPlayManager autoPlayManager = mediaCallback.getVideoAutoPlayHelperDetail();
                    if (autoPlayManager != null) {
                        autoPlayManager.resetAutoPlay(context, fullScreenFlag, true, true);
                    }
                    dismissEndCover();
                    mediaCallback.getVideoAutoPlayHelperDetail().playNext(mediaCallback);
                }
                // Returning without reposting ends the countdown loop. Only the non-zero path
                // reschedules itself.
                return;
            }
            String tip = autoPlayCountdown + context.getString(R.string.autoplay_time_tip);
            int length = tip.length();
            SpannableStringBuilder builder = new SpannableStringBuilder(tip);
            ForegroundColorSpan numberSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.ssxinzi4));
            ForegroundColorSpan textSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.ssxinzi9));
            // Only the first character gets the number colour, so this layout assumes a
            // single-digit countdown. With "4" plus the tip text, index 0 is coloured as the
            // number and the rest as text.
            builder.setSpan(numberSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(textSpan, 1, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            UIUtils.setText(autoPlayFullscreenTimeTip, builder);
            UIUtils.setText(autoPlayPortraitTimeTip, builder);
            UIUtils.setText(autoPlayCountText, builder);
            // Repost once a second, which keeps the tip text in step with the count.
            handler.postDelayed(this, 1000L);
        }
    };

    Runnable autoFeedPlayRunnable = new Runnable() {
        @Override
        public void run() {
            if (cellRef != null && cellRef.article != null) {
                String label = AUTOPLAY_EVENT + cellRef.category;
                JSONObject extra = new JSONObject();
                try {
                    extra.put("position", AUTOPLAY_POSTION_LIST);
                } catch (Exception e) {
                }
                MobClickCombiner.onEvent(context, "auto_next", label, cellRef.article.mGroupId, 0L, extra);
            }
            // The list-position event is logged only when an article is present, but the callback
            // is invoked either way.
            mediaCallback.handleAutoFeedPlay();
        }
    };

    /**
     * The SDK level is read once, when the class loads.
     */
    private static int sdkInt = Build.VERSION.SDK_INT;

    private View rootView;
    private RenderView renderView;

    private ImageView closeButton;
    private TextView backText;
    private ImageView batteryIcon;
    private View batteryLayer;
    private View topBar;
    private ImageView shareIcon;
    private View bottomBar;
    private PlayPauseView playPauseView;
    private k animator;
    private SeekBar progressSeekBar;
    private ProgressBar progressBar;
    private TextView currentTimeText;
    private TextView totalTimeText;
    private ImageView fullScreenButton;
    private AsyncImageView coverImage;
    private View coverView;
    private TextView durationLabelText;
    private TextView durationText;
    private TextView titleText;
    private TextView clockText;
    private ImageView playIcon;
    private ImageView coverIcon;
    private View bufferPanel;
    private View midCoverMask;
    private View coverShadow;
    private View loadingProgress;
    private View loadingRetry;
    private View retryButton;
    private TextView retryDes;
    private View noWifiCoverView;

    private final int MAX_SCREEN_FLAG = 3;

    private RelativeLayout endCover;
    private ImageView finishReplayButton;
    private TextView finishCoverTitle;
    private ImageView continuePlayButton;
    private TextView continuePlayText;
    private View endCoverPanel;
    private AsyncImageView finishCoverImage;
    private View adCover;
    private AsyncImageView adCoverImage;
    private TextView adName;
    private TextView adImageText;
    private RelativeLayout loadingCover;
    private AsyncImageView loadingCoverImage;
    private RelativeLayout liveCover;
    private TextView liveTitle;
    private TextView liveStatusText;
    private AsyncImageView avatarImage;
    private CircleView avatarCircle;
    private TextView authorText;

    private View autoPlayPanel;
    private TextView autoPlayCountText;
    private TextView autoPlayTitle;
    private AsyncImageView autoPlayCoverImage;
    private TextView autoNextTitleText;
    private ImageView autoPlayBtn;
    private View autoPlayEndCoverFullscreen;
    private TextView autoPlayFullscreenTimeTip;
    private TextView autoPlayFullscreenTitle;
    private AsyncImageView autoNextFullScreenCoverImage;
    private TextView autoNextFullScreenTitleText;
    private ImageView autoPlayFullscreenPlayBtn;
    private View autoPlayEndCoverPortrait;
    private TextView autoPlayPortraitTimeTip;
    private TextView autoPlayPortraitTitle;
    private AsyncImageView autoNextPortraitCoverImage;
    private ImageView autoPlayPortraitBtn;

    private View endCoverView;
    private DrawableButton shareButton;
    private DrawableButton moreButton;
    private AsyncImageView endCoverImage;
    private TextView endCoverTitle;
    private DrawableButton backButton;

    private Dialog volumeDialog;
    private ProgressBar volumeProgress;
    private TextView volumeText;
    private ImageView volumeIcon;
    private Dialog seekDialog;
    private ProgressBar seekProgress;
    private ImageView seekIcon;
    private TextView seekTimeText;
    private TextView seekDurationText;
    private SimpleDraweeView seekPreviewImage;
    private ColorFilter dimFilter;
    private Dialog brightnessDialog2;
    private ProgressBar brightnessProgress2;
    private TextView brightnessText2;
    private ImageView brightnessIcon2;

    private View trafficTipLayout;
    private TextView trafficTipText;
    private TextView speedText;
    private View adActionLayout;
    private View adBottomLayout;
    private View adLeftJumpLine;
    private ImageView adFullScreen;
    private FrameLayout adLayout;
    private ImageView adSplashSkipLoading;
    private TextView adJumpButton;
    private ImageView adImageLeft;
    private ImageView adImageRight;
    private View coverBack;
    private DrawableButton coverBackButton;
    private ImageView coverReplay;
    private View errorView;
    private TextView coverDetailText;
    private View errorLayer;
    private TextView adGoDetail;
    private TextView adLeftTime;
    private View bottomBarLayer;
    private View bottomPanel;
    private TextView clarityText;
    private View clarityLayout;
    private View bufferView;
    private TextView bufferText;
    private ViewGroup bottomContainer;
    private ViewGroup clarityListLayout;
    private Dialog clarityDialog = null;
    private int clarityState = 0;
    private WeakHandler handler = new WeakHandler(this);

    private Context context;
    private WeakReference<Context> contextRef;
    private int videoWidth;
    private int videoHeight;
    private int rootWidth;
    private int rootHeight;
    private boolean fullScreenFlag = false;
    private boolean isFeedMode = true;
    private boolean isPlaying = false;
    private int currentPosition = 0;
    private int duration = 0;
    private int bufferPercent = 0;
    private int seekPosition = 0;
    private int seekStartPosition = 0;
    private Rect playerRect = new Rect();
    private BroadcastReceiver batteryReceiver = null;
    private float titleTextSize;
    private ColorStateList titleTextColor;
    private float titleShadowRadius;
    private Rect titlePadding = new Rect();
    private float timeTextSize;
    private ColorStateList timeTextColor;
    private float timeShadowRadius;
    private Rect timePadding = new Rect();
    private Rect bottomPadding = new Rect();
    private int bottomHeight = 0;
    private ColorStateList clarityTextColor;
    private float clarityTextSize;
    private Rect clarityPadding = new Rect();
    private int clarityWidth = 0;
    private boolean textStyleSaved;
    private int fullWidth = 0;
    private int fullHeight = 0;
    private int displayMode = 3;
    private IMediaCallback mediaCallback;
    private AlertImageLoader imageLoader;
    private float lastTouchX;
    private float lastTouchY;
    private int downTouchX;
    private int downTouchY;
    private boolean hasInitialized = true;
    private boolean isGestureDetecting = false;
    private boolean isHorizontalGestureRight = false;
    private boolean isVerticalGestureLeft = false;
    private boolean isMute;
    private int currentVisibility;
    private boolean isAdVideo = false;
    private String currentVideoTitle;
    private boolean hasEnteredFullScreen = false;
    private boolean fullScreenLayoutDone = false;
    private boolean fullScreenPending = false;
    private boolean isLive = false;
    private boolean isLiveEnded = false;
    private boolean showBattery = false;
    private boolean showClarity = false;
    private boolean showTitle = true;
    private boolean isSplashAd = false;
    private EnumSet<CtrlFlag> ctrlFlags2;
    private boolean isDetailMode = false;
    private boolean isReplaying = false;

    private View liveBottomLayout;
    private View chatBottomLayout;
    private ImageView chatUnfollowIcon;
    private View chatTitleLayout;
    private TextView chatTitle;
    private boolean hasTitleExtra;
    private TextView altTitleText;
    private ImageView fansIcon;
    private LinearLayout fansLayout;
    private ImageView chatReviewIcon;
    private TextView chatReviewSymbol;
    private LinearLayout liveStatusBarStatus;
    private ImageView liveStatusIcon;
    private TextView liveStatusDesc;
    private ImageView liveTipIcon;
    private TextView liveErrorText;
    private TextView fansCountText;
    private boolean isLiveVideo = false;
    private boolean canShowTitle = true;

    private CellRef cellRef;
    private Article article;
    private final SensorEventUtil gestureDetector;
    private int currentWidth = 0;
    private int currentHeight = 0;
    private WeakReference<Context> contextRef2;
    private int autoPlayCountdown = 5;
    private Article nextArticle = null;
    private WeakReference<Activity> activityRef;
    private int retryCount = 0;
    private boolean isDragPlayer = false;

    private View.OnTouchListener touchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            boolean consumed = true;
            if (loadingRetry.getVisibility() == View.VISIBLE
                    || errorLayer.getVisibility() == View.VISIBLE) {
                // When the retry or error layer is showing, no gesture runs. The touch is reported
                // unhandled only in inline feed mode (feed mode and not full screen); otherwise it
                // is swallowed.
                consumed = !fullScreenFlag && isFeedMode ? false : consumed;
                return consumed;
            }
            hideClarityPanel(true);
            float x = event.getX();
            float y = event.getY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    isDragPlayer = false;
                    lastTouchX = x;
                    lastTouchY = y;
                    downTouchX = (int) x;
                    downTouchY = (int) y;
                    hasInitialized = true;
                    // In inline feed mode a tap is handled as soon as the finger goes down. This
                    // listener reports these events unhandled in that mode, so the tap cannot wait
                    // for UP.
                    if (isFeedMode && !fullScreenFlag) {
                        onRootViewClicked(v);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (checkCallback() && mediaCallback.isShowGestrue()) {
                        float dx = x - lastTouchX;
                        float dy = y - lastTouchY;
                        float absDx = Math.abs(dx);
                        float absDy = Math.abs(dy);
                        if (!isGestureDetecting) {
                            // Nothing happens until the finger has moved more than 20 raw pixels
                            // on either axis. Smaller moves are consumed without starting a
                            // gesture.
                            if (!(absDx > 20 || absDy > 20)) {
                                return true;
                            }
                            // The direction is locked on the first move past the threshold and
                            // held until UP. A horizontal drag leaves both flags false and seeks.
                            // A vertical drag on the right half sets isHorizontalGestureRight,
                            // which drives volume. One on the left half sets
                            // isVerticalGestureLeft, which drives brightness.
                            if (absDx > absDy) {
                                isHorizontalGestureRight = false;
                                isVerticalGestureLeft = false;
                            } else {
                                if (x > (rootView.getWidth() / 2)) {
                                    isHorizontalGestureRight = true;
                                    isVerticalGestureLeft = false;
                                } else {
                                    isVerticalGestureLeft = true;
                                    isHorizontalGestureRight = false;
                                }
                            }
                            isGestureDetecting = true;
                        }
                        dismissToolBar();
                        trySetTitleVisiable(false);
                        if (isHorizontalGestureRight) {
                            // dy grows downward, so a downward drag calls onVolumeGestureEnd and
                            // an upward drag calls onVolumeGestureBegin. A zero delta calls
                            // neither. The brightness and seek branches follow the same sign rule.
                            if (dy > 0) {
                                onVolumeGestureEnd(absDy);
                            } else if (dy < 0) {
                                onVolumeGestureBegin(absDy);
                            }
                        } else if (isVerticalGestureLeft) {
                            if (dy > 0) {
                                onBrightnessGestureEnd(absDy);
                            } else if (dy < 0) {
                                onBrightnessGestureBegin(absDy);
                            }
                        } else {
                            if (dx > 0) {
                                onSeekProgressEnd(absDx);
                            } else if (dx < 0) {
                                onSeekProgressMove(absDx);
                            }
                        }
                        // The last point moves on every MOVE, so each gesture call gets only the
                        // distance since the previous event, not since DOWN. For example, a finger
                        // at y=100, 130, then 150 gives calls with 30 and then 20.
                        lastTouchX = x;
                        lastTouchY = y;
                    }

                    break;

                case MotionEvent.ACTION_UP:
                    // A release more than 20 px from the down point clears hasInitialized, but
                    // only in full screen. Outside full screen it is always set back to true.
                    if (Math.abs(x - downTouchX) > 20 || Math.abs(y - downTouchY) > 20) {
                        hasInitialized = false;
                    }
                    if (!fullScreenFlag) {
                        hasInitialized = true;
                    }
                    isGestureDetecting = false;
                    lastTouchX = 0;
                    lastTouchY = 0;
                    downTouchX = 0;
                    // A release counts as a tap only when neither the volume nor the brightness
                    // dialog is showing. This keeps the end of a drag gesture from toggling the
                    // controls.
                    if ((volumeDialog == null || !volumeDialog.isShowing()) && (brightnessDialog2 == null || !brightnessDialog2.isShowing())) {
                        if (!isDragPlayer) {
                            onRootViewClicked(v);
                        }
                    }
                    isDragPlayer = false;
                    // Both dialogs are dismissed on every release, whether or not a gesture ran.
                    dismissVolume();
                    dismissBrightness();
                    if (checkCallback()) {
                        mediaCallback.handleTouchUp();
                    }
                    break;

                default:
                    break;
            }
            consumed = !fullScreenFlag && isFeedMode ? false : consumed;
            return consumed;
        }
    };

    // Resizes the player surface whenever the root view's size changes
    private View.OnLayoutChangeListener layoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View view, int left, int top, int right, int bottom,
                                   int oldLeft, int oldTop, int oldRight, int oldBottom) {
            currentWidth = view.getWidth();
            currentHeight = view.getHeight();
            Logger.d(TAG, "width:" + currentWidth + ",height:" + currentHeight);
            // The surface is resized only when the root size actually changes. The new size
            // replaces the screen size that initScreenSize stored.
            if (fullHeight != currentHeight || fullWidth != currentWidth) {
                fullWidth = currentWidth;
                fullHeight = currentHeight;
                setPlayerSurfaceViewSize(true);
            }
        }
    };

    private float lastSeekX;
    private float lastSeekY;
    private ValueAnimator hideAnimator;
    private boolean isFirstLayout = true;
    private View adSkipView;
    private boolean isReleased = false;
    private long lastClickTime;
    private final long createTime = SystemClock.uptimeMillis();
    /**
     * This runs during field initialisation, before the constructor body. Fields assigned in the
     * constructor, such as context, are still unset at this point.
     */
    private int screenOrientation = getScreenOrientation();

    public MediaViewLayout(Context context, View rootView, boolean isFeedMode,
                           EnumSet<CtrlFlag> ctrlFlags) {
        // activityRef is set only when an Activity is passed, and otherwise stays null.
        if (context instanceof Activity) {
            activityRef = new WeakReference<>((Activity) context);
        }
        gestureDetector = new SensorEventUtil(context);
        contextRef2 = new WeakReference<>(context);
        // From here on, context is the application instance and not the caller's context. The
        // caller's context is reachable only through contextRef2 and activityRef.
        this.context = NewMediaApplication.getInst();
        this.rootView = rootView;
        this.isFeedMode = isFeedMode;
        // This must run before the image loader is built, because the loader is given fullWidth
        // and fullHeight.
        initScreenSize(context);

        imageLoader = new AlertImageLoader(context, new TaskInfo(), 16, 20, 2, BaseImageManager.getInstance(context), fullWidth, fullHeight);
        // A null flag set is treated as an empty one, so ctrlFlags2 is never null.
        if (ctrlFlags == null) {
            ctrlFlags = EnumSet.noneOf(CtrlFlag.class);
        }
        this.ctrlFlags2 = ctrlFlags;

        hasEnteredFullScreen = true;
        fullScreenLayoutDone = true;
        fullScreenPending = true;
        // SRC_IN keeps each drawn pixel's alpha and replaces its colour with the flat grey.
        dimFilter = new PorterDuffColorFilter(Color.parseColor("#CACACA"), PorterDuff.Mode.SRC_IN);

        setVisibility(View.GONE);
        // bindViews must assign renderView, because the listener registration below dereferences
        // it without a null check.
        bindViews(this.rootView);
        bindListeners();

        // addOnWindowFocusChangeListener exists only from API 18. Older devices skip the relayout
        // on focus return.
        if (Build.VERSION.SDK_INT >= 18) {
            this.rootView.getViewTreeObserver()
                    .addOnWindowFocusChangeListener(new ViewTreeObserver.OnWindowFocusChangeListener() {
                        @Override
                        public void onWindowFocusChanged(boolean hasFocus) {
                            // When the window regains focus, the render surface is asked to lay
                            // out again.
                            if (hasFocus) {
                                if (null != renderView && renderView.getView() != null) {
                                    renderView.getView().requestLayout();
                                }
                            }
                        }
                    });
        }
        renderView.setWindowVisibilityChangedListener(new RenderView.WindowVisibilityListener() {
            @Override
            public void onWindowVisibilityChanged(int windowVisibility) {
                // Auto-rotation is turned off when the window stops being visible and the render
                // view is either missing or not shown.
                if (windowVisibility != View.VISIBLE) {
                    if (renderView.getView() == null || (!renderView.getView().isShown())) {
                        disableAutoRotate();
                    }
                }
            }
        });

    }

    private void initScreenSize(Context context) {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display d = wm.getDefaultDisplay();
        // getRealSize exists from API 17 and includes the system bars. The DisplayMetrics fallback
        // reports the usable area, so it can be smaller on the same device.
        if (Build.VERSION.SDK_INT >= 17) {
            Point point = new Point();
            d.getRealSize(point);
            fullWidth = point.x;
            fullHeight = point.y;
        } else {
            // The fallback reads metrics from the application instance, not from the context
            // passed in.
            DisplayMetrics metric = this.context.getResources().getDisplayMetrics();
            fullWidth = metric.widthPixels;
            fullHeight = metric.heightPixels;
        }
    }

}
