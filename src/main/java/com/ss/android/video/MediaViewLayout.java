/*
 * Drives the on-screen layer of a video player: it looks up the player layout's views once,
 * caching them in the parent's tag, shows and hides controls, loading and retry panels, end
 * covers, ad views and gesture dialogs, and forwards every user action to an IMediaCallback, which
 * decides what playback does. Mode flags such as fullScreenFlag, isFeedMode, directPlay,
 * autoPlayStarted and detailAutoPlay are shared by nearly every method and decide which views may
 * appear. A WeakHandler drives the two-second toolbar dismissal, the one-second end-cover
 * countdown that starts the next video, and delayed rotation requests coming from
 * OrientationManager. enterFullScreen and exitFullScreen save and restore layout params, margins
 * and text styles, and each relies on values the other saved.
 */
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
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;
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
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.ss.android.article.base.app.AppData;
import com.ss.android.video.renderview.SSRenderSurfaceView;
import com.ss.android.video.renderview.SSRenderTextureView;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import com.bytedance.common.utility.StringUtils;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import org.json.JSONException;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Message;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.ViewParent;
import com.bytedance.article.common.helper.ImageSizeHelper;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import android.view.SurfaceHolder;
import com.bytedance.article.common.utils.ImageUtils;
import com.ss.android.article.base.feature.video.auto.IVideoAutoPlayFeed;
import com.ss.android.image.model.ImageInfo;
import android.graphics.SurfaceTexture;
import android.util.TypedValue;
import com.ss.android.article.base.feature.app.ItemFlags;
import android.content.DialogInterface;
import com.bytedance.article.common.model.video.NetworkTrafficInfo;
import com.ss.android.common.dialog.AlertDialog;
import com.ss.android.common.util.ToastUtils;
import com.ss.android.theme.ThemeConfig;
import com.ss.android.video.cdn.problem.VideoProblemActivity;
import android.text.TextUtils;
import android.view.Surface;
import com.bytedance.article.common.model.video.Clarity;


/**
 * 视频UI
 */
public class MediaViewLayout implements WeakHandler.IHandler, IMediaLayout, IMediaViewLayout,
        OrientationManager.OrientationListener, RenderSurfaceListener {
    private static final String TAG = "MediaViewLayout";

    /**
     * Analytics values for the auto_next event. The two position strings tell full-screen playback
     * from list playback, and AUTOPLAY_EVENT is prefixed to the cell category to form the label,
     * for example play_ followed by the category name.
     */
    private static final String AUTOPLAY_POSTION_FULLSCREEN = "fullscreen";
    private static final String AUTOPLAY_POSTION_LIST = "list";
    private static final String AUTOPLAY_EVENT = "play_";

    // Counts the auto-play countdown down once a second and starts the next video at zero
    Runnable autoPlayCountdownRunnable = new Runnable() {
        @Override
        public void run() {
            // Decrements before testing. After showEndCover sets the count to 5 and posts this
            // runnable with a one-second delay, the ticks show 4, 3, 2 and 1, and the fifth tick,
            // about five seconds after the cover appeared, reaches 0 and starts the next video.
            autoPlayCountdown--;
            // At zero the covers are hidden and no further tick is posted, because the return
            // below skips the postDelayed at the end of the method.
            if (autoPlayCountdown == 0) {
                dismissAllEndCover();
                // Without a callback the covers are still dismissed, but nothing is started and
                // nothing is logged.
                if (!checkCallback()) {
                    return;
                }
                // Feed mode advances by itself here only in full screen. Normal-screen feed
                // playback is advanced by autoFeedPlayRunnable instead, which
                // showEndCoverNormalScreen posts.
                if (isFeedMode && isFullScreen() && cellRef != null && cellRef.article != null) {
                    String label = AUTOPLAY_EVENT + cellRef.category;
                    JSONObject extra = new JSONObject();
                    try {
                        extra.put("position", AUTOPLAY_POSTION_FULLSCREEN);
                    } catch (Exception e) {
                    }
                    MobClickCombiner.onEvent(context, "auto_next", label, cellRef.article.mGroupId, 0L, extra);
                    mediaCallback.handleAutoFeedFullScreenPlay();
                }
                // In the detail page the next video is started through the detail auto-play
                // manager. Only this automatic path passes true as the third argument of
                // reportAutoNextClick; the click handlers pass false there.
                if (!isFeedMode) {
                    AutoPlayManager autoPlayManager = mediaCallback.getVideoAutoPlayHelperDetail();
                    if (autoPlayManager != null) {
                        autoPlayManager.reportAutoNextClick(context, fullScreenFlag, true, true);
                    }
                    dismissEndCover();
                    if (autoPlayManager != null) {
                        autoPlayManager.onPlayStarted(mediaCallback);
                    }
                }
                return;
            }
            // Builds text such as "4" followed by the localized tip. Only the first character gets
            // the strong colour, and that covers the whole number because the count starts at 5
            // and only goes down, so it is always one digit here.
            String tip = autoPlayCountdown + context.getString(R.string.autoplay_time_tip);
            int length = tip.length();
            SpannableStringBuilder builder = new SpannableStringBuilder(tip);
            ForegroundColorSpan numberSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.ssxinzi4));
            ForegroundColorSpan textSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.ssxinzi9));
            builder.setSpan(numberSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(textSpan, 1, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The same text goes to all three tip views, whichever end cover is currently visible.
            UIUtils.setText(autoPlayFullscreenTimeTip, builder);
            UIUtils.setText(autoPlayPortraitTimeTip, builder);
            UIUtils.setText(autoNextTitleText, builder);
            // Re-posts itself, giving one tick per second until the count reaches zero or the
            // callback is removed by dismissAllEndCover, stopAutoPlayEndCover or
            // releaseMediaPlayer.
            handler.postDelayed(this, 1000L);
        }
    };

    /**
     * Fired one second after showEndCoverNormalScreen in feed mode outside full screen. It logs an
     * auto_next event with the list position when a cell with an article is set, and then asks the
     * callback to play the next feed item.
     */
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
            mediaCallback.handleAutoFeedPlay();
        }
    };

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
    private ObjectAnimator animator;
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
    /**
     * Carries MESSAGE_DISMISS_BAR, ROTATE_MESSAGE, hideRunnable and showRunnable. WeakHandler
     * routes messages back to handleMsg through the IHandler interface this class implements.
     */
    private WeakHandler handler = new WeakHandler(this);

    /**
     * Holds the application instance returned by NewMediaApplication.getInst(), not the
     * constructor argument. The passed context is kept only through activityRef and contextRef2.
     * Resources, the battery receiver registration and toasts all go through this field.
     */
    private Context context;
    private WeakReference<Context> contextRef;
    private int videoWidth;
    private int videoHeight;
    private int rootWidth;
    private int rootHeight;
    /**
     * True between enterFullScreen and exitFullScreen. It is read directly and through
     * isFullScreen() to choose icons, dialog placement, which end cover is drawn and whether the
     * root touch listener consumes events.
     */
    private boolean fullScreenFlag = false;
    /**
     * Feed (list) mode versus detail mode. It is set once in the constructor and also returned by
     * isCellType().
     */
    private boolean isFeedMode = true;
    private boolean isPlaying = false;
    private int visibility = 0;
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
    /**
     * Gate for the toolbar toggle in onRootViewClicked. The touch listener clears it on ACTION_UP
     * after a drag of more than 20 px in full screen, so a swipe there does not also toggle the
     * toolbar; onRootViewClicked sets it back to true at its end.
     */
    private boolean hasInitialized = true;
    /**
     * Gesture state for the root touch listener. isGestureDetecting locks the direction on the
     * first move beyond 20 px; the two booleans below then route later moves to volume (mostly
     * vertical, right half), brightness (mostly vertical, left half) or, when both are false,
     * seeking.
     */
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
    private final OrientationManager gestureDetector;
    private int currentWidth = 0;
    private int currentHeight = 0;
    private WeakReference<Context> contextRef2;
    /**
     * Seconds left on the end-cover countdown. showEndCover and reshowEndCover set it to 5. A
     * value of 0 means stopped, and the show methods then display the static will-play-next text
     * instead of a number.
     */
    private int autoPlayCountdown = 5;
    private Article nextArticle = null;
    private WeakReference<Activity> activityRef;
    private int retryCount = 0;
    /**
     * Set by setDragPlayer. While true, ACTION_UP does not count as a click on the root view. It
     * is reset on every ACTION_DOWN and after every ACTION_UP.
     */
    private boolean isDragPlayer = false;

    private View.OnTouchListener touchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            boolean consumed = true;
            // While the retry view or the traffic error layer is up, no gesture or click handling
            // happens; the event is only reported as consumed or not, by the same rule as at the
            // end of the method.
            if (loadingRetry.getVisibility() == View.VISIBLE
                    || errorLayer.getVisibility() == View.VISIBLE) {
                consumed = !fullScreenFlag && isFeedMode ? false : consumed;
                return consumed;
            }
            // Any touch on the player closes an open clarity list first.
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
                    // In feed mode outside full screen the click is acted on at ACTION_DOWN.
                    // Because the listener then returns false, later events of this gesture reach
                    // it only if the view's own touch handling consumes the down event.
                    if (isFeedMode && !fullScreenFlag) {
                        onRootViewClicked(v);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Moves are handled only when the callback allows gestures; otherwise
                    // lastTouchX and lastTouchY stay at their ACTION_DOWN values.
                    if (checkCallback() && mediaCallback.isShowGestrue()) {
                        float dx = x - lastTouchX;
                        float dy = y - lastTouchY;
                        float absDx = Math.abs(dx);
                        float absDy = Math.abs(dy);
                        if (!isGestureDetecting) {
                            // Jitter is ignored until either axis has moved more than 20 px from
                            // the last recorded point; until then the event is consumed and
                            // nothing else happens. Example: a move of 12 px across and 8 px down
                            // does nothing, while a 25 px move locks a direction.
                            if (!(absDx > 20 || absDy > 20)) {
                                return true;
                            }
                            // The direction is fixed once per gesture: a mostly horizontal move
                            // seeks, and a mostly vertical move controls volume on the right half
                            // of the root view and brightness on the left half. An exactly
                            // diagonal move counts as vertical.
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
                        // Controls and title are hidden as soon as a gesture takes over.
                        dismissToolBar();
                        trySetTitleVisiable(false);
                        // Each move reports the distance since the previous handled move, not
                        // since ACTION_DOWN. A finger moving up (dy < 0) calls the Begin handlers,
                        // which pass true to the callback; moving down calls the End handlers,
                        // which pass false.
                        if (isHorizontalGestureRight) {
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
                            // For seeking, moving right (dx > 0) calls onSeekProgressEnd, which
                            // passes true to handleTouchProgress; moving left passes false.
                            if (dx > 0) {
                                onSeekProgressEnd(absDx);
                            } else if (dx < 0) {
                                onSeekProgressMove(absDx);
                            }
                        }
                        // The reference point moves with each handled event, so the next delta is
                        // incremental.
                        lastTouchX = x;
                        lastTouchY = y;
                    }

                    break;

                case MotionEvent.ACTION_UP:
                    // A release more than 20 px from the down point on either axis counts as a
                    // drag, and hasInitialized is cleared so the click below does not toggle the
                    // toolbar. Outside full screen it is set back right away, so there a drag
                    // still toggles it.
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
                    // The release counts as a click only when neither the volume nor the
                    // brightness dialog is showing and setDragPlayer has not flagged a drag.
                    if ((volumeDialog == null || !volumeDialog.isShowing()) && (brightnessDialog2 == null || !brightnessDialog2.isShowing())) {
                        if (!isDragPlayer) {
                            onRootViewClicked(v);
                        }
                    }
                    isDragPlayer = false;
                    // Gesture dialogs close on every release, and the callback is then told the
                    // touch ended.
                    dismissVolume();
                    dismissBrightness();
                    if (checkCallback()) {
                        mediaCallback.handleTouchUp();
                    }
                    break;

                default:
                    break;
            }
            // The event is reported as unconsumed only in feed mode outside full screen; in every
            // other case the listener keeps the whole gesture.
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
            // fullWidth and fullHeight are overwritten with the root view's own size, so in this
            // multi-window case the full-screen sizing in computeContainerSize works from the
            // window the player has rather than the display size read in initScreenSize. The
            // resize only runs when the size actually changed.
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
    private int screenOrientation = android.content.res.Configuration.ORIENTATION_UNDEFINED;

    public MediaViewLayout(Context context, View rootView, boolean isFeedMode,
                           EnumSet<CtrlFlag> ctrlFlags) {
        // activityRef is set only when the caller passes an Activity. Without it
        // getDisplayRotationCode returns -1 and the resize animation skips clearing the window's
        // full-screen flag.
        if (context instanceof Activity) {
            activityRef = new WeakReference<>((Activity) context);
        }
        // Orientation sensor helper; it listens only between enableAutoRotate and
        // disableAutoRotate.
        gestureDetector = new OrientationManager(context);
        contextRef2 = new WeakReference<>(context);
        // Must be assigned before initScreenSize, whose branch for older API levels reads
        // this.context.
        this.context = NewMediaApplication.getInst();
        this.rootView = rootView;
        this.isFeedMode = isFeedMode;
        // fullWidth and fullHeight must be known before the image loader below, which receives
        // them.
        initScreenSize(context);

        imageLoader = new AlertImageLoader(context, new TaskInfo(), 16, 20, 2, BaseImageManager.getInstance(context), fullWidth, fullHeight);
        // A null flag set becomes an empty set, so the many ctrlFlags.contains checks never see
        // null. Both fields then point at the same set.
        if (ctrlFlags == null) {
            ctrlFlags = EnumSet.noneOf(CtrlFlag.class);
        }
        this.ctrlFlags2 = ctrlFlags;
        this.ctrlFlags = ctrlFlags;

        // These three flags make showVolume, showBrightnessDialog and showTouchProgress build
        // their dialogs afresh on their next call, each clearing its own flag after rebuilding.
        // enterFullScreen raises them again, so dialogs are re-created with the placement that
        // matches the new mode.
        hasEnteredFullScreen = true;
        fullScreenLayoutDone = true;
        fullScreenPending = true;
        // Colour filter used by showNoSoundTip in night mode; SRC_IN keeps the image's alpha and
        // replaces its colours with this one.
        dimFilter = new PorterDuffColorFilter(Color.parseColor("#CACACA"), PorterDuff.Mode.SRC_IN);

        // Needs ctrlFlags, which setVisibility reads, and rootView to be assigned already.
        setVisibility(View.GONE);
        // bindViews must run before bindListeners, which attaches listeners to the views it looks
        // up, starting with renderView.
        bindViews(this.rootView);
        bindListeners();

        // OnWindowFocusChangeListener exists from API 18 on. When the window regains focus the
        // render view is asked to lay out again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            this.rootView.getViewTreeObserver()
                    .addOnWindowFocusChangeListener(new ViewTreeObserver.OnWindowFocusChangeListener() {
                        @Override
                        public void onWindowFocusChanged(boolean hasFocus) {
                            if (hasFocus) {
                                if (null != renderView && renderView.getView() != null) {
                                    renderView.getView().requestLayout();
                                }
                            }
                        }
                    });
        }
        // When the render view's window stops being visible and the view is not shown on screen,
        // sensor-driven rotation is switched off.
        renderView.setWindowVisibilityChangedListener(new RenderView.WindowVisibilityListener() {
            @Override
            public void onWindowVisibilityChanged(int windowVisibility) {
                if (windowVisibility != View.VISIBLE) {
                    if (renderView.getView() == null || (!renderView.getView().isShown())) {
                        disableAutoRotate();
                    }
                }
            }
        });

    }

    /**
     * Reads the physical display size. From API 17 getRealSize includes system decoration areas
     * such as the navigation bar; older versions fall back to display metrics. The values reflect
     * the orientation the display has at the moment of the call.
     */
    private void initScreenSize(Context context) {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display d = wm.getDefaultDisplay();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Point point = new Point();
            d.getRealSize(point);
            fullWidth = point.x;
            fullHeight = point.y;
        } else {
            DisplayMetrics metric = this.context.getResources().getDisplayMetrics();
            fullWidth = metric.widthPixels;
            fullHeight = metric.heightPixels;
        }
    }

    private ImageView fullScreenBackIcon;

    private View fullScreenBackView;

    private View loadingRetryLayout;

    private View fullScreenLoadingProgress;

    private View retryTransparentCover;

    private RelativeLayout coverLayout;

    private AsyncImageView adFinishCoverImage;

    private View adCoverCenterLayout;

    private AsyncImageView adLogoImage;

    private TextView willPlayText;

    private TextView nextVideoTitle;

    private SimpleDraweeView noSoundImage;

    private View adGoDetailBottom;

    private FrameLayout adSplashIgnoreLayout;

    private ImageView adSplashWifiLoadedIcon;

    private TextView adSplashJumpButton;

    private ImageView adSplashLogo;

    private CircleView willPlayAnimation;

    private TextView cancelPlayText;

    private View autoPlayEndCover;

    private TextView autoPlayTimeTip;

    private TextView autoPlayCancelText;

    private AsyncImageView autoPlayFullscreenCoverImage;

    private TextView autoPlayFullscreenCancelText;

    private AsyncImageView autoPlayPortraitCoverImage;

    private View finishInfoLayout;

    private DrawableButton finishShareButton;

    private DrawableButton videoTimeButton;

    private DrawableButton liveTipButton;

    private ImageView liveFullScreenIcon;

    private View liveCoverContainer;

    private TextView liveVideoStatusText;

    private TextView trafficPackageText;

    private View trafficContinuePlayButton;

    private View trafficPackageBuyButton;

    private TextView trafficPackageBuyText;

    private View liveCoverBack;

    private ViewGroup clarityWrapperLayout;

    private View liveStatusBar;

    private View titleBarRoot;

    private ImageView titleBarBack;

    private View titleBarTitleContainer;

    private TextView titleBarTitle;

    private TextView titleBarFollow;

    private ImageView titleBarShareButton;

    private LinearLayout liveParticipatedLayout;

    private ImageView liveParticipatedIcon;

    private TextView liveParticipatedDesc;

    private ImageView chatFullScreenIcon;

    private TextView fullScreenTitleText;

    private ImageView watermarkImage;

    private View tintView;

    private View playPauseLayout;

    private AsyncImageView thirdPartyImage;

    private View topLayout;

    private TextView topTitleText;

    private TextView playCountText;

    private boolean isNightMode;

    /**
     * Same object as autoPlayCountdownRunnable; the initializer works because that field is
     * declared, and so initialized, earlier in the class. Posting or removing either name affects
     * the same runnable.
     */
    Runnable hideRunnable = autoPlayCountdownRunnable;

    private void bindViews(View parent) {

        // The looked-up views are cached in the parent's tag as a ViewHolder2, so the findViewById
        // work and the render view creation happen once per parent; a second MediaViewLayout on
        // the same parent reuses the same views and render view.
        ViewHolder2 holder = new ViewHolder2();
        if (parent.getTag() == null){

            View renderView;
            // The render view is a TextureView or SurfaceView variant depending on the app
            // setting. Only a TextureView variant is affected by setKeepScreenOnIfNeed and by the
            // remove and re-add in reattachSurface.
            if (AppData.getInstance().isVideoUseTexture()) {
                renderView = new SSRenderTextureView(context);
            } else {
                renderView = new SSRenderSurfaceView(context);
            }

            // Inserted at index 0 so it is drawn beneath every other child of the player layout,
            // centred in the parent. With a parent that is not a RelativeLayout the render view is
            // created but not attached.
            if (parent instanceof RelativeLayout ) {
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                ((RelativeLayout) parent).addView(renderView, 0, layoutParams);
            }
            // Kept GONE until playback code makes it visible.
            renderView.setVisibility(View.GONE);
            holder.renderView = (RenderView) renderView;


            holder.backText = parent.findViewById(R.id.video_back);
            holder.watermarkImage=parent.findViewById(R.id.video_watermark);
            holder.closeButton=parent.findViewById(R.id.video_close);

            holder.topLayout=parent.findViewById(R.id.video_top_layout);

            holder.fullScreenBackIcon=parent.findViewById(R.id.video_fullscreen_back);
            holder.fullScreenBackView=parent.findViewById(R.id.video_full_screen_back_click_area);

            holder.titleText=parent.findViewById(R.id.video_title);
            holder.playCountText=parent.findViewById(R.id.video_play_count);

            holder.topTitleText=parent.findViewById(R.id.video_top_title);
            holder.clockText=parent.findViewById(R.id.video_current_time);
            holder.batteryIcon=parent.findViewById(R.id.battery_level);

            holder.bottomBar=parent.findViewById(R.id.video_bottom_layout);

            holder.tintView=parent.findViewById(R.id.media_player_tint_view);

            holder.playIcon=parent.findViewById(R.id.video_play);
            holder.playPauseLayout=parent.findViewById(R.id.video_play_pause_layout);
            holder.playPauseView=parent.findViewById(R.id.video_play_pause);

            holder.progressSeekBar=parent.findViewById(R.id.video_seekbar);
            holder.thirdPartyImage=parent.findViewById(R.id.media_third_party);
            holder.progressBar=parent.findViewById(R.id.video_progress);
            holder.currentTimeText=parent.findViewById(R.id.video_time_left_time);
            holder.totalTimeText=parent.findViewById(R.id.video_time_play);
            holder.loadingRetryLayout=parent.findViewById(R.id.video_loading_retry_layout);

            holder.fullScreenButton=parent.findViewById(R.id.video_full_screen);

            holder.loadingProgress=parent.findViewById(R.id.video_loading_progress);
            holder.fullScreenLoadingProgress=parent.findViewById(R.id.video_loading_progress_fullscreen);

            holder.loadingRetry=parent.findViewById(R.id.video_loading_retry);

            holder.retryTransparentCover=parent.findViewById(R.id.video_retry_transparent_cover);
            holder.retryDes=parent.findViewById(R.id.video_retry_des);
            holder.retryButton=parent.findViewById(R.id.video_retry_btn);

            holder.coverLayout=parent.findViewById(R.id.video_cover_container);
            holder.coverImage = parent.findViewById(R.id.video_cover_image);
            holder.coverDetailText = parent.findViewById(R.id.video_cover_godetail);
            holder.coverReplay=parent.findViewById(R.id.video_cover_replay);
            holder.noSoundImage = parent.findViewById(R.id.no_sound_tip);
            // set noSoundImage animation
            AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setImageRequest(ImageRequestBuilder.newBuilderWithResourceId(R.drawable.sound_play).build())
                    .setAutoPlayAnimations(true).build();
            holder.noSoundImage.setController(controller);

            holder.adGoDetail = parent.findViewById(R.id.video_ad_godetail);
            holder.loadingCover = parent.findViewById(R.id.video_loading_cover);
            holder.loadingCoverImage = parent.findViewById(R.id.video_loading_cover_image);
            holder.endCover = parent.findViewById(R.id.video_end_cover);
            holder.willPlayText = parent.findViewById(R.id.will_play_text);
            holder.nextVideoTitle = parent.findViewById(R.id.next_video_title);
            holder.endCoverImage = parent.findViewById(R.id.video_end_cover_image);
            holder.willPlayAnimation = parent.findViewById(R.id.will_play_animation);

            holder.cancelPlayText = parent.findViewById(R.id.cancel_play);

            holder.autoPlayEndCover = parent.findViewById(R.id.video_autoplay_end_cover);

            // The three auto-play end covers share child ids such as time_tip and video_title, so
            // their children are looked up inside each cover rather than in the parent.
            holder.autoPlayTimeTip= ((holder.autoPlayEndCover).findViewById(R.id.time_tip));
            holder.autoPlayTitle = (holder.autoPlayEndCover).findViewById(R.id.video_title);
            holder.autoPlayCoverImage = (holder.autoPlayEndCover).findViewById(R.id.video_image);
            holder.autoPlayCancelText = (holder.autoPlayEndCover).findViewById(R.id.cancel_play);
            holder.autoPlayBtn = (holder.autoPlayEndCover).findViewById(R.id.video_play_btn);

            holder.autoPlayEndCoverFullscreen = parent.findViewById(R.id.video_autoplay_end_cover_fullscreen);
            holder.autoPlayFullscreenTimeTip = (holder.autoPlayEndCoverFullscreen).findViewById(R.id.time_tip);
            holder.autoPlayFullscreenTitle = (holder.autoPlayEndCoverFullscreen).findViewById(R.id.video_title);
            holder.autoPlayFullscreenCoverImage = (holder.autoPlayEndCoverFullscreen).findViewById(R.id.video_image);
            holder.autoPlayFullscreenCancelText = (holder.autoPlayEndCoverFullscreen).findViewById(R.id.cancel_play);
            holder.autoPlayFullscreenPlayBtn = (holder.autoPlayEndCoverFullscreen).findViewById(R.id.video_play_btn);

            holder.autoPlayEndCoverPortrait = parent.findViewById(R.id.video_autoplay_end_cover_portrait);
            holder.autoPlayPortraitTimeTip = (holder.autoPlayEndCoverPortrait).findViewById(R.id.time_tip);
            holder.autoPlayPortraitTitle = (holder.autoPlayEndCoverPortrait).findViewById(R.id.video_title);
            holder.autoPlayPortraitCoverImage = (holder.autoPlayEndCoverPortrait).findViewById(R.id.video_image);
            holder.autoPlayPortraitBtn = (holder.autoPlayEndCoverPortrait).findViewById(R.id.video_play_btn);



            holder.finishInfoLayout = parent.findViewById(R.id.finish_info_layout);
            holder.finishReplayButton = parent.findViewById(R.id.video_follow_complete_replay);
            holder.finishShareButton = parent.findViewById(R.id.video_follow_complete_share);

            holder.finishCoverImage = parent.findViewById(R.id.video_finish_cover_image);
            holder.finishCoverTitle = parent.findViewById(R.id.cover_title);
            holder.videoTimeButton = parent.findViewById(R.id.video_time);

            holder.adCover = parent.findViewById(R.id.video_ad_cover);

            holder.adFinishCoverImage = parent.findViewById(R.id.video_ad_finish_cover_image);

            holder.adCoverCenterLayout = parent.findViewById(R.id.video_ad_cover_center_layout);

            holder.adLogoImage = parent.findViewById(R.id.video_ad_logo_image);
            holder.adImageText = parent.findViewById(R.id.video_btn_ad_image_tv);
            holder.adName = parent.findViewById(R.id.video_ad_name);
            holder.adActionLayout = parent.findViewById(R.id.ad_action_layout);
            holder.adLeftTime = parent.findViewById(R.id.ad_left_time);
            holder.adJumpButton = parent.findViewById(R.id.ad_jump_btn);
            holder.adLeftJumpLine = parent.findViewById(R.id.ad_left_jump_line);
            holder.adBottomLayout = parent.findViewById(R.id.video_ad_bottom_layout);
            holder.adGoDetailBottom = parent.findViewById(R.id.video_ad_godetail_bottom);
            holder.adFullScreen = parent.findViewById(R.id.video_ad_full_screen);

            holder.adSplashJumpButton = parent.findViewById(R.id.ad_splash_jump_btn);
            holder.adSplashIgnoreLayout = parent.findViewById(R.id.ad_splash_ignore);
            holder.adSplashWifiLoadedIcon = parent.findViewById(R.id.ad_splash_has_wifi_loaded);
            holder.adSplashLogo = parent.findViewById(R.id.ad_splash_logo);
            holder.adSplashSkipLoading = parent.findViewById(R.id.ad_splash_skip_loading);


            holder.liveBottomLayout=parent.findViewById(R.id.video_live_bottom_layout);

            holder.liveTipButton = parent.findViewById(R.id.video_live_tip);
            holder.liveFullScreenIcon = parent.findViewById(R.id.video_live_full_screen);
            holder.liveCoverContainer = parent.findViewById(R.id.video_live_cover_container);
            holder.liveVideoStatusText = parent.findViewById(R.id.live_video_status);
            holder.coverBack = parent.findViewById(R.id.video_cover_back);
            holder.liveCoverBack = parent.findViewById(R.id.video_live_cover_back);

            holder.clarityText = parent.findViewById(R.id.video_clarity_control_area);
            holder.clarityWrapperLayout = parent.findViewById(R.id.video_clarity_wrapper_area);
            holder.clarityLayout = parent.findViewById(R.id.video_clarity_area);



            holder.liveStatusBar = parent.findViewById(R.id.live_status_bar);
            holder.titleBarRoot = parent.findViewById(R.id.title_bar_root);
            holder.titleBarBack = parent.findViewById(R.id.title_bar_back);
            holder.titleBarTitleContainer = parent.findViewById(R.id.title_bar_title_container);
            holder.titleBarTitle = parent.findViewById(R.id.title_bar_title);
            holder.titleBarFollow = parent.findViewById(R.id.title_bar_follow);
            holder.liveStatusBarStatus = parent.findViewById(R.id.live_status_bar_status);
            holder.liveStatusIcon = parent.findViewById(R.id.live_status_status_icon);
            holder.liveStatusDesc = parent.findViewById(R.id.live_status_status_desc);
            holder.liveParticipatedLayout = parent.findViewById(R.id.live_status_bar_participated);
            holder.liveParticipatedIcon = parent.findViewById(R.id.live_status_participated_icon);
            holder.liveParticipatedDesc = parent.findViewById(R.id.live_status_participated_desc);

            holder.chatFullScreenIcon = parent.findViewById(R.id.chat_video_full_screen);
            holder.titleBarShareButton = parent.findViewById(R.id.title_bar_button_share);
            holder.fullScreenTitleText = parent.findViewById(R.id.title_bar_full_screen_title);
            holder.chatReviewSymbol = parent.findViewById(R.id.chat_live_review_symbol);


            holder.trafficTipLayout = parent.findViewById(R.id.video_traffic_tip_layout);
            holder.trafficTipText = parent.findViewById(R.id.video_traffic_tip_tv);
            holder.trafficPackageText = parent.findViewById(R.id.video_traffic_package_tv);
            holder.trafficContinuePlayButton = parent.findViewById(R.id.video_traffic_continue_play_btn);
            holder.trafficPackageBuyButton = parent.findViewById(R.id.video_traffic_package_buy_btn);
            holder.trafficPackageBuyText = parent.findViewById(R.id.video_traffic_package_buy_tv);



            // Storing the holder is what makes every later call for this parent take the else
            // branch.
            parent.setTag(holder);
        } else {
            holder = (ViewHolder2)parent.getTag();
        }
        // From here on the fields are filled from the holder, whether it was just built or taken
        // from the tag.
        this.renderView  = holder.renderView;
        this.backText               = holder.backText;
        this.watermarkImage               = holder.watermarkImage;

        this.closeButton               = holder.closeButton;


        this.topLayout                  = holder.topLayout;

        this.fullScreenBackIcon                 = holder.fullScreenBackIcon;
        this.fullScreenBackView             = holder.fullScreenBackView;
        this.titleText          = holder.titleText;
        this.playCountText       = holder.playCountText;

        this.topTitleText         = holder.topTitleText;

        this.clockText       = holder.clockText;
        this.batteryIcon         = holder.batteryIcon;

        this.bottomBar            = holder.bottomBar;

        this.tintView        = holder.tintView;

        this.playIcon             = holder.playIcon;
        this.playPauseLayout          = holder.playPauseLayout;
        this.playPauseView = holder.playPauseView;

        this.progressSeekBar  = holder.progressSeekBar;

        this.progressBar    = holder.progressBar;
        this.currentTimeText             = holder.currentTimeText;
        this.totalTimeText       = holder.totalTimeText;


        this.thirdPartyImage = holder.thirdPartyImage;
        this.loadingRetryLayout       = holder.loadingRetryLayout;
        this.fullScreenButton             = holder.fullScreenButton;
        this.loadingProgress            = holder.loadingProgress;
        this.fullScreenLoadingProgress  = holder.fullScreenLoadingProgress;

        this.loadingRetry        = holder.loadingRetry;
        this.retryTransparentCover            = holder.retryTransparentCover;
        this.retryDes               = holder.retryDes;

        this.retryButton         = holder.retryButton;

        this.coverLayout          = holder.coverLayout;
        this.coverImage         = holder.coverImage;
        this.coverDetailText    = holder.coverDetailText;
        this.coverReplay = holder.coverReplay;
        this.noSoundImage = holder.noSoundImage;
        this.adGoDetail             = holder.adGoDetail;

        this.loadingCover             = holder.loadingCover;
        this.loadingCoverImage               = holder.loadingCoverImage;
        this.endCover                = holder.endCover;

        this.willPlayText                    = holder.willPlayText;
        this.nextVideoTitle               = holder.nextVideoTitle;
        this.endCoverImage            = holder.endCoverImage;
        this.willPlayAnimation         = holder.willPlayAnimation;


        this.cancelPlayText        = holder.cancelPlayText;
        this.autoPlayEndCover      = holder.autoPlayEndCover;
        this.autoPlayTimeTip         = holder.autoPlayTimeTip;
        this.autoPlayBtn  = holder.autoPlayBtn;
        this.autoPlayTitle                 = holder.autoPlayTitle;
        this.autoPlayCoverImage           = holder.autoPlayCoverImage;
        this.autoPlayCancelText              = holder.autoPlayCancelText;


        this.autoPlayEndCoverFullscreen = holder.autoPlayEndCoverFullscreen;
        this.autoPlayFullscreenTimeTip       = holder.autoPlayFullscreenTimeTip;
        this.autoPlayFullscreenPlayBtn      = holder.autoPlayFullscreenPlayBtn;
        this.autoPlayFullscreenTitle       = holder.autoPlayFullscreenTitle;
        this.autoPlayFullscreenCoverImage     = holder.autoPlayFullscreenCoverImage;
        this.autoPlayFullscreenCancelText           = holder.autoPlayFullscreenCancelText;

        this.autoPlayEndCoverPortrait = holder.autoPlayEndCoverPortrait;
        this.autoPlayPortraitTimeTip       = holder.autoPlayPortraitTimeTip;
        this.autoPlayPortraitBtn       = holder.autoPlayPortraitBtn;
        this.autoPlayPortraitTitle       = holder.autoPlayPortraitTitle;
        this.autoPlayPortraitCoverImage       = holder.autoPlayPortraitCoverImage;
        this.finishInfoLayout = holder.finishInfoLayout;
        this.finishReplayButton = holder.finishReplayButton;
        this.finishShareButton = holder.finishShareButton;
        this.finishCoverImage = holder.finishCoverImage;
        this.finishCoverTitle = holder.finishCoverTitle;
        this.videoTimeButton = holder.videoTimeButton;
        this.adCover = holder.adCover;

        this.adFinishCoverImage = holder.adFinishCoverImage;
        this.adCoverCenterLayout = holder.adCoverCenterLayout;
        this.adLogoImage = holder.adLogoImage;
        this.adImageText = holder.adImageText;
        this.adName = holder.adName;
        this.adActionLayout = holder.adActionLayout;
        this.adLeftTime = holder.adLeftTime;
        this.adJumpButton = holder.adJumpButton;
        this.adLeftJumpLine = holder.adLeftJumpLine;
        this.adBottomLayout = holder.adBottomLayout;
        this.adGoDetailBottom = holder.adGoDetailBottom;
        this.adFullScreen = holder.adFullScreen;

        this.adSplashJumpButton = holder.adSplashJumpButton;
        this.adSplashIgnoreLayout = holder.adSplashIgnoreLayout;
        this.adSplashWifiLoadedIcon = holder.adSplashWifiLoadedIcon;

        // A ViewGroup skips its own onDraw by default; this turns drawing on for the splash ignore
        // layout.
        adSplashIgnoreLayout.setWillNotDraw(false);

        this.adSplashLogo = holder.adSplashLogo;
        this.adSplashSkipLoading = holder.adSplashSkipLoading;

        this.liveBottomLayout = holder.liveBottomLayout;
        this.liveTipButton = holder.liveTipButton;
        this.liveTipButton.setTextSize(17, false);
        this.liveFullScreenIcon = holder.liveFullScreenIcon;
        this.liveCoverContainer = holder.liveCoverContainer;
        this.liveVideoStatusText = holder.liveVideoStatusText;
        this.coverBack = holder.coverBack;
        this.liveCoverBack = holder.liveCoverBack;


        this.titleBarRoot = holder.titleBarRoot;
        this.liveStatusBar = holder.liveStatusBar;
        this.titleBarBack = holder.titleBarBack;
        this.titleBarTitleContainer = holder.titleBarTitleContainer;
        this.titleBarTitle = holder.titleBarTitle;
        this.titleBarFollow = holder.titleBarFollow;
        this.titleBarShareButton = holder.titleBarShareButton;

        this.liveStatusBarStatus = holder.liveStatusBarStatus;
        this.liveStatusIcon = holder.liveStatusIcon;
        this.liveStatusDesc = holder.liveStatusDesc;

        this.liveParticipatedLayout = holder.liveParticipatedLayout;
        this.liveParticipatedIcon = holder.liveParticipatedIcon;
        this.liveParticipatedDesc = holder.liveParticipatedDesc;

        this.chatFullScreenIcon = holder.chatFullScreenIcon;
        this.fullScreenTitleText = holder.fullScreenTitleText;
        this.chatReviewSymbol = holder.chatReviewSymbol;

        this.clarityText = holder.clarityText;
        this.clarityWrapperLayout = holder.clarityWrapperLayout;
        this.clarityLayout = holder.clarityLayout;

        this.trafficTipLayout = holder.trafficTipLayout;

        this.trafficTipText = holder.trafficTipText;
        this.trafficPackageText = holder.trafficPackageText;
        this.trafficContinuePlayButton = holder.trafficContinuePlayButton;
        this.trafficPackageBuyButton = holder.trafficPackageBuyButton;
        this.trafficPackageBuyText = holder.trafficPackageBuyText;
    }

    @Override
    public void setAdGoLanding(boolean visible) {
        this.adGoDetail.setVisibility(visible?View.VISIBLE:View.GONE);
    }

    @Override
    public void setTheme(boolean isNightMode) {
        // Runs only when the flag actually changes. Either way the same fixed colours and
        // drawables are applied, and setPlayIcon(true, false) records isPlaying as true.
        if (this.isNightMode != isNightMode) {
            this.isNightMode = isNightMode;
            this.titleText.setTextColor(context.getResources().getColor(R.color.video_player_text_withoutnight));
            this.totalTimeText.setTextColor(context.getResources().getColor(R.color.video_player_text_withoutnight));
            this.currentTimeText.setTextColor(context.getResources().getColor(R.color.video_player_text_withoutnight));
            this.setPlayIcon(true, false);
            this.fullScreenButton.setImageDrawable(context.getResources().getDrawable(R.drawable.fullscreen_enter));
            this.retryDes.setTextColor(context.getResources().getColor(R.color.video_time_color));
            this.backText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.shadow_btn_back_withoutnight, 0, 0, 0);
            this.fullScreenBackIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.leftbackbutton_titlebar_photo_preview));
            this.closeButton.setImageDrawable(context.getResources().getDrawable(R.drawable.close_move_detail));
        }
    }

    @Override
    public void setCallback(IMediaCallback callback) {
        mediaCallback = callback;
    }

    /**
     * Logs an error when no callback is set and returns false; nearly every user action is
     * forwarded only after this check.
     */
    private boolean checkCallback() {
        boolean ret = (mediaCallback != null);
        if (ret == false) {
            Logger.e("MediaViewLayout", "callback is null");
        }
        return ret;
    }

    /**
     * True only when a callback exists and it has a feed auto-play helper; guards the helper's use
     * for analytics and full-screen transitions.
     */
    private boolean hasAutoPlayHelper() {
        return mediaCallback != null && mediaCallback.getVideoAutoPlayHelperFeed() != null;
    }

    private static int sdkVersion = Build.VERSION.SDK_INT;

	private View errorPanel;

	/**
	 * Same object as autoFeedPlayRunnable, declared earlier. showEndCoverNormalScreen posts it and
	 * releaseMediaPlayer removes it.
	 */
	Runnable showRunnable = autoFeedPlayRunnable;

	private ImageView bufferIcon;

	private ImageView backIcon;

	private AsyncImageView coverPoster;

    private int clarityCount;

    private TextView backText2;

    private View bottomControls;

    private ImageView bottomFullScreenIcon;

	//结束封面--feed、短视频详情页
    private AsyncImageView autoNextCoverImage;

	private TextView autoNextTouchView;

	private View noWifiCoverMask;

	/**
	 * Same set object as ctrlFlags2; never null after construction.
	 */
	private EnumSet<IMediaViewLayout.CtrlFlag> ctrlFlags;

    /**
     * Set by setIsLiveVideo. It chooses the plain play icon over the animated play/pause layer,
     * shows the live bottom layout and keeps the bottom bar hidden.
     */
    private boolean cellAutoPlay;

    /**
     * One-shot flag consumed by showEndCoverNormalScreen. It is raised by the full-screen cancel
     * button and by applyLayoutStyles when a full-screen end cover is replaced.
     */
    private boolean endCoverReturning;

	public void bindListeners() {

	     // Surface lifetime events from the render view come back to this class's surface and
	     // surface texture callbacks.
	     renderView.setSurfaceListener(this);

        // The no-sound tip starts hidden.
        showNoSoundTip(false);
		// The size listener is attached only when the multi-window persistence setting is on and
		// isVivoMultiWindow reports an active multi-window state; the decision is made once, at
		// bind time.
		if (AppData.getInstance().getAbSettings().isPersistVivoMultiWindow() && isVivoMultiWindow()) {
            rootView.addOnLayoutChangeListener(layoutChangeListener);
		}

        rootView.setOnTouchListener(touchListener);

        backText2.setVisibility(View.VISIBLE);
		bottomBar.setClickable(true);
		// The close button is shown only in detail mode, and there only when hideCloseBtn is
		// absent.
		if (isFeedMode || ctrlFlags.contains(IMediaViewLayout.CtrlFlag.hideCloseBtn)) {
			closeButton.setVisibility(View.GONE);
		} else {
			closeButton.setVisibility(View.VISIBLE);
		}
		progressSeekBar.setThumbOffset(0);

		// While the finger moves on the seek bar, the parent is asked not to intercept, so a
		// scrolling parent does not take the drag over; permission is given back on release or
		// cancel. Returning false leaves the SeekBar's own handling intact.
		progressSeekBar.setOnTouchListener(new View.OnTouchListener() {
			private float downX;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				float x = event.getX();
				switch (event.getActionMasked()) {
					case MotionEvent.ACTION_DOWN:
						downX = x;
						break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						v.getParent().requestDisallowInterceptTouchEvent(false);
						break;
					case MotionEvent.ACTION_MOVE:
						v.getParent().requestDisallowInterceptTouchEvent(true);
						break;
				}
				return false;
			}
		});

		closeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (checkCallback()){
					mediaCallback.handleCloseClick(MediaViewLayout.this, v);
                }
			}
		});	
		// Back is hidden in feed mode unless alwayShowBackBtn is set.
		backText2.setVisibility(isFeedMode && !ctrlFlags.contains(
                IMediaViewLayout.CtrlFlag.alwayShowBackBtn) ? View.GONE : View.VISIBLE);
		backText2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (checkCallback()) {
					// While an auto-play end cover is up, back leaves full screen instead of going
					// back.
					if (isAnyEndCoverVisible()) {
                        mediaCallback.handleFullScreenBackClick(MediaViewLayout.this, v);
                    } else {
                        mediaCallback.handleBackClick(MediaViewLayout.this, v);
                    }
				}
			}
		});
        coverImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (checkCallback()) {
                    mediaCallback.handleFullScreenBackClick(MediaViewLayout.this, v);
                }
            }
        });
        fullScreenBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkCallback()) {
                    mediaCallback.handleFullScreenBackClick(MediaViewLayout.this, v);
                }
            }
        });
		playIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (checkCallback()) {
					mediaCallback.handlePlayClick(MediaViewLayout.this, v);
				}
			}
		});
        bottomControls.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (checkCallback()) {
                    mediaCallback.handlePlayClick(MediaViewLayout.this, v);
                }
            }
        });
		// Retry first puts the UI into the loading state: play icon as not playing, retry panel
		// hidden, loading shown. Only then is the callback told to retry.
		errorPanel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setPlayIcon(false, cellAutoPlay);
				dismissRetry();
				showLoading();
				if (checkCallback()){
					mediaCallback.handleRetryClick(MediaViewLayout.this, v);
                }
			}
		});
		adGoDetail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (checkCallback()) {
					mediaCallback.handleAdGoLandingClick(true);
				}
			}
		});

		// With accelerometer rotation on and the sensor reporting reverse landscape, the
		// four-argument variant is called with true and false; otherwise the two-argument variant.
		// The same rule is repeated for adFullScreen and bottomFullScreenIcon.
		fullScreenButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (checkCallback()) {
					if (AppData.getInstance().isVideoAccelerometerRotation()) {
						if (gestureDetector.getOrientation() == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
							mediaCallback.handleFullScreenClick(MediaViewLayout.this, v, true, false);
						} else {
							mediaCallback.handleFullScreenClick(MediaViewLayout.this, v);
						}
					} else {
						mediaCallback.handleFullScreenClick(MediaViewLayout.this, v);
					}
				}
			}
		});
		adFullScreen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (checkCallback()) {
					if (AppData.getInstance().isVideoAccelerometerRotation()) {
						if (gestureDetector.getOrientation() == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
                            mediaCallback.handleFullScreenClick(MediaViewLayout.this, v, true, false);
                        } else {
                            mediaCallback.handleFullScreenClick(MediaViewLayout.this, v);
                        }
					} else {
                        mediaCallback.handleFullScreenClick(MediaViewLayout.this, v);
                    }
				}
			}
		});
		adGoDetailBottom.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (checkCallback()) {
					mediaCallback.handleAdGoLandingClick(true);
				}
			}
		});
		adSplashJumpButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// INVISIBLE keeps the button's space in the layout while the spinner takes its
				// place.
				v.setVisibility(View.INVISIBLE);
				MediaViewLayout.this.adSplashSkipLoading.setVisibility(View.VISIBLE);
				//设置旋转效果
				RotateAnimation rotateAnimation = new RotateAnimation(0, 359, RotateAnimation.RELATIVE_TO_SELF,
				0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
				rotateAnimation.setDuration(800);
				// A repeat count of 10 means 11 runs of 800 ms, so the spinner turns for about 8.8
				// seconds unless its animation is cleared first.
				rotateAnimation.setRepeatCount(10);
				rotateAnimation.setRepeatMode(Animation.RESTART);
				rotateAnimation.setInterpolator(new LinearInterpolator());

				MediaViewLayout.this.adSplashSkipLoading.startAnimation(rotateAnimation);
				if (checkCallback()) {
					Logger.d("MediaViewLayout", "mSplashAdJumpBtn click callback");
					mediaCallback.handleSplashSkipClick();
				}
			}

		});
		bottomFullScreenIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (checkCallback()) {
					if (AppData.getInstance().isVideoAccelerometerRotation()) {
						if (gestureDetector.getOrientation() == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
							mediaCallback.handleFullScreenClick(MediaViewLayout.this, v, true, false);
						} else {
							mediaCallback.handleFullScreenClick(MediaViewLayout.this, v);
						}
					} else {
						mediaCallback.handleFullScreenClick(MediaViewLayout.this, v);
					}
				}
			}
		});
		progressSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// The pressed and normal thumb drawables are swapped only outside full screen;
				// enterFullScreen installs a selector thumb for full screen.
				if (!fullScreenFlag && context != null && seekBar != null) {
					Drawable drawable = context.getResources().getDrawable(
							R.drawable.seek_thumb_normal);
					seekBar.setThumb(drawable);
				}
				if (checkCallback()) {
					mediaCallback.onStopTrackingTouch(MediaViewLayout.this, seekBar);
					// The thumb offset goes back to 0 after each drag when a callback is present,
					// the value set at bind time.
					seekBar.setThumbOffset(0);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				if (!fullScreenFlag && context != null && seekBar != null) {
					Drawable drawable = context.getResources().getDrawable(
							R.drawable.seek_thumb_press);
					seekBar.setThumb(drawable);
				}
				if (checkCallback()) {
					mediaCallback.onStartTrackingTouch(MediaViewLayout.this, seekBar);
					seekBar.setThumbOffset(0);
				}
			}

			// Every change is forwarded, including ones made in code such as setTimeDesc; fromUser
			// tells the callback which is which.
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				if (checkCallback()) {
					mediaCallback.onProgressChanged(MediaViewLayout.this, seekBar, progress, fromUser);
				}
			}
		});
		coverDetailText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The cover is hidden before the callback runs, here and in the replay handler
				// below.
				coverLayout.setVisibility(View.GONE);
				if (checkCallback()) {
					mediaCallback.handleVideoCoverGodetail(MediaViewLayout.this, v);
				}
			}
		});
		coverReplay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				coverLayout.setVisibility(View.GONE);
				if (checkCallback()) {
					mediaCallback.handleVideoCoverReplay(MediaViewLayout.this, v);
				}
			}
		});



        coverPoster.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if (checkCallback()) {
                    mediaCallback.handleThirdPartnerClick();
                }
            }
        });
        // Pressing dims the poster to 60% alpha, and release or cancel restores it; returning
        // false lets the click listener above still fire.
        coverPoster.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        ViewHelper.setAlpha(v, 0.6f);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        ViewHelper.setAlpha(v, 1.0f);
                        break;
                }
                return false;
            }
        });
		//直播相关监听
		batteryIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (checkCallback()) {
					if(fullScreenFlag){
						mediaCallback.handleFullScreenBackClick(MediaViewLayout.this,v);
					}else {
						mediaCallback.handleBackClick(MediaViewLayout.this,v);
						mediaCallback.handleExitChatLive();
						
					}
				}
			}
		});		
		altTitleText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                if (checkCallback()) {
                    mediaCallback.handleChatLiveFollow();
                }
			}
		});
		chatUnfollowIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                if (checkCallback()) {
                    mediaCallback.handleChatLiveShare();
                }
			}
		});
		backIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (checkCallback()) {
					mediaCallback.handleFullScreenClick(MediaViewLayout.this,v);
				}
			}
		});
        clarityText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap while the clarity container is visible closes the list. Otherwise the list
                // opens only when there are at least two entries to choose from, after logging a
                // clarity_click event with the entry count.
                if (bottomContainer.getVisibility() == View.VISIBLE) {
                    hideClarityPanel(true);
                    return;
                }
                if (clarityListLayout.getChildCount() <= 1) {
                    return;
                }
                try {
                    JSONObject object = new JSONObject();
                    object.put("num", clarityCount);
                    MobClickCombiner.onEvent(context, "video", "clarity_click", getMediaGroupId(), 0, object);
                } catch (JSONException e) {
                }

                showClarityPanel();
            }
        });
        adActionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Object tag = adActionLayout.getTag();
                // The tag is the countdown value stored by updateAdLeftTime. A positive value
                // routes to handleTrySkipAdClick, zero or less to handleAdJumpClick. Example: tag
                // 3 tries to skip, tag 0 jumps. Without an Integer tag the tap does nothing.
                if(tag != null && tag instanceof Integer && checkCallback()){
                   int button_action = (Integer)tag;
                    if(button_action > 0) {
                        mediaCallback.handleTrySkipAdClick();
                    }else {
                        mediaCallback.handleAdJumpClick();
                    }
                }
            }
        });
        autoNextCoverImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isAuto is false when the tip text equals will_play_next, the text that
                // stopAutoPlayEndCover and the zero-count show paths put there; any countdown text
                // counts as automatic. The other end-cover handlers repeat this test, each reading
                // the tip view of its own cover.
                boolean isAuto = !StringUtils.equal(autoNextTitleText.getText().toString()
                         , context.getString(R.string.will_play_next));
                dismissAllEndCover();
                if (checkCallback()) {
                    if(isFeedMode) {
                        mediaCallback.handleAutoFeedPlay();
                    }else {
                        AutoPlayManager autoPlayManager = mediaCallback.getVideoAutoPlayHelperDetail();
                         if (autoPlayManager != null) {
                             autoPlayManager.reportAutoNextClick(context, fullScreenFlag, false, isAuto);
                             autoPlayManager.onPlayStarted(mediaCallback);
                        }
                    }
                }

            }
        });
        autoNextFullScreenCoverImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isAuto = !StringUtils.equal(autoNextFullScreenTitleText.getText().toString()
                        , context.getString(R.string.will_play_next));
                dismissAllEndCover();
                if (checkCallback()) {
                    if(isFeedMode) {
                        // The label is click_ plus the category, or empty without a cell; the
                        // event is logged only when the cell carries an article.
                        String cid = cellRef != null ? ("click_" + cellRef.category) : "";

                        if (cellRef != null && cellRef.article != null) {
                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("position", "fullscreen");
                                if (isAuto) {
                                    jsonObject.put("auto_type", "auto_play");
                                } else {
                                    jsonObject.put("auto_type", "unauto_play");
                                }
                            } catch (Exception e) {

                            }
                            MobClickCombiner.onEvent(context, "auto_next", cid, cellRef.article.mGroupId, 0, jsonObject);
                        }
						mediaCallback.handleAutoFeedFullScreenPlay();
                    }else {
                        AutoPlayManager autoPlayManager = mediaCallback.getVideoAutoPlayHelperDetail();
                        if (autoPlayManager != null) {
                            autoPlayManager.reportAutoNextClick(context, fullScreenFlag, false, isAuto);
                            autoPlayManager.onPlayStarted(mediaCallback);
                        }
                    }
                }
            }
        });
        autoPlayCoverImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isAuto = !StringUtils.equal(autoPlayFullscreenTimeTip.getText().toString()
                        , context.getString(R.string.will_play_next));
                dismissAllEndCover();
                if (checkCallback()) {
                    if(isFeedMode) {
                        String cid = cellRef != null ? ("click_" + cellRef.category) : "";

                        if (cellRef != null && cellRef.article != null) {
                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("position", "fullscreen");
                                if (isAuto) {
                                    jsonObject.put("auto_type", "auto_play");
                                } else {
                                    jsonObject.put("auto_type", "unauto_play");
                                }
                            } catch (Exception e) {

                            }
                            MobClickCombiner.onEvent(context, "auto_next", cid, cellRef.article.mGroupId, 0, jsonObject);
                        }
						mediaCallback.handleAutoFeedFullScreenPlay();
                    }else {
                        AutoPlayManager autoPlayManager = mediaCallback.getVideoAutoPlayHelperDetail();
                        if (autoPlayManager != null) {
                            autoPlayManager.reportAutoNextClick(context, fullScreenFlag, false, isAuto);
                            autoPlayManager.onPlayStarted(mediaCallback);
                        }
                    }
                }
            }
        });
        // Consumes every touch on the cancel view and acts on ACTION_UP only. In detail mode the
        // cancel is reported and the end cover replaced by the replay cover before all auto-play
        // covers are dismissed.
        autoNextTouchView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    boolean isAuto = !StringUtils.equal(autoNextTitleText.getText().toString()
                            , context.getString(R.string.will_play_next));
                    if(!isFeedMode) {
                        AutoPlayManager autoPlayManager = mediaCallback.getVideoAutoPlayHelperDetail();
                        if (autoPlayManager != null) {
                            autoPlayManager.reportAutoNextCancel(context, fullScreenFlag, isAuto);
                        }
                        ensureExitDetailAutoPlayAnimCover();
                    }
                    dismissAllEndCover();
                }
                return true;
            }
        });
        autoPlayCountText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isAuto = !StringUtils.equal(autoPlayFullscreenTimeTip.getText().toString()
                        , context.getString(R.string.will_play_next));
                if(isFeedMode) {
                    String cid = cellRef != null ? ("cancel_" + cellRef.category) : "";

                    if (cellRef != null && cellRef.article != null) {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("position", "fullscreen");
                            if (isAuto) {
                                jsonObject.put("auto_type", "auto_play");
                            } else {
                                jsonObject.put("auto_type", "unauto_play");
                            }
                        } catch (Exception e) {

                        }
                        MobClickCombiner.onEvent(context, "auto_next", cid, cellRef.article.mGroupId, 0, jsonObject);
                    }
                    // When the feed helper counted automatic plays, the count is reported with
                    // list_quit_auto and then cleared, so it is not reported twice.
                    if (hasAutoPlayHelper() && mediaCallback.getVideoAutoPlayHelperFeed().getAutoPlayCountInFeed() > 0) {
                        MobClickCombiner.onEvent(context, "auto_play_stop", "list_quit_auto",
                                mediaCallback.getVideoAutoPlayHelperFeed().getAutoPlayCountInFeed(), 0);
                        mediaCallback.getVideoAutoPlayHelperFeed().clearAutoPlayCountInFeed();
                    }
                    // endCoverReturning is raised before leaving full screen. If leaving full
                    // screen reaches showEndCoverNormalScreen, that call sees the flag, clears it
                    // and returns without starting feed auto play.
                    endCoverReturning = true;
                    mediaCallback.handleFullScreenBackClick(MediaViewLayout.this, v);
                    showNewCover(article);
                } else {
                    AutoPlayManager autoPlayManager = mediaCallback.getVideoAutoPlayHelperDetail();
                    if (autoPlayManager != null) {
                        autoPlayManager.reportAutoNextCancel(context, fullScreenFlag, isAuto);
                    }

                    mediaCallback.handleFullScreenBackClick(MediaViewLayout.this, v);
                    showNewCover(article);
                }
                dismissAllEndCover();
            }
        });
        finishReplayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The replay cover is hidden before logging and asking the callback to replay.
                UIUtils.setViewVisibility(endCoverView, View.GONE);

                if (article != null) {
                    String category = mediaCallback.getCategoryLabel("click");
                    JSONObject object = new JSONObject();
                    try {
                        if (isFeedMode) {
                            object.put("position", "list_video_over");
                        } else {
                            object.put("position", "detail_video_over");
                        }
                    } catch (Exception e) {
                    }
                    MobClickCombiner.onEvent(context, "replay", category, article.mGroupId, 0, object);
                }

                if (checkCallback()){
                    mediaCallback.handleReplayClick();
                }
            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (article != null) {
                    String category = mediaCallback.getCategoryLabel("click");
                    JSONObject object = new JSONObject();
                    try {
                        if (isFeedMode) {
                            object.put("position", "list_video_over");
                        } else {
                            object.put("position", "detail_video_over");
                        }
                    } catch (Exception e) {
                    }
                    MobClickCombiner.onEvent(context, "share", category, article.mGroupId, 0, object);
                }

                if (checkCallback()){
                    mediaCallback.handleShareClick();
                }
            }
        });

        noWifiCoverView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Tapping the no-wifi cover records in AppData that mobile-data playback is
                // allowed, before the callback is notified.
                AppData.getInstance().setAllowPlayWithMobile(true);
                if (checkCallback()) {
                    mediaCallback.handleNoWifiCoverPositiveClick();
                }

            }
        });
        // An empty click listener makes the mask clickable, so taps on it are consumed instead of
        // reaching the views underneath.
        noWifiCoverMask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
	}

    // 结果缓存在 AppData 中：-1 未检测，1 是，0 否
    public static boolean isVivoMultiWindow() {
        int result = AppData.getInstance().getVivoMultiwindow();
        if(result != -1) {
            return AppData.getInstance().getVivoMultiwindow() == 1;
        }
        BufferedReader localbufferReader = null;
        Process propertyReader = null;
        Process propertyReader1 = null;
        try {
            // Two system properties are read with the getprop command; the answer is true only
            // when the first line of both outputs reads exactly "true".
            propertyReader = Runtime.getRuntime().exec("getprop persist.vivo.multiwindow");
            propertyReader1 = Runtime.getRuntime().exec("getprop persist.vivo.multiwindow_active");
            localbufferReader = new BufferedReader(new InputStreamReader(propertyReader.getInputStream()), 1024);
            String property_vivo_multiwindown = localbufferReader.readLine();
            localbufferReader.close();
            localbufferReader = new BufferedReader(new InputStreamReader(propertyReader1.getInputStream()), 1024);
            String property_vivo_multiwindown_active = localbufferReader.readLine();
            localbufferReader.close();
            if(property_vivo_multiwindown != null && property_vivo_multiwindown_active != null &&
                    StringUtils.equal(property_vivo_multiwindown, "true") &&
                    StringUtils.equal(property_vivo_multiwindown_active, "true")) {
                // The result is cached as 1 or 0, so later calls skip the processes entirely.
                AppData.getInstance().setVivoMultiwindow(1);
                return true;
            }
            AppData.getInstance().setVivoMultiwindow(0);
            return false;
        } catch (Throwable throwable) {
        } finally {
            // Both processes are destroyed and the reader closed on every path. After an exception
            // nothing is cached, so the method returns false and the next call runs the check
            // again.
            if (propertyReader != null) {
                propertyReader.destroy();
            }
            if (propertyReader1 != null) {
                propertyReader1.destroy();
            }
            if (localbufferReader != null) {
                try {
                    localbufferReader.close();
                } catch (Exception e) {
                }
            }
        }
        return false;
    }

    private View bottomBarView;

    private View bottomShareView;

    private BroadcastReceiver screenReceiver;

    private int containerWidth;

    private int containerHeight;

    private int defaultWidth;

    private int defaultHeight;

    private int savedWidth;

    private int savedHeight;

    private boolean directPlay;

    private boolean autoPlayStarted;

    private boolean detailAutoPlay;

    private View adView;

    private boolean isEndCoverShown;

    private boolean isChatLive;

    private boolean isBrightnessChanging;

    private void showClarityPanel() {

        // Nothing happens unless the container holds at least two children and the list and bottom
        // bar exist.
        if (bottomContainer == null) {
            return;
        }
        if (bottomContainer.getChildCount() < 2) {
            return;
        }
        if (clarityListLayout == null) {
            return;
        }
        if (bottomBar == null) {
            return;
        }
        // Restarts the two-second toolbar dismissal timer while the list opens.
        sendDismissToolBarMsg();

        int clarityLeft = clarityText.getLeft();
        int clarityTop = clarityText.getTop();

        int leftLayout = bottomBar.getLeft();
        int topLayout = bottomBar.getTop();

        // Approximate horizontal center of the clarity text inside the root layout
        int x = (clarityLeft + leftLayout + clarityText.getWidth() / 2
                + (clarityText.getPaddingLeft() - clarityText.getPaddingRight()) / 2
        );
        // Height is one row per child of bottomContainer, each the item font size plus top and
        // bottom padding, plus the wrapper padding at both ends. Example: 3 rows, 14 px font, 10
        // px item padding and 5 px wrapper padding give 3 × (14 + 20) + 10 = 112 px.
        int listHeight =
                bottomContainer.getChildCount() * (context.getResources().getDimensionPixelOffset(R.dimen.video_clarity_item_fontsize) + (context.getResources()
                        .getDimensionPixelOffset(R.dimen.video_clarity_item_paddingTopOrBottom) * 2))
                        + (context.getResources().getDimensionPixelOffset(R.dimen.video_clarity_wrapper_padding) * 2);
        // The list is centred on x using the fixed wrapper width.
        int listLeft = x - context.getResources().getDimensionPixelOffset(R.dimen.video_clarity_wrapper_width) / 2;

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(context.getResources().getDimensionPixelOffset(
                R.dimen.video_clarity_wrapper_width),
                listHeight);
        // The top margin puts the list's bottom edge at the top of the clarity text, converted
        // into root coordinates through the bottom bar's offset, so the list opens upward.
        params.setMargins(listLeft, clarityTop + topLayout - listHeight, 0, 0);
        clarityListLayout.setLayoutParams(params);
        clarityListLayout.setVisibility(View.VISIBLE);

        clarityListLayout.setAlpha(0.0f);
        // Fades in to 0.9 alpha over 200 ms. setListener(null) drops the listener a previous
        // hideClarityPanel animation installed, whose onAnimationEnd would otherwise also run when
        // this fade-in ends and set the list GONE.
        clarityListLayout.animate()
                .alpha(0.9f)
                .setDuration(200)
                .setListener(null);

    }

    /**
     * Does nothing when the list is already GONE, so the call made on every touch is cheap. With
     * anim the list fades to 0 in 200 ms and becomes GONE at the end; otherwise it disappears at
     * once.
     */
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

    @Override
    public void setDragPlayer(boolean isDrag){
        isDragPlayer = isDrag;
    }

    private void onRootViewClicked(View view) {
        // Taps are ignored while any end cover, including adView, is showing, so they do not bring
        // the toolbar over it.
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
        // The battery receiver is registered lazily on the first accepted tap.
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so the icon gets the current level right
        // after registering. surfaceDestroyed and surfaceTextureDestroyed unregister it and clear
        // the field, so a later tap registers it again.
        if (screenReceiver == null) {
            screenReceiver = new BatteryReceiver();
            IntentFilter batteryChangeFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED); // 注册电量
            context.registerReceiver(screenReceiver , batteryChangeFilter);
        }

        // Clock and battery are shown only in full screen; the clock is the wall time formatted as
        // HH:mm, such as 09:05, refreshed on each tap.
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

        // The toolbar decision runs only when the tap was not part of a full-screen drag and
        // playback is not direct play. This method only hides controls itself; showing them is
        // left to the callback through the showToolBar argument.
        if (hasInitialized && !directPlay) {
            boolean showToolBar = false;
            boolean autoPlaying = detailAutoPlay || autoPlayStarted;
            if (!autoPlaying) {
                // A visible toolbar, or in chat live a visible chat bar, means this tap hides it.
                if (bottomBar.getVisibility() == View.VISIBLE) {
                    dismissToolBar();
                    trySetTitleVisiable(false);
                } else {
                    if (isChatLive && chatBottomLayout != null && chatBottomLayout.getVisibility() == View.VISIBLE) {
                        dismissToolBar();
                        trySetTitleVisiable(false);
                    } else {

                        // In detail mode an ad whose play icon or play/pause layer is showing also
                        // hides on tap rather than requesting the toolbar.
                        if (mediaCallback != null
                                && mediaCallback.isAd()
                                && !isFeedMode
                                && (playIcon.getVisibility() == View.VISIBLE || bottomBarLayer.getVisibility() ==
                                View.VISIBLE)) {
                            dismissToolBar();
                            trySetTitleVisiable(false);
                        } else {
                            showToolBar = true;
                            // The title appears with the toolbar only in feed mode outside full
                            // screen.
                            boolean showTitle = isFeedMode && !fullScreenFlag;
                            trySetTitleVisiable(showTitle);
                        }

                    }
                }
            }

            // During patch or auto play the decision is overridden: the toolbar is requested
            // exactly when the play control chosen by the settings is not visible. Example: with
            // the play/pause animation on and cellAutoPlay off, a hidden bottomBarLayer gives
            // showToolBar true.
            if (autoPlayStarted) {
                if (AppData.getInstance().getAbSettings().isShowPlayPauseAnim() && !cellAutoPlay) {
                    showToolBar = bottomBarLayer.getVisibility() != View.VISIBLE;
                } else {
                    showToolBar = playIcon.getVisibility() != View.VISIBLE;
                }
            }

            // The last argument tells the callback whether bottomPanel, the panel that showLoading
            // and showRetry display, is hidden.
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

        // In full screen during auto play the top bar view is shown but the duration text in it
        // stays hidden.
        if(autoPlayStarted && fullScreenFlag) {
            bottomBarView.setVisibility(View.VISIBLE);
            durationText.setVisibility(View.GONE);
        }

        // Resets the drag gate so the next tap is handled normally.
        hasInitialized = true;

    }

    /**
     * Seek gestures are ignored while a patch or auto-play video is marked as started; the
     * callback also has to allow gestures.
     */
    private void onSeekProgressMove(float x) {
        if (checkCallback() && !autoPlayStarted && mediaCallback.isShowGestrue()) {
            mediaCallback.handleTouchProgress(x, false);
        }
    }

    private void onSeekProgressEnd(float x) {
        if (checkCallback() && !autoPlayStarted && mediaCallback.isShowGestrue()) {
            mediaCallback.handleTouchProgress(x, true);
        }
    }

    /**
     * Brightness and volume pass the absolute move distance, the direction flag and the dialog's
     * current progress, which is -1 before the dialog exists.
     */
    private void onBrightnessGestureBegin(float x) {
        if (checkCallback() && mediaCallback.isShowGestrue()) {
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

    /**
     * Current value of the volume dialog's bar, or -1 when showVolume has not built the dialog
     * since the last clearView.
     */
    public int getVolumeProgress() {
        return volumeProgress != null ? volumeProgress.getProgress() : -1;
    }

    public int getBrightnessProgress() {
        return brightnessProgress2 != null ? brightnessProgress2.getProgress() : -1;
    }

    @Override
    public boolean showBrightnessDialog(Context context, int progress) {
        if (context == null) {
            return false;
        }
        // Rebuilt when missing or when fullScreenPending was raised by the constructor or
        // enterFullScreen; clearing the flag here means only the first call after that rebuilds.
        if (null == brightnessDialog2 || fullScreenPending) {
            fullScreenPending = false;
            View view = LayoutInflater.from(context).inflate(R.layout.video_brightness_dialog, null);
            brightnessProgress2 = (ProgressBar) view.findViewById(R.id.brightness_progressbar);
            brightnessText2 = (TextView) view.findViewById(R.id.tv_brightness);
            brightnessIcon2 = (ImageView) view.findViewById(R.id.brightness_image_tip);
            brightnessDialog2 = new Dialog(context, R.style.volume_dialog);
            brightnessDialog2.setContentView(view);

            // Not focusable, not touch-modal and not touchable: the dialog window takes no input,
            // so touches keep reaching the player underneath and the gesture continues.
            brightnessDialog2.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            brightnessDialog2.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            brightnessDialog2.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            brightnessDialog2.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            WindowManager.LayoutParams layoutParams = brightnessDialog2.getWindow().getAttributes();

            // Placement is fixed when the dialog is built: centred on screen in full screen,
            // otherwise top-left gravity with offsets that centre a 155 × 120 dp box on the root
            // view. Example: a 1080 × 608 px root at density 3 gives a 465 × 360 px box and
            // offsets x = 540 − 232 = 308, y = 304 − 180 = 124.
            if (isFullScreen()) {
                layoutParams.gravity = Gravity.CENTER;
            } else {
                brightnessDialog2.getWindow().setGravity(Gravity.TOP | Gravity.LEFT);
                int mWidth = rootView.getWidth();
                int mHeight = rootView.getHeight();

                int brightnessDialogWidth = (int) UIUtils.dip2Px(context, 155);
                int brightnessDialogHeight = (int) UIUtils.dip2Px(context, 120);

                layoutParams.x = (mWidth / 2) - (brightnessDialogWidth / 2);
                layoutParams.y = (mHeight / 2) - (brightnessDialogHeight / 2);
            }
            brightnessDialog2.getWindow().setAttributes(layoutParams);
        }

        // Bar and text are updated on every call, even when the dialog is already showing.
        if (brightnessProgress2 != null) {
            brightnessProgress2.setProgress(progress);
        }

        if (brightnessText2 != null) {
            String msg = progress + "%";
            brightnessText2.setText(msg);
        }

        // Returns true only when this call made the dialog appear; an already showing dialog or a
        // failing show returns false.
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
        // Same rebuild rule as the brightness dialog, driven by hasEnteredFullScreen.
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
            WindowManager.LayoutParams layoutParams = volumeDialog.getWindow().getAttributes();

            if (isFullScreen()) {
                layoutParams.gravity = Gravity.CENTER;
            } else {
                volumeDialog.getWindow().setGravity(Gravity.TOP | Gravity.LEFT);
                int mWidth = rootView.getWidth();
                int mHeight = rootView.getHeight();

                int brightnessDialogWidth = (int) UIUtils.dip2Px(context, 155);
                int brightnessDialogHeight = (int) UIUtils.dip2Px(context, 120);

                layoutParams.x = (mWidth / 2) - (brightnessDialogWidth / 2);
                layoutParams.y = (mHeight / 2) - (brightnessDialogHeight / 2);
            }
            volumeDialog.getWindow().setAttributes(layoutParams);
        }

        // The bar gets the raw value before clamping; the text is limited to 0..100, so 120 shows
        // as 100% and -5 as 0%.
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

        // The icon switches to the muted drawable at 0 or below.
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

    /**
     * handleMsg answers this what value by dismissing the toolbar.
     */
    private static final int MESSAGE_DISMISS_BAR = 1;

    @Override
    public void sendDismissToolBarMsg() {
        // Any pending dismissal is removed first, so each call restarts the two-second timer
        // instead of adding a second one.
        handler.removeMessages(MESSAGE_DISMISS_BAR);
        Message msg = handler.obtainMessage(MESSAGE_DISMISS_BAR);
        handler.sendMessageDelayed(msg, 2000);
    }

    @Override
    public void removeDismissToolBarMsg() {
        handler.removeMessages(MESSAGE_DISMISS_BAR);
    }

    private Pair<Integer, Integer> computeContainerSize(boolean autoRearrange, int width, int height) {
        // isSingl is true when ImageSizeHelper allows a custom ratio for this article and mode; it
        // turns off the swapped full-screen bounds below.
        boolean isSingl = ImageSizeHelper.isRatioEnabled(article, isFeedMode);
        // in full screen, start from the full screen size
        int targetWidth;
        // In full screen without ratio mode the bounds are fullHeight wide and fullWidth high,
        // swapped relative to the values read from the display.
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

        // Returns null, leaving the render view size unchanged, until setVideoSize has supplied a
        // positive video size, and also when the width bound is not positive.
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
            // Example: a 640 × 360 video in bounds of 1080 × 600 scales by width to 607 px high,
            // above 600, so the scale becomes 600 / 360 and the width 1066, giving 1066 × 600.
            f = targetHeight * 1.0f / defaultHeight;
            targetWidth = (int) (defaultWidth * f);
        } else {
            targetHeight = testHeight;
        }

        // if autoReArrange is on, use the calculated width and height
        if (autoRearrange || isFullScreen()) {
            // In every other case the caller's width and height are returned as given and the
            // computed fit is dropped.
            height = targetHeight;
            width = targetWidth;
        }
        // Multi-window persistence
        if (AppData.getInstance().getAbSettings().isPersistVivoMultiWindow() && isVivoMultiWindow()) {
            // In the multi-window case full screen fits the video inside fullWidth × fullHeight by
            // comparing height-to-width ratios. Example: a 640 × 360 video (0.5625) in a 1080 ×
            // 2340 area (about 2.17) is width-bound, giving 1080 × 607. Outside full screen only
            // the width becomes fullWidth.
            if (isFullScreen()) {
                double defaultRatio = defaultWidth != 0 ? (1.0 * defaultHeight / (1.0 * defaultWidth)) : 0;
                double screenRatio = fullWidth != 0 ? (1.0 * fullHeight / (1.0 * fullWidth)) : 0;
                if (screenRatio >= defaultRatio) {
                    width = fullWidth;
                    height = (int) ((double) fullWidth * defaultRatio);
                } else {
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

    /**
     * Full screen sizes against fullWidth × fullHeight, otherwise against the container size
     * stored by setContainerSize. A null result from computeContainerSize leaves the render view
     * as it is.
     */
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

        Pair<Integer, Integer> res = computeContainerSize(autoReArrange, width, height);
        if (res != null) {
            renderView.setVideoSize(res.first.intValue(), res.second.intValue());
        }
    }

    private static final int ANIMATOR_DURATION = 300;

    /**
     * Start and end translationY values of the resize animation; endTranslationY is kept from
     * entering so exiting can start from it.
     */
    private float progressStartX;

    private float endTranslationY;

    private ValueAnimator fadeAnimator;

    // 进入全屏, 全屏退出
    private void animateContainerResize(final boolean autoReArrange) {
        // Runs only when canShowAutoRotateHint allows it; exitFullScreen restores the layout
        // itself in the other case.
        if (!canShowAutoRotateHint()) {
            return;
        }

        // reset the old animator
        cancelResizeAnimation();

        // Entering animates toward the full size, exiting toward the width and height saved by
        // enterFullScreen.
        int targetWidth = autoReArrange ? fullWidth : savedWidth;
        int targetHeight = autoReArrange ? fullHeight : savedHeight;
        Pair<Integer, Integer> res = computeContainerSize(true, targetWidth, targetHeight);
        final View view = renderView.getView();
        final int viewW = view.getWidth(), viewH = view.getHeight();
        int deltaW = res == null ? viewW : res.first, deltaH = res == null ? viewH : res.second;
        final int finalW = deltaW, finalH = deltaH;
        // Ratios of target to current size drive the per-frame size. Example: a 1080 px wide view
        // growing to 1920 has a ratio of about 1.78, so halfway through the width is (0.78 × 0.5 +
        // 1) × 1080 ≈ 1500 px.
        final float deltaWToView = ((float) deltaW) / viewW;
        final float deltaHToView = ((float) deltaH) / viewH;
        // Vertical offset that centres the final height inside fullHeight.
        final float yPosToFullScreen = (fullHeight - deltaH) / 2.0f;

        // Entering starts from the view's current on-screen offset and remembers the end offset in
        // endTranslationY; exiting starts from that remembered offset and runs back toward
        // progressStartX.
        if (autoReArrange) {
            Rect rect = new Rect();
            view.getGlobalVisibleRect(rect);
            progressStartX = rect.bottom - viewH;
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
                lp.width = (int) (((deltaWToView - 1) * animationValue + 1) * viewW);
                lp.height = (int) ((1 + (deltaHToView - 1) * animationValue) * viewH);
                view.setLayoutParams(lp);
            }
        });

        // At the end the view is centred in its parent at exactly the final size with no
        // translation, and the root's layout params are set for full screen or restored for normal
        // screen.
        fadeAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                ViewGroup.LayoutParams lp = view.getLayoutParams();
                if (lp instanceof RelativeLayout.LayoutParams) {
                    // center in parent with the final size
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) lp;
                    params.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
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

    /**
     * end() jumps the animation to its last frame and runs its end listener, so view and layout
     * params reach their final state before the animator is dropped.
     */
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
        // The root is made visible first; the GONE then VISIBLE toggle at the end applies to both
        // render view types.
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
            rsView.setVisibility(View.GONE);
            rsView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only the TextureView variant gets the keep-screen-on flag here.
     */
    @Override
    public void setKeepScreenOnIfNeed(boolean keepScreenOn) {
        if (renderView != null) {
            final View view = renderView.getView();
            if (view instanceof TextureView) {
                view.setKeepScreenOn(keepScreenOn);
            }
        }
    }

    @Override
    public void setContainerSize(int width, int height) {
        if (width == -1) {
            // Use screen width as container width
            width = context.getResources().getDisplayMetrics().widthPixels;
        }
        // Any other width of zero or below is ignored and the previous container size stays.
        if (width <= 0) {
            return;
        }
        containerWidth = width;
        // Outside feed mode and full screen, and without fixedSize, the height comes from the
        // video aspect ratio; otherwise the caller's height is used as given.
        if (!isCellType() && !isFullScreen() && !ctrlFlags.contains(CtrlFlag.fixedSize)) {
            // recalculate video height
            containerHeight = calculateVideoHeight(width);
        } else {
            containerHeight = height;
        }
        setContainerLayoutParams(containerWidth, containerHeight);
    }

    /**
     * Stores the flag in isEndCoverShown.
     */
    @Override
    public void setDetailAutoPlayKeepFullScreen(boolean keepFullScreen) {
        isEndCoverShown = keepFullScreen;
    }

    @Override
    public void startPlayPauseAnimation(boolean playing) {
        // The animation runs only with the play/pause animation setting on, outside live and
        // auto-play cases, and when both views exist.
        if (bottomBarLayer == null ||
                playPauseView == null ||
                !AppData.getInstance().getAbSettings().isShowPlayPauseAnim() ||
                cellAutoPlay ||
                detailAutoPlay ||
                autoPlayStarted) {
            return;
        }

        // A running animation is ended first, so its final frame is applied before the new one
        // starts.
        if (animator != null) {
            animator.end();
        }

        // Animates PlayPauseView's progress property from 0 to 250 over 250 ms at constant speed;
        // setIsToPlay receives the opposite of playing.
        animator = ObjectAnimator.ofInt(playPauseView, "progress", new int[]{0, 250});
        playPauseView.setIsToPlay(!playing);
        playPauseView.setProgress(0);
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(250L);
        animator.start();

    }

    /**
     * Leaves a running animation alone. Otherwise the icon is set to the opposite of the
     * callback's isVideoPlaying; with no callback playback counts as stopped, so true is passed.
     */
    @Override
    public void updatePlayPauseIcon() {
        if (animator != null && animator.isRunning()) {
            return;
        }
        boolean isPlaying = checkCallback() && mediaCallback.isVideoPlaying();
        isPlaying = !isPlaying;
        animatePlayPauseIcon(isPlaying);
    }

    /**
     * Sets the icon at once with progress 0 unless the animation is running; postInvalidate
     * requests a redraw.
     */
    public void animatePlayPauseIcon(boolean playing) {
        if (animator != null && animator.isRunning()) {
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

        // Direct play and detail auto play never show the cover or play controls, whatever the
        // state.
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

        // Remembered so applyFullScreenStyle and applyLayoutStyles can redraw the icon after a
        // mode change.
        isPlaying = playing;

        if (playIcon != null) {
            // With the play/pause animation setting on, the state goes to PlayPauseView; otherwise
            // a full-screen or normal-screen drawable is chosen. isVolcanoLive selects its own
            // drawables.
            if (playing) {

                if (isVolcanoLive) {
                    playIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.playicon_volcanolivw_selector));
                } else {

                    if (AppData.getInstance().getAbSettings().isShowPlayPauseAnim()) {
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
                    if (AppData.getInstance().getAbSettings().isShowPlayPauseAnim()) {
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

    /**
     * Which control shows depends on the setting: the animated play/pause layer when the animation
     * is on and cellAutoPlay is off, the plain play icon otherwise.
     */
    @Override
    public void showPlayBtn(boolean show) {
        if (AppData.getInstance().getAbSettings().isShowPlayPauseAnim() && !cellAutoPlay) {
            UIUtils.setViewVisibility(bottomBarLayer, show ? View.VISIBLE : View.GONE);
        } else {
            playIcon.setVisibility(show ? View.VISIBLE : View.GONE);
        }

    }

    /**
     * During auto play both title views and the duration label are hidden instead. Otherwise the
     * same string goes to titleText and durationText.
     */
    @Override
    public void setTitle(String title) {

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
        // The count shows only in feed mode outside full screen, and only when
        // setShouldShowWatchCount enabled it.
        boolean isViewVisible = isFeedMode  && !fullScreenFlag&&hasTitleExtra;

        if(isViewVisible){
            // Counts above 9999 are shown in units of ten thousand with integer division, using
            // the _wan strings. Example: 123456 passes 12; 9999 passes 9999 with the plain string.
            // Single-type videos use the live variants.
            boolean isCountExceed = watchCount > 9999;
            String watchCountStr = context.getString(isCountExceed ?
                    (article.isVideoTypeSingle() ? R.string.video_live_watch_count_wan : R.string.video_watch_count_wan) :
                    (article.isVideoTypeSingle() ? R.string.video_live_watch_count : R.string.video_watch_count)
                    , isCountExceed ? (watchCount / 10000) : watchCount);

            UIUtils.setTxtAndAdjustVisible(durationLabelText, watchCountStr);
        }

    }

    /**
     * Cleared by checkAdVideoPlay; while true, showNewCover and showRelatedVideo do nothing.
     */
    private boolean adPlaying;

    /**
     * Set in surfaceCreated and cleared in surfaceDestroyed, both only for the render view's own
     * holder; returned by isSurfaceViewValid.
     */
    private boolean isPlaying2;

    /**
     * Article the end cover offers next: the next feed cell's article or the one passed in detail
     * mode; reshowEndCover and applyFullScreenStyle reuse it.
     */
    private Article detailArticle;

    /**
     * 更新广告剩余时间
     */
    @Override
    public void updateAdLeftTime(int playCount, int countDownTime) {
        // Negative counts are shown as 0.
        if (playCount < 0) {
            playCount = 0;
        }

        // The raw countdown is stored on the action layout for its click handler, which picks skip
        // or jump from its sign.
        adActionLayout.setTag(countDownTime);

        adLeftTime.setText(String.valueOf(playCount));
        // While counting down the button shows the smaller of the two numbers. Example: playCount
        // 8 and countDownTime 5 show 5; playCount 3 and countDownTime 5 show 3. At zero or below
        // it shows the skip text with its icon.
        if (countDownTime > 0) {
            adJumpButton.setText(context.getResources().getString(R.string.video_skip_ad_left_time, countDownTime > playCount ? playCount : countDownTime));
            adJumpButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else {
            adJumpButton.setText(context.getResources().getString(R.string.video_skip_ad));
            adJumpButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.skipicon_ad_video, 0);
            adJumpButton.setCompoundDrawablePadding(10);
        }
    }

    /**
     * 更新容器布局大小
     */
    @Override
    public void setContainerLayoutParams(int w, int h) {
        ViewGroup.LayoutParams params = rootView.getLayoutParams();
        if (params == null) {
            return;
        }
        // MATCH_PARENT, WRAP_CONTENT or a positive size is applied; 0 or any other negative leaves
        // that dimension as it was.
        if (w == ViewGroup.LayoutParams.MATCH_PARENT || w == ViewGroup.LayoutParams.WRAP_CONTENT || w > 0) {
            params.width = w;
        }
        if (h == ViewGroup.LayoutParams.MATCH_PARENT || h == ViewGroup.LayoutParams.WRAP_CONTENT || h > 0) {
            params.height = h;
        }
        rootView.setLayoutParams(params);
    }

    /**
     * 计算自适应容器高度
     */
    private int calculateVideoHeight(int containerWidth) {
        // Returns 0 until setVideoSize supplies a positive size.
        if (defaultWidth <= 0 || defaultHeight <= 0) {
            return 0;
        }
        int maxHeight = context.getResources().getDimensionPixelSize(R.dimen.video_container_maxheight);
        int minHeight = context.getResources().getDimensionPixelSize(R.dimen.video_container_minheight);
        // Scales the video height by the width ratio and clamps it into the min and max
        // dimensions. Example: width 1080 for a 640 × 360 video gives 607 px, which is then raised
        // or lowered if it falls outside that range.
        float scale = containerWidth * 1.0F / defaultWidth;
        int containerHeight = (int) (defaultHeight * scale);
        if (containerHeight > maxHeight) {
            containerHeight = maxHeight;
        } else if (containerHeight < minHeight) {
            containerHeight = minHeight;
        }
        return containerHeight;
    }

    @Override
    public void setVideoSize(int defaultWidth, int defaultHeight) {
        this.defaultWidth = defaultWidth;
        this.defaultHeight = defaultHeight;
    }

    @Override
    public void setSeekProgress(int progress) {
        // In direct and auto play the thin progress bar is hidden and neither bar is updated.
        if (directPlay || autoPlayStarted || detailAutoPlay) {
            progressBar.setVisibility(View.GONE);
        } else {
            // The thin bar shows only while the toolbar is hidden, so one progress indicator is
            // visible at a time; both bars still receive the value.
            if (bottomBar != null && bottomBar.getVisibility() == View.VISIBLE) {
                progressBar.setVisibility(View.GONE);
            } else {
                progressBar.setVisibility(View.VISIBLE);
            }
            progressSeekBar.setProgress(progress);
            progressBar.setProgress(progress);
        }
    }

    @Override
    public void setDirectPlay(boolean directPlay) {
        this.directPlay = directPlay;
    }

    @Override
    public void setSeekSecondaryProgress(int progress) {
        if (directPlay || autoPlayStarted || detailAutoPlay) {
            progressBar.setVisibility(View.GONE);
        } else {
            if (bottomBar != null && bottomBar.getVisibility() == View.VISIBLE) {
                progressBar.setVisibility(View.GONE);
            } else {
                progressBar.setVisibility(View.VISIBLE);
            }
            progressSeekBar.setSecondaryProgress(progress);
            progressBar.setSecondaryProgress(progress);
        }
    }

    /**
     * Skipped during auto play. currentTimeText receives the formatted total and totalTimeText the
     * played time; the seek bar gets the played share as a percentage, for example 30000 of 120000
     * ms gives 25.
     */
    @Override
    public void setTimeDesc(long playedTime, long totalTime) {
        if (autoPlayStarted || detailAutoPlay) {
            return;
        }
        String totalTimeStr = formatTime(totalTime);
        currentTimeText.setText(totalTimeStr);
        String playedTimeStr = formatTime(playedTime);
        totalTimeText.setText(playedTimeStr);

        int percent = calculatePercent(playedTime, totalTime);
        // Setting progress here also reaches the callback's onProgressChanged, with fromUser
        // false.
        progressSeekBar.setProgress(percent);
    }

    @Override
    public void setTimePlayTv(long videoDur) {
        if (autoPlayStarted || detailAutoPlay) {
            return;
        }
        String tvTime = formatTime(videoDur);
        totalTimeText.setText(tvTime);
    }

    @Override
    public void showMediaPlayer(ViewGroup parent) {
        // A view can have only one parent, so the root is removed from any previous parent before
        // being added to the new one.
        if (rootView.getParent() != null) {
            ((ViewGroup)rootView.getParent()).removeView(rootView);
        }
        parent.addView(rootView);
        setVisibility(View.VISIBLE);
        coverLayout.setVisibility(View.GONE);
        showNoSoundTip(false);
        // Resumes the image loader that releaseMediaPlayer stops.
        imageLoader.resume();
    }

    @Override
    public void dismissCover() {
        UIUtils.setViewVisibility(coverLayout, View.GONE);
    }

    @Override
    public void dismissMediaPlayer(){
        setVisibility(View.GONE);
    }

    /**
     * In full screen errorView is shown as the loading indicator, otherwise loadingProgress; the
     * retry view and all play and bar controls are hidden while loading.
     */
    @Override
    public void showLoading() {
        bottomPanel.setVisibility(View.VISIBLE);
        if (fullScreenFlag) {
            errorView.setVisibility(View.VISIBLE);
        } else {
            loadingProgress.setVisibility(View.VISIBLE);
        }
        loadingRetry.setVisibility(View.GONE);
        if (playIcon.getVisibility() == View.VISIBLE) {
            playIcon.setVisibility(View.GONE);
        }
        if (bottomBarLayer.getVisibility() == View.VISIBLE) {
            bottomBarLayer.setVisibility(View.GONE);
        }
        if (bottomBar.getVisibility() == View.VISIBLE) {
            bottomBar.setVisibility(View.GONE);
            bottomControls.setVisibility(View.GONE);
        }
    }

    @Override
    public void setArticle(Article article) {
        this.article = article;
    }

    /**
     * The watermark view can appear only when the setting allows it; otherwise it is hidden
     * whatever show says.
     */
    @Override
    public void showOrHideWatermark(boolean show) {
        if (AppData.getInstance().getAbSettings().isShowWaterMark()) {
            if (show) {
                UIUtils.setViewVisibility(coverIcon, View.VISIBLE);
            } else {
                UIUtils.setViewVisibility(coverIcon, View.GONE);
            }
        } else {
            UIUtils.setViewVisibility(coverIcon, View.GONE);
        }
    }

    @Override
    public void setShouldShowWatchCount(boolean show) {
        hasTitleExtra = show;
    }

    @Override
    public View getMediaView() {
        return renderView == null ? null : renderView.getView();
    }

    @Override
    public void showNewCover(Article article) {
        // Nothing happens while an ad is marked as playing.
        if (adPlaying) {
            return;
        }

        // The article becomes the current one, so later replay and share events refer to it.
        setArticle(article);
        if (checkCallback() && article != null) {
            String tag = "show_" + mediaCallback.getCategoryName();
            JSONObject jsonObj = new JSONObject();
            try {
                if (isFeedMode) {
                    jsonObj.put("position", "list_video_over");
                } else {
                    jsonObj.put("position", "detail_video_over");
                }
            } catch (Exception e) {

            }
            // One show event each for the replay and share buttons, both with the list or detail
            // position.
            MobClickCombiner.onEvent(context, "replay", tag, article.mGroupId, 0L, jsonObj);
            MobClickCombiner.onEvent(context, "share", tag, article.mGroupId, 0L, jsonObj);
        }

        UIUtils.setViewVisibility(coverLayout, View.GONE);
        dismissToolBar(false, true);
        // The poster appears only when setThirdImageUrl stored a non-empty URL.
        if (!StringUtils.isEmpty(currentVideoTitle)) {
            coverPoster.setVisibility(View.VISIBLE);
        }
        if (article != null) {
            if (article.detailVideoLargeImage != null) {
                ImageUtils.bindImage(finishCoverImage, article.detailVideoLargeImage);
            }
            UIUtils.setText(finishCoverTitle, article.title);
            moreButton.setText(ImageSizeHelper.formatDuration(article.videoDuration), false);
        }
        // In detail mode the title and duration are hidden and back is shown.
        if (!isFeedMode){
            UIUtils.setViewVisibility(finishCoverTitle, View.GONE);
            UIUtils.setViewVisibility(moreButton, View.GONE);
            UIUtils.setViewVisibility(backText2, View.VISIBLE);
        }
        UIUtils.setViewVisibility(playIcon, View.GONE);
        UIUtils.setViewVisibility(bottomBarLayer, View.GONE);
        UIUtils.setViewVisibility(endCoverView, View.VISIBLE);
    }

    @Override
    public void showLoadingCover(ImageInfo imageInfo) {
        loadingCover.setVisibility(View.VISIBLE);
        ImageUtils.bindImage(loadingCoverImage, imageInfo);
    }

    @Override
    public void showEndCover(CellRef cellRef, Article detailArticle) {
        if(!checkCallback()) {
            return;
        }
        // The clarity list and replay cover are cleared and both end-cover callbacks unregistered,
        // so the registration below starts fresh and is not doubled.
        hideClarityPanel(false);
        dismissNewCover();
        mediaCallback.unregisterStopEndCoverCallback();
        mediaCallback.unregisterReshowEndCoverCallback();
        // Every new end cover starts its countdown at 5 seconds.
        autoPlayCountdown = 5;
        if (isFeedMode) {
            IVideoAutoPlayFeed mVideoAutoPlayFeeddHelper = mediaCallback.getVideoAutoPlayHelperFeed();
            // In feed mode with the helper's dialog on screen there is no auto play: full screen
            // is left and the replay cover is shown instead.
            if (mVideoAutoPlayFeeddHelper != null && mVideoAutoPlayFeeddHelper.isDlgShowing()) {
                if(isFullScreen()) {
                    mediaCallback.handleFullScreenBackClick(this, null);
                }
                showNewCover(article);
                return;
            } else {
                // cellRef is the next feed cell. A missing cell or a cell without an article ends
                // the chain: the accumulated play count is reported under list_quit_auto when
                // there is no cell, or list_last_refresh when the cell has no article, the count
                // is cleared, full screen is left and the replay cover is shown.
                this.cellRef = cellRef;
                if (this.cellRef == null || this.cellRef.article == null) {
                    if(this.cellRef == null && hasAutoPlayHelper()
                            && mediaCallback.getVideoAutoPlayHelperFeed().getAutoPlayCountInFeed() > 0) {
                        //如果没有自动播放了
                        MobClickCombiner.onEvent(context, "auto_play_stop", "list_quit_auto", mediaCallback.getVideoAutoPlayHelperFeed().getAutoPlayCountInFeed(), 0L);
                        mediaCallback.getVideoAutoPlayHelperFeed().clearAutoPlayCountInFeed();
                    }

                    //到底了
                    if (this.cellRef != null && this.cellRef.article == null && hasAutoPlayHelper()
                            && mediaCallback.getVideoAutoPlayHelperFeed().getAutoPlayCountInFeed() > 0) {
                        MobClickCombiner.onEvent(context, "auto_play_stop", "list_last_refresh", mediaCallback.getVideoAutoPlayHelperFeed().getAutoPlayCountInFeed(), 0L);
                        mediaCallback.getVideoAutoPlayHelperFeed().clearAutoPlayCountInFeed();
                    }

                    if(isFullScreen()) {
                        mediaCallback.handleFullScreenBackClick(this, null);
                    }

                    showNewCover(article);
                    return;
                } else if (this.cellRef != null) {
                    // The next cell's article is what the end cover offers.
                    this.detailArticle = this.cellRef.article;
                }
            }
        } else {
            // Detail mode offers the article passed in.
            this.detailArticle = detailArticle;
            AutoPlayManager mVideoAutoPlayDetailHelper = mediaCallback
                    .getVideoAutoPlayHelperDetail();
            // When auto play is blocked outside full screen, the cover is drawn with the count at
            // 0, which shows the static will-play-next text, and the countdown runnable is never
            // posted.
            if(mVideoAutoPlayDetailHelper != null && mVideoAutoPlayDetailHelper.isAutoPlayBlocked() && !isFullScreen()) {
                autoPlayCountdown = 0;
                mediaCallback.registerStopEndCoverCallback();
                mediaCallback.registerReshowEndCoverCallback();
                showEndCoverNormalScreen(this.detailArticle);
                mVideoAutoPlayDetailHelper.reportAutoNextShow(context, fullScreenFlag, false);
                return;
            }
        }
        mediaCallback.registerStopEndCoverCallback();
        mediaCallback.registerReshowEndCoverCallback();
        // Full screen chooses the portrait or landscape full-screen cover; otherwise the
        // normal-screen cover, which in feed mode hands off to autoFeedPlayRunnable.
        if (isFullScreen()) {
            showEndCoverFullScreen(this.detailArticle);
        } else {
            showEndCoverNormalScreen(this.detailArticle);
        }

        if (isFeedMode) {
            // The feed show event is logged only in full screen, always with auto_type auto_play.
            String label = "show_" + this.cellRef.category;
            if (isFullScreen()) {
                JSONObject jsonObj = new JSONObject();
                try{
                    jsonObj.put("position", "fullscreen");
                    jsonObj.put("auto_type", "auto_play");
                } catch (JSONException e) {

                }
                MobClickCombiner.onEvent(context, "auto_next", label, this.cellRef.article.mGroupId, 0L, jsonObj);
            }
        } else {
            AutoPlayManager mVideoAutoPlayDetailHelper = mediaCallback.getVideoAutoPlayHelperDetail();
            if (mVideoAutoPlayDetailHelper != null) {
                mVideoAutoPlayDetailHelper.reportAutoNextShow(context, fullScreenFlag, true);
            }
        }
        // The one-second countdown ticks run in detail mode and in feed full screen; feed normal
        // screen relies on showRunnable, posted by showEndCoverNormalScreen.
        if (!isFeedMode || isFullScreen()) {
            handler.postDelayed(hideRunnable, 1000);
        }
    }

    /**
     * Acts only in detail mode, when a cover is on screen and its countdown has stopped at 0 or
     * below; the countdown then restarts at 5 and the cover is drawn again for the current mode.
     */
    @Override
    public void reshowEndCover() {
        boolean needShow = false;
        if (adView != null && adView.getVisibility() == View.VISIBLE) {
            needShow = true;
        }
        if(isAnyEndCoverVisible()) {
            needShow = true;
        }
        if (!needShow || autoPlayCountdown > 0 || isFeedMode)
            return;
        autoPlayCountdown = 5;
        if (needShow) {
            if (isFullScreen()) {
                showEndCoverFullScreen(detailArticle);
            } else {
                showEndCoverNormalScreen(detailArticle);
            }
            handler.postDelayed(hideRunnable, 1000);
        }
    }

    /**
     * Setting the count to 0 and removing hideRunnable stops the countdown; sensor rotation is
     * switched off, and in feed mode back is hidden.
     */
    @Override
    public void dismissAllEndCover() {
        autoPlayCountdown = 0;
        handler.removeCallbacks(hideRunnable);
        disableAutoRotate();
        if(isFeedMode) {
            UIUtils.setViewVisibility(backText2, View.GONE);
        }
        UIUtils.setViewVisibility(adView, View.GONE);
        UIUtils.setViewVisibility(autoPlayEndCoverFullscreen, View.GONE);
        UIUtils.setViewVisibility(autoPlayPanel, View.GONE);
    }

    /**
     * Acts only while a cover is on screen. The countdown is cancelled and the tip views get the
     * will-play-next text in the weak colour; the click handlers later compare against this text
     * to log unauto_play.
     */
    @Override
    public void stopAutoPlayEndCover() {
        if(!isAnyEndCoverVisible() && !isEndCoverAdVisible()) {
            return;
        }
        String willPlayNext = context.getString(R.string.will_play_next);
        handler.removeCallbacks(hideRunnable);
        autoPlayCountdown = 0;
        int length = willPlayNext.length();
        SpannableStringBuilder builder = new SpannableStringBuilder(willPlayNext);
        ForegroundColorSpan weakColorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.ssxinzi9));
        builder.setSpan(weakColorSpan, 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        UIUtils.setText(autoPlayFullscreenTimeTip, builder);
        UIUtils.setText(autoNextFullScreenTitleText, builder);
        UIUtils.setText(autoNextTitleText, builder);
    }

    /**
     * Same test as isEndCoverAdVisible: whether adView, the normal-screen end cover, is on screen.
     */
    @Override
    public boolean isEndCoverLayoutVisible() {
        return adView != null && adView.getVisibility() == View.VISIBLE;
    }

    /**
     * On resume the cover reappears only in detail mode outside full screen, and with the count at
     * 0 it shows the static text without restarting the countdown.
     */
    @Override
    public void showEndCoverOnResume(Article article) {
        autoPlayCountdown = 0;
        if (isFeedMode || isFullScreen()) {
            return;
        }
        showEndCoverNormalScreen(article);
    }

    @Override
    public void showEndCoverNormalScreen(final Article detailArticle) {
        if (!checkCallback() || context == null || detailArticle == null) {
            return;
        }
        // A pending endCoverReturning is consumed here. In feed mode the call ends right away; in
        // detail mode the countdown is cancelled and the cover is drawn with the count at 0.
        if (endCoverReturning && isFeedMode){
            handler.removeCallbacks(hideRunnable);
            UIUtils.setViewVisibility(backText2, View.GONE);
            endCoverReturning = false;
            return;
        }
        if (endCoverReturning && !isFeedMode){
            endCoverReturning = false;
            handler.removeCallbacks(hideRunnable);
            autoPlayCountdown=0;
        }

        // Feed mode outside full screen shows no cover: the player is dismissed through the
        // callback and autoFeedPlayRunnable starts the next item after one second.
        if (isFeedMode && !isFullScreen()){
            handler.removeCallbacks(hideRunnable);
            UIUtils.setViewVisibility(backText2, View.GONE);
            mediaCallback.dismiss(true);
            handler.postDelayed(showRunnable, 1000);
            return;
        }
        // Sensor rotation follows the full-screen-auto-play-next setting: off disables it, on
        // enables it when the callback says this video may rotate.
        if (!AppData.getInstance().getAbSettings().isFullScreenAutoPlayNext()) {
            disableAutoRotate();
        } else if (mediaCallback.isCurrentVideoAutoRotatable()) {
            enableAutoRotate();
        }
        UIUtils.setViewVisibility(coverLayout, View.GONE);
        dismissToolBar(false, true);
        if(isFeedMode) {
            UIUtils.setViewVisibility(backText2, View.GONE);
        } else {
            UIUtils.setViewVisibility(backText2, View.VISIBLE);
        }
        UIUtils.setViewVisibility(autoPlayEndCoverFullscreen, View.GONE);
        UIUtils.setViewVisibility(autoPlayPanel, View.GONE);
        UIUtils.setViewVisibility(adView, View.VISIBLE);
        ImageInfo imageInfo = null;
        if (detailArticle != null) {
            if (detailArticle.detailVideoLargeImage != null) {
                imageInfo = detailArticle.detailVideoLargeImage;
            }
            // Thumbnail width is a third of the shorter screen side minus the padding, with a 16:9
            // height. Example: 1080 px and 60 px of padding give 340 × 191 px.
            int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
            int screenHeight = context.getResources().getDisplayMetrics().heightPixels;
            screenWidth = screenWidth <= screenHeight ? screenWidth : screenHeight;
            int padding = context.getResources().getDimensionPixelOffset(R.dimen.item_image_total_padding);
            int detailImageWidth = (screenWidth - padding) / 3;
            int detailImageHeight = detailImageWidth * 9 / 16;
            setImageViewSize(autoNextCoverImage, detailImageWidth, detailImageHeight);
            ImageUtils.bindImage(autoNextCoverImage, imageInfo);
            String title = detailArticle.getArticleTitle();
            UIUtils.setText(autoPlayTitle, title);
            // With the count at 0 the whole will_play_next text is in the weak colour; otherwise
            // the one-digit count is in the strong colour and the rest in the weak one.
            String timeTip = autoPlayCountdown + context.getString(R.string.autoplay_time_tip);
            if(autoPlayCountdown == 0) {
                timeTip = context.getString(R.string.will_play_next);
            }
            int length = timeTip.length();
            SpannableStringBuilder builder = new SpannableStringBuilder(timeTip);
            ForegroundColorSpan strongColorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.ssxinzi4));
            ForegroundColorSpan weakColorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.ssxinzi9));
            if(autoPlayCountdown == 0) {
                builder.setSpan(weakColorSpan, 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                builder.setSpan(strongColorSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.setSpan(weakColorSpan, 1, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            UIUtils.setText(autoNextTitleText, builder);
            UIUtils.setText(autoNextTouchView, context.getString(R.string.cancel_play_next));
        }
    }

    @Override
    public void showEndCoverFullScreen(final Article detailArticle) {
        if (!checkCallback() || context == null) {
            return;
        }
        if (mediaCallback.isCurrentVideoAutoRotatable()) {
            enableAutoRotate();
        }
        UIUtils.setViewVisibility(coverLayout, View.GONE);
        dismissToolBar(false, true);

        // Portrait is decided by the root view's current size: taller than wide uses the cover in
        // autoPlayPanel, anything else, including a root not yet laid out at 0 × 0, uses the cover
        // in autoPlayEndCoverFullscreen.
        boolean isPortrait = false;
        if (rootView != null) {
            int w = rootView.getWidth();
            int h = rootView.getHeight();
            if (h > w) {
                isPortrait = true;
            }
        }
        if (isPortrait) {
            showRightRecommendCover(detailArticle);
        } else {
            showLeftRecommendCover(detailArticle);
        }
    }

    /**
     * adView is the normal-screen end cover; this check and isAnyEndCoverVisible together cover
     * all three end covers.
     */
    private boolean isEndCoverAdVisible() {
        return adView != null && adView.getVisibility() == View.VISIBLE;
    }

    /**
     * Checks only the two full-screen covers, autoPlayEndCoverFullscreen and autoPlayPanel.
     */
    private boolean isAnyEndCoverVisible() {
        boolean isEndCoverVisible = false;
        if (autoPlayEndCoverFullscreen != null && autoPlayEndCoverFullscreen.getVisibility() == View.VISIBLE) {
            isEndCoverVisible = true;
        } else if (autoPlayPanel != null && autoPlayPanel.getVisibility() == View.VISIBLE) {
            isEndCoverVisible = true;
        }
        return isEndCoverVisible;
    }

    /**
     * Swaps the normal-screen cover for the portrait full-screen one. The thumbnail is twice the
     * normal-screen size, for example 680 × 382 px where the normal cover uses 340 × 191, and the
     * tip text follows the same zero and non-zero rules.
     */
    private void showRightRecommendCover(final Article detailArticle) {
        UIUtils.setViewVisibility(adView, View.GONE);
        UIUtils.setViewVisibility(autoPlayPanel, View.VISIBLE);
        UIUtils.setViewVisibility(backText2, View.VISIBLE);
        if (detailArticle != null) {
            ImageInfo imageInfo = null;
            if (detailArticle.detailVideoLargeImage != null) {
                imageInfo = detailArticle.detailVideoLargeImage;
            }
            int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
            int screenHeight = context.getResources().getDisplayMetrics().heightPixels;
            screenWidth = screenWidth <= screenHeight ? screenWidth : screenHeight;
            int padding = context.getResources().getDimensionPixelOffset(R.dimen.item_image_total_padding);
            int detailImageWidth = (screenWidth - padding) / 3;
            int detailImageHeight = detailImageWidth * 9 / 16;
            setImageViewSize(autoNextFullScreenCoverImage, detailImageWidth * 2, detailImageHeight * 2);
            ImageUtils.bindImage(autoNextFullScreenCoverImage, imageInfo);
            String title = detailArticle.getArticleTitle();
            UIUtils.setText(autoPlayPortraitTitle, title);
            String timeTip = autoPlayCountdown + context.getString(R.string.autoplay_time_tip);
            if(autoPlayCountdown == 0) {
                timeTip = context.getString(R.string.will_play_next);
            }
            int length = timeTip.length();
            SpannableStringBuilder builder = new SpannableStringBuilder(timeTip);
            ForegroundColorSpan strongColorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.ssxinzi4));
            ForegroundColorSpan weakColorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.ssxinzi9));
            if(autoPlayCountdown == 0) {
                builder.setSpan(weakColorSpan, 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                builder.setSpan(strongColorSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.setSpan(weakColorSpan, 1, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            UIUtils.setText(autoNextFullScreenTitleText, builder);
        }
    }

    /**
     * Landscape counterpart using autoPlayEndCoverFullscreen; it also puts the cancel text on
     * autoPlayCountText, whose click leaves full screen.
     */
    private void showLeftRecommendCover(final Article detailArticle) {
        UIUtils.setViewVisibility(adView, View.GONE);
        UIUtils.setViewVisibility(autoPlayEndCoverFullscreen, View.VISIBLE);
        UIUtils.setViewVisibility(backText2, View.VISIBLE);
        if (detailArticle != null) {
            ImageInfo imageInfo = null;
            if (detailArticle.detailVideoLargeImage != null) {
                imageInfo = detailArticle.detailVideoLargeImage;
            }
            int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
            int screenHeight = context.getResources().getDisplayMetrics().heightPixels;
            screenWidth = screenWidth <= screenHeight ? screenWidth : screenHeight;
            int padding = context.getResources().getDimensionPixelOffset(R.dimen.item_image_total_padding);
            int detailImageWidth = (screenWidth - padding) / 3;
            int detailImageHeight = detailImageWidth * 9 / 16;
            setImageViewSize(autoPlayCoverImage, detailImageWidth * 2, detailImageHeight * 2);
            ImageUtils.bindImage(autoPlayCoverImage, imageInfo);
            String title = detailArticle.getArticleTitle();
            UIUtils.setText(autoPlayFullscreenTitle, title);
            String timeTip = autoPlayCountdown + context.getString(R.string.autoplay_time_tip);
            if(autoPlayCountdown == 0) {
                timeTip = context.getString(R.string.will_play_next);
            }
            int length = timeTip.length();
            SpannableStringBuilder builder = new SpannableStringBuilder(timeTip);
            ForegroundColorSpan strongColorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.ssxinzi4));
            ForegroundColorSpan weakColorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.ssxinzi9));
            if(autoPlayCountdown == 0) {
                builder.setSpan(weakColorSpan, 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                builder.setSpan(strongColorSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.setSpan(weakColorSpan, 1, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            UIUtils.setText(autoPlayFullscreenTimeTip, builder);
            UIUtils.setText(autoPlayCountText, context.getString(R.string.cancel_play_next));
        }
    }

    /**
     * Only positive sizes are applied; without layout params the view is left untouched.
     */
    private void setImageViewSize(ImageView imageView, int width, int height) {
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        if (params != null) {
            if (width > 0) {
                params.width = width;
            }
            if (height > 0) {
                params.height = height;
            }
            imageView.setLayoutParams(params);
        }
    }

    @Override
    public void dismissLoading() {
        bottomPanel.setVisibility(View.GONE);
        loadingProgress.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
    }

    @Override
    public void dismissLoadingCover() {
        UIUtils.setViewVisibility(loadingCover, View.GONE);
    }

    @Override
    public void dismissEndCover() {
        UIUtils.setViewVisibility(endCover, View.GONE);
    }

    @Override
    public void removeMediaView() {
        if (rootView != null && rootView.getParent() != null) {
            ((ViewGroup)rootView.getParent()).removeView(rootView);
        }
    }

    /**
     * Hides the toolbar and shows the retry panel in place of the loading indicator for the
     * current mode.
     */
    @Override
    public void showRetry() {
        dismissToolBar();
        bottomPanel.setVisibility(View.VISIBLE);
        loadingRetry.setVisibility(View.VISIBLE);
        endCoverPanel.setVisibility(View.VISIBLE);
        if (fullScreenFlag) {
            errorView.setVisibility(View.GONE);
        } else {
            loadingProgress.setVisibility(View.GONE);
        }
    }

    @Override
    public void dismissRetry() {
        bottomPanel.setVisibility(View.GONE);
        loadingRetry.setVisibility(View.GONE);
        endCoverPanel.setVisibility(View.GONE);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Holders other than the render view's are ignored, so they neither set isPlaying2 nor
        // reach the callback.
        if (holder != renderView.getHolder())
            return;
        isPlaying2 = true;
        if (checkCallback()) {
            mediaCallback.surfaceCreated(this, holder);
        }
    }

   private AsyncImageView adImageTwo;

   private float totalTimeTextSize;

   private ColorStateList totalTimeTextColors;

   private float totalTimeAlpha;

   private float currentTimeTextSize;

   private ColorStateList currentTimeTextColors;

   private float currentTimeAlpha;

   private ColorStateList durationTextColor;

   private float durationAlpha;

   private View bottomShadow;

   /**
    * Set by surfaceTextureCreated; cleared by surfaceTextureDestroyed and, for the render view's
    * own holder, by surfaceDestroyed.
    */
   private boolean surfaceAvailable;

   private View containerView;

   private long lastSurfaceUpdateTime;

   private ImageView errorTip;

   private TextView topBackText;

   private View titleLayout;

   private View mediaControlLayout;

   private int savedTopMargin;

   private int savedLeftMargin;

   private int savedRuleBelow;

   private Rect savedMargins = new Rect();

   private Rect totalTimeMargins = new Rect();

   private Rect currentTimeMargins = new Rect();

   private Rect fullScreenButtonMargins = new Rect();

   private int bottomBarHeight;

   private Rect durationMargins = new Rect();

   private int topBarHeight;

   /**
    * Set by releaseMediaPlayer; showRelatedVideo hides the go-detail text while it is false.
    */
   private boolean firstRelease;

   /**
    * When true, enterFullScreen keeps the previously saved size and margins and does not reapply
    * the full-screen styles; enterFullScreen and exitFullScreen both clear it.
    */
   private boolean restoringFullScreen;

   private boolean isLiveRoom;

   private boolean hasAdCover;

   /**
    * Container height saved by enterFullScreen and written back on exit; restorePlayerLayoutParams
    * and restoreSiblingLayout may replace it with a computed height.
    */
   private int savedContainerHeight;

   /**
    * Uptime at construction; rotation delays outside skipRotateDelay are measured from it.
    */
   private final long startTime = SystemClock.uptimeMillis();

   /**
    * Orientation of the last request posted by onRotationChanged, kept so a surface size change
    * can re-post it once; -1 after re-posting.
    */
   private int orientationLockMode;

   @Override
   public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
      this.lastSurfaceUpdateTime = SystemClock.uptimeMillis();
      // Re-post a pending orientation message with a delay measured from the start time
      if (this.handler.hasMessages(2)) {
         this.handler.removeMessages(2);
         if (this.orientationLockMode != -1) {
            long delay;
            if (!this.isFeedMode) {
               // Example: in detail mode 1000 ms after construction the delay is 2500 − 1000 =
               // 1500 ms; after 3000 ms it is the 500 ms floor. Feed mode always waits 500 ms.
               delay = Math.max(2500L - (SystemClock.uptimeMillis() - this.startTime), 500L);
            } else {
               delay = 500L;
            }

            this.handler.sendMessageDelayed(Message.obtain(this.handler, ROTATE_MESSAGE, this.orientationLockMode, 0), delay);
            // Cleared so the request is re-posted only once; a further size change while it is
            // pending removes it without re-posting.
            this.orientationLockMode = -1;
         }
      }

      // The rotation handling above runs for any holder; only the render view's own holder reaches
      // the callback.
      if (holder != this.renderView.getHolder()) {
         return;
      }
      if (this.checkCallback()) {
         this.mediaCallback.surfaceChanged(this, holder, format, width, height);
      }

   }

   @Override
   public void surfaceDestroyed(SurfaceHolder holder) {
      // Cancels any pending rotation and unregisters the battery receiver; unregistering a
      // receiver that is not registered throws, which is caught and printed.
      this.handler.removeMessages(2);
      if (this.screenReceiver != null) {
         try {
            this.context.unregisterReceiver(this.screenReceiver);
            this.screenReceiver = null;
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

      if (holder != this.renderView.getHolder()) {
         return;
      }

      // The flags drop only for the render view's own holder.
      this.surfaceAvailable = false;
      this.isPlaying2 = false;
      if (this.checkCallback()) {
         this.mediaCallback.surfaceDestroyed(this, holder);
      }

   }

   @Override
   public void surfaceTextureCreated(SurfaceTexture surface, int width, int height) {
      this.surfaceAvailable = true;
      if (this.checkCallback()) {
         this.mediaCallback.surfaceTextureCreated(this, surface);
      }
   }

   /**
    * Same rotation re-post rule as surfaceChanged; texture size changes are not forwarded to the
    * callback.
    */
   @Override
   public void surfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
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

            this.handler.sendMessageDelayed(Message.obtain(this.handler, ROTATE_MESSAGE, this.orientationLockMode, 0), delay);
            this.orientationLockMode = -1;
         }
      }

   }

   /**
    * Mirrors surfaceDestroyed for the texture path without any holder check, and returns true to
    * its caller.
    */
   @Override
   public boolean surfaceTextureDestroyed(SurfaceTexture surface) {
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
      return true;
   }

   /**
    * Clears the ad-playing mark so covers can show again, and hides every ad cover view.
    */
   @Override
   public void checkAdVideoPlay() {
      this.adPlaying = false;
      this.handleBtnAdShowOrHide(false);
      this.adCover.setVisibility(View.GONE);
      this.adFinishCoverImage.setVisibility(View.GONE);
      this.adCoverCenterLayout.setVisibility(View.GONE);
      this.adImageTwo.setVisibility(View.GONE);
      this.adImageText.setVisibility(View.GONE);
      this.adName.setVisibility(View.GONE);
   }

   @Override
   public void dismissNewCover() {
      UIUtils.setViewVisibility(this.endCoverView, View.GONE);
   }

   @Override
   public void releaseMediaPlayer() {
      // Resets the player UI to idle: screen-on off, rotation off, both bars and times at zero,
      // every cover and ad view hidden, images cleared and the mode flags set back to false.
      this.setKeepScreenOnIfNeed(false);
      this.disableAutoRotate();
      this.progressSeekBar.setProgress(0);
      this.progressSeekBar.setSecondaryProgress(0);
      this.progressBar.setProgress(0);
      this.progressBar.setSecondaryProgress(0);
      this.setVisibility(View.GONE);
      // With alwayShowMediaView the render view stays visible after release.
      if (!this.ctrlFlags.contains(IMediaViewLayout.CtrlFlag.alwayShowMediaView)) {
         this.renderView.setVisibility(View.GONE);
      }

      // Both delayed auto-play runnables are removed, so no countdown tick or next-video start
      // fires after release.
      this.handler.removeCallbacks(this.showRunnable);
      this.handler.removeCallbacks(this.hideRunnable);
      this.coverLayout.setVisibility(View.GONE);
      this.endCoverView.setVisibility(View.GONE);
      this.endCover.setVisibility(View.GONE);
      this.adView.setVisibility(View.GONE);
      this.autoPlayEndCoverFullscreen.setVisibility(View.GONE);
      this.autoPlayPanel.setVisibility(View.GONE);
      this.adGoDetail.setVisibility(View.GONE);
      // INVISIBLE rather than GONE keeps the skip button and loading icon occupying their
      // layout space.
      this.adSplashJumpButton.setVisibility(View.INVISIBLE);
      this.adLayout.setVisibility(View.GONE);
      this.adImageLeft.setVisibility(View.GONE);
      this.adImageRight.setVisibility(View.GONE);
      this.adSplashSkipLoading.setVisibility(View.INVISIBLE);
      this.bottomShadow.setVisibility(View.GONE);
      this.showNoSoundTip(false);
      // Paired with imageLoader.resume in showMediaPlayer.
      this.imageLoader.stop();
      this.currentTimeText.setText("00:00");
      this.totalTimeText.setText("00:00");
      if (this.coverImage != null) {
         this.coverImage.setImageDrawable(null);
      }

      if (this.loadingCoverImage != null) {
         this.loadingCoverImage.setImageDrawable(null);
      }

      this.setVisibility(View.GONE);
      this.adActionLayout.setVisibility(View.GONE);
      this.adBottomLayout.setVisibility(View.GONE);
      this.hasAdCover = false;
      this.autoPlayStarted = false;
      this.directPlay = false;
      this.detailAutoPlay = false;
      this.cellAutoPlay = false;
      // Records that a release happened; showRelatedVideo reads it.
      this.firstRelease = true;
      this.isChatLive = false;
      this.isLiveRoom = false;
      this.bottomShareView.setVisibility(View.VISIBLE);
      this.altTitleText.setVisibility(View.VISIBLE);
      this.chatBottomLayout.setVisibility(View.GONE);
      this.bufferPanel.setVisibility(View.GONE);
      this.adCover.setVisibility(View.GONE);
      this.adFinishCoverImage.setVisibility(View.GONE);
      this.adCoverCenterLayout.setVisibility(View.GONE);
      this.adImageTwo.setVisibility(View.GONE);
      this.adImageText.setVisibility(View.GONE);
      this.adName.setVisibility(View.GONE);
      this.errorLayer.setVisibility(View.GONE);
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
      // Only the top and left margins are zeroed, because those are the only ones saved and
      // restored.
      ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)this.rootView.getLayoutParams();
      // enterFullScreen confirms the root has MarginLayoutParams before calling this.
      params.width = ViewGroup.LayoutParams.MATCH_PARENT;
      params.height = ViewGroup.LayoutParams.MATCH_PARENT;
      params.topMargin = 0;
      params.leftMargin = 0;
      this.rootView.setLayoutParams(params);
   }

   @Override
   public void enterFullScreen(ViewGroup container) {
      if (container == null) {
         return;
      }
      // The mode flag and the three dialog-rebuild flags are set even when the method returns
      // early below.
      this.fullScreenFlag = true;
      this.hasEnteredFullScreen = true;
      this.fullScreenLayoutDone = true;
      this.fullScreenPending = true;
      if (!(this.rootView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)) {
         return;
      }
      this.cancelResizeAnimation();
      ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)this.rootView.getLayoutParams();
      // Size and margins are saved before resetPlayerLayoutParams overwrites them with
      // MATCH_PARENT and zero margins; on a restoring entry the earlier saved values are kept.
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
         // The BELOW anchor id is saved, then cleared with 0 so the
         // container is no longer placed under a sibling. restoreSiblingLayout re-adds it.
         this.savedRuleBelow = rules.length > 0 ? rules[RelativeLayout.BELOW] : 0;
         rlParams.addRule(RelativeLayout.BELOW, 0);
         // The original height is kept before the container switches to MATCH_PARENT. On exit
         // a saved value of -1 triggers a height computed from the cover image.
         this.savedContainerHeight = rlParams.height;
         rlParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
         container.setLayoutParams(rlParams);
      }

      // Margins are saved into savedMargins and zeroed so the container fills its parent;
      // restoreSiblingLayout puts them back.
      if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
         ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams)layoutParams;
         this.savedMargins.set(p.leftMargin, p.topMargin, p.rightMargin, p.bottomMargin);
         UIUtils.updateLayoutMargin(container, 0, 0, 0, 0);
      }

      // Sizing runs after fullScreenFlag is set, so computeContainerSize uses the full-screen
      // bounds.
      this.setPlayerSurfaceViewSize(true);

      if (this.isChatLive || this.isLiveRoom) {
         this.dismissToolBar();
         this.backIcon.setImageDrawable(this.context.getResources().getDrawable(R.drawable.chat_video_live_shrink_screen));
         UIUtils.setViewVisibility(this.backText, View.VISIBLE);
      }

      // All three full-screen buttons switch to the exit icon, and the seek bar gets the
      // full-screen thumb.
      this.fullScreenButton.setImageDrawable(this.context.getResources().getDrawable(R.drawable.fullscreen_exit));
      this.adFullScreen.setImageDrawable(this.context.getResources().getDrawable(R.drawable.fullscreen_exit));
      this.bottomFullScreenIcon.setImageDrawable(this.context.getResources().getDrawable(R.drawable.fullscreen_exit));
      this.progressSeekBar.setThumb(this.context.getResources().getDrawable(R.drawable.seek_thumb_fullscreen_selector));
      this.progressSeekBar.setThumbOffset(0);
      // false hides the system bars; exitFullScreen passes true to show them again.
      this.applySystemUiVisibility(Boolean.valueOf(false));
      if (!this.restoringFullScreen) {
         this.updateFullScreenStyle(this.fullScreenFlag);
      }

      this.topBar.setVisibility(View.GONE);
      if (!this.isFeedMode) {
         this.closeButton.setVisibility(View.GONE);
         this.topBackText.setVisibility(View.GONE);
         if (this.isAnyEndCoverVisible()) {
            this.topBackText.setVisibility(View.VISIBLE);
         }
      } else if (this.ctrlFlags.contains(IMediaViewLayout.CtrlFlag.hideCloseBtn)) {
         UIUtils.setViewVisibility(this.closeButton, View.GONE);
      }

      // The clarity control is offered only with the multi-resolution setting and never for ads;
      // each time it appears a clarity_show event is logged with the entry count.
      if (AppData.getInstance().getAbSettings().isVideoMultiResolutionEnabled()) {
         if (this.mediaCallback.isAd()) {
            this.clarityText.setVisibility(View.GONE);
         } else {
            try {
               JSONObject e = new JSONObject();
               e.put("num", this.clarityCount);
               MobClickCombiner.onEvent(this.context, "video", "clarity_show", this.getMediaGroupId(), 0L, e);
            } catch (JSONException ignored) {
            }

            this.clarityText.setVisibility(View.VISIBLE);
         }
      }

      this.restoringFullScreen = false;
      // Both auto-play helpers learn about the new mode: the feed helper directly, the detail
      // helper through updateAutoPlayState.
      if (this.hasAutoPlayHelper()) {
         this.mediaCallback.getVideoAutoPlayHelperFeed().onEnterFullScreen(this.context);
      }

      if (this.checkCallback()) {
         AutoPlayManager autoPlayHelper = this.mediaCallback.getVideoAutoPlayHelperDetail();
         if (autoPlayHelper != null) {
            autoPlayHelper.updateAutoPlayState(this.fullScreenFlag, this.isFeedMode, this.cellAutoPlay, this.detailAutoPlay);
         }
      }

      this.animateContainerResize(true);
   }

   private void restorePlayerLayoutParams() {
      ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)this.rootView.getLayoutParams();
      params.width = this.savedWidth;
      params.height = this.savedHeight;
      params.leftMargin = this.savedLeftMargin;
      params.topMargin = this.savedTopMargin;
      // In the multi-window case, if the display area now differs from fullWidth × fullHeight, the
      // width becomes fullWidth instead of the saved width.
      if (AppData.getInstance().getAbSettings().isPersistVivoMultiWindow() && isVivoMultiWindow()) {
         WindowManager wms = (WindowManager)this.context.getSystemService(Context.WINDOW_SERVICE);
         Display display = wms.getDefaultDisplay();
         if (display.getWidth() * display.getHeight() != this.fullWidth * this.fullHeight) {
            params.width = this.fullWidth;
         }
      }

      // In detail mode a saved container height of -1 is replaced by a height computed from the
      // article's large image, using the shorter screen side as width so the result is the
      // portrait height. Example: a 2340 × 1080 px screen is treated as 1080 wide and 2340 high.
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

         this.savedContainerHeight = ImageSizeHelper.computeImageHeight(this.article.detailVideoLargeImage, mWidth, false, mHeight, this.article, false);
         params.height = this.savedContainerHeight;
      }

      this.rootView.setLayoutParams(params);
   }

   /**
    * Undoes what enterFullScreen did to the container: the BELOW rule, the height in detail mode
    * and the margins. containerView is set by exitFullScreen and cleared here, so the restore runs
    * once per exit.
    */
   private void restoreSiblingLayout() {
      if (this.containerView == null) {
         return;
      }
      ViewGroup.LayoutParams layoutParams;
      RelativeLayout.LayoutParams rlParams;
      layoutParams = this.containerView.getLayoutParams();
      if (layoutParams instanceof RelativeLayout.LayoutParams) {
         rlParams = (RelativeLayout.LayoutParams)layoutParams;
         rlParams.addRule(RelativeLayout.BELOW, this.savedRuleBelow);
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

               this.savedContainerHeight = ImageSizeHelper.computeImageHeight(this.article.detailVideoLargeImage, mWidth, false, mHeight, this.article, false);
            }

            rlParams.height = this.savedContainerHeight;
         }
         this.containerView.setLayoutParams(rlParams);
      }

      if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
         UIUtils.updateLayoutMargin(this.containerView, this.savedMargins.left, this.savedMargins.top, this.savedMargins.right, this.savedMargins.bottom);
      }

      this.containerView = null;
   }

   @Override
   public void exitFullScreen(ViewGroup container) {
      if (container == null) {
         return;
      }
      // Works only when the root has MarginLayoutParams, the same requirement as enterFullScreen.
      this.restoringFullScreen = false;
      if (this.rootView != null && this.rootView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
         this.cancelResizeAnimation();
         this.hideClarityPanel(false);
         // Cleared early so everything below, including setPlayerSurfaceViewSize, works with
         // normal-screen bounds.
         this.fullScreenFlag = false;
         if (this.checkCallback()) {
            // Brightness is handed back to the system setting.
            this.mediaCallback.setBrightnessAutoBySystem();
         }

         // The container is remembered for restoreSiblingLayout, which runs immediately here or at
         // the end of the resize animation.
         this.containerView = container;
         if (!this.canShowAutoRotateHint()) {
            this.restorePlayerLayoutParams();
            this.restoreSiblingLayout();
         }

         this.setPlayerSurfaceViewSize(true);

         if (this.isChatLive || this.isLiveRoom) {
            this.backIcon.setImageResource(R.drawable.chat_video_live_full_screen);
            UIUtils.setViewVisibility(this.chatTitle, View.VISIBLE);
            UIUtils.setViewVisibility(this.backText, View.GONE);
            this.dismissToolBar();
         }

         this.fullScreenButton.setImageDrawable(this.context.getResources().getDrawable(R.drawable.fullscreen_enter));
         this.adFullScreen.setImageDrawable(this.context.getResources().getDrawable(R.drawable.fullscreen_enter));
         this.bottomFullScreenIcon.setImageDrawable(this.context.getResources().getDrawable(R.drawable.fullscreen_enter));
         this.progressSeekBar.setThumb(this.context.getResources().getDrawable(R.drawable.seek_thumb_normal));
         this.progressSeekBar.setThumbOffset(0);
         this.applySystemUiVisibility(Boolean.valueOf(true));
         this.updateFullScreenStyle(this.fullScreenFlag);
         this.topBar.setVisibility(View.GONE);
         // In detail mode with the toolbar visible, close and back come back at once; close still
         // respects hideCloseBtn.
         if (!this.isFeedMode && this.bottomBar != null && this.bottomBar.getVisibility() == View.VISIBLE) {
            if (!this.ctrlFlags.contains(IMediaViewLayout.CtrlFlag.hideCloseBtn)) {
               this.closeButton.setVisibility(View.VISIBLE);
            }
            this.topBackText.setVisibility(View.VISIBLE);
         }

         if (this.ctrlFlags.contains(IMediaViewLayout.CtrlFlag.alwayShowBackBtn)) {
            this.topBackText.setVisibility(View.VISIBLE);
         }

         // The clarity control is never offered outside full screen.
         this.clarityText.setVisibility(View.GONE);
         if (this.hasAutoPlayHelper()) {
            this.mediaCallback.getVideoAutoPlayHelperFeed().onExitFullScreen(this.context);
         }

         if (this.checkCallback()) {
            AutoPlayManager autoPlayHelper = this.mediaCallback.getVideoAutoPlayHelperDetail();
            if (autoPlayHelper != null) {
               autoPlayHelper.updateAutoPlayState(this.fullScreenFlag, this.isFeedMode, this.cellAutoPlay, this.detailAutoPlay);
            }
         }

         this.animateContainerResize(false);
      }
   }

   /**
    * Detail mode only: if any end cover is up, reports the auto-play stop, dismisses the covers
    * and shows the replay cover in their place.
    */
   @Override
   public void ensureExitDetailAutoPlayAnimCover() {
      if (!this.isFeedMode && (this.isEndCoverAdVisible() || this.isAnyEndCoverVisible())) {
         if (this.checkCallback()) {
            AutoPlayManager autoPlayHelper = this.mediaCallback.getVideoAutoPlayHelperDetail();
            if (autoPlayHelper != null) {
               autoPlayHelper.reportAutoPlayStop(this.context);
            }
         }

         this.dismissAllEndCover();
         this.showNewCover(this.article);
      }
   }

   /**
    * Full screen applies the enlarged style and saves the old values; leaving applies the saved
    * ones back, so applyLayoutStyles depends on applyFullScreenStyle having run first.
    */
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
         // getTextSize returns pixels while the new size is 14 sp, so putting the saved
         // value back needs the pixel unit, not sp.
         this.totalTimeTextSize = this.totalTimeText.getTextSize();
         this.totalTimeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0F);
         this.totalTimeTextColors = this.totalTimeText.getTextColors();
         if (this.totalTimeTextColors != null) {
            this.totalTimeText.setTextColor(this.context.getResources().getColor(R.color.ssxinzi15));
         }

         // Alpha and shadow are saved or replaced together with size and colour; applyLayoutStyles
         // restores the alpha and applies a fixed normal shadow.
         this.totalTimeAlpha = this.totalTimeText.getAlpha();
         this.totalTimeText.setAlpha(0.85F);
         this.totalTimeText.setShadowLayer(0.0F, UIUtils.dip2Px(this.context, 0.5F), UIUtils.dip2Px(this.context, 0.5F), this.context.getResources().getColor(R.color.video_shaoow_color_fullscreen));
         ViewGroup.LayoutParams timeParams = this.totalTimeText.getLayoutParams();
         if (timeParams instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams)timeParams;
            this.totalTimeMargins.set(p.leftMargin, p.topMargin, p.rightMargin, p.bottomMargin);
            // Only left and right change (16 dp and 14 dp); top and bottom keep
            // their saved values.
            UIUtils.updateLayoutMargin(this.totalTimeText, (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16.0F, metrics), this.totalTimeMargins.top, (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14.0F, metrics), this.totalTimeMargins.bottom);
         }
      }

      if (this.currentTimeText != null) {
         this.currentTimeTextSize = this.currentTimeText.getTextSize();
         this.currentTimeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0F);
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
            UIUtils.updateLayoutMargin(this.currentTimeText, (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14.0F, metrics), this.currentTimeMargins.top, this.currentTimeMargins.right, this.currentTimeMargins.bottom);
         }
      }

      if (this.fullScreenButton != null) {
         ViewGroup.LayoutParams buttonParams = this.fullScreenButton.getLayoutParams();
         if (buttonParams instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams)buttonParams;
            this.fullScreenButtonMargins.set(p.leftMargin, p.topMargin, p.rightMargin, p.bottomMargin);
            UIUtils.updateLayoutMargin(this.fullScreenButton, this.fullScreenButtonMargins.left, this.fullScreenButtonMargins.top, (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16.0F, metrics), this.fullScreenButtonMargins.bottom);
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

      // Bar heights are saved before being set to 49 dp, so leaving full screen can put the exact
      // old height back.
      if (this.bottomBar != null) {
         ViewGroup.LayoutParams barParams = this.bottomBar.getLayoutParams();
         this.bottomBarHeight = barParams.height;
         barParams.height = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 49.0F, metrics);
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
            // The duration text's new margins reuse top, right and bottom from currentTimeMargins,
            // saved in the block above, so this block relies on the current-time block running
            // first.
            UIUtils.updateLayoutMargin(this.durationText, (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.0F, metrics), this.currentTimeMargins.top, this.currentTimeMargins.right, this.currentTimeMargins.bottom);
         }
      }

      if (this.topBar != null) {
         ViewGroup.LayoutParams topBarParams = this.topBar.getLayoutParams();
         this.topBarHeight = topBarParams.height;
         topBarParams.height = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 49.0F, metrics);
         this.topBar.setLayoutParams(topBarParams);
         this.topBar.setBackgroundResource(R.drawable.topshadow);
      }

      this.setPlayIcon(this.isPlaying, this.cellAutoPlay);
      // An end cover shown in normal screen is replaced by the full-screen one for the same
      // article.
      if (this.adView != null && this.adView.getVisibility() == View.VISIBLE) {
         this.showEndCoverFullScreen(this.detailArticle);
         UIUtils.setViewVisibility(this.adView, View.GONE);
      }

   }

	private View bufferingView;

	private Dialog brightnessDialog;

	private ProgressBar brightnessProgress;

	private ImageView brightnessIcon;

	private TextView brightnessText;

	private TextView toolBarDurationText;

	private ImageView topActionIcon;

	private ImageView collapsedStateIcon;

	private Dialog noWifiDialog;

	private ImageView coverImage2;

	/**
	 * Holds the cell type from setOuterVideoCellType; trySetTitleVisiable hides the title in feed
	 * mode for values 2 and 5.
	 */
	private int maxSeekStep;

	private boolean isAccountFollowed;

	/**
	 * Uptime of the last rotation request or handled rotation.
	 */
	private long lastTouchTime;

	private Rect savedTitleMargins;

	private ColorStateList savedTitleTextColors;

	private float savedTitleAlpha;

	private float savedTitleSize;

	private float savedTimeTextSize;

	private float savedTimeAlpha;

	private ColorStateList savedTimeTextColors;

	private Rect drawRect;

	private Rect clipRect;

	private int savedTopBarHeight;

	/**
	 * True between enableAutoRotate and disableAutoRotate; handleMsg and onRotationChanged ignore
	 * sensor input while it is false.
	 */
	private boolean autoRotateEnabled;

	/** Formats a time in milliseconds as mm:ss. */
	public static String formatTime(long timeMs) {
		StringBuilder builder = new StringBuilder();
		// Minutes are not wrapped at 60: 3725000 ms gives 62 minutes and 5 seconds, "62:05". The
		// hour modulus does not change the seconds because an hour is a whole number of minutes.
		long minutes = timeMs / 60000L;
		long seconds = timeMs % 3600000L % 60000L / 1000L;
		// Each part is padded to two digits: 65000 ms gives "01:05" and 0 gives "00:00". Negative
		// input prints "00" for both parts, since both values are then zero or below.
		if (minutes >= 10L) {
			builder.append(minutes);
		} else if (minutes > 0L) {
			builder.append(0);
			builder.append(minutes);
		} else {
			builder.append(0);
			builder.append(0);
		}

		builder.append(":");
		if (seconds >= 10L) {
			builder.append(seconds);
		} else if (seconds > 0L) {
			builder.append(0);
			builder.append(seconds);
		} else {
			builder.append(0);
			builder.append(0);
		}

		return builder.toString();
	}

	/**
	 * Restores the non-full-screen styling from saved values. Text sizes use COMPLEX_UNIT_PX, which is
	 * pixels, so the saved sizes must be in pixels. The margins are the ones applyFullScreenStyle
	 * saved.
	 */
	private void applyLayoutStyles() {
		if (totalTimeText != null) {
			totalTimeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, totalTimeTextSize);
			if (totalTimeTextColors != null) {
				totalTimeText.setTextColor(totalTimeTextColors);
			}

			totalTimeText.setAlpha(totalTimeAlpha);
			totalTimeText.setShadowLayer(UIUtils.dip2Px(context, 1), 0f, 0f,
					context.getResources().getColor(R.color.video_shadow_color));
			UIUtils.updateLayoutMargin(totalTimeText, totalTimeMargins.left, totalTimeMargins.top,
					totalTimeMargins.right, totalTimeMargins.bottom);
		}

		if (currentTimeText != null) {
			currentTimeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, currentTimeTextSize);
			if (currentTimeTextColors != null) {
				currentTimeText.setTextColor(currentTimeTextColors);
			}

			currentTimeText.setAlpha(currentTimeAlpha);
			currentTimeText.setShadowLayer(UIUtils.dip2Px(context, 1), 0f, 0f,
					context.getResources().getColor(R.color.video_shadow_color));
			UIUtils.updateLayoutMargin(currentTimeText, currentTimeMargins.left, currentTimeMargins.top,
					currentTimeMargins.right, currentTimeMargins.bottom);
		}
		if (fullScreenButton != null) {
			UIUtils.updateLayoutMargin(fullScreenButton, fullScreenButtonMargins.left, fullScreenButtonMargins.top,
					fullScreenButtonMargins.right, fullScreenButtonMargins.bottom);
		}

		if (fullScreenButton != null) {
			fullScreenButton.setImageDrawable(context.getResources().getDrawable(R.drawable.fullscreen_enter));
		}
		if (adFullScreen != null) {
			adFullScreen.setImageDrawable(context.getResources().getDrawable(R.drawable.fullscreen_enter));
		}
		if (bottomFullScreenIcon != null) {
			bottomFullScreenIcon
					.setImageDrawable(context.getResources().getDrawable(R.drawable.fullscreen_enter));
		}
		// The bar height saved by applyFullScreenStyle goes back; the background drawable is the
		// same in both modes.
		if (bottomBar != null) {
			ViewGroup.LayoutParams layoutParams = this.bottomBar.getLayoutParams();
			layoutParams.height = bottomBarHeight;
			bottomBar.setLayoutParams(layoutParams);
			bottomBar.setBackgroundResource(R.drawable.bottomshadow);
		}

		if (durationText != null) {
			if (durationTextColor != null) {
				durationText.setTextColor(durationTextColor);
			}

			durationText.setAlpha(durationAlpha);
			UIUtils.updateLayoutMargin(durationText, durationMargins.left, durationMargins.top, durationMargins.right, durationMargins.bottom);
		}

		if (topActionIcon != null) {
			UIUtils.updateLayoutMargin(topActionIcon, -3, (int) UIUtils.dip2Px(context, 20),
					(int) UIUtils.dip2Px(context, 15), -3);
		}
		if (bottomBarView != null) {
			ViewGroup.LayoutParams params = bottomBarView.getLayoutParams();
			params.height = savedTopBarHeight;
			bottomBarView.setLayoutParams(params);
			bottomBarView.setBackgroundResource(R.drawable.topshadow);
		}
		setPlayIcon(isPlaying, cellAutoPlay);
		// A full-screen end cover is swapped for the normal-screen one. endCoverReturning is
		// raised first, so showEndCoverNormalScreen consumes it: in feed mode it returns at once
		// after the replay cover appears, and in detail mode it cancels the countdown and draws
		// the cover with the static text.
		if (isAnyEndCoverVisible()) {
			UIUtils.setViewVisibility(autoPlayEndCoverFullscreen, View.GONE);
			UIUtils.setViewVisibility(autoPlayPanel, View.GONE);
			endCoverReturning = true;
			if (isFeedMode) {
				disableAutoRotate();
				showNewCover(article);
			}
			showEndCoverNormalScreen(detailArticle);
		}
	}

	@Override
	public void handleMsg(Message msg) {
		// MESSAGE_DISMISS_BAR hides the toolbar and returns. ROTATE_MESSAGE leaves the switch and
		// falls through to the orientation handling below. Any other value is ignored.
		switch (msg.what) {
		default:
			return;
		case MESSAGE_DISMISS_BAR:
			dismissToolBar();
			return;
		case ROTATE_MESSAGE:
		}
		// Orientation change reported by the sensor: enter, rotate or leave full screen.
		int orientation = msg.arg1;
		// Acts only while sensor rotation is enabled and the requested orientation differs from
		// the current display orientation. Orientation 1 is SCREEN_ORIENTATION_PORTRAIT and leaves
		// full screen; any other value rotates an existing full screen or enters full screen,
		// passing true when it is 8, SCREEN_ORIENTATION_REVERSE_LANDSCAPE.
		if (autoRotateEnabled) {
			if ((orientation != getDisplayRotationCode()) && (orientation != -1)) {
				if (orientation == 1) {
					if ((isFullScreen()) && (checkCallback())) {
						mediaCallback.handleFullScreenBackClick(this, null, true);
					}
					lastTouchTime = SystemClock.uptimeMillis();
				} else {
					if (checkCallback()) {
						if (isFullScreen())
							mediaCallback.requestOrienation(orientation);
						else {
							mediaCallback.handleFullScreenClick(this, null, orientation == 8, true);
						}
					}
					lastTouchTime = SystemClock.uptimeMillis();
				}
			}
		}
	}

	/**
	 * The URL is kept in currentVideoTitle; a non-empty value is what lets coverPoster appear in
	 * showToolBar and showNewCover.
	 */
	@Override
	public void setThirdImageUrl(String url) {
		currentVideoTitle = url;
		if (coverPoster != null)
			coverPoster.setUrl(currentVideoTitle);
	}

	@Override
	public void showToolBar(boolean showFullscreen, boolean showProgressOnly, boolean needCheck) {
		// Buffering counts only before the player is prepared and while a loading indicator is
		// visible.
		boolean isBuffering;
		if (mediaCallback != null && !mediaCallback.isPrepared()) {
			if (loadingProgress.getVisibility() == View.VISIBLE || errorView.getVisibility() == View.VISIBLE) {
				isBuffering = true;
			} else {
				isBuffering = false;
			}
		} else {
			isBuffering = false;
		}
		// The bottom bar stays hidden in every special mode, while buffering and when needCheck is
		// set.
		if (directPlay || needCheck || autoPlayStarted || detailAutoPlay || cellAutoPlay || isChatLive || isBuffering) {
			bottomBar.setVisibility(View.GONE);
			bottomControls.setVisibility(View.GONE);
		} else {
			bottomBar.setVisibility(View.VISIBLE);
			bottomControls.setVisibility(View.VISIBLE);
		}
		// The live bottom layout shows exactly when cellAutoPlay is set.
		liveBottomLayout.setVisibility(cellAutoPlay ? View.VISIBLE : View.GONE);
		// showProgressOnly hides the seek bar, times and full-screen button; the poster shows only
		// then, and only with a stored URL.
		progressSeekBar.setVisibility(showProgressOnly ? View.GONE : View.VISIBLE);
		currentTimeText.setVisibility(showProgressOnly ? View.GONE : View.VISIBLE);
		totalTimeText.setVisibility(showProgressOnly ? View.GONE : View.VISIBLE);
		fullScreenButton.setVisibility(showProgressOnly ? View.GONE : View.VISIBLE);
		if ((showProgressOnly)
				&& (!StringUtils.isEmpty(currentVideoTitle))) {
			coverPoster.setVisibility(View.VISIBLE);
		} else {
			coverPoster.setVisibility(View.GONE);
		}
		// The thin progress bar always hides while the toolbar is up, the same rule
		// setSeekProgress follows.
		progressBar.setVisibility(View.GONE);
		if (fullScreenFlag) {
			bottomBarView.setVisibility(View.VISIBLE);

			if (autoPlayStarted) {
				durationText.setVisibility(View.GONE);
			} else {
				durationText.setVisibility(View.VISIBLE);
			}
		} else if (needCheck) {
			bottomBarView.setVisibility(View.GONE);
		}

		// With poster ad clicks enabled the play control also stays hidden during patch or auto
		// play; otherwise only detail auto play and buffering hide it. showFullscreen must be true
		// for it to appear at all.
		if (AppData.getInstance().isPosterAdClickEnabled()) {
			if ((!cellAutoPlay) && (AppData.getInstance().getAbSettings().isShowPlayPauseAnim())) {
				bottomBarLayer
						.setVisibility(
								(showFullscreen) && (!detailAutoPlay) && (!autoPlayStarted)
										&& (bufferingView.getVisibility() != View.VISIBLE) ? View.VISIBLE
												: View.GONE);
				updatePlayPauseIcon();
			} else {
				playIcon.setVisibility((showFullscreen) && (!detailAutoPlay) && (!autoPlayStarted)
						&& (bufferingView.getVisibility() != View.VISIBLE) ? View.VISIBLE
								: View.GONE);
			}
		} else if ((!cellAutoPlay) && (AppData.getInstance().getAbSettings().isShowPlayPauseAnim())) {
			bottomBarLayer.setVisibility((showFullscreen) && (!detailAutoPlay)
					&& (bufferingView.getVisibility() != View.VISIBLE) ? View.VISIBLE : View.GONE);
			updatePlayPauseIcon();
		} else {
			playIcon.setVisibility((showFullscreen) && (!detailAutoPlay)
					&& (bufferingView.getVisibility() != View.VISIBLE) ? View.VISIBLE : View.GONE);
		}

		// In detail mode outside full screen, needCheck hides back and keeps close hidden; back is
		// also hidden when the player's original context is a VideoProblemActivity.
		if (!isFeedMode && !fullScreenFlag) {
			if ((!ctrlFlags.contains(CtrlFlag.hideCloseBtn)) && (!needCheck)) {
				closeButton.setVisibility(View.VISIBLE);
			}
			backText2.setVisibility(needCheck ? View.GONE : View.VISIBLE);
			Context context2 = null;
			if (this.contextRef2 != null) {
				context2 = this.contextRef2.get();
			}
			if ((context2 != null) && ((context2 instanceof VideoProblemActivity))) {
				backText2.setVisibility(View.GONE);
			}
		}
		// Chat live and the state flagged by isBrightnessChanging use their own bars: back and
		// share follow full screen, and the follow or unfollow control is chosen by
		// isAccountFollowed.
		if (isChatLive) {
			UIUtils.setViewVisibility(backText2, View.GONE);
			UIUtils.setViewVisibility(bufferPanel, View.VISIBLE);
			UIUtils.setViewVisibility(isAccountFollowed ? altTitleText : chatUnfollowIcon,
					View.VISIBLE);
			UIUtils.setViewVisibility(bottomShareView, fullScreenFlag ? 8 : View.VISIBLE);
			UIUtils.setViewVisibility(backText, fullScreenFlag ? View.VISIBLE : View.GONE);
			bufferPanel.setBackgroundColor(context.getResources()
					.getColor(R.color.ssxinmian9));
			UIUtils.setViewVisibility(chatBottomLayout, View.VISIBLE);
			UIUtils.setViewVisibility(bottomBarView, View.GONE);
		}
		if (isBrightnessChanging) {
			UIUtils.setViewVisibility(backText2, View.GONE);
			UIUtils.setViewVisibility(bufferPanel, View.VISIBLE);
			UIUtils.setViewVisibility(isAccountFollowed ? altTitleText : chatUnfollowIcon,
					View.VISIBLE);
			UIUtils.setViewVisibility(bottomShareView, fullScreenFlag ? 8 : View.VISIBLE);
			UIUtils.setViewVisibility(backText, fullScreenFlag ? View.VISIBLE : View.GONE);
			bufferPanel.setBackgroundColor(context.getResources()
					.getColor(R.color.ssxinmian9));
			UIUtils.setViewVisibility(chatBottomLayout, View.GONE);
			UIUtils.setViewVisibility(bottomBarView, View.GONE);
			UIUtils.setViewVisibility(bottomBar, View.VISIBLE);
			UIUtils.setViewVisibility(bottomControls, View.VISIBLE);
		}
	}

	/**
	 * Shows the toolbar with the play control allowed: the argument is passed as showFullscreen,
	 * not as needCheck.
	 */
	@Override
	public void showToolBar(boolean needCheck) {
		showToolBar(needCheck, false, false);
	}

	@Override
	public void dismissToolBar(boolean showProgress, boolean needCheck) {
		// Direct play only hides the bars and the thin progress bar, then returns.
		if (directPlay) {
			bottomBar.setVisibility(View.GONE);
			bottomControls.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);
			return;
		}

		hideClarityPanel(true);
		liveBottomLayout.setVisibility(View.GONE);
		bottomBarView.setVisibility(View.GONE);
		bottomBar.setVisibility(View.GONE);
		bottomControls.setVisibility(View.GONE);
		// showProgress decides whether the thin progress bar takes the toolbar's place.
		progressBar.setVisibility(showProgress ? View.VISIBLE : View.GONE);
		playIcon.setVisibility(View.GONE);
		UIUtils.setViewVisibility(bottomBarLayer, View.GONE);
		// Detail mode outside full screen hides close, and back unless alwayShowBackBtn is set;
		// elsewhere close is hidden only with hideCloseBtn.
		if ((!isFeedMode) && (!fullScreenFlag)) {
			closeButton.setVisibility(View.GONE);
			if (!this.ctrlFlags.contains(CtrlFlag.alwayShowBackBtn)) {
				backText2.setVisibility(View.GONE);
			}

		} else {
			if (this.ctrlFlags.contains(CtrlFlag.hideCloseBtn)) {
				UIUtils.setViewVisibility(closeButton, View.GONE);
			}
		}
		// needCheck hides close and back regardless of flags.
		if (needCheck) {
			UIUtils.setViewVisibility(closeButton, View.GONE);
			UIUtils.setViewVisibility(backText2, View.GONE);
		}
		trySetTitleVisiable(false);
		coverPoster.setVisibility(View.GONE);
		if ((isChatLive) || (isBrightnessChanging)) {
			UIUtils.setViewVisibility(backText2, View.GONE);
			UIUtils.setViewVisibility(collapsedStateIcon, View.VISIBLE);
			UIUtils.setViewVisibility(bottomShareView, View.GONE);
			UIUtils.setViewVisibility(backText, View.GONE);
			UIUtils.setViewVisibility(isAccountFollowed ? altTitleText : chatUnfollowIcon,
					View.GONE);
			UIUtils.setViewVisibility(chatBottomLayout, View.GONE);
			UIUtils.setViewBackgroundWithPadding(bufferPanel, R.color.transparent);
			UIUtils.setViewVisibility(bottomBar, View.GONE);
			UIUtils.setViewVisibility(bottomControls, View.GONE);
		}
	}

	@Override
	public void showPatchRelativeView(boolean isCanShow) {
		adBottomLayout.setVisibility(isCanShow ? View.VISIBLE : View.GONE);
		adActionLayout.setVisibility(isCanShow ? View.VISIBLE : View.GONE);
	}

	/**
	 * The usual dismissal keeps the thin progress bar visible.
	 */
	@Override
	public void dismissToolBar() {
		dismissToolBar(true, false);
	}

	/**
	 * True when position is beyond the buffered (secondary) progress of the seek bar, in the same
	 * percent units; false without a seek bar.
	 */
	@Override
	public boolean outOfBuffer(int position) {
		return (progressSeekBar != null) && (position > progressSeekBar.getSecondaryProgress());
	}

	/**
	 * Title and watch count are forced hidden during auto play, for videoType 4, and in feed mode
	 * for cell types 2 and 5; otherwise the title follows the argument and the watch count also
	 * needs hasTitleExtra.
	 */
	@Override
	public void trySetTitleVisiable(boolean visibility) {
		if ((this.autoPlayStarted) || (this.detailAutoPlay) || ((this.article != null) && (this.article.videoType == 4))) {
			titleText.setVisibility(View.GONE);
			durationLabelText.setVisibility(View.GONE);
		} else {
			if (titleText != null) {
				if ((isFeedMode) && (maxSeekStep == 2 || maxSeekStep == 5)) {
					titleText.setVisibility(View.GONE);
					durationLabelText.setVisibility(View.GONE);
				} else {
					titleText.setVisibility(visibility ? View.VISIBLE : View.GONE);
					durationLabelText.setVisibility(visibility && this.hasTitleExtra ? View.VISIBLE : View.GONE);
				}
			}
		}
	}

	@Override
	public void setOuterVideoCellType(int cellType) {
		this.maxSeekStep = cellType;
	}

	/**
	 * Only for an Article outside auto play and ads. Shows the cover with its image; the go-detail
	 * text shows unless direct play, and only once firstRelease has been set by a release.
	 */
	@Override
	public void showRelatedVideo(Object relatedVideo, View view) {
		if (!((relatedVideo instanceof Article)) || (autoPlayStarted) || (detailAutoPlay) || (adPlaying)) {
			return;
		}
		coverLayout.setVisibility(View.VISIBLE);
		if (AppData.getInstance().getAbSettings().isShowPlayPauseAnim()) {
			coverReplay.setImageResource(R.drawable.play_new);
		}
		imageLoader.bindImage(coverImage2, ((Article) relatedVideo).largeImage, false);

		coverDetailText.setVisibility(directPlay ? View.GONE : View.VISIBLE);
		if (!firstRelease) {
			UIUtils.setViewVisibility(coverDetailText, View.GONE);
		}
		UIUtils.setViewVisibility(coverBack, View.GONE);
	}

	@Override
	public boolean isSurfaceViewValid() {
		return isPlaying2;
	}

	/**
	 * The requested value is always recorded and returned by getVisibility, but with
	 * alwayShowMediaView the root view itself is left as it is.
	 */
	@Override
	public void setVisibility(int flag) {
		visibility = flag;
		if (!ctrlFlags.contains(CtrlFlag.alwayShowMediaView)) {
			UIUtils.setViewVisibility(rootView, flag);
		}
	}

	@Override
	public int getVisibility() {
		return visibility;
	}

	@Override
	public void setLayoutParams(FrameLayout.LayoutParams params) {
		rootView.setLayoutParams(params);
	}

	@Override
	public boolean showTouchProgress(Context context, boolean isForward, long currentPosition, long duration) {
		// Without a positive duration nothing is shown, which also rules out dividing by zero
		// below.
		if ((context == null) || (duration <= 0L)) {
			return false;
		}
		// Rebuilt when missing or after enterFullScreen raised fullScreenLayoutDone, with the same
		// placement rule as the volume dialog.
		if ((brightnessDialog == null) || (fullScreenLayoutDone)) {
			fullScreenLayoutDone = false;

			View dialogView = LayoutInflater.from(context).inflate(R.layout.video_progress_dialog, null);
			brightnessProgress = ((ProgressBar) dialogView
					.findViewById(R.id.duration_progressbar));
			brightnessText = ((TextView) dialogView.findViewById(R.id.tv_current));
			speedText = ((TextView) dialogView.findViewById(R.id.tv_duration));
			brightnessIcon = ((ImageView) dialogView.findViewById(R.id.duration_image_tip));
			brightnessDialog = new Dialog(context, R.style.volume_dialog);
			brightnessDialog.setContentView(dialogView);
			brightnessDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
			brightnessDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
			brightnessDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
			brightnessDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
			WindowManager.LayoutParams params = this.brightnessDialog.getWindow().getAttributes();

			if (isFullScreen()) {
				// In full screen the dialog centres on the screen rather
				// than on the view.
				params.gravity = Gravity.CENTER;
			} else {
				// Center the dialog over the video view.
				this.brightnessDialog.getWindow().setGravity(Gravity.TOP | Gravity.LEFT);
				int left = rootView.getWidth();
				int top = rootView.getHeight();

				int width = (int) UIUtils.dip2Px(context, 155);
				int height = (int) UIUtils.dip2Px(context, 120);
				left = left / 2 - width / 2;
				top = top / 2 - height / 2;

				params.x = left;
				params.y = top;
			}
			this.brightnessDialog.getWindow().setAttributes(params);
		}

		if (brightnessProgress != null) {
			// Percent of duration: 45000 of 180000 ms gives 25.
			brightnessProgress.setProgress((int) (100L * currentPosition / duration));
		}
		if (brightnessText != null) {
			brightnessText.setText(formatTime(currentPosition));
		}
		if (speedText != null) {
			// The second text reads " / " followed by the formatted duration, for example " /
			// 03:00".
			speedText.setText(" / " + formatTime(duration));
		}
		if (brightnessIcon != null) {
			if (isForward)
				brightnessIcon.setBackgroundResource(R.drawable.forward_video);
			else {
				brightnessIcon.setBackgroundResource(R.drawable.back_video);
			}
		}

		// Like the other dialogs, true only when this call made it appear.
		try {
			if (!brightnessDialog.isShowing()) {
				brightnessDialog.show();
				return true;
			}
		} catch (Exception ignored) {
		}

		return false;
	}

	@Override
	public void showTrafficTipCover(WeakReference<Context> context, NetworkTrafficInfo networkTrafficInfo, boolean isFullScreen) {
		// Needs clarity info and does nothing while the layer is already up; rotation and toolbar
		// are turned off before it shows.
		if ((networkTrafficInfo == null) || (networkTrafficInfo.getClarity() == null) || (errorLayer == null)) {
			return;
		}
		if (errorLayer.getVisibility() == View.VISIBLE) {
			return;
		}
		disableAutoRotate();
		dismissToolBar();
		contextRef = context;
		// Size in MB, rounded up: 15000000 bytes is about 14.3 MB and shows as 15.
		int size = (int) Math.ceil(networkTrafficInfo.getClarity().size * 1.0D / 1048576.0);
		String tip;
		// Only the full-screen text includes the size.
		if (isFullScreen) {
			tip = this.context.getResources().getString(R.string.video_without_wifi_tips)
					+ size
					+ this.context.getResources().getString(R.string.video_bytesize_MB)
					+ this.context.getResources().getString(R.string.video_bytesize);
		} else {
			tip = this.context.getResources().getString(R.string.video_without_wifi_tips)
					+ this.context.getResources().getString(R.string.video_bytesize);
		}
		UIUtils.setViewVisibility(errorLayer, View.VISIBLE);
		UIUtils.setText(trafficTipText, tip);
		UIUtils.setViewVisibility(toolBarDurationText, View.GONE);
		UIUtils.setViewVisibility(noWifiCoverMask, View.GONE);
	}

	/**
	 * Same rounding up to whole MB as the traffic cover.
	 */
	@Override
	public void showTrafficTipToast(long size) {
		int mbTimes = (int) Math.ceil(size * 1.0D / 1048576.0);
		ToastUtils.showToast(context, context.getString(R.string.video_nowifi_toast)
				+ context.getString(R.string.video_bytesize_approximately) + mbTimes
				+ context.getString(R.string.video_bytesize_M));
	}

	/**
	 * Rotation is enabled again only when the callback says the video may rotate.
	 */
	@Override
	public void dismissTrafficTipCover() {
		if ((checkCallback()) && (mediaCallback.isCurrentVideoAutoRotatable())) {
			enableAutoRotate();
		}
		UIUtils.setViewVisibility(errorLayer, View.GONE);
	}

	@Override
	public boolean showNoWifiNoticeDialog(Context e) {
		if (e == null) {
			return false;
		}

		AlertDialog.Builder builder = AppData.getInstance().buildAlertDialog(e);
		builder.setMessage(R.string.video_mobile_play_dlg_content);
		// The positive button calls setWeiboShareCount(true) on AppData before
		// handleNoWifiPositiveClick.
		builder.setPositiveButton(R.string.video_mobile_play, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				AppData.getInstance().setWeiboShareCount(true);
				if (checkCallback())
					mediaCallback.handleNoWifiPositiveClick();
			}
		});
		builder.setNegativeButton(R.string.video_mobile_stop, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (checkCallback())
					mediaCallback.handleNoWifiCancelClick();
			}
		});
		// Not cancelable, so the dialog closes only through its two buttons or
		// dismissNoWifiNoticeDialog.
		builder.setCancelable(false);
		try {
			noWifiDialog = builder.create();
			// Returns true only when the dialog was created and shown here; creation or show
			// failures return false.
			if ((noWifiDialog != null) && (!noWifiDialog.isShowing())) {
				noWifiDialog.show();
				return true;
			}
		} catch (Exception ignored) {
		}

		return false;
	}

	/**
	 * The colour filter is set only when showing: dimmed in night mode, cleared otherwise.
	 */
	@Override
	public void showNoSoundTip(boolean visible) {
		if (noSoundImage == null) {
			return;
		}
		noSoundImage.setVisibility(visible ? View.VISIBLE : View.GONE);
		if (visible) {
			if (ThemeConfig.isNightModeToggled())
				noSoundImage.setColorFilter(dimFilter);
			else
				noSoundImage.setColorFilter(null);
		}
	}

	@Override
	public void updateAdPatchVideoPanel(boolean visible) {
		if (visible) {
			adBottomLayout.setVisibility(View.VISIBLE);
			adActionLayout.setVisibility(View.VISIBLE);
		} else {
			adBottomLayout.setVisibility(View.GONE);
			adActionLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Dismisses only a showing dialog and reports whether it did; exceptions from dismiss are
	 * swallowed and give false. The two methods below follow the same rule.
	 */
	@Override
	public boolean dismissBrightness() {
		try {
			if ((brightnessDialog2 != null) && (brightnessDialog2.isShowing())) {
				brightnessDialog2.dismiss();
				return true;
			}
		} catch (Exception e)
		{
		}
		return false;
	}

	@Override
	public boolean dismissVolume() {
		try {
			if ((volumeDialog != null) && (volumeDialog.isShowing())) {
				volumeDialog.dismiss();
				return true;
			}
		} catch (Exception e)
		{
		}
		return false;
	}

	@Override
	public boolean dismissTouchProgress() {
		try {
			if ((brightnessDialog != null) && brightnessDialog.isShowing()) {
				brightnessDialog.dismiss();
				return true;
			}
		} catch (Exception e)
		{
		}
		return false;
	}

	@Override
	public boolean dismissNoWifiNoticeDialog() {
		try {
			if ((noWifiDialog != null) && noWifiDialog.isShowing()) {
				noWifiDialog.dismiss();
				return true;
			}
		} catch (Exception ignored) {
		}
		return false;
	}

	@Override
	public boolean isNoWifiDialogShowing() {
		return (noWifiDialog != null) && (noWifiDialog.isShowing());
	}

	@Override
	public boolean isNoWifiCoverShowing() {
		return (errorLayer != null) && (errorLayer.getVisibility() == View.VISIBLE);
	}

	/**
	 * Drops references to the volume, progress and no-wifi dialogs without dismissing them; the
	 * next show call finds null and builds new ones.
	 */
	@Override
	public void clearView() {
		volumeDialog = null;
		volumeProgress = null;
		brightnessDialog = null;
		brightnessProgress = null;
		brightnessIcon = null;
		brightnessText = null;
		speedText = null;
		noWifiDialog = null;
	}

	/**
	 * Marks a patch video through autoPlayStarted, which suppresses seek gestures, times and title
	 * elsewhere. The jump button and its divider are hidden when showSkipButton is true and shown
	 * when it is false; a non-patch call hides the ad action and bottom layouts.
	 */
	@Override
	public void setIsPatchVideo(boolean isPatchVideo, boolean showSkipButton) {
		autoPlayStarted = isPatchVideo;
		if (isPatchVideo) {
			bottomBar.setVisibility(View.GONE);
			bottomControls.setVisibility(View.GONE);

			adJumpButton.setVisibility(showSkipButton ? View.GONE : View.VISIBLE);
			adLeftJumpLine.setVisibility(showSkipButton ? View.GONE : View.VISIBLE);
		} else {
			adActionLayout.setVisibility(View.GONE);
			adBottomLayout.setVisibility(View.GONE);
		}
	}

    /**
     * Maps the battery percentage reported by the sticky broadcast to one of six icons.
     */
    private class BatteryReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int level = intent.getExtras().getInt("level");
            // percent = level × 100 / scale in integer math; level 45 of scale 100 gives 45, which
            // falls in 40..59 and shows battery_level_50. 100 maps to _100, 80..99 to _90, 60..79
            // to _70, 10..39 to _30 and below 10 to _10.
            int percent = (level * 100) / intent.getExtras().getInt("scale");
            if (100 == percent)
                batteryIcon.setImageDrawable(MediaViewLayout.this.context.getResources().getDrawable(R.drawable.battery_level_100));
            else if(100 > percent && percent >= 80) {
                batteryIcon.setImageDrawable(MediaViewLayout.this.context.getResources().getDrawable(R.drawable.battery_level_90));
            } else if(80 > percent && percent >= 60) {
                batteryIcon.setImageDrawable(MediaViewLayout.this.context.getResources().getDrawable(R.drawable.battery_level_70));
            } else if(60 > percent && percent >= 40) {
                batteryIcon.setImageDrawable(MediaViewLayout.this.context.getResources().getDrawable(R.drawable.battery_level_50));
            } else if(40 > percent && percent >= 10) {
                batteryIcon.setImageDrawable(MediaViewLayout.this.context.getResources().getDrawable(R.drawable.battery_level_30));
            } else if(10 > percent) {
                batteryIcon.setImageDrawable(MediaViewLayout.this.context.getResources().getDrawable(R.drawable.battery_level_10));
            }

            Logger.d("MediaViewLayout", "battery:" + percent);
        }
    }

    /**
     * The literal 2 used in the surface callbacks refers to this same message.
     */
    private static final int ROTATE_MESSAGE = 2;

    private ViewGroup clarityContainerHolder;

    private View topView;

    private View shadowView;

    /**
     * When true, onRotationChanged always waits 500 ms instead of the start-time-based delay.
     */
    private boolean skipRotateDelay;

    private boolean isSplashAdVideo;

    /**
     * For a splash ad all player controls and loading views are hidden; the side images and the
     * sound layout with its jump button appear only when their flags ask for them.
     */
    @Override
    public void setIsSplashAdVideo(boolean isSplashAdVideo, boolean isUseSplashAsCover, boolean isShowSound) {
        this.isSplashAdVideo = isSplashAdVideo;
        if(this.isSplashAdVideo) {
            bottomBar.setVisibility(View.GONE);
            bottomControls.setVisibility(View.GONE);
            bottomBarView.setVisibility(View.GONE);
            loadingProgress.setVisibility(View.GONE);
            errorView.setVisibility(View.GONE);
            if(isUseSplashAsCover) {
                adImageRight.setVisibility(View.VISIBLE);
                adImageLeft.setVisibility(View.VISIBLE);
            }
            if(isShowSound) {
                adLayout.setVisibility(View.VISIBLE);
                adSplashJumpButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Stores the value in cellAutoPlay and sets the live tip button's icon and text.
     */
    @Override
    public void setIsLiveVideo(boolean isLiveVideo) {
        this.cellAutoPlay = isLiveVideo;
        this.liveTipButton.setDrawable(this.context.getResources().getDrawable(R.drawable.live_video_tip), true);
        this.liveTipButton.setText(this.context.getString(R.string.live_video_tip),true);

    }

    @Override
    public void setIsChatVideoLive(boolean isChatLive) {
        this.isChatLive = isChatLive;
    }

    @Override
    public void setIsChatVideoReview(boolean isBrightnessChanging) {
        this.isBrightnessChanging = isBrightnessChanging;
    }

    @Override
    public void updateChatFollow(boolean isAccountFollowed) {
            if (this.altTitleText != null) {
              this.altTitleText.setText(isAccountFollowed? R.string.label_entry_followed:R.string.label_entry_follow);
            }
    }

    /**
     * Empty counts leave the previous text.
     */
    @Override
    public void updateChatFansCount(String count) {
        if (this.fansCountText != null) {
            if (!TextUtils.isEmpty(count)) {
                this.fansCountText.setText(count);
            }

        }
    }

    /**
     * Hides the normal title and controls. Chat live shows the chat bar instead of the bottom bar,
     * while the state flagged by isBrightnessChanging shows the bottom bar with the marker from
     * applyReplayStyle.
     */
    @Override
    public void showChatLiveView(boolean isLive) {

        UIUtils.setViewVisibility(titleText, View.GONE);
        UIUtils.setViewVisibility(durationLabelText, View.GONE);
        UIUtils.setViewVisibility(backText2, View.GONE);
        UIUtils.setViewVisibility(closeButton, View.GONE);
        UIUtils.setViewVisibility(bufferPanel, View.VISIBLE);
        if(isChatLive) {
            UIUtils.setViewVisibility(chatBottomLayout, View.VISIBLE);
            UIUtils.setViewVisibility(bottomBar, View.GONE);
            UIUtils.setViewVisibility(bottomControls, View.GONE);
            UIUtils.setViewVisibility(progressBar,View.GONE);
        }

        else if(this.isBrightnessChanging) {

            UIUtils.setViewVisibility(chatBottomLayout, View.GONE);
            this.applyReplayStyle();
            UIUtils.setViewVisibility(bottomBar, View.VISIBLE);
            UIUtils.setViewVisibility(bottomControls, View.VISIBLE);

        }
    }

    /**
     * The left margin is changed on the layout params object directly, without setLayoutParams, so
     * it takes effect at the next layout pass.
     */
    private void applyReplayStyle() {
        UIUtils.setViewVisibility(chatReviewSymbol, View.VISIBLE);
        this.chatReviewSymbol.setText("回放");
        this.chatReviewSymbol.setTextColor(this.context.getResources().getColor(R.color.ssxinzi8));

        ((ViewGroup.MarginLayoutParams) totalTimeText.getLayoutParams()).leftMargin = (int) UIUtils
                .dip2Px(this.context, 8f);
    }

    /**
     * Empty titles keep the previous text in both views.
     */
    @Override
    public void updateChatLiveTitle(String title) {
        if(this.chatTitle != null) {
            if(!TextUtils.isEmpty(title)) {
                this.chatTitle.setText(title);
            }
        }

        if(this.backText != null) {
            if(!TextUtils.isEmpty(title)) {
                this.backText.setText(title);
            }
        }
    }

    @Override
    public void updateChatLiveStatus(String currentTime) {
        this.liveStatusDesc.setText(currentTime);
    }

    /**
     * Status and fan texts get the single-colour list from createClarityColorList and a 12 sp
     * size.
     */
    @Override
    public void initViewForChatLive() {
        this.altTitleText.setBackgroundDrawable(this.context.getResources().getDrawable(R.drawable.chat_follow_background));
        this.altTitleText.setTextColor(this.context.getResources().getColor(R.color.ssxinzi12));
        this.chatTitle.setTextColor(this.context.getResources().getColor(R.color.ssxinzi12));
        this.backText.setTextColor(this.context.getResources().getColor(R.color.ssxinzi12));
        this.chatBottomLayout.setBackgroundColor(this.context.getResources().getColor(R.color.ssxinmian9));
        this.bufferPanel.setBackgroundColor(this.context.getResources().getColor(R.color.ssxinmian9));
        this.liveStatusDesc.setTextColor(createClarityColorList());
        this.liveStatusDesc.setTextSize(12.f);
        this.liveStatusIcon.setImageDrawable(this.context.getResources().getDrawable(R.drawable.chatroom_icon_video1));
        UIUtils.setViewBackgroundWithPadding(this.liveStatusBarStatus, R.drawable.live_status_living_bg);
        this.fansCountText.setTextColor(createClarityColorList());
        this.fansCountText.setTextSize(12.f);
        this.fansIcon.setImageDrawable(this.context.getResources().getDrawable(R.drawable.chatroom_icon_fans));
        UIUtils.setViewBackgroundWithPadding(this.fansLayout, R.drawable.live_status_not_start);

        this.backIcon.setImageResource(R.drawable.enlarge_fullscreen);
    }

    /**
     * Follow state decides which of altTitleText and chatUnfollowIcon is visible; showToolBar and
     * dismissToolBar use the stored value to pick the same one.
     */
    @Override
    public void onAccountRefresh(boolean isAccountFollowed) {
        this.isAccountFollowed = isAccountFollowed;
        UIUtils.setViewVisibility(altTitleText, isAccountFollowed ? View.VISIBLE : View.GONE);
        UIUtils.setViewVisibility(chatUnfollowIcon, !isAccountFollowed ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showHideBottomLayout(boolean isTrue) {
        if(this.isChatLive) {
            UIUtils.setViewVisibility(chatBottomLayout, isTrue ? View.VISIBLE : View.GONE);
        }
        else if(this.isBrightnessChanging) {
            UIUtils.setViewVisibility(bottomBar, isTrue ? View.VISIBLE : View.GONE);
            UIUtils.setViewVisibility(bottomControls, isTrue ? View.VISIBLE : View.GONE);
        }

    }

    @Override
    public void handleBtnAdShowOrHide(Boolean isShow) {

    }

    /**
     * A state list with one entry and an empty state set matches every state, giving a constant
     * colour.
     */
    private ColorStateList createClarityColorList() {
        int[] colors = new int[] {this.context.getResources().getColor(R.color.ssxinzi8)};
        int[][] states = new int[1][];
        states[0] = new int[0];
        return new ColorStateList(states, colors);
    }

    /**
     * The live back control appears only when isLive is true.
     */
    @Override
    public void showLiveError(String title, boolean isLive) {
        shadowView.setVisibility(View.VISIBLE);
        liveErrorText.setText(title);
        UIUtils.setViewVisibility(liveCoverBack, isLive?View.VISIBLE:View.GONE);
    }

    @Override
    public void showAdCover(Article article, WeakReference<Context> context, boolean isAnimation) {
    }

    /**
     * The go-detail text appears only in detail-mode full screen, the cover back control only
     * outside full screen.
     */
    @Override
    public void showCover(ImageInfo imageInfo, boolean fullScreen) {
        this.coverLayout.setVisibility(View.VISIBLE);
        if(AppData.getInstance().getAbSettings().isShowPlayPauseAnim())
            this.coverReplay.setImageResource(R.drawable.play_new);
        this.imageLoader.bindImage(this.coverImage2, imageInfo, false);
        this.coverDetailText.setVisibility(fullScreen && !isFeedMode ? View.VISIBLE : View.GONE);
        UIUtils.setViewVisibility(this.coverBack, !fullScreen? View.VISIBLE:View.GONE);
    }

    /**
     * Returns the root's params only when they are FrameLayout params, null otherwise.
     */
    @Override
    public FrameLayout.LayoutParams getLayoutParams() {
        if (rootView.getLayoutParams() instanceof FrameLayout.LayoutParams)
            return (FrameLayout.LayoutParams) rootView.getLayoutParams();
        else
            return null;
    }

    @Override
    public void setTitleTextSize(int size) {
        if (this.titleText != null) {
            this.titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        }
    }

    /**
     * An empty selection name leaves the list untouched. Otherwise the list is rebuilt from the
     * non-null clarities, the one whose definition equals the name is selected, clarityCount
     * counts the added items, and the label is updated.
     */
    @Override
    public void restoreClaritySelectByCache(String selectionName, Clarity... clarities) {
        if (!TextUtils.isEmpty(selectionName)) {
            if (this.clarityContainerHolder.getChildCount() > 0) {
                this.clarityContainerHolder.removeAllViews();
            }

            this.clarityCount = 0;
            Clarity[] curIndex = clarities;
            int index = clarities.length;

            for (int i = 0; i < index; ++i) {
                Clarity clarity = curIndex[i];
                if (clarity != null) {
                    View curView = this.createClarityItemView(clarity, this.clarityContainerHolder);
                    curView.setSelected(TextUtils.equals(selectionName, clarity.definition));
                    ++this.clarityCount;
                }
            }

            this.updateClarityLabel(selectionName);
        }
    }

    /**
     * Empties the list and shows the low-clarity label; with no items the label takes the weaker
     * colour.
     */
    @Override
    public void resetClaritySelectors() {
        this.clarityContainerHolder.removeAllViews();
        this.clarityCount = 0;
        this.updateClarityLabel(this.context.getResources().getString(R.string.video_clarity_low_develop));

    }

    /**
     * Maps the three internal clarity names to their display strings; any other name is shown as
     * it is.
     */
    private String getClarityLabel(String name) {
        return TextUtils.equals(name, this.context.getResources().getString(R.string.video_clarity_high_develop)) ? this.context.getResources().getString(R.string.video_clarity_high) : (TextUtils.equals(name, this.context.getResources().getString(R.string.video_clarity_medium_develop)) ? this.context.getResources().getString(R.string.video_clarity_medium) : (TextUtils.equals(name, this.context.getResources().getString(R.string.video_clarity_low_develop)) ? this.context.getResources().getString(R.string.video_clarity_low) : name));
    }

    /**
     * Acts only when enabled: pending rotation requests are removed, the sensor is stopped and its
     * orientation reset, and this listener is removed.
     */
    @Override
    public void disableAutoRotate() {
        if (autoRotateEnabled) {
            autoRotateEnabled = false;
            handler.removeMessages(ROTATE_MESSAGE);
            gestureDetector.disable();
            gestureDetector.resetOrientation();
            gestureDetector.removeListener(this);
        }
    }

    /**
     * Acts only when disabled and the accelerometer rotation setting is on; the listener is added
     * before the sensor starts.
     */
    @Override
    public void enableAutoRotate() {
        if (!autoRotateEnabled && AppData.getInstance().isVideoAccelerometerRotation()) {
            autoRotateEnabled = true;
            gestureDetector.addListener(this);
            gestureDetector.resetOrientation();
            gestureDetector.enable();
        }
    }

    @Override
    public void attachArticle(Article article) {
        this.article = article;

    }

    @Override
    public boolean isAutoRotateEnabled() {
        return autoRotateEnabled;
    }

    /**
     * The label colour shows whether there is a choice: more than one item uses the stronger
     * colour.
     */
    private void updateClarityLabel(String name) {
        this.clarityText.setText(this.getClarityLabel(name));
        int labelColorId = this.clarityContainerHolder.getChildCount() > 1 ? R.color.ssxinzi12 : R.color.ssxinzi11;
        this.clarityText.setTextColor(this.context.getResources().getColor(labelColorId));
    }

    @Override
    public void setSelectClarityItem(Clarity clarity, View clarityView) {
        // A null clarityView means a selection made in code: no analytics, no change callback and
        // the list stays as it is.
        if (clarity != null) {
            if (clarityView != null) {
                try {
                    JSONObject e = new JSONObject();
                    e.put("num", this.clarityCount);
                    e.put("definition", clarity.definition);
                    MobClickCombiner.onEvent(this.context, "video", "clarity_select", getMediaGroupId(), 0L, e);
                } catch (JSONException ignored) {
                    // ignore
                }
            }

            // The previous selection is read before the loop changes it, so the test below can
            // tell whether the choice actually changed.
            Clarity selectClarity = getSelectClarity();

            for(int i = 0; i < this.clarityContainerHolder.getChildCount(); ++i) {
                View child = this.clarityContainerHolder.getChildAt(i);
                if (child.getTag() instanceof Clarity) {
                    child.setSelected(TextUtils.equals(((Clarity) child.getTag()).definition, clarity.definition));
                }
            }

            // The callback runs only for a user pick that differs from the previous selection or
            // when nothing was selected before.
            if (clarityView != null && (selectClarity == null
                    || !TextUtils.equals(selectClarity.definition, clarity.definition))) {
                mediaCallback.handleClarityChange();
            }

            this.updateClarityLabel(clarity.definition);
            if (clarityView != null) {
                this.hideClarityPanel(true);
            }
        }
    }

    /**
     * Unlike a user pick, this always persists the choice in AppData and calls
     * handleClarityChange. The event records the previously selected definition upper-cased with
     * _360P appended, and only when something was selected before.
     */
    @Override
    public void autoSelectClarityItem(Clarity clarity) {
        if (clarity != null) {
            Clarity selectClarity = this.getSelectClarity();
            if (selectClarity != null) {
                try {
                    JSONObject e = new JSONObject();
                    e.put("select_type", selectClarity.definition.toUpperCase() + "_360P");
                    MobClickCombiner.onEvent(this.context, "video", "clarity_auto_select", getMediaGroupId(), 0L, e);
                } catch (JSONException ignored) {
                    // ignore
                }
            }

            AppData.getInstance().setVideoClarity(clarity.definition);
            for(int i = 0; i < this.clarityContainerHolder.getChildCount(); ++i) {
                View child = this.clarityContainerHolder.getChildAt(i);
                if (child.getTag() instanceof Clarity) {
                    child.setSelected(TextUtils.equals(((Clarity) child.getTag()).definition, clarity.definition));
                }
            }
            if (this.mediaCallback != null) {
                mediaCallback.handleClarityChange();
            }
            this.updateClarityLabel(clarity.definition);
            this.hideClarityPanel(true);

        }
    }

    /**
     * The first item added gets zero margins. Each item carries its Clarity as tag, and a click
     * persists that choice and selects it as a user pick.
     */
    private View createClarityItemView(Clarity clarity, ViewGroup container) {
        TextView clarityView = (TextView)LayoutInflater.from(this.context).inflate(R.layout.video_clarity_item, container, false);
        if (container.getChildCount() <= 0) {
            UIUtils.updateLayoutMargin(clarityView, 0, 0, 0, 0);
        }

        clarityView.setSelected(false);
        clarityView.setText(this.getClarityLabel(clarity.definition));
        clarityView.setTag(clarity);
        clarityView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getTag() instanceof Clarity) {
                    Clarity selectClarity = (Clarity) v.getTag();
                    if (selectClarity != null) {
                        AppData.getInstance().setVideoClarity(selectClarity.definition);
                        MediaViewLayout.this.setSelectClarityItem(selectClarity, v);
                    }
                }

            }
        });
        container.addView(clarityView);
        return clarityView;
    }

    /**
     * Returns the first selected item's Clarity, or null when none is selected.
     */
    @Override
    public Clarity getSelectClarity() {
        for(int i = 0; i < this.clarityContainerHolder.getChildCount(); ++i) {
            View child = this.clarityContainerHolder.getChildAt(i);
            if (child.isSelected() && child.getTag() instanceof Clarity) {
                return (Clarity) child.getTag();
            }
        }

        return null;
    }

    private long getMediaGroupId() {
        return this.mediaCallback != null ? this.mediaCallback.getGroupId() : 0L;
    }

    /**
     * true shows the system UI again. false hides it with the strongest flags the API level
     * supports: immersive hiding of navigation and status bars from API 19, low profile plus full
     * screen from API 16, low profile alone before that.
     */
    private void applySystemUiVisibility(Boolean isLive) {
        if (isLive) this.rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        else if (MediaViewLayout.sdkVersion >= Build.VERSION_CODES.KITKAT) {
            this.rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE);
        } else if (MediaViewLayout.sdkVersion >= Build.VERSION_CODES.JELLY_BEAN) {
            this.rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_FULLSCREEN);
        } else {
            this.rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
        }
    }

    @Override
    public void onRotationChanged(int orientation) {
        if (!AppData.getInstance().isVideoAccelerometerRotation())
            return;

        if (!autoRotateEnabled)
            return;

        // Unspecified and reverse-portrait readings only cancel a pending request.
        if (orientation == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
                || orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {
            handler.removeMessages(MediaViewLayout.ROTATE_MESSAGE);
            return;
        }

        //当前方向
        int currentOrientation = getDisplayRotationCode();
        //如果目标方向与当前方向一致，则不需要转换
        if (orientation == currentOrientation) {
            handler.removeMessages(MediaViewLayout.ROTATE_MESSAGE);
            return;
        }

        // Without free rotation only a switch between the two landscape orientations is allowed
        if (!gestureDetector.isAutoRotateEnabled()) {
            if (!((currentOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    || currentOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE)
                    && (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    || orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE)))
                return;
        }
        handler.removeMessages(MediaViewLayout.ROTATE_MESSAGE);
        // The request is delayed 500 ms with skipRotateDelay, otherwise 2500 ms minus the time
        // since construction, at least 500 ms. Example: 800 ms after construction the delay is
        // 1700 ms. Only the latest request stays pending because earlier ones are removed first.
        long offestTime = (skipRotateDelay ? 500L : Math.max(2500L - (SystemClock.uptimeMillis() - startTime), 500L));
        lastTouchTime = SystemClock.uptimeMillis();//此处需要更新时间
        handler.sendMessageDelayed(Message.obtain(handler, MediaViewLayout.ROTATE_MESSAGE, orientation, 0), offestTime);
        // Remembered so a surface size change can re-post the request.
        this.orientationLockMode = orientation;
    }

    /**
     * Converts the display rotation into ActivityInfo orientation constants; -1 when the activity
     * or its window manager is unavailable.
     */
    private int getDisplayRotationCode() {
        Activity activity = null;
        if (activityRef != null)
            activity = activityRef.get();
        if (activity != null) {
            WindowManager windowManager = activity.getWindowManager();
            if (windowManager != null) {
                switch (windowManager.getDefaultDisplay().getRotation()) {
                    case Surface.ROTATION_0:
                        return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    case Surface.ROTATION_90:
                        return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    case Surface.ROTATION_180:
                        return ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                    case Surface.ROTATION_270:
                        return ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                }
            }
        }
        return -1;
    }

    /**
     * Truncates toward zero and returns 0 when the total is not positive. Example: 59999 of 120000
     * gives 49.
     */
    private int calculatePercent(long readPosition, long downloadPosition) {
        if (downloadPosition > 0) {
            return (int) (readPosition * 1.0 / downloadPosition * 100);
        }

        return 0;
    }

    /**
     * Gates animateContainerResize and decides, in exitFullScreen, whether layouts are restored
     * immediately.
     */
    private boolean canShowAutoRotateHint() {
       return false;

    }

    @Override
    public void surfaceTextureUpdated(SurfaceTexture surface) {
    }

    /**
     * The views of one inflated player layout, looked up once and kept in the parent's tag.
     */
    static class ViewHolder2 {
        View adActionLayout;
        View adBottomLayout;
        View adCover;
        View adCoverCenterLayout;
        AsyncImageView adFinishCoverImage;
        ImageView adFullScreen;
        TextView adGoDetail;
        View adGoDetailBottom;
        TextView adImageText;
        TextView adJumpButton;
        View adLeftJumpLine;
        TextView adLeftTime;
        AsyncImageView adLogoImage;
        TextView adName;
        FrameLayout adSplashIgnoreLayout;
        TextView adSplashJumpButton;
        ImageView adSplashLogo;
        ImageView adSplashSkipLoading;
        ImageView adSplashWifiLoadedIcon;
        ImageView autoPlayBtn;
        TextView autoPlayCancelText;
        AsyncImageView autoPlayCoverImage;
        View autoPlayEndCover;
        View autoPlayEndCoverFullscreen;
        View autoPlayEndCoverPortrait;
        TextView autoPlayFullscreenCancelText;
        AsyncImageView autoPlayFullscreenCoverImage;
        ImageView autoPlayFullscreenPlayBtn;
        TextView autoPlayFullscreenTimeTip;
        TextView autoPlayFullscreenTitle;
        ImageView autoPlayPortraitBtn;
        AsyncImageView autoPlayPortraitCoverImage;
        TextView autoPlayPortraitTimeTip;
        TextView autoPlayPortraitTitle;
        TextView autoPlayTimeTip;
        TextView autoPlayTitle;
        TextView backText;
        ImageView batteryIcon;
        View bottomBar;
        TextView cancelPlayText;
        ImageView chatFullScreenIcon;
        TextView chatReviewSymbol;
        View clarityLayout;
        TextView clarityText;
        ViewGroup clarityWrapperLayout;
        TextView clockText;
        ImageView closeButton;
        View coverBack;
        TextView coverDetailText;
        AsyncImageView coverImage;
        RelativeLayout coverLayout;
        ImageView coverReplay;
        TextView currentTimeText;
        RelativeLayout endCover;
        AsyncImageView endCoverImage;
        AsyncImageView finishCoverImage;
        TextView finishCoverTitle;
        View finishInfoLayout;
        ImageView finishReplayButton;
        DrawableButton finishShareButton;
        ImageView fullScreenBackIcon;
        View fullScreenBackView;
        ImageView fullScreenButton;
        View fullScreenLoadingProgress;
        TextView fullScreenTitleText;
        View liveBottomLayout;
        View liveCoverBack;
        View liveCoverContainer;
        ImageView liveFullScreenIcon;
        TextView liveParticipatedDesc;
        ImageView liveParticipatedIcon;
        LinearLayout liveParticipatedLayout;
        View liveStatusBar;
        LinearLayout liveStatusBarStatus;
        TextView liveStatusDesc;
        ImageView liveStatusIcon;
        DrawableButton liveTipButton;
        TextView liveVideoStatusText;
        RelativeLayout loadingCover;
        AsyncImageView loadingCoverImage;
        View loadingProgress;
        View loadingRetry;
        View loadingRetryLayout;
        TextView nextVideoTitle;
        SimpleDraweeView noSoundImage;
        TextView playCountText;
        ImageView playIcon;
        View playPauseLayout;
        PlayPauseView playPauseView;
        ProgressBar progressBar;
        SeekBar progressSeekBar;
        RenderView renderView;
        View retryButton;
        TextView retryDes;
        View retryTransparentCover;
        AsyncImageView thirdPartyImage;
        View tintView;
        ImageView titleBarBack;
        TextView titleBarFollow;
        View titleBarRoot;
        ImageView titleBarShareButton;
        TextView titleBarTitle;
        View titleBarTitleContainer;
        TextView titleText;
        View topLayout;
        TextView topTitleText;
        TextView totalTimeText;
        View trafficContinuePlayButton;
        View trafficPackageBuyButton;
        TextView trafficPackageBuyText;
        TextView trafficPackageText;
        View trafficTipLayout;
        TextView trafficTipText;
        DrawableButton videoTimeButton;
        ImageView watermarkImage;
        CircleView willPlayAnimation;
        TextView willPlayText;
    }

    static class ViewHolder {
        View bottomBarLayer;
        View bottomControls;
        TextView currentTimeText;
        View loadingView;
        RelativeLayout coverLayout;
        ImageView coverPlayIcon;
        TextView coverDetailText;
        ImageView coverBackIcon;
        SimpleDraweeView videoOwnerPic;
        TextView videoOwnerName;
        RelativeLayout adCoverLayout;
        AsyncImageView adCoverImage;
        RelativeLayout recommendLayout;
        TextView recommendTitle;
        TextView recommendSource;
        AsyncImageView recommendImage;
        CircleView circleProgress;
        TextView countdownText;
        View replayPanel;
        TextView replayText;
        TextView shareText;
        AsyncImageView authorAvatar;
        TextView authorText;
        ImageView followIcon;
        View followPanel;
        TextView followText;
        RenderView renderView;
        ImageView lockIcon;
        View lockPanel;
        View gestureView;
        DrawableButton liveTipButton;
        ImageView adSoundIcon;
        TextView adSkipText;
        FrameLayout adSoundLayout;
        ImageView adImageLeft;
        ImageView adImageRight;
        ImageView screencastIcon;
        View shadowView;
        TextView liveErrorText;
        View liveErrorBack;
        View coverBackView;
        View chatBottomLayout;
        View chatTopLayout;
        ImageView chatAvatarIcon;
        View chatFollowLayout;
        TextView chatTitle;
        TextView chatFollowText;
        LinearLayout liveStatusLayout;
        ImageView liveStatusIcon;
        TextView liveStatusDesc;
        LinearLayout fansLayout;
        ImageView fansIcon;
        TextView fansCountText;
        TextView likeCountText;
        AsyncImageView articleImage;
        TextView articleTitleText;
        ImageView commentIcon;
        View commentPanel;
        TextView commentCountText;
        TextView sourceText;
        AsyncImageView sourceImage;
        ImageView likeIcon;
        View likePanel;
        DrawableButton actionButton;
        DrawableButton downloadButton;
        AsyncImageView adImage;
        TextView adTitleText;
        DrawableButton adActionButton;
        View adInfoPanel;
        AsyncImageView posterImage;
        View sharePanel;
        AsyncImageView shareImage;
        TextView shareTitleText;
        TextView shareLabel;
        View nextPanel;
        TextView nextTitleText;
        TextView nextLabel;
        View errorView;
        View retryView;
        TextView titleText;
        ImageView fullscreenIcon;
        ImageView chatUnfollowIcon;
        TextView chatTitleBottom;
        TextView chatReviewSymbol;
        TextView clarityText;
        ViewGroup clarityContainer;
        ViewGroup clarityPanel;
        View liveCoverBack;
        TextView speedText;
        TextView volumeText;
        View volumePanel;
        View brightnessPanel;
        TextView brightnessText;
        ImageView closeButton;
        ImageView moreButton;
        View topBar;
        ImageView batteryIcon;
        View batteryLayout;
        TextView clockText;
        TextView durationText;
        TextView backText;
        TextView watchCountText;
        ImageView shareIcon;
        View topView;
        View bottomBar;
        ImageView playIcon;
        View playPanel;
        PlayPauseView playPauseView;
        SeekBar seekBar;
        ProgressBar loadingProgress;
        TextView positionText;
        TextView totalTimeText;
        AsyncImageView coverPoster;
        View fullscreenPanel;
        ImageView fullscreenButton;
        View seekPanel;
        View touchArea;
    }
}
