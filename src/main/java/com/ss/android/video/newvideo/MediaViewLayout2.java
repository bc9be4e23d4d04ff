/*
 * Builds and runs the player overlay for one video container. It puts a SurfaceView- or
 * TextureView-based render view into the container, binds the toolbar, seek bar, loading, retry,
 * cover, ad and end-cover views found there, and forwards user actions to a NewVideoCallback. The
 * callback pushes state back through the IMediaViewLayout methods: sizes, progress, times,
 * full-screen switches and end covers. A WeakHandler runs the delayed work (toolbar auto-hide,
 * delayed spinners, orientation changes), and two Runnables drive the end-cover countdown and the
 * next autoplay. enterFullScreen saves the layout params and styles that exitFullScreen restores,
 * so the two must alternate.
 */
package com.ss.android.video.newvideo;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.os.Message;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bytedance.article.common.helper.AutoPlayManager;
import com.bytedance.article.common.helper.ImageSizeHelper;
import com.bytedance.article.common.model.video.Clarity;
import com.bytedance.article.common.model.video.NetworkTrafficInfo;
import com.bytedance.article.common.model.detail.Article;
import com.bytedance.article.common.model.feed.CellRef;
import com.bytedance.article.common.utils.ImageUtils;
import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.StringUtils;
import com.bytedance.common.utility.UIUtils;
import com.bytedance.common.utility.collection.WeakHandler;
import com.bytedance.frameworks.baselib.network.http.util.TaskInfo;
import com.nineoldandroids.view.ViewHelper;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.feature.app.ItemFlags;
import com.ss.android.article.base.feature.video.IMediaCallback;
import com.ss.android.article.base.feature.video.IMediaViewLayout;
import com.ss.android.article.base.feature.video.auto.IVideoAutoPlayFeed;
import com.ss.android.common.dialog.AlertDialog;
import com.ss.android.common.lib.MobClickCombiner;
import com.ss.android.image.AsyncImageView;
import com.ss.android.image.BaseImageManager;
import com.ss.android.image.loader.AlertImageLoader;
import com.ss.android.image.model.ImageInfo;
import com.ss.android.newmedia.NewMediaApplication;
import com.ss.android.video.OrientationManager;
import com.ss.android.video.R;
import com.ss.android.video.VideoDebugLogger;
import com.ss.android.video.VideoUtils;
import com.ss.android.video.cdn.problem.VideoProblemActivity;
import com.ss.android.video.newvideo.observer.Observer;
import com.ss.android.video.newvideo.views.AutoplayEndCoverView;
import com.ss.android.video.newvideo.views.VideoClarityPanel;
import com.ss.android.video.newvideo.views.VideoCoverView;
import com.ss.android.video.newvideo.views.VideoGestureController;
import com.ss.android.video.newvideo.views.VideoTrafficTipLayout;
import com.ss.android.video.renderview.RenderSurfaceListener;
import com.ss.android.video.renderview.RenderView;
import com.ss.android.video.renderview.SSRenderSurfaceView;
import com.ss.android.video.renderview.SSRenderTextureView;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.EnumSet;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each implemented interface feeds a separate entry point. WeakHandler messages arrive in
 * handleMsg, sensor rotations in onRotationChanged, and render-surface events in the surface
 * callbacks. Touch and gesture events arrive in onTouchStateChanged, onGestureStart and
 * onSeekPositionChanged. Observer registration lets the two end-cover view helpers call back into
 * this object.
 */
public class MediaViewLayout2 extends VideoMediaLayout.EmptyMediaLayout implements WeakHandler.IHandler, IMediaViewLayout,
        OrientationManager.OrientationListener, Observer, VideoTrafficTipLayout.TrafficTipCallback,
        VideoGestureController.GestureCallback, RenderSurfaceListener {

    private static final String TAG = "MediaViewLayout";

    private final int defaultMode = 3;
    /**
     * trafficTipLayout and clarityHelper stay null until setCallback receives a NewVideoCallback.
     * That is why every use of them below checks for null first.
     */
    private VideoTrafficTipLayout trafficTipLayout;
    private VideoClarityPanel clarityHelper;
    private VideoGestureController gestureController;

    /**
     * These message codes are handled in handleMsg. MSG_CHANGE_ORIENTATION carries the target
     * ActivityInfo orientation in arg1.
     */
    private static final int MSG_DISMISSTOOBAR = 1;
    private static final int MSG_CHANGE_ORIENTATION = 2;
    private static final int MSG_PROCESS_LOADING = 3;

    private ImageView playButton;
    private ImageView fullScreenButton;
    private SeekBar seekBar;
    private ProgressBar progressBar;
    private TextView currentTimeText;
    private TextView timeLeftText;
    private ImageView batteryLevelImage;
    private TextView timePlayedText;
    private TextView backButton;
    private ImageView watermark;
    private TextView titleText;

    private View tintView;

    private View topLayout;
    private ImageView closeButton;
    private TextView topTitleText;
    private ImageView fullScreenBackButton;
    private View fullScreenBackArea;
    private TextView playCountText;
    private View bottomLayout;
    private View containerView;
    private RenderView renderView;

    private AsyncImageView thirdPartyImage;

    private View loadingProgress;
    private View fullScreenLoading;

    private View retryLayout;
    private View retryLayoutButton;
    private View retryButton;
    private TextView retryDesc;

    private TextView reloadText;
    private View reloadTextLayout;

    /**
     * This field is set only when setCallback gets a NewVideoCallback. Any other IMediaCallback
     * leaves it null, and hasMediaCallback then turns most forwarded clicks into no-ops.
     */
    private NewVideoCallback mediaCallback;
    private WeakHandler handler = new WeakHandler(this);

    private AlertImageLoader coverImageLoader;
    private ValueAnimator animator;

    /**
     * These are read once in the constructor from the application display metrics and are not
     * refreshed on rotation. calPlayerSize therefore swaps them to get landscape full-screen
     * bounds.
     */
    private int screenWidth = 0;
    private int screenHeight = 0;
    // 容器大小
    private int containerWidth, containerHeight;

    // 视频原始大小
    private int videoWidth, videoHeight;

    private ColorFilter dimColorFilter;
    private int prevRotationFlag = 0;
    private int prevOrientationFlag = 0;

    /**
     * This is the application instance from NewMediaApplication. Resource lookups and the battery
     * receiver registration use it rather than the context passed to the constructor, which is
     * only held weakly in contextRef.
     */
    private Context appContext;
    /**
     * This is non-null only when the constructor context is an Activity. Without it,
     * getDisplayRotation returns SCREEN_ORIENTATION_UNSPECIFIED.
     */
    private WindowManager windowManager;
    private WeakReference<Context> contextRef;
    /**
     * This wraps the orientation sensor. enableAutoRotate and disableAutoRotate attach and detach
     * this object as its listener, and onRotationChanged receives the readings.
     */
    private OrientationManager orientationHelper;
    private long lastSurfaceTime;

    // 是否为全屏模式
    private boolean fullScreen = false;

    // UI风格：false为详情页，true为列表页
    private boolean cellType = true;

    private RelativeLayout coverContainer;
    private ImageView coverImage;
    private TextView coverDetailButton;
    private View coverBackButton;
    private ImageView coverReplayButton;

    private TextView adDetailButton;

    private RelativeLayout loadingCoverContainer;
    private AsyncImageView loadingCoverImage;

    /**
     * updateAdLeftTime stores the skip countdown as an Integer tag on this view, and its click
     * listener branches on that tag.
     */
    private View adActionLayout;
    private TextView adTimeLeftText;
    private TextView adJumpText;
    private View adLeftJumpLine;

    private View adBottomLayout;
    private View adDetailBottomLayout;
    private ImageView adFullScreenButton;
    private TextView clarityArea;

    // 用于开关夜间模式时修改部分界面颜色
    private boolean nightMode = false;

    // 用于记录修改前的LayoutParams值，以便显示正常视频界面时进行还原
    private int savedTopMargin = 0;
    private int savedLeftMargin = 0;
    private int savedLayoutWidth = 0;
    private int savedLayoutHeight = 0;
    /**
     * This is the id the outer container was laid out BELOW before enterFullScreen cleared the
     * rule, or 0 if none was set; exitFullScreen re-adds it. savedPadding holds the outer
     * container's four margins captured at the same time.
     */
    private int savedAnchorRule = 0;
    private Rect savedPadding = new Rect();

    // 用于监听电池电量广播
    private BatteryReceiver batteryReceiver = null;
    /**
     * batteryReceiver is registered lazily on the first touch in onTouchStateChanged and
     * unregistered in either surface-destroyed callback. A null field means it is not registered,
     * so the next touch registers a fresh receiver.
     */
    private class BatteryReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The raw battery level is scaled to a percentage with integer math. For example,
            // level 45 with scale 100 gives 45, and level 1 with scale 3 gives 33.
            int level = intent.getExtras().getInt("level")*100/intent.getExtras().getInt("scale");
            // Percentages map to six icons: 100, 80–99, 60–79, 40–59, 10–39 and below 10. So 45
            // shows battery_level_50 and 7 shows battery_level_10. A value above 100 matches no
            // branch and leaves the icon unchanged.
            if( level==100 ) {
                batteryLevelImage.setImageDrawable(appContext.getResources().getDrawable(R.drawable.battery_level_100));
            } else if (level < 100 && level >= 80) {
                batteryLevelImage.setImageDrawable(appContext.getResources().getDrawable(R.drawable.battery_level_90));
            } else if (level < 80 && level >= 60) {
                batteryLevelImage.setImageDrawable(appContext.getResources().getDrawable(R.drawable.battery_level_70));
            } else if (level < 60 && level >= 40) {
                batteryLevelImage.setImageDrawable(appContext.getResources().getDrawable(R.drawable.battery_level_50));
            }else if (level < 40 && level >= 10) {
                batteryLevelImage.setImageDrawable(appContext.getResources().getDrawable(R.drawable.battery_level_30));
            } else if (level < 10) {
                batteryLevelImage.setImageDrawable(appContext.getResources().getDrawable(R.drawable.battery_level_10));
            }
            Logger.d(TAG, "battery:"+level);
        }
    }

    // 用于记录修改前的LayoutParams值，以便显示正常视频界面时进行还原
    private Rect titleMargins = new Rect();
    /**
     * The full-screen look overwrites the time labels, full-screen button, bars and top title.
     * These fields keep their previous size in pixels, colors, alpha, margins and bar heights so
     * that resetScreenLayout can put them back.
     */
    private float timePlayedTextSize;
    private ColorStateList timePlayedColors;
    private float timePlayedAlpha;
    private float timeLeftTextSize;
    private ColorStateList timeLeftColors;
    private float timeLeftAlpha;
    private Rect timeLeftMargins = new Rect();
    private Rect fullScreenMargins = new Rect();
    private int savedBottomBarHeight = 0;
    private ColorStateList topTitleColors;
    private float topTitleAlpha;
    private Rect topTitleMargins = new Rect();
    private int savedTopBarHeight = 0;
    /**
     * When true, the sensor listener is attached and MSG_CHANGE_ORIENTATION messages may act.
     * disableAutoRotate and enableAutoRotate flip it only on a real change.
     */
    private boolean autoRotateEnabled = true;


    /**
     * This holds the last dialog built by showNoWifiNoticeDialog, so dismissNoWifiNoticeDialog and
     * isNoWifiDialogShowing can reach it. clearView drops the reference.
     */
    private Dialog noWifiDialog = null;

    /**
     * This is the uptime at construction. On the detail page, orientation changes are delayed
     * until at least 2500 ms after this moment.
     */
    private final long createTime;
    
    /**
     * This is the list cell style passed in by setOuterVideoCellType. In list mode,
     * trySetTitleVisiable hides the title and play count when it is 2 or 5.
     */
    private int outerCellType = 3;
    
    // 标记当前surfaceView是否有效
    private boolean surfaceValid;

    // 当前可见性
    private int visibility;
    // 第三方logo图片url，非空时显示
    private String thirdImageUrl;
    // 是否为patch视频
    private boolean patchVideo = false;
    // 是否正在显示Patch前贴广告
    private boolean adShowing = false;
    // 是否显示DetailCover
    private boolean showDetailCover = true;
    /**
     * When true, enterFullScreen neither saves the container's normal layout params nor applies
     * the full-screen styles. This keeps the values saved by an earlier entry. Both
     * enterFullScreen and exitFullScreen reset it to false.
     */
    private boolean keepFullScreenOnDetail = false;

    /**
     * These are the behaviour flags given at construction. A null argument becomes an empty set,
     * so later contains() checks are always safe.
     */
    private EnumSet<CtrlFlag> ctrlFlags;
    /**
     * This holds the seconds left on the autoplay end cover. showEndCover and reshowEndCover set
     * it to 5, countdownRunnable decrements it, and the stop and dismiss paths set it to 0.
     */
    private int countdown = 5;
    private boolean endCoverEnabled = true;

    /**
     * endCoverController is the replay/detail cover shown by showNewCover. autoPlayEndCover holds
     * the normal, full-screen and portrait "play next" covers with the countdown. Both were built
     * and registered as observers in the constructor.
     */
    private VideoCoverView endCoverController;
    private AutoplayEndCoverView autoPlayEndCover;

    private boolean showWatchCount = true;

    /**
     * This is the article the end cover advertises. In list mode it is the next cell's article; on
     * the detail page it is the article passed to showEndCover. It is reused when the cover is
     * re-shown after a layout change.
     */
    private Article endCoverArticle = null;
    private CellRef currentCell;
    private Article currentArticle;

    /**
     * resetScreenLayout sets this when it leaves full screen while a full-screen end cover is up.
     * The next showEndCoverNormalScreen call consumes it to decide whether to skip or restart the
     * normal cover.
     */
    private boolean reshowPending = false;
    /**
     * This is the outer container's height before full screen, or a height computed from the
     * detail image on exit. A value of -1 (MATCH_PARENT) makes exitFullScreen compute the player
     * container's height.
     */
    private int savedFullHeight = 0;

    /**
     * This is posted 1 s after the list, non-full-screen end path dismisses the player. It logs an
     * "auto_next" event when the next cell is known, then asks the callback to play the next feed
     * item. releaseMediaPlayer cancels it.
     */
    Runnable nextPlayRunnable = new Runnable() {

        @Override
        public void run() {
            // The event is logged only when the next cell and its article exist. The advance to
            // the next item happens regardless.
            if (currentCell != null && currentCell.article != null) {
                String position = "list";
                String label = "play_" + currentCell.category;
                JSONObject json = new JSONObject();
                try {
                    json.put("position", position);
                } catch (Exception e) {
                }
                MobClickCombiner.onEvent(appContext, "auto_next", label, currentCell.article.mGroupId, 0, json);
            }
            mediaCallback.handleAutoFeedPlay();
        }
    };

    // 结束封面倒计时，每秒执行一次
    Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            // Trace from showEndCover, which sets 5 and posts this after 1 s. The runs show 4, 3,
            // 2 and 1 through updateCountdown. The fifth run reaches 0 and starts the next video,
            // about five seconds after the cover appeared.
            countdown--;
            if (countdown == 0) {
                // Hiding the covers first also removes any pending run of this Runnable and
                // disables auto-rotation before the next video is requested.
                dismissAllEndCover();
                if (!hasMediaCallback()) {
                    return;
                }
                // In the list in full screen, the next feed item plays in full screen. List mode
                // outside full screen never reaches here, because showEndCover does not start the
                // countdown in that case.
                if (cellType && isFullScreen() && currentCell != null && currentCell.article != null) {
                    String position = "fullscreen";
                    String label = "play_" + currentCell.category;
                    JSONObject json = new JSONObject();
                    try {
                        json.put("position", position);
                    } catch (Exception e) {
                    }
                    MobClickCombiner.onEvent(appContext, "auto_next", label, currentCell.article.mGroupId, 0, json);
                    mediaCallback.handleAutoFeedFullScreenPlay();
                }
                // On the detail page, the autoplay manager reports that the countdown ran out
                // without user action, then starts the next play through the callback.
                if (!cellType) {
                    AutoPlayManager autoPlayManager = mediaCallback.getVideoAutoPlayHelperDetail();
                    if (autoPlayManager != null) {
                        // 详情页自动播放-播满5秒，且没有操作
                        autoPlayManager.reportAutoNextClick(appContext, fullScreen, true, true);
                        autoPlayManager.onPlayStarted(mediaCallback);
                    }
                }
            } else {
                // For counts above zero, the visible number is refreshed and the next tick is
                // scheduled one second later.
                autoPlayEndCover.updateCountdown(countdown);
                handler.postDelayed(this, 1000);
            }

        }

    };

    /**
     * This is the rotation that onRotationChanged last scheduled. A surface resize re-posts it
     * with a fresh delay and then clears it to -1, so each scheduled rotation is re-posted at most
     * once.
     */
    private int pendingOrientation = -1;


    /**
     * The order of steps matters here. The end-cover helpers and the gesture controller need the
     * container first. findViews must create renderView before initViews attaches listeners to it,
     * and the window-visibility listener below also dereferences renderView.
     */
    public MediaViewLayout2(Context context, View containerView, boolean cellType, EnumSet<CtrlFlag> ctrlFlags) {
        this.createTime = SystemClock.uptimeMillis();
        this.pendingOrientation = getDisplayRotation();
        this.orientationHelper = new OrientationManager(context);
        contextRef = new WeakReference<>(context);
        this.windowManager = (context instanceof Activity) ? ((Activity) context).getWindowManager() : null;
        this.appContext = NewMediaApplication.getInst();

        this.containerView = containerView;
        this.cellType = cellType;

        // Gesture tracking is enabled only in list style, as set by the cellType flag.
        gestureController = new VideoGestureController(this);

        gestureController.setTracking(this.cellType);

        endCoverController = new VideoCoverView();
        endCoverController.initView(context, this.containerView);
        endCoverController.registerObserver(this);

        autoPlayEndCover = new AutoplayEndCoverView();
        autoPlayEndCover.inflate(context, this.containerView);
        autoPlayEndCover.registerObserver(this);

        DisplayMetrics dm = appContext.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        // The cover image loader is bounded by the screen size captured just above.
        coverImageLoader = new AlertImageLoader(context, new TaskInfo(), 0x10, 20, 2, BaseImageManager.getInstance(context), this.screenWidth, this.screenHeight);

        this.ctrlFlags = ctrlFlags;
        if (this.ctrlFlags == null) this.ctrlFlags = EnumSet.noneOf(CtrlFlag.class);
        this.dimColorFilter = new PorterDuffColorFilter(Color.parseColor("#CACACA"), PorterDuff.Mode.SRC_IN);

        // The visibility field starts at 0, which equals View.VISIBLE, so GONE counts as a change
        // and the container is hidden before any view is bound.
        setVisibility(View.GONE);
        findViews(context, this.containerView);
        initViews();

        // OnWindowFocusChangeListener exists only from API 18. On focus gain the render view is
        // asked to lay out again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            this.containerView.getViewTreeObserver().addOnWindowFocusChangeListener(
                    new ViewTreeObserver.OnWindowFocusChangeListener() {
                        @Override
                        public void onWindowFocusChanged(boolean hasFocus) {
                            if (hasFocus) {
                                if (renderView != null && renderView.getView() != null) {
                                    renderView.getView().requestLayout();
                                }
                            }
                        }
                    }
            );
        }


        // When the render view's window stops being visible and the view is no longer shown,
        // sensor-driven rotation is turned off so a hidden player cannot switch to full screen.
        renderView.setWindowVisibilityChangedListener(new RenderView.WindowVisibilityListener() {
            @Override
            public void onWindowVisibilityChanged(final int visibility) {
                if (visibility != View.VISIBLE) {
                    if (!(renderView.getView() != null && renderView.getView().isShown())) {
                        disableAutoRotate();
                    }
                }
            }
        });
    }

    /**
     * This creates the render view and looks up every child view by id inside the container. Any
     * id missing from the container's layout leaves its field null.
     */
    private void findViews(Context context, View containerView) {

        VideoDebugLogger.logDebug(TAG, "findViews");

        View render;

        // An AppData switch picks a TextureView- or SurfaceView-based renderer.
        // setKeepScreenOnIfNeed and reattachSurface act only on the TextureView kind.
        if (AppData.getInstance().isVideoUseTexture()) {
            render = new SSRenderTextureView(appContext);
        } else {
            render = new SSRenderSurfaceView(appContext);
        }

        // The render view is inserted only into a RelativeLayout container, at index 0 so the
        // controls drawn later stay above the video, and it is centered.
        if (containerView instanceof RelativeLayout) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            ((RelativeLayout) containerView).addView(render, 0, layoutParams);
        }

        // The video view stays hidden until the player shows it. releaseMediaPlayer hides it again
        // unless alwayShowMediaView is set.
        render.setVisibility(View.GONE);
        renderView = (RenderView) render;

        backButton = (TextView) containerView.findViewById(R.id.video_back);
        watermark = (ImageView) containerView.findViewById(R.id.video_watermark);
        closeButton = (ImageView) containerView.findViewById(R.id.video_close);
        topLayout = containerView.findViewById(R.id.video_top_layout);
        fullScreenBackButton = (ImageView) containerView.findViewById(R.id.video_fullscreen_back);
        titleText = (TextView) containerView.findViewById(R.id.video_title);
        topTitleText = (TextView) containerView.findViewById(R.id.video_top_title);
        fullScreenBackArea = containerView.findViewById(R.id.video_full_screen_back_click_area);
        playCountText = (TextView) containerView.findViewById(R.id.video_play_count);

        tintView = containerView.findViewById(R.id.media_player_tint_view);

        fullScreenLoading = containerView.findViewById(R.id.video_loading_progress_fullscreen);

        currentTimeText = (TextView) containerView.findViewById(R.id.video_current_time);

        batteryLevelImage = (ImageView) containerView.findViewById(R.id.battery_level);

        bottomLayout = containerView.findViewById(R.id.video_bottom_layout);
        playButton = (ImageView) containerView.findViewById(R.id.video_play);
        seekBar = (SeekBar) containerView.findViewById(R.id.video_seekbar);

        thirdPartyImage = (AsyncImageView) containerView.findViewById(R.id.media_third_party);

        progressBar = (ProgressBar) containerView.findViewById(R.id.video_progress);
        timeLeftText = (TextView) containerView.findViewById(R.id.video_time_left_time);
        timePlayedText = (TextView) containerView.findViewById(R.id.video_time_play);
        retryLayout = containerView.findViewById(R.id.video_loading_retry_layout);
        fullScreenButton = (ImageView) containerView.findViewById(R.id.video_full_screen);
        loadingProgress = containerView.findViewById(R.id.video_loading_progress);
        retryLayoutButton = containerView.findViewById(R.id.video_loading_retry);
        retryButton = containerView.findViewById(R.id.video_retry_btn);
        retryDesc = (TextView) containerView.findViewById(R.id.video_retry_des);
        coverContainer = (RelativeLayout) containerView.findViewById(R.id.video_cover_container);
        coverImage = (ImageView) containerView.findViewById(R.id.video_cover_image);
        coverDetailButton = (TextView) containerView.findViewById(R.id.video_cover_godetail);
        coverReplayButton = (ImageView) containerView.findViewById(R.id.video_cover_replay);
        adDetailButton = (TextView) containerView.findViewById(R.id.video_ad_godetail);

        loadingCoverContainer = (RelativeLayout) containerView.findViewById(R.id.video_loading_cover);
        loadingCoverImage = (AsyncImageView) containerView.findViewById(R.id.video_loading_cover_image);

        adActionLayout = containerView.findViewById(R.id.ad_action_layout);
        adTimeLeftText = (TextView) containerView.findViewById(R.id.ad_left_time);
        adJumpText = (TextView) containerView.findViewById(R.id.ad_jump_btn);
        adLeftJumpLine = containerView.findViewById(R.id.ad_left_jump_line);

        adBottomLayout = containerView.findViewById(R.id.video_ad_bottom_layout);
        adDetailBottomLayout = containerView.findViewById(R.id.video_ad_godetail_bottom);
        adFullScreenButton = (ImageView) containerView.findViewById(R.id.video_ad_full_screen);
        coverBackButton = containerView.findViewById(R.id.video_cover_back);
        clarityArea = (TextView) containerView.findViewById(R.id.video_clarity_control_area);
    }

    @Override
    public void setAdGoLanding(boolean show) {
        adDetailButton.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * This runs only when the night flag actually changes. Either way it reapplies the same set of
     * player text colors and icons.
     */
    @Override
    public void setTheme(boolean night) {

        VideoDebugLogger.logDebug(TAG, "setTheme night: " + night);

        if (nightMode != night) {
            nightMode = night;
            titleText.setTextColor(appContext.getResources().getColor(R.color.video_player_text_withoutnight));
            timePlayedText.setTextColor(appContext.getResources().getColor(R.color.video_player_text_withoutnight));
            timeLeftText.setTextColor(appContext.getResources().getColor(R.color.video_player_text_withoutnight));

            setPlayIcon(true, false);

            fullScreenButton.setImageDrawable(appContext.getResources().getDrawable(R.drawable.fullscreen_enter));
            retryDesc.setTextColor(appContext.getResources().getColor(R.color.video_time_color));

            backButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.shadow_btn_back_withoutnight, 0, 0, 0);
            fullScreenBackButton.setImageDrawable(appContext.getResources().getDrawable(R.drawable.leftbackbutton_titlebar_photo_preview));
            closeButton.setImageDrawable(appContext.getResources().getDrawable(R.drawable.close_move_detail));
        }
    }


    /**
     * Only a NewVideoCallback is accepted. Accepting it also wires the gesture controller and
     * creates the clarity panel and traffic tip, which need the callback as their host.
     */
    @Override
    public void setCallback(IMediaCallback callback) {

        VideoDebugLogger.logDebug(TAG, "setCallback");

        if (callback instanceof NewVideoCallback) {
            this.mediaCallback = (NewVideoCallback) callback;
            gestureController.setHost(mediaCallback);
            initClarityHelper();
            initTrafficTipHelper();
        }
    }

    /**
     * This logs an error when the callback is missing, so callers can use it as a silent guard.
     */
    private boolean hasMediaCallback() {
        if (mediaCallback == null) {
            Logger.e(TAG, "callback is null");
            return false;
        }
        return true;
    }

    private boolean hasFeedAutoPlay() {
        return mediaCallback != null && mediaCallback.getVideoAutoPlayHelperFeed() != null;
    }

    /**
     * This attaches all click, touch and seek listeners. The constructor calls it once, after
     * findViews.
     */
    public void initViews() {

        VideoDebugLogger.logDebug(TAG, "initViews");

        renderView.setSurfaceListener(this);

        gestureController.setTouchTarget(containerView);

        bottomLayout.setClickable(true);

        // The close button is shown only on the detail page, and only when hideCloseBtn is absent.
        boolean closeBtnVisiable = !cellType && !ctrlFlags.contains(CtrlFlag.hideCloseBtn);
        closeButton.setVisibility(closeBtnVisiable ? View.VISIBLE : View.GONE);
        seekBar.setThumbOffset(0);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (hasMediaCallback()) {
                    mediaCallback.handleCloseClick(MediaViewLayout2.this, view);
                }
            }
        });

        // The back button is hidden in list style unless alwayShowBackBtn is set. On the detail
        // page it is always shown here; hideBackBtn at the end of this method can still hide it.
        boolean backBtnVisiable = cellType && !ctrlFlags.contains(CtrlFlag.alwayShowBackBtn);
        backButton.setVisibility(backBtnVisiable ? View.GONE : View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (hasMediaCallback()) {
                    // While the full-screen or portrait end cover is up, back behaves like the
                    // full-screen back button and leaves full screen.
                    if (autoPlayEndCover.isEndCoverShowing()) {
                        mediaCallback.handleFullScreenBackClick(MediaViewLayout2.this, view);
                    } else {
                        mediaCallback.handleBackClick(MediaViewLayout2.this, view);
                    }
                }
            }
        });

        fullScreenBackButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (hasMediaCallback()) {
                    mediaCallback.handleFullScreenBackClick(MediaViewLayout2.this, view);
                }
            }
        });

        fullScreenBackArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (hasMediaCallback()) {
                    mediaCallback.handleFullScreenBackClick(MediaViewLayout2.this, view);
                }
            }
        });

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (hasMediaCallback()) {
                    mediaCallback.handlePlayClick(MediaViewLayout2.this, view);
                }
            }
        });

        // The spinner appears and the retry prompt hides before the callback retries, so the user
        // gets feedback even if the retry takes time.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setPlayIcon(false, false);
                dismissRetry();
                showLoading();
                if (hasMediaCallback()) {
                    mediaCallback.handleRetryClick(MediaViewLayout2.this, view);
                }
            }
        });

        adDetailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (hasMediaCallback()) {
                    mediaCallback.handleAdGoLandingClick(true);
                }
            }
        });

        fullScreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (hasMediaCallback()) {
                    // When sensor rotation is allowed and the device is held in reverse landscape,
                    // the extra arguments ask for a full screen matching that physical
                    // orientation. Otherwise the default full-screen request is used.
                    if (AppData.getInstance().isVideoAccelerometerRotation()) {
                        if (orientationHelper.getOrientation() == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
                            mediaCallback.handleFullScreenClick(MediaViewLayout2.this, view, true, false);
                        } else {
                            mediaCallback.handleFullScreenClick(MediaViewLayout2.this, view);
                        }
                    } else {
                        mediaCallback.handleFullScreenClick(MediaViewLayout2.this, view);
                    }
                }
            }
        });


        adFullScreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (hasMediaCallback()) {
                    if (AppData.getInstance().isVideoAccelerometerRotation()) {
                        if (orientationHelper.getOrientation() == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
                            mediaCallback.handleFullScreenClick(MediaViewLayout2.this, view, true, false);
                        } else {
                            mediaCallback.handleFullScreenClick(MediaViewLayout2.this, view);
                        }
                    } else {
                        mediaCallback.handleFullScreenClick(MediaViewLayout2.this, view);
                    }
                }
            }
        });

        adDetailBottomLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasMediaCallback()) {
                    mediaCallback.handleAdGoLandingClick(true);
                }
            }
        });

        // Outside full screen, the thumb drawable is switched between normal and pressed by hand.
        // Full screen keeps the thumb set in enterFullScreen.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (!fullScreen) {
                    if (appContext != null) {
                        seekBar.setThumb(appContext.getResources().getDrawable(R.drawable.seek_thumb_normal));
                    }
                }
                if (hasMediaCallback()) {
                    seekBar.setThumbOffset(0);
                    mediaCallback.onStopTrackingTouch(MediaViewLayout2.this, seekBar);
                }
            }


            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (!fullScreen) {
                    if (appContext != null) {
                        seekBar.setThumb(appContext.getResources().getDrawable(R.drawable.seek_thumb_press));
                    }
                }
                if (hasMediaCallback()) {
                    seekBar.setThumbOffset(0);
                    mediaCallback.onStartTrackingTouch(MediaViewLayout2.this, seekBar);
                }
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (hasMediaCallback()) {
                    mediaCallback.onProgressChanged(MediaViewLayout2.this, seekBar, progress, fromUser);
                }
            }
        });
        // During a drag the parent is told not to intercept, so a scrolling list cannot take the
        // gesture from the seek bar. Interception is allowed again on up or cancel. Returning
        // false leaves normal SeekBar handling intact.
        seekBar.setOnTouchListener(new View.OnTouchListener() {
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
                    default:
                        break;
                }
                return false;
            }
        });

        coverDetailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                coverContainer.setVisibility(View.GONE);
                if (hasMediaCallback()) {
                    mediaCallback.handleVideoCoverGodetail(MediaViewLayout2.this, view);
                }
            }
        });

        coverReplayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                coverContainer.setVisibility(View.GONE);
                if (hasMediaCallback()) {
                    mediaCallback.handleVideoCoverReplay(MediaViewLayout2.this, view);
                }
            }
        });

        thirdPartyImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (hasMediaCallback()) {
                    mediaCallback.handleThirdPartnerClick();
                }
            }
        });

        // This dims the third-party logo to 60% alpha while pressed as touch feedback. It returns
        // false so the click listener still fires.
        thirdPartyImage.setOnTouchListener(new View.OnTouchListener() {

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


        // The tag is the skip countdown from updateAdLeftTime. A positive value attempts a skip,
        // zero or less jumps through the ad, and a missing tag ignores the click.
        adActionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Object ob = adActionLayout.getTag();
                if (ob != null && ob instanceof Integer) {
                    if (hasMediaCallback()) {
                        if ((Integer) ob > 0) {
                            mediaCallback.handleTrySkipAdClick();
                        } else {
                            mediaCallback.handleAdJumpClick();
                        }
                    }
                }
            }
        });

        // hideBackBtn wins over the visibility chosen earlier in this method.
        if (ctrlFlags.contains(CtrlFlag.hideBackBtn)) {
            backButton.setVisibility(View.GONE);
        }
    }

    /**
     * Pending hide messages are removed first, so each call restarts one two-second auto-hide
     * timer instead of stacking several.
     */
    @Override
    public void sendDismissToolBarMsg() {

        VideoDebugLogger.logDebug(TAG, "sendDismissToolBarMsg");

        handler.removeMessages(MSG_DISMISSTOOBAR);
        Message msg = handler.obtainMessage(MSG_DISMISSTOOBAR);
        handler.sendMessageDelayed(msg, 2000);
    }

    @Override
    public void removeDismissToolBarMsg() {

        VideoDebugLogger.logDebug(TAG, "removeDismissToolBarMsg");
        handler.removeMessages(MSG_DISMISSTOOBAR);
    }

    /**
     * This fits the video into the given bounds while keeping its aspect ratio. It returns null
     * when the video size is unknown or the width is not positive. Only when force is set or in
     * full screen does the result replace the bounds; otherwise the input container size comes
     * back unchanged.
     */
    private Pair<Integer, Integer> calPlayerSize(boolean force, int containerWidth, int containerHeight) {

        VideoDebugLogger.logDebug(TAG, "calPlayerSize fixSize: " + force
                + "; containerW: " + containerWidth + "; containerH: " + containerHeight);

        // In normal full screen the screen sides are swapped to get landscape bounds. With screen
        // metrics of 1080×1920, that gives a width of 1920 and a height of 1080. isFullScreen2
        // keeps the given bounds.
        boolean isFullScreen2 = mediaCallback != null && mediaCallback.isFullScreen2();
        // 全屏时按横屏尺寸计算
        int width = isFullScreen() && !isFullScreen2 ? screenHeight : containerWidth;
        int height = isFullScreen() && !isFullScreen2 ? screenWidth : containerHeight;

        if (videoHeight > 0 && videoWidth > 0) {
            if (width <= 0) {
                return null;
            }

            // The detail page outside full screen, without fixedSize, caps the height at the
            // video_container_maxheight dimension instead of the container height.
            if (!isCellType() && !isFullScreen() && !ctrlFlags.contains(CtrlFlag.fixedSize)) {
                height = appContext.getResources().getDimensionPixelSize(R.dimen.video_container_maxheight);
            }

            // Example: bounds 1920×1080 and video 1280×720 give a ratio of 1.5 and a height of
            // 1080, which fits, so the result is 1920×1080. A 720×1280 video gives a height of
            // 3413, which is too tall. It is then scaled by 1080/1280 instead, giving 607×1080.
            float ratio = (float) width / (float) videoWidth;

            int tmpHeight = (int) (videoHeight * ratio);

            if (tmpHeight > height) {
                float r = (float) height / (float) videoHeight;
                width = (int) (videoWidth * r);
            } else {
                height = tmpHeight;
            }

            if (force || isFullScreen()) {
                containerHeight = height;
                containerWidth = width;
            }
            return Pair.create(containerWidth, containerHeight);
        }

        return null;
    }

    /**
     * In full screen this passes the screen size, which calPlayerSize swaps unless isFullScreen2
     * is set. It then hands the fitted size to the render view. A null fit leaves the render view
     * size untouched.
     */
    @Override
    public void setPlayerSurfaceViewSize(boolean force) {

        VideoDebugLogger.logDebug(TAG, "setPlayerSurfaceViewSize fixSize: " + force);

        int width;
        int height;

        if (isFullScreen()) {
            width = screenWidth;
            height = screenHeight;
        } else {
            width = containerWidth;
            height = containerHeight;
        }
        Pair<Integer, Integer> size = calPlayerSize(force, width, height);
        if (size != null) {
            renderView.setVideoSize(size.first, size.second);
        }
    }

    @Override
    public boolean isAnimating() {
        return animator != null && animator.isRunning();
    }

    /**
     * Only the TextureView renderer gets the keep-screen-on flag here.
     */
    @Override
    public void setKeepScreenOnIfNeed(boolean keepScreenOnIfNeed) {

        VideoDebugLogger.logDebug(TAG, "setKeepScreenOnIfNeed on: " + keepScreenOnIfNeed);

        if (renderView != null) {
            View view = renderView.getView();
            if (view instanceof TextureView) {
                view.setKeepScreenOn(keepScreenOnIfNeed);
            }
        }
    }


    /**
     * MATCH_PARENT is turned into the display width in pixels. Any other width of 0 or less,
     * including WRAP_CONTENT, is ignored.
     */
    @Override
    public void setContainerSize(int width, int height) {

        VideoDebugLogger.logDebug(TAG, "setContainerSize width: " + width + "; height: " + height);

        if (width == android.view.ViewGroup.LayoutParams.MATCH_PARENT) {
            width = appContext.getResources().getDisplayMetrics().widthPixels;
        }

        if (width > 0) {
            this.containerWidth = width;

            // List style, full screen or fixedSize take the given height as is. The detail page
            // otherwise derives it from the video's aspect ratio, and ignores the height argument.
            if (isCellType() || isFullScreen() || ctrlFlags.contains(CtrlFlag.fixedSize)) {
                this.containerHeight = height;
            } else {
                this.containerHeight = calculateContainerHeight(width);
            }
            setContainerLayoutParams(this.containerWidth, this.containerHeight);
        }
    }

    @Override
    public void setDetailAutoPlayKeepFullScreen(boolean keep) {

        VideoDebugLogger.logDebug(TAG, "setDetailAutoPlayKeepFullScreen keepFullScreen: " + keep);

        keepFullScreenOnDetail = keep;
    }

    /**
     * This remembers the last requested icon state, so setFullScreenLayout and resetScreenLayout
     * can redraw the play button with full-screen or normal artwork.
     */
    private boolean playIconState;

    /**
     * The icon depends on three things: play versus pause, live versus normal, and full screen
     * versus normal screen. Live artwork ignores full screen.
     */
    @Override
    public void setPlayIcon(boolean isPlayIcon, boolean isLiveType) {

        VideoDebugLogger.logDebug(TAG, "setDetailAutoPlayKeepFullScreen isPlayIcon: " + isPlayIcon + "; isLiveVideo: " + isLiveType);

        // When patch videos hide the play button, the cover and the button are hidden before the
        // icon is updated.
        if (patchVideo && AppData.getInstance().isHidePatchPlayButton()) {
            coverContainer.setVisibility(View.GONE);
            playButton.setVisibility(View.GONE);
        }

        playIconState = isPlayIcon;
        if (playButton != null) {
            if (isPlayIcon) {
                if (isLiveType) {
                    playButton.setImageDrawable(appContext.getResources().getDrawable(R.drawable.playicon_volcanolivw_selector));
                } else if (this.fullScreen) {
                    playButton.setImageResource(R.drawable.fullscreen_playicon_textpage);
                } else {
                    playButton.setImageResource(R.drawable.play_movebar_textpage_normalscreen);
                }
            } else {
                if (isLiveType) {
                    playButton.setImageDrawable(appContext.getResources().getDrawable(R.drawable.stop_movebar_textpage));
                } else if (this.fullScreen) {
                    playButton.setImageResource(R.drawable.fullscreen_pauseicon_textpage);
                } else {
                    playButton.setImageResource(R.drawable.stop_movebar_textpage_normalscreen);
                }
            }
        }
    }

    @Override
    public void showPlayBtn(boolean show) {

        VideoDebugLogger.logDebug(TAG, "showPlayBtn show: " + show);

        playButton.setVisibility(show ? View.VISIBLE : View.GONE);
    }


    /**
     * A patch video hides both titles and the play count instead of setting text.
     */
    @Override
    public void setTitle(String title) {
        VideoDebugLogger.logDebug(TAG, "setTitle title: " + title);
        if (patchVideo) {
            titleText.setVisibility(View.GONE);
            playCountText.setVisibility(View.GONE);
            topTitleText.setVisibility(View.GONE);
        } else {
            if (titleText != null) {
                titleText.setText(title);
            }
            if (topTitleText != null) {
                topTitleText.setText(title);
            }
        }
    }

    /**
     * Counts appear only in list style, outside full screen, when showWatchCount is on and an
     * article is attached. The article's single-type check picks the live string variants.
     */
    @Override
    public void setVideoWatchCount(int watchCount) {
        if (currentArticle == null) {
            return;
        }
        if (cellType && !fullScreen && showWatchCount) {
            boolean isLive = currentArticle.isVideoTypeSingle();
            String text;
            boolean overWan = false;
            // Counts of 10000 and above use the "wan" string with integer division, so 123456 is
            // shown as 12. Counts up to 9999 are shown exactly.
            if (watchCount > 9999) {
                overWan = true;
            }
            if (overWan) {

                if (isLive) {
                    text = appContext.getString(R.string.video_live_watch_count_wan, watchCount / 10000);
                } else {
                    text = appContext.getString(R.string.video_watch_count_wan, watchCount / 10000);
                }
            } else {
                if (isLive) {
                    text = appContext.getString(R.string.video_live_watch_count, watchCount);
                } else {
                    text = appContext.getString(R.string.video_watch_count, watchCount);
                }
            }
            UIUtils.setText(playCountText, text);
        }
    }


    @Override
    public void handleBtnAdShowOrHide(Boolean show) {
        VideoDebugLogger.logDebug(TAG, "handleBtnAdShowOrHide show: " + show);
    }

    @Override
    public int getContainerHeight() {
        VideoDebugLogger.logDebug(TAG, "getContainerHeight");
        return containerHeight;
    }

    /**
     * The tag keeps the raw skip value, while the text clamps it to the remaining ad time. For
     * example, leftTime 8 and skip 12 store 12 but show a skip countdown of 8. A negative leftTime
     * shows 0.
     */
    @Override
    public void updateAdLeftTime(int leftTime, int skipLeftTime) {

        VideoDebugLogger.logDebug(TAG, "updateAdLeftTime leftTime: " + leftTime + "; jumpTime: " + skipLeftTime);

        if (leftTime < 0) {
            leftTime = 0;
        }

        adActionLayout.setTag(skipLeftTime);

        adTimeLeftText.setText(String.valueOf(leftTime));

        // A positive skip time shows a countdown with no icon. Zero or less shows the plain skip
        // label with its icon.
        if (skipLeftTime > 0) {
            if (skipLeftTime > leftTime) {
                skipLeftTime = leftTime;
            }
            adJumpText.setText(appContext.getResources().getString(R.string.video_skip_ad_left_time, skipLeftTime));
            adJumpText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else {
            adJumpText.setText(appContext.getResources().getString(R.string.video_skip_ad));
            adJumpText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.skipicon_ad_video, 0);
            adJumpText.setCompoundDrawablePadding(10);
        }
    }

    /**
     * Only MATCH_PARENT, WRAP_CONTENT or a positive size is written; 0 or any other negative value
     * leaves that dimension as it was. Without existing layout params, nothing changes.
     */
    @Override
    public void setContainerLayoutParams(int width, int height) {

        VideoDebugLogger.logDebug(TAG, "setContainerLayoutParams width: " + width + "; height: " + height);

        android.view.ViewGroup.LayoutParams lp = containerView.getLayoutParams();
        if (lp == null) {
            return;
        }
        if (width == ViewGroup.LayoutParams.MATCH_PARENT
                || width == ViewGroup.LayoutParams.WRAP_CONTENT || width > 0) {

            lp.width = width;
        }
        if (height == ViewGroup.LayoutParams.MATCH_PARENT
                || height == ViewGroup.LayoutParams.WRAP_CONTENT
                || height > 0) {

            lp.height = height;
        }
        containerView.setLayoutParams(lp);
    }


    /**
     * The height is the width scaled by the video's aspect ratio, clamped between the min and max
     * container dimensions. For example, width 1080 and video 640×480 give 810 before clamping. It
     * returns 0 while the video size is unknown.
     */
    private int calculateContainerHeight(int containerWidth) {

        VideoDebugLogger.logDebug(TAG, "calculateContainerHeight containerWidth: " + containerWidth);

        if (videoWidth > 0 && videoHeight > 0) {
            int maxHeight = appContext.getResources().getDimensionPixelSize(R.dimen.video_container_maxheight);
            int minHeight = appContext.getResources().getDimensionPixelSize(R.dimen.video_container_minheight);

            float ratio = (float) containerWidth / (float) videoWidth;
            int tmpHeight = (int) (videoHeight * ratio);

            if (tmpHeight > maxHeight) {
                return maxHeight;
            } else if (tmpHeight < minHeight) {
                return minHeight;
            } else {
                return tmpHeight;
            }
        }
        return 0;
    }

    /**
     * This only stores the size. It takes effect at the next setContainerSize or
     * setPlayerSurfaceViewSize call.
     */
    @Override
    public void setVideoSize(int videoWidth, int videoHeight) {

        VideoDebugLogger.logDebug(TAG, "setVideoSize videoWidth: " + videoWidth + "; videoHeight: " + videoHeight);

        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
    }

    /**
     * While the bottom toolbar is visible, the thin progress bar is hidden and neither bar is
     * updated. Otherwise the thin bar is shown and both bars move to the new progress.
     */
    @Override
    public void setSeekProgress(int progress) {
        if (bottomLayout != null && bottomLayout.getVisibility() == View.VISIBLE) {
            progressBar.setVisibility(View.GONE);
        } else {
            progressBar.setVisibility(View.VISIBLE);
            seekBar.setProgress(progress);
            progressBar.setProgress(progress);
        }
    }

    /**
     * The buffered amount is always written to both bars; only the thin bar's visibility depends
     * on the toolbar.
     */
    @Override
    public void setSeekSecondaryProgress(int percent) {
        if (bottomLayout != null && bottomLayout.getVisibility() == View.VISIBLE) {
            progressBar.setVisibility(View.GONE);
        } else {
            progressBar.setVisibility(View.VISIBLE);
        }
        seekBar.setSecondaryProgress(percent);
        progressBar.setSecondaryProgress(percent);
    }

    /**
     * Patch videos leave the time labels and seek bar alone. Otherwise this shows the duration and
     * position and moves the seek bar by the computed percentage.
     */
    @Override
    public void setTimeDesc(long curr, long duration) {
        if (patchVideo) {
            return;
        }
        timeLeftText.setText(VideoUtils.formatTime(duration));
        timePlayedText.setText(VideoUtils.formatTime(curr));
        int seekPercent = VideoUtils.calcPercent(curr, duration);
        seekBar.setProgress(seekPercent);
    }

    /**
     * The container is detached from any previous parent before being added to rootView, because a
     * view can have only one parent. The image loader resumes, balancing the stop in
     * releaseMediaPlayer.
     */
    @Override
    public void showMediaPlayer(ViewGroup rootView) {

        VideoDebugLogger.logDebug(TAG, "showMediaPlayer");


        if (containerView.getParent() != null) {
            ((ViewGroup) containerView.getParent()).removeView(containerView);
        }

        rootView.addView(containerView);
        setVisibility(View.VISIBLE);
        coverContainer.setVisibility(View.GONE);
        coverImageLoader.resume();
    }

    @Override
    public void dismissCover() {

        VideoDebugLogger.logDebug(TAG, "dismissCover");

        UIUtils.setViewVisibility(coverContainer, View.GONE);
    }

    /**
     * The retry layout acts as the loading frame here, with its retry button hidden. The spinner
     * matches the full-screen state. A delayed MSG_PROCESS_LOADING re-shows the spinner after 500
     * ms unless dismissLoading removes it first.
     */
    @Override
    public void showLoading() {

        VideoDebugLogger.logDebug(TAG, "showLoading");

        retryLayout.setVisibility(View.VISIBLE);

        if (fullScreen) {
            fullScreenLoading.setVisibility(View.VISIBLE);
        } else {
            loadingProgress.setVisibility(View.VISIBLE);
        }

        handler.sendEmptyMessageDelayed(MSG_PROCESS_LOADING, 500);
        retryLayoutButton.setVisibility(View.GONE);

        // A visible play button or toolbar is hidden so they do not overlap the spinner.
        if (playButton.getVisibility() == View.VISIBLE) {
            playButton.setVisibility(View.GONE);
        }

        if (bottomLayout.getVisibility() == View.VISIBLE) {
            bottomLayout.setVisibility(View.GONE);
            tintView.setVisibility(View.GONE);
        }
    }

    /**
     * The watermark can appear only when the AB setting allows it; otherwise it stays hidden
     * whatever show is.
     */
    @Override
    public void showOrHideWatermark(boolean show) {

        VideoDebugLogger.logDebug(TAG, "showOrHideWatermark show: " + show);

        if (AppData.getInstance().getAbSettings().isShowWaterMark()) {
            if (show) {
                UIUtils.setViewVisibility(watermark, View.VISIBLE);
            } else {
                UIUtils.setViewVisibility(watermark, View.GONE);
            }
        } else {
            UIUtils.setViewVisibility(watermark, View.GONE);
        }
    }

    @Override
    public void setShouldShowWatchCount(boolean shouldShowWatchCount) {
        showWatchCount = shouldShowWatchCount;
    }

    @Override
    public View getMediaView() {
        return renderView == null ? null : renderView.getView();
    }


    /**
     * This shows the replay/detail cover. The callback's back handling runs first, and the
     * toolbar, play button and close/back buttons are cleared. Then the third-party logo and, on
     * the detail page, the back button are raised above the cover.
     */
    @Override
    public void showNewCover(Article article) {

        VideoDebugLogger.logDebug(TAG, "showNewCover");
        // 缓冲广告期间，不要显示CoverLayout
        if (adShowing) {
            return;
        }

        if (hasMediaCallback()) {
            mediaCallback.onBackPressed();
        }

        UIUtils.setViewVisibility(coverContainer, View.GONE);
        dismissToolBar(false, true);
        endCoverController.bindDetail(article, cellType);

        if (!StringUtils.isEmpty(thirdImageUrl)) {
            thirdPartyImage.setVisibility(View.VISIBLE);
            thirdPartyImage.bringToFront();
        }
        if (!cellType && !ctrlFlags.contains(CtrlFlag.hideBackBtn)) {
            UIUtils.setViewVisibility(backButton, View.VISIBLE);
            backButton.bringToFront();
        }

        UIUtils.setViewVisibility(playButton, View.GONE);
    }

    /**
     * This forwards to the callback's replay handler when a callback is set.
     */
    @Override
    public void onBeforePlay() {
        if (hasMediaCallback()) {
            mediaCallback.handleReplayClick();
        }
    }

    /**
     * This forwards to the callback's share handler when a callback is set.
     */
    @Override
    public void onPause() {
        if (hasMediaCallback()) {
            mediaCallback.handleShareClick();
        }
    }

    @Override
    public void showLoadingCover(ImageInfo imageInfo) {

        VideoDebugLogger.logDebug(TAG, "showLoadingCover");

        loadingCoverContainer.setVisibility(View.VISIBLE);
        ImageUtils.bindImage(loadingCoverImage, imageInfo);
    }

    /**
     * Auto-rotation is re-enabled only when the callback says the current video may rotate. A
     * container taller than it is wide gets the portrait end cover; otherwise it gets the
     * landscape one.
     */
    @Override
    public void showEndCoverFullScreen(Article article) {

        VideoDebugLogger.logDebug(TAG, "showEndCoverFullScreen");

        if (!hasMediaCallback() || appContext == null) {
            return;
        }

        if (mediaCallback.isCurrentVideoAutoRotatable()) {
            enableAutoRotate();
        }

        UIUtils.setViewVisibility(coverContainer, View.GONE);
        dismissToolBar(false, true);

        boolean isWide = false;

        if (null != containerView) {
            int width = containerView.getWidth();
            int height = containerView.getHeight();
            isWide = height > width;
        }

        // 全屏、竖屏全屏
        if (isWide) {
            autoPlayEndCover.showPortraitEndCover(article, backButton, countdown);
        } else {
            autoPlayEndCover.showFullscreenEndCover(article, backButton, countdown);
        }
    }

    /**
     * clicked is true when the cover's time tip no longer reads will_play_next, which
     * stopAutoPlayEndCover sets. After hiding the covers, the list plays the next feed item and
     * the detail page reports the result and starts the next play.
     */
    @Override
    public void onDestroy() {
        boolean clicked = !StringUtils.equal(autoPlayEndCover.getTimeTipText(), appContext.getString(R.string.will_play_next));
        dismissAllEndCover();
        if (hasMediaCallback()) {
            if (cellType) {
                mediaCallback.handleAutoFeedPlay();
            } else {
                AutoPlayManager autoPlayManager = mediaCallback.getVideoAutoPlayHelperDetail();
                if (autoPlayManager != null) {
                    autoPlayManager.reportAutoNextClick(appContext, fullScreen, false, clicked);
                    autoPlayManager.onPlayStarted(mediaCallback);
                }
            }
        }

    }

    /**
     * This matches onDestroy, but reads the portrait cover's time text. In the list it logs a
     * "click_" auto_next event tagged auto_play or unauto_play before playing the next item in
     * full screen.
     */
    @Override
    public void showLoading2() {
        boolean clicked = !StringUtils.equal(autoPlayEndCover.getPortraitTimeText(), appContext.getString(R.string.will_play_next));
        dismissAllEndCover();
        if (hasMediaCallback()) {
            if (cellType) {
                String label = currentCell != null ? "click_" + currentCell.category : "";
                String position = "fullscreen";
                if (currentCell != null && currentCell.article != null) {
                    JSONObject json = new JSONObject();
                    try {
                        json.put("position", position);
                        json.put("auto_type", clicked ? "auto_play" : "unauto_play");
                    } catch (Exception e) {
                    }
                    MobClickCombiner.onEvent(appContext, "auto_next", label, currentCell.article.mGroupId, 0, json);
                }

                mediaCallback.handleAutoFeedFullScreenPlay();
            } else {
                AutoPlayManager autoPlayManager = mediaCallback.getVideoAutoPlayHelperDetail();
                if (autoPlayManager != null) {
                    autoPlayManager.reportAutoNextClick(appContext, fullScreen, false, clicked);
                    autoPlayManager.onPlayStarted(mediaCallback);
                }
            }
        }

    }

    /**
     * This is the same flow as showLoading2, but it reads the full-screen cover's time text to
     * decide whether the countdown was stopped.
     */
    @Override
    public void hideLoading() {
        boolean clicked = !StringUtils.equal(autoPlayEndCover.getFullscreenTimeText(), appContext.getString(R.string.will_play_next));
        dismissAllEndCover();
        if (hasMediaCallback()) {
            if (cellType) {
                String label = currentCell != null ? "click_" + currentCell.category : "";
                String position = "fullscreen";
                if (currentCell != null && currentCell.article != null) {
                    JSONObject json = new JSONObject();
                    try {
                        json.put("position", position);
                        json.put("auto_type", clicked ? "auto_play" : "unauto_play");
                    } catch (Exception e) {
                    }
                    MobClickCombiner.onEvent(appContext, "auto_next", label, currentCell.article.mGroupId, 0, json);
                }
                mediaCallback.handleAutoFeedFullScreenPlay();
            } else {
                AutoPlayManager autoPlayManager = mediaCallback.getVideoAutoPlayHelperDetail();
                if (autoPlayManager != null) {
                    autoPlayManager.reportAutoNextClick(appContext, fullScreen, false, clicked);
                    autoPlayManager.onPlayStarted(mediaCallback);
                }
            }
        }
    }

    /**
     * This returns early without a callback or an article. The reshowPending branches below handle
     * a return from full screen triggered by resetScreenLayout.
     */
    @Override
    public void showEndCoverNormalScreen(Article article) {

        VideoDebugLogger.logDebug(TAG, "showEndCoverNormalScreen");

        if (!hasMediaCallback() || appContext == null) {
            return;
        }

        if (article == null) {
            return;
        }

        // In the list, leaving full screen drops the countdown and back button and shows nothing
        // more. resetScreenLayout has already shown the plain cover in that case.
        if(reshowPending && cellType){

            handler.removeCallbacks(countdownRunnable);
            UIUtils.setViewVisibility(backButton, View.GONE);
            reshowPending = false;
            return;
        }

        // On the detail page, the normal cover is shown without a running countdown after leaving
        // full screen. reshowEndCover can restart it later because countdown is 0.
        if(reshowPending && !cellType){
            reshowPending = false;
            handler.removeCallbacks(countdownRunnable);
            countdown = 0;
        }

        // In the list outside full screen, no cover is drawn. The player is dismissed and
        // nextPlayRunnable advances to the next item one second later.
        if(cellType && !isFullScreen()){

            handler.removeCallbacks(countdownRunnable);
            UIUtils.setViewVisibility(backButton, View.GONE);
            mediaCallback.dismiss(true);
            handler.postDelayed(nextPlayRunnable, 1000);
            return;
        }

        // Rotation stays off unless the full-screen autoplay setting is on and the video may
        // rotate.
        if (! AppData.getInstance().getAbSettings().isFullScreenAutoPlayNext()) {
            disableAutoRotate();
        } else if (mediaCallback.isCurrentVideoAutoRotatable()) {
            enableAutoRotate();
        }

        UIUtils.setViewVisibility(coverContainer, View.GONE);
        dismissToolBar(false, true);
        autoPlayEndCover.showNormalEndCover(article, backButton, countdown, cellType);
    }

    /**
     * This picks the article to advertise and may fall back to the plain cover. If not, it
     * registers stop and reshow callbacks, shows the cover for the current screen mode, logs or
     * reports the show, and starts the countdown where one applies.
     */
    @Override
    public void showEndCover(CellRef cellRef, Article endCoverArticle) {
        VideoDebugLogger.logDebug(TAG, "showEndCover");

        if (!hasMediaCallback()) {

            return;
        }

        if(clarityHelper != null){
            clarityHelper.hidePanel(false);
        }

        // Any earlier covers are cleared and the stop/reshow callbacks are unregistered first, so
        // repeated calls do not stack registrations.
        dismissNewCover();// 关掉以前的
        mediaCallback.unregisterStopEndCoverCallback();
        mediaCallback.unregisterReshowEndCoverCallback();
        countdown = 5;
        if (cellType) {
            IVideoAutoPlayFeed feed = mediaCallback.getVideoAutoPlayHelperFeed();
            // While the feed autoplay dialog is up, the player leaves full screen and shows the
            // plain replay cover instead of autoplaying.
            if (feed!= null && feed.isDlgShowing()) {
                if (isFullScreen()) {
                    mediaCallback.handleFullScreenBackClick(this, null);
                }
                showNewCover(currentArticle);
                return;
            }
            this.currentCell = cellRef;
            // With no next cell, a "list_quit_auto" stop event is logged. With a next cell that
            // has no article, "list_last_refresh" is logged. Both log only when the feed has
            // autoplayed at least once, then clear that count before falling back to the plain
            // cover.
            if (this.currentCell == null || this.currentCell.article == null) {
                if (this.currentCell == null) {
                    if (hasFeedAutoPlay() && mediaCallback.getVideoAutoPlayHelperFeed().getAutoPlayCountInFeed() > 0) {
                        MobClickCombiner.onEvent(appContext, "auto_play_stop", "list_quit_auto", mediaCallback.getVideoAutoPlayHelperFeed().getAutoPlayCountInFeed(), 0L);
                        mediaCallback.getVideoAutoPlayHelperFeed().clearAutoPlayCountInFeed();
                    }
                }
                if (currentCell != null && currentCell.article == null) {
                    if (hasFeedAutoPlay() && mediaCallback.getVideoAutoPlayHelperFeed().getAutoPlayCountInFeed() > 0) {
                        MobClickCombiner.onEvent(appContext, "auto_play_stop", "list_last_refresh", mediaCallback.getVideoAutoPlayHelperFeed().getAutoPlayCountInFeed(), 0L);
                        mediaCallback.getVideoAutoPlayHelperFeed().clearAutoPlayCountInFeed();
                    }
                }
                if (isFullScreen()) {
                    mediaCallback.handleFullScreenBackClick(this, null);
                }
                showNewCover(currentArticle);
                return;
            } else {

                if (currentCell != null) {
                    this.endCoverArticle = currentCell.article;
                }
            }
        } else {
            this.endCoverArticle = endCoverArticle;

            AutoPlayManager autoPlayManager = mediaCallback.getVideoAutoPlayHelperDetail();
            // When the detail page blocks autoplay outside full screen, the cover appears with
            // countdown 0 and no timer. The show is reported with false before returning.
            if (autoPlayManager != null && autoPlayManager.isAutoPlayBlocked() && !isFullScreen()) {
                countdown = 0;
                mediaCallback.registerStopEndCoverCallback();
                mediaCallback.registerReshowEndCoverCallback();
                showEndCoverNormalScreen(this.endCoverArticle);

                autoPlayManager.reportAutoNextShow(appContext, fullScreen, false);
                return;
            }
        }

        mediaCallback.registerStopEndCoverCallback();
        mediaCallback.registerReshowEndCoverCallback();
        if (isFullScreen()) {
            showEndCoverFullScreen(this.endCoverArticle);
        } else {
            showEndCoverNormalScreen(this.endCoverArticle);
        }
        // In the list, only the full-screen show is logged. This relies on currentCell and its
        // article being non-null, which the early returns above ensure.
        if (cellType) {
            String label = "show_" + this.currentCell.category;
            if (isFullScreen()) {
                String position = "fullscreen";
                JSONObject json = new JSONObject();
                try {
                    json.put("position", position);
                    json.put("auto_type", "auto_play");
                } catch (JSONException e) {
                }
                MobClickCombiner.onEvent(appContext, "auto_next", label, this.currentCell.article.mGroupId, 0, json);
            }
        } else {
            AutoPlayManager autoPlayManager = mediaCallback.getVideoAutoPlayHelperDetail();
            if (autoPlayManager != null) {
                autoPlayManager.reportAutoNextShow(appContext, fullScreen, true);
            }
        }

        // 列表页非全屏时不倒计时
        if (!cellType || isFullScreen()) {
            // The first countdown tick runs one second after the cover appears.
            handler.postDelayed(countdownRunnable, 1000);
        }
    }

    @Override
    public void setArticle(Article article) {
        VideoDebugLogger.logDebug(TAG, "setArticle");
        this.currentArticle = article;
    }


    /**
     * Setting countdown to 0 and removing the Runnable ends any running countdown. Rotation is
     * disabled as well, and list style also hides the back button used by the covers.
     */
    @Override
    public void dismissAllEndCover() {

        VideoDebugLogger.logDebug(TAG, "dismissAllEndCover");

        countdown = 0;
        handler.removeCallbacks(countdownRunnable);
        disableAutoRotate();
        if (cellType) {
            UIUtils.setViewVisibility(backButton, View.GONE);
        }

        autoPlayEndCover.hideAll();
    }

    @Override
    public void setTimePlayTv(long time) {
        if (patchVideo) {
            return;
        }
        timePlayedText.setText(VideoUtils.formatTime(time));
    }

    @Override
    public void setDragPlayer(boolean isDrag) {

        VideoDebugLogger.logDebug(TAG, "setDragPlayer isDrag: "+ isDrag);

        if (gestureController != null) {
            gestureController.setSuppressSeek(isDrag);
        }
    }

    @Override
    public void dismissMediaPlayer() {

        VideoDebugLogger.logDebug(TAG, "dismissMediaPlayer");

        setVisibility(View.GONE);
    }

    /**
     * This acts only while a cover is showing. It freezes the countdown at 0 and switches the
     * cover to its will_play_next state, which the clicked checks above compare against.
     */
    @Override
    public void stopAutoPlayEndCover() {
        if (autoPlayEndCover.isEndCoverShowing() || autoPlayEndCover.isNormalCoverShowing()) {
            handler.removeCallbacks(countdownRunnable);
            countdown = 0;
            autoPlayEndCover.showWillPlayNext();
        }
    }

    @Override
    public void attachArticle(Article article) {

        VideoDebugLogger.logDebug(TAG, "attachArticle");

        this.currentArticle = article;
    }

    /**
     * A TextureView is removed and re-added at the same child index, keeping its z-order, so it
     * goes through a detach and attach. Any renderer is then toggled GONE and VISIBLE to force a
     * redraw.
     */
    @Override
    public void reattachSurface() {

        VideoDebugLogger.logDebug(TAG, "reattachSurface");

        UIUtils.setViewVisibility(containerView, View.VISIBLE);

        if (renderView != null) {
            View view = renderView.getView();
            if (view instanceof TextureView) {
                ViewParent p = view.getParent();
                if (p instanceof ViewGroup) {
                    ViewGroup parent = (ViewGroup) p;
                    int idx = parent.indexOfChild(view);
                    parent.removeView(view);
                    parent.addView(view, idx);
                }
            }

            view.setVisibility(View.GONE);
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * This applies only on the detail page with a cover up and a finished or stopped countdown. It
     * restarts the 5-second countdown on the cover that fits the current screen mode.
     */
    @Override
    public void reshowEndCover() {
        VideoDebugLogger.logDebug(TAG, "reshowEndCover");
        boolean isNormalEndCover = autoPlayEndCover.isNormalCoverShowing();
        if (autoPlayEndCover.isEndCoverShowing()) {
            isNormalEndCover = true;
        }
        if (isNormalEndCover && countdown <= 0 && !cellType) {
            countdown = 5;
            if (isNormalEndCover) {
                if (isFullScreen()) {
                    showEndCoverFullScreen(endCoverArticle);
                } else {
                    showEndCoverNormalScreen(endCoverArticle);
                }
                handler.postDelayed(countdownRunnable, 1000);
            }
        }
    }

    /**
     * Removing MSG_PROCESS_LOADING stops a delayed spinner from reappearing after loading has
     * ended.
     */
    @Override
    public void dismissLoading() {

        VideoDebugLogger.logDebug(TAG, "dismissLoading");

        if (handler.hasMessages(MSG_PROCESS_LOADING)) {
            handler.removeMessages(MSG_PROCESS_LOADING);
        }
        retryLayout.setVisibility(View.GONE);
        loadingProgress.setVisibility(View.GONE);
        fullScreenLoading.setVisibility(View.GONE);

    }

    @Override
    public void dismissLoadingCover() {

        VideoDebugLogger.logDebug(TAG, "dismissLoadingCover");

        UIUtils.setViewVisibility(loadingCoverContainer, View.GONE);
    }

    @Override
    public void removeMediaView() {

        VideoDebugLogger.logDebug(TAG, "removeMediaView");

        if (containerView != null && containerView.getParent() != null) {
            ((ViewGroup) containerView.getParent()).removeView(containerView);
        }
    }

    /**
     * The retry frame and its button appear and both spinners are hidden, so isInteractionLocked
     * stays true while the retry prompt is up.
     */
    @Override
    public void showRetry() {

        VideoDebugLogger.logDebug(TAG, "showRetry");

        retryLayout.setVisibility(View.VISIBLE);
        retryLayoutButton.setVisibility(View.VISIBLE);

        fullScreenLoading.setVisibility(View.GONE);
        loadingProgress.setVisibility(View.GONE);
    }

    @Override
    public void dismissRetry() {

        VideoDebugLogger.logDebug(TAG, "dismissRetry");

        retryLayout.setVisibility(View.GONE);
        retryLayoutButton.setVisibility(View.GONE);
    }

    @Override
    public void showLiveError(String errorInfo, boolean showRetry) {

    }

    /**
     * Callbacks for a holder other than the render view's own are ignored, so surfaces that do not
     * belong to this player cannot change surfaceValid.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {

        VideoDebugLogger.logDebug(TAG, "surfaceCreated");

        if (holder != this.renderView.getHolder()) {
            return;
        }
        surfaceValid = true;

        if (hasMediaCallback()) {
            mediaCallback.surfaceCreated(this, holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

        VideoDebugLogger.logDebug(TAG,"surfaceChanged width: " + width + "; height: " + height);

        lastSurfaceTime = SystemClock.uptimeMillis();
        // A pending rotation is re-posted with a fresh delay after a resize. For example, on the
        // detail page 800 ms after construction, the delay is 2500 − 800 = 1700 ms. After 3000 ms
        // it falls back to the 500 ms minimum, which the list always uses.
        if (handler.hasMessages(MSG_CHANGE_ORIENTATION)) {
            handler.removeMessages(MSG_CHANGE_ORIENTATION);
            if (pendingOrientation != -1) {
                long mills = 500;
                if (!cellType) {
                    mills = Math.max(2500 - (SystemClock.uptimeMillis() - createTime), 500);
                }
                handler.sendMessageDelayed(Message.obtain(handler, MSG_CHANGE_ORIENTATION, pendingOrientation, 0), mills);
                pendingOrientation = -1;
            }
        }

        if (holder != this.renderView.getHolder()) {
            return;
        }

        if (hasMediaCallback()) {
            mediaCallback.surfaceChanged(this, holder, format, width, height);
        }
    }

    /**
     * The pending rotation and the battery receiver are cleared before the holder check, so they
     * are released even for surfaces this player does not own.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

        VideoDebugLogger.logDebug(TAG, "surfaceDestroyed");

        handler.removeMessages(MSG_CHANGE_ORIENTATION);
        if (batteryReceiver != null) {
            try {
                appContext.unregisterReceiver(batteryReceiver);
                batteryReceiver = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (holder != this.renderView.getHolder()) {
            return;
        }

        surfaceValid = false;

        if (hasMediaCallback()) {
            mediaCallback.surfaceDestroyed(this, holder);
        }
    }

    /**
     * Unlike surfaceCreated, this has no holder check; the TextureView path marks the surface
     * valid directly.
     */
    @Override
    public void surfaceTextureCreated(SurfaceTexture surface, int width, int height) {

        VideoDebugLogger.logDebug(TAG, "onSurfaceTextureAvailable width: " + width + "; height: " + height);

        surfaceValid = true;
        if (hasMediaCallback()) {
            mediaCallback.surfaceTextureCreated(this, surface);
        }
    }


    /**
     * This mirrors surfaceChanged's rescheduling of a pending rotation, but forwards nothing to
     * the callback.
     */
    @Override
    public void surfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

        VideoDebugLogger.logDebug(TAG, "onSurfaceTextureSizeChanged width: " + width + "; height: " + height);

        lastSurfaceTime = SystemClock.uptimeMillis();
        if (handler.hasMessages(MSG_CHANGE_ORIENTATION)) {
            handler.removeMessages(MSG_CHANGE_ORIENTATION);
            if (pendingOrientation != -1) {
                long mills = 500;
                if (!cellType) {
                    mills = Math.max(2500 - (SystemClock.uptimeMillis() - createTime), 500);
                }
                handler.sendMessageDelayed(Message.obtain(handler, MSG_CHANGE_ORIENTATION, pendingOrientation, 0), mills);
                pendingOrientation = -1;
            }
        }
    }

    /**
     * This releases the same resources as surfaceDestroyed, then reports the destroyed texture to
     * the callback.
     */
    @Override
    public boolean surfaceTextureDestroyed(SurfaceTexture surface) {

        VideoDebugLogger.logDebug(TAG, "onSurfaceTextureDestroyed");

        handler.removeMessages(MSG_CHANGE_ORIENTATION);
        if (batteryReceiver != null) {
            try {
                appContext.unregisterReceiver(batteryReceiver);
                batteryReceiver = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        surfaceValid = false;
        if (hasMediaCallback()) {
            mediaCallback.surfaceTextureDestroyed(this, surface);
        }
        return true;
    }

    @Override
    public void surfaceTextureUpdated(SurfaceTexture surface) {
    }

    /**
     * This clears the ad-showing flag, so showNewCover and showRelatedVideo may display covers
     * again.
     */
    @Override
    public void checkAdVideoPlay() {

        VideoDebugLogger.logDebug(TAG, "checkAdVideoPlay");

        adShowing = false;
        handleBtnAdShowOrHide(false);
    }

    @Override
    public void dismissNewCover() {

        VideoDebugLogger.logDebug(TAG, "dismissNewCover");

        endCoverController.hide();
    }

    /**
     * This stops the autoplay timers, hides the covers and ad panels, zeroes both progress bars
     * and the time labels, and clears cover images. It also resets the per-video flags so the
     * layout can host the next video.
     */
    @Override
    public void releaseMediaPlayer() {

        VideoDebugLogger.logDebug(TAG, "releaseMediaPlayer");

        setKeepScreenOnIfNeed(false);
        disableAutoRotate();
        handler.removeCallbacks(nextPlayRunnable);
        handler.removeCallbacks(countdownRunnable);
        autoPlayEndCover.hideAll();
        seekBar.setProgress(0);
        seekBar.setSecondaryProgress(0);
        progressBar.setProgress(0);
        progressBar.setSecondaryProgress(0);
        setVisibility(View.GONE);
        // alwayShowMediaView keeps the render view visible across releases.
        if (!ctrlFlags.contains(CtrlFlag.alwayShowMediaView)) {
            renderView.setVisibility(View.GONE);
        }
        coverContainer.setVisibility(View.GONE);
        endCoverController.hide();
        adDetailButton.setVisibility(View.GONE);

        coverImageLoader.stop();

        timeLeftText.setText("00:00");
        timePlayedText.setText("00:00");
        if (coverImage != null) {
            coverImage.setImageDrawable(null);
        }

        if (loadingCoverImage != null) {
            loadingCoverImage.setImageDrawable(null);
        }

        setVisibility(View.GONE);
        adActionLayout.setVisibility(View.GONE);
        adBottomLayout.setVisibility(View.GONE);
        endCoverEnabled = false;
        patchVideo = false;
        showDetailCover = true;
        if(trafficTipLayout != null){
            trafficTipLayout.dismiss(true);
        }
    }

    @Override
    public boolean isFullScreen() {
        return fullScreen;
    }

    @Override
    public boolean isCellType() {
        return cellType;
    }

    /**
     * This needs a layout container and MarginLayoutParams on the player container; otherwise it
     * returns before changing any state. It then expands both containers and applies the
     * full-screen styles. The values saved here are what exitFullScreen restores.
     */
    @Override
    public void enterFullScreen(ViewGroup layoutContainer) {

        VideoDebugLogger.logDebug(TAG, "enterFullScreen");

        if (layoutContainer == null) {
            return;
        }
        if (!(containerView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)) {
            return;
        }
        fullScreen = true;
        gestureController.setFullscreen(true);

        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) containerView.getLayoutParams();

        // A chained detail autoplay keeps the earlier saved size and margins, so exit can still
        // return to the original layout.
        if (!keepFullScreenOnDetail) {
            savedLeftMargin = lp.leftMargin;
            savedTopMargin = lp.topMargin;
            savedLayoutWidth = lp.width;
            savedLayoutHeight = lp.height;
        }

        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.topMargin = 0;
        lp.leftMargin = 0;
        containerView.setLayoutParams(lp);

        if(mediaCallback != null){
            mediaCallback.handleHideVideoTip();
        }

        ViewGroup.LayoutParams layoutParams = layoutContainer.getLayoutParams();
        if (layoutParams instanceof RelativeLayout.LayoutParams) {
            final RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) layoutParams;
            final int[] rules = p.getRules();
            // getRules returns the verb array, so index BELOW holds the anchor id, or 0 if none.
            // Clearing it lets the outer container fill its parent from the top.
            savedAnchorRule = rules.length > 0 ? rules[RelativeLayout.BELOW] : 0;
            p.addRule(RelativeLayout.BELOW, 0);

            savedFullHeight = p.height;
            p.height = ViewGroup.LayoutParams.MATCH_PARENT;

            layoutContainer.setLayoutParams(p);
        }
        // The outer margins are saved and zeroed so the player can reach the screen edges.
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            final ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) layoutParams;
            savedPadding.set(p.leftMargin, p.topMargin, p.rightMargin, p.bottomMargin);

            UIUtils.updateLayoutMargin(layoutContainer, 0, 0, 0, 0);
        }

        // This refits the video into the swapped screen size now that fullScreen is true.
        setPlayerSurfaceViewSize(true);

        fullScreenButton.setImageDrawable(appContext.getResources().getDrawable(R.drawable.fullscreen_exit));
        adFullScreenButton.setImageDrawable(appContext.getResources().getDrawable(R.drawable.fullscreen_exit));

        seekBar.setThumb(appContext.getResources().getDrawable(R.drawable.seek_thumb_fullscreen_selector));
        seekBar.setThumbOffset(0);

        VideoUtils.setFullscreen(containerView, false);

        if (!keepFullScreenOnDetail) {
            adjustFullScreenLayout(fullScreen);
        }
        topLayout.setVisibility(View.GONE);

        // On the detail page the close and back buttons hide, except that back stays while an end
        // cover is up so the user can leave it.
        if (!cellType) {
            closeButton.setVisibility(View.GONE);
            backButton.setVisibility(View.GONE);

            if (autoPlayEndCover.isEndCoverShowing()) {
                backButton.setVisibility(View.VISIBLE);
            }

        } else if (ctrlFlags.contains(CtrlFlag.hideCloseBtn)) {
            UIUtils.setViewVisibility(closeButton, View.GONE);
        }

        if(clarityHelper != null){
            clarityHelper.updateVisibility((View) clarityArea);
        }

        // Reset here so the skip of saving and styling applies to one entry only.
        keepFullScreenOnDetail = false;

        if (hasFeedAutoPlay()) {
            mediaCallback.getVideoAutoPlayHelperFeed().onEnterFullScreen(appContext);
        }

        if (hasMediaCallback()) {
            AutoPlayManager autoPlayManager = mediaCallback.getVideoAutoPlayHelperDetail();
            if (autoPlayManager != null) {
                autoPlayManager.updateAutoPlayState(fullScreen, cellType, false, false);
            }
        }
    }

    /**
     * This restores the sizes, margins, anchor rule and styles saved by enterFullScreen. It then
     * updates button art and the seek thumb, and tells the autoplay helpers about the new state.
     */
    @Override
    public void exitFullScreen(ViewGroup view) {

        VideoDebugLogger.logDebug(TAG, "exitFullScreen");
        if (view == null) {
            return;
        }
        keepFullScreenOnDetail = false;
        if (containerView == null || !(containerView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)) {
            return;
        }

        fullScreen = false;

        if(hasMediaCallback()){
            mediaCallback.setBrightnessAutoBySystem();
        }

        gestureController.setFullscreen(false);
        if(clarityHelper != null){
            clarityHelper.hide();
        }

        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) containerView.getLayoutParams();
        lp.width = savedLayoutWidth;
        lp.height = savedLayoutHeight;
        lp.leftMargin = savedLeftMargin;
        lp.topMargin = savedTopMargin;
        // If the outer container was MATCH_PARENT (-1) before full screen, the detail page sizes
        // the player from its large image. The shorter and longer screen sides are passed, so the
        // result does not depend on the activity still being landscape here.
        if (! cellType && ItemFlags.isDetailValid(currentArticle) && savedFullHeight == -1) {
            int screenWidth = UIUtils.getScreenWidth(appContext);
            int screenHeight = UIUtils.getScreenHeight(appContext);
            int smaller = screenWidth, bigger = screenHeight;
            if(screenWidth > screenHeight) {
                smaller = screenHeight;
                bigger = screenWidth;
            }
            savedFullHeight = ImageSizeHelper.computeImageHeight(currentArticle.detailVideoLargeImage,
                    smaller, false, bigger, currentArticle, false);
            lp.height = savedFullHeight;
        }
        containerView.setLayoutParams(lp);

        // 修改details布局（视频播放容器）为正常大小
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // The detail page always recomputes the outer container height from the large image rather
        // than using the saved height.
        if (layoutParams instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) layoutParams;
            p.addRule(RelativeLayout.BELOW, savedAnchorRule);
            if (! cellType && ItemFlags.isDetailValid(currentArticle)) {
                int screenWidth = UIUtils.getScreenWidth(appContext);
                int screenHeight = UIUtils.getScreenHeight(appContext);
                int smaller = screenWidth, bigger = screenHeight;
                if(screenWidth > screenHeight) {
                    smaller = screenHeight;
                    bigger = screenWidth;
                }
                savedFullHeight = ImageSizeHelper.computeImageHeight(currentArticle.detailVideoLargeImage,
                        smaller, false, bigger, currentArticle, false);
                p.height = savedFullHeight;
            }
            view.setLayoutParams(p);
        }
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            UIUtils.updateLayoutMargin(view, savedPadding.left, savedPadding.top, savedPadding.right, savedPadding.bottom);
        }
        // This refits the video into the restored container size.
        setPlayerSurfaceViewSize(true);
        fullScreenButton.setImageDrawable(appContext.getResources().getDrawable(R.drawable.fullscreen_enter));
        adFullScreenButton.setImageDrawable(appContext.getResources().getDrawable(R.drawable.fullscreen_enter));

        seekBar.setThumb(appContext.getResources().getDrawable(R.drawable.seek_thumb_normal));
        seekBar.setThumbOffset(0);

        VideoUtils.setFullscreen(containerView, true);

        adjustFullScreenLayout(fullScreen);
        topLayout.setVisibility(View.GONE);

        // On the detail page with the toolbar up, close (unless hideCloseBtn is set) and back
        // reappear, since full screen had hidden them.
        if (!cellType && bottomLayout != null && bottomLayout.getVisibility() == View.VISIBLE) {
            if (!ctrlFlags.contains(CtrlFlag.hideCloseBtn)) {
                closeButton.setVisibility(View.VISIBLE);
            }
            backButton.setVisibility(View.VISIBLE);
        }

        if (ctrlFlags.contains(CtrlFlag.alwayShowBackBtn)) {
            backButton.setVisibility(View.VISIBLE);
        }

        clarityArea.setVisibility(View.GONE);

        if (hasFeedAutoPlay()) {
            mediaCallback.getVideoAutoPlayHelperFeed().onExitFullScreen(appContext);
        }

        if (hasMediaCallback()) {
            AutoPlayManager autoPlayManager = mediaCallback.getVideoAutoPlayHelperDetail();
            if (autoPlayManager != null) {
                autoPlayManager.updateAutoPlayState(fullScreen, cellType, false, false);
            }
        }
    }

    /**
     * On the detail page only, a visible end cover is taken down and the plain replay cover shown,
     * after reporting an autoplay stop.
     */
    @Override
    public void ensureExitDetailAutoPlayAnimCover() {
        if (!cellType && (autoPlayEndCover.isNormalCoverShowing() || autoPlayEndCover.isEndCoverShowing())) {
            if (hasMediaCallback()) {
                AutoPlayManager autoPlayManager = mediaCallback.getVideoAutoPlayHelperDetail();
                if (autoPlayManager != null) {
                    autoPlayManager.reportAutoPlayStop(appContext);
                }
            }
            dismissAllEndCover();
            showNewCover(currentArticle);
        }
    }

    private void adjustFullScreenLayout(boolean isFullScreen) {

        VideoDebugLogger.logDebug(TAG, "adjustFullScreenLayout");

        if (isFullScreen) {
            setFullScreenLayout();
        } else {
            resetScreenLayout();
        }
    }

    /**
     * Each value is saved before being overwritten. This must alternate with resetScreenLayout,
     * because a second call without a reset would save the full-screen values over the originals.
     */
    private void setFullScreenLayout() {

        VideoDebugLogger.logDebug(TAG, "setFullScreenLayout");

        DisplayMetrics dm = appContext.getResources().getDisplayMetrics();
        if (timePlayedText != null) {
            timePlayedTextSize = timePlayedText.getTextSize();
            // This sets 14sp. The saved size is in pixels
            // and is restored with COMPLEX_UNIT_PX.
            timePlayedText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            timePlayedColors = timePlayedText.getTextColors();
            if (timePlayedColors != null) {
                timePlayedText.setTextColor(appContext.getResources().getColor(R.color.ssxinzi15));
            }
            timePlayedAlpha = timePlayedText.getAlpha();
            timePlayedText.setAlpha(0.85f);
            timePlayedText.setShadowLayer(0, UIUtils.dip2Px(appContext, 0.5f), UIUtils.dip2Px(appContext, 0.5f), appContext.getResources().getColor(R.color.video_shaoow_color_fullscreen));
            ViewGroup.LayoutParams lp = timePlayedText.getLayoutParams();
            if (lp instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
                // The margins are saved into titleMargins, which resetScreenLayout uses for this
                // same label. Then 16dp left and 14dp right margins are applied.
                titleMargins.set(mlp.leftMargin, mlp.topMargin, mlp.rightMargin, mlp.bottomMargin);
                UIUtils.updateLayoutMargin(timePlayedText, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, dm), titleMargins.top,
                        (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, dm), titleMargins.bottom);
            }
        }

        if (timeLeftText != null) {
            timeLeftTextSize = timeLeftText.getTextSize();
            timeLeftText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            timeLeftColors = timeLeftText.getTextColors();
            if (timeLeftColors != null) {
                timeLeftText.setTextColor(appContext.getResources().getColor(R.color.ssxinzi15));
            }
            timeLeftAlpha = timeLeftText.getAlpha();
            timeLeftText.setAlpha(0.85f);
            timeLeftText.setShadowLayer(0, UIUtils.dip2Px(appContext, 0.5f), UIUtils.dip2Px(appContext, 0.5f), appContext.getResources().getColor(R.color.video_shaoow_color_fullscreen));
            ViewGroup.LayoutParams lp = timeLeftText.getLayoutParams();
            if (lp instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
                timeLeftMargins.set(mlp.leftMargin, mlp.topMargin, mlp.rightMargin, mlp.bottomMargin);
                UIUtils.updateLayoutMargin(timeLeftText, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, dm),
                        timeLeftMargins.top, timeLeftMargins.right, timeLeftMargins.bottom);
            }
        }

        if (fullScreenButton != null) {
            ViewGroup.LayoutParams lp = fullScreenButton.getLayoutParams();
            if (lp instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
                fullScreenMargins.set(mlp.leftMargin, mlp.topMargin, mlp.rightMargin, mlp.bottomMargin);
                UIUtils.updateLayoutMargin(fullScreenButton, fullScreenMargins.left, fullScreenMargins.top, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, dm), fullScreenMargins.bottom);
            }
        }

        if (fullScreenButton != null) {
            fullScreenButton.setImageDrawable(appContext.getResources().getDrawable(R.drawable.fullscreen_exit));
        }

        if (adFullScreenButton != null) {
            adFullScreenButton.setImageDrawable(appContext.getResources().getDrawable(R.drawable.fullscreen_exit));
        }

        // Both bars grow to 49dp in full screen. Their earlier heights are kept for
        // resetScreenLayout.
        if (bottomLayout != null) {
            ViewGroup.LayoutParams lp = bottomLayout.getLayoutParams();
            savedBottomBarHeight = lp.height;
            lp.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 49, dm);
            bottomLayout.setLayoutParams(lp);
            bottomLayout.setBackgroundResource(R.drawable.bottomshadow);
        }

        if (topTitleText != null) {
            topTitleColors = topTitleText.getTextColors();
            if (topTitleColors != null) {
                topTitleText.setTextColor(appContext.getResources().getColor(R.color.ssxinzi15));
            }
            topTitleAlpha = topTitleText.getAlpha();
            topTitleText.setAlpha(0.85f);
            ViewGroup.LayoutParams lp = topTitleText.getLayoutParams();
            if (lp instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
                topTitleMargins.set(mlp.leftMargin, mlp.topMargin, mlp.rightMargin, mlp.bottomMargin);
                UIUtils.updateLayoutMargin(topTitleText, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, dm),
                        timeLeftMargins.top, timeLeftMargins.right, timeLeftMargins.bottom);
            }

        }

        if (watermark != null) {
            UIUtils.updateLayoutMargin(watermark, -3, (int)UIUtils.dip2Px(appContext, 35f), (int)UIUtils.dip2Px(appContext, 20f), -3);
        }

        if (topLayout != null) {
            ViewGroup.LayoutParams lp = topLayout.getLayoutParams();
            savedTopBarHeight = lp.height;
            lp.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 49, dm);
            topLayout.setLayoutParams(lp);
            topLayout.setBackgroundResource(R.drawable.topshadow);
        }
        // This redraws the play button with the full-screen artwork for the remembered play or
        // pause state.
        setPlayIcon(playIconState, false);

        // A normal end cover is upgraded to the full-screen one. The full-screen cover is shown
        // before the normal one is hidden.
        if (autoPlayEndCover.isNormalCoverShowing()) {
            showEndCoverFullScreen(endCoverArticle);
            autoPlayEndCover.hideNormalCover();
        }

    }


    /**
     * This puts back every value setFullScreenLayout saved, including the text size in pixels,
     * colors, alpha, margins and bar heights. The shadow style is rebuilt from resources rather
     * than restored.
     */
    private void resetScreenLayout() {

        VideoDebugLogger.logDebug(TAG, "resetScreenLayout");

        if (timePlayedText != null) {
            timePlayedText.setTextSize(TypedValue.COMPLEX_UNIT_PX, timePlayedTextSize);
            if (timePlayedColors != null) {
                timePlayedText.setTextColor(timePlayedColors);
            }
            timePlayedText.setAlpha(timePlayedAlpha);
            timePlayedText.setShadowLayer(UIUtils.dip2Px(appContext, 1), 0, 0, appContext.getResources().getColor(R.color.video_shadow_color));
            UIUtils.updateLayoutMargin(timePlayedText, titleMargins.left, titleMargins.top, titleMargins.right, titleMargins.bottom);
        }

        if (timeLeftText != null) {
            timeLeftText.setTextSize(TypedValue.COMPLEX_UNIT_PX, timeLeftTextSize);
            if (timeLeftColors != null) {
                timeLeftText.setTextColor(timeLeftColors);
            }
            timeLeftText.setAlpha(timeLeftAlpha);
            timeLeftText.setShadowLayer(UIUtils.dip2Px(appContext, 1), 0, 0, appContext.getResources().getColor(R.color.video_shadow_color));
            UIUtils.updateLayoutMargin(timeLeftText, timeLeftMargins.left, timeLeftMargins.top, timeLeftMargins.right, timeLeftMargins.bottom);
        }

        if (fullScreenButton != null) {
            UIUtils.updateLayoutMargin(fullScreenButton, fullScreenMargins.left, fullScreenMargins.top, fullScreenMargins.right, fullScreenMargins.bottom);
        }

        if (fullScreenButton != null) {
            fullScreenButton.setImageDrawable(appContext.getResources().getDrawable(R.drawable.fullscreen_enter));
        }

        if (adFullScreenButton != null) {
            adFullScreenButton.setImageDrawable(appContext.getResources().getDrawable(R.drawable.fullscreen_enter));
        }

        if (bottomLayout != null) {
            ViewGroup.LayoutParams lp = bottomLayout.getLayoutParams();
            lp.height = savedBottomBarHeight;
            bottomLayout.setLayoutParams(lp);
            bottomLayout.setBackgroundResource(R.drawable.bottomshadow);
        }

        if (topTitleText != null) {
            if (topTitleColors != null) {
                topTitleText.setTextColor(topTitleColors);
            }
            topTitleText.setAlpha(topTitleAlpha);
            UIUtils.updateLayoutMargin(topTitleText, topTitleMargins.left, topTitleMargins.top, topTitleMargins.right, topTitleMargins.bottom);
        }

        if (topLayout != null) {
            ViewGroup.LayoutParams lp = topLayout.getLayoutParams();
            lp.height = savedTopBarHeight;
            topLayout.setLayoutParams(lp);
            topLayout.setBackgroundResource(R.drawable.topshadow);
        }

        if (watermark != null) {
            UIUtils.updateLayoutMargin(watermark, -3, (int) UIUtils.dip2Px(appContext, 20f), (int) UIUtils.dip2Px(appContext, 15f), -3);
        }

        setPlayIcon(playIconState, false);
        // A full-screen end cover is replaced by the normal one. Setting reshowPending makes
        // showEndCoverNormalScreen drop the countdown: the list shows only the plain cover, and
        // the detail page shows the normal cover without a timer.
        if (autoPlayEndCover.isEndCoverShowing()) {
            // 关掉全屏结束播放（大卡片)
            autoPlayEndCover.hideFullscreenAndPortraitCovers();
            reshowPending = true;
            if (cellType) {
               showNewCover(currentArticle);
            }

            showEndCoverNormalScreen(endCoverArticle);
        }
    }


    /**
     * Messages are delivered on the handler's thread. Orientation messages recheck auto-rotation
     * and the current display rotation, because either can change during the delay.
     */
    @Override
    public void handleMsg(Message msg) {

        VideoDebugLogger.logDebug(TAG,"handleMsg msg.what: " + msg.what);

        switch (msg.what) {
            case MSG_DISMISSTOOBAR:
                dismissToolBar();
                break;
            case MSG_CHANGE_ORIENTATION:
                final int orientation = msg.arg1;

                // The change is skipped if auto-rotation was turned off meanwhile, if the display
                // already has that rotation, or if the target is UNSPECIFIED.
                if (autoRotateEnabled && orientation != getDisplayRotation()
                        && orientation != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {

                    // Portrait leaves full screen. The extra argument marks the exit as
                    // sensor-driven.
                    if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                        if (isFullScreen() && hasMediaCallback()) {
                            mediaCallback.handleFullScreenBackClick(this, null, true);
                        }
                        lastSurfaceTime = SystemClock.uptimeMillis();
                    } else {
                        // Landscape while already in full screen only requests the new
                        // orientation. Outside full screen it enters full screen, reversed when
                        // the target is REVERSE_LANDSCAPE, with the last argument marking a
                        // sensor-driven request.
                        if (hasMediaCallback()) {
                            if (isFullScreen()) {
                                mediaCallback.requestOrienation(orientation);
                            } else {
                                mediaCallback.handleFullScreenClick(this, null,
                                        orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE, true);
                            }
                        }
                        lastSurfaceTime = SystemClock.uptimeMillis();
                    }
                }

                break;
            // This is the delayed spinner from showLoading, matched to the current screen mode.
            case MSG_PROCESS_LOADING:
                if (fullScreen) {
                    fullScreenLoading.setVisibility(View.VISIBLE);
                } else {
                    loadingProgress.setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void setThirdImageUrl(String url) {

        VideoDebugLogger.logDebug(TAG, "setThirdImageUrl");

        thirdImageUrl = url;
        if (thirdPartyImage != null) {
            thirdPartyImage.setUrl(thirdImageUrl);
        }
    }


    /**
     * onlyShowToolbar or a patch video keeps the bottom bar hidden. forceShowThirdParty hides the
     * seek bar, time labels and full-screen button and shows the partner logo, but only if a logo
     * URL is set.
     */
    @Override
    public void showToolBar(boolean canPause, boolean forceShowThirdParty, boolean onlyShowToolbar) {

        VideoDebugLogger.logDebug(TAG,"showToolBar shwoPlayBtn: " + canPause
                + "; showThirdParty: " + forceShowThirdParty
                + "; onlyShowPlayBtn: " + onlyShowToolbar);

        if (onlyShowToolbar || patchVideo) {
            bottomLayout.setVisibility(View.GONE);
            tintView.setVisibility(View.GONE);
        } else {
            bottomLayout.setVisibility(View.VISIBLE);
            tintView.setVisibility(View.VISIBLE);
        }

        int visible = forceShowThirdParty ? View.GONE : View.VISIBLE;
        seekBar.setVisibility(visible);
        timeLeftText.setVisibility(visible);
        timePlayedText.setVisibility(visible);
        fullScreenButton.setVisibility(visible);

        if (forceShowThirdParty && !StringUtils.isEmpty(thirdImageUrl)) {
            thirdPartyImage.setVisibility(View.VISIBLE);
        } else {
            thirdPartyImage.setVisibility(View.GONE);
        }

        progressBar.setVisibility(View.GONE);

        // In full screen the top bar always shows, with the title hidden for patch videos.
        if (fullScreen) {
            topLayout.setVisibility(View.VISIBLE);

            if (patchVideo) {
                topTitleText.setVisibility(View.GONE);
            } else{
                topTitleText.setVisibility(View.VISIBLE);
            }

        } else if (onlyShowToolbar) {
            topLayout.setVisibility(View.GONE);
        }

        // The play button needs canPause and no visible retry prompt. When the patch setting is
        // on, patch videos never get it.
        if (AppData.getInstance().isHidePatchPlayButton()) {
            playButton.setVisibility(canPause && !patchVideo && retryLayout.getVisibility() != View.VISIBLE ?
                    View.VISIBLE : View.GONE);
        } else {
            playButton.setVisibility(canPause && retryLayout.getVisibility() != View.VISIBLE ? View.VISIBLE : View.GONE);
        }

        // On the detail page outside full screen, close and back follow the flags, and
        // onlyShowToolbar hides back. A VideoProblemActivity host always hides back.
        if (!cellType && !fullScreen) {
            if (!ctrlFlags.contains(CtrlFlag.hideCloseBtn) && !onlyShowToolbar) {
                closeButton.setVisibility(View.VISIBLE);
            }
            if (onlyShowToolbar || ctrlFlags.contains(CtrlFlag.hideBackBtn)) {
                visible = View.GONE;
            } else {
                visible = View.VISIBLE;
            }
            backButton.setVisibility(visible);

            Context context = contextRef != null ? contextRef.get() : null;
            if (context instanceof VideoProblemActivity) {
                backButton.setVisibility(View.GONE);
            }

        }
    }

    @Override
    public void showToolBar(boolean canPause) {
        showToolBar(canPause, false, false);
    }

    /**
     * This hides both bars, the tint, the play button and the partner logo. showPorgress leaves
     * the thin progress bar visible. hideBackBtn also removes close and back in any mode.
     */
    @Override
    public void dismissToolBar(boolean showPorgress, boolean hideBackBtn) {

        VideoDebugLogger.logDebug(TAG, "dismissToolBar showPorgress: " +showPorgress+ "; hideBackBtn: " + hideBackBtn);
        if(clarityHelper != null){
            clarityHelper.hidePanel( true);
        }

        topLayout.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.GONE);
        tintView.setVisibility(View.GONE);
        progressBar.setVisibility(showPorgress ? View.VISIBLE : View.GONE);

        playButton.setVisibility(View.GONE);

        // On the detail page outside full screen, close and back hide unless their flags pin them.
        // In other modes only hideCloseBtn hides close.
        if (!cellType && !fullScreen) {
            if (!ctrlFlags.contains(CtrlFlag.hideCloseBtn)) {
                closeButton.setVisibility(View.GONE);
            }
            if (!ctrlFlags.contains(CtrlFlag.alwayShowBackBtn)) {
                backButton.setVisibility(View.GONE);
            }

        } else if (ctrlFlags.contains(CtrlFlag.hideCloseBtn)) {
            UIUtils.setViewVisibility(closeButton, View.GONE);
        }

        if (hideBackBtn) {
            UIUtils.setViewVisibility(closeButton, View.GONE);
            UIUtils.setViewVisibility(backButton, View.GONE);
        }

        trySetTitleVisiable(false);
        thirdPartyImage.setVisibility(View.GONE);
    }

    @Override
    public void showPatchRelativeView(boolean show) {

        VideoDebugLogger.logDebug(TAG, "showPatchRelativeView show: " + show);

        adBottomLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        adActionLayout.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void dismissToolBar() {
        dismissToolBar(true, false);
    }

    /**
     * The position is compared with the seek bar's secondary progress, so it must be in the same
     * units that setSeekSecondaryProgress supplies.
     */
    @Override
    public boolean outOfBuffer(int currentPosition) {
        return seekBar != null && currentPosition > seekBar.getSecondaryProgress();
    }

    /**
     * Patch videos and articles with videoType 4 always hide the title and play count. In list
     * style, outer cell types 2 and 5 hide them too. Otherwise the play count also needs
     * showWatchCount.
     */
    @Override
    public void trySetTitleVisiable(boolean visible) {

        VideoDebugLogger.logDebug(TAG, "trySetTitleVisiable visible: " + visible);

        if (patchVideo || (currentArticle != null && currentArticle.videoType == 4)) {
            titleText.setVisibility(View.GONE);
            playCountText.setVisibility(View.GONE);
            return;
        }

        if (titleText != null) {
            if (cellType && (outerCellType == 2
                    || outerCellType == 5)) {
                titleText.setVisibility(View.GONE);
                playCountText.setVisibility(View.GONE);
            } else {
                titleText.setVisibility(visible ? View.VISIBLE : View.GONE);
                playCountText.setVisibility(visible && showWatchCount ? View.VISIBLE : View.GONE);

            }
        }

    }

    @Override
    public void setOuterVideoCellType(int cellType) {
        this.outerCellType = cellType;
    }

    /**
     * This shows the related article's large image on the cover with the detail button, unless a
     * patch video or ad is active. showDetailCover off hides the detail button; the cover's back
     * button stays hidden.
     */
    @Override
    public void showRelatedVideo(Object item, View anchorView) {

        VideoDebugLogger.logDebug(TAG, "showRelatedVideo");

        if (item instanceof Article) {
            if (patchVideo || adShowing) {
                return;
            }
            coverContainer.setVisibility(View.VISIBLE);

            Article article = (Article) item;
            coverImageLoader.bindImage(coverImage, article.detailVideoLargeImage, false);
            coverDetailButton.setVisibility(View.VISIBLE);

            if (!showDetailCover) {
                UIUtils.setViewVisibility(coverDetailButton, View.GONE);
            }

            UIUtils.setViewVisibility(coverBackButton, View.GONE);

        }
    }

    @Override
    public boolean isSurfaceViewValid() {

        VideoDebugLogger.logDebug(TAG, "isSurfaceViewValid mSurfaceViewValid: " + surfaceValid);

        return surfaceValid;
    }

    /**
     * The requested value is cached and the container changes only on a real change. With
     * alwayShowMediaView the container's own visibility is never touched, though getVisibility
     * still reports the cached value.
     */
    @Override
    public void setVisibility(int visibility) {

        VideoDebugLogger.logDebug(TAG, "setVisibility visibility: " + visibility);

        if (this.visibility != visibility) {
            this.visibility = visibility;

            if (!ctrlFlags.contains(CtrlFlag.alwayShowMediaView)) {
                UIUtils.setViewVisibility(containerView, visibility);
            }
        }
    }

    @Override
    public int getVisibility() {
        return this.visibility;
    }

    @Override
    public void setLayoutParams(FrameLayout.LayoutParams layoutParams) {
        containerView.setLayoutParams(layoutParams);
    }

    /**
     * The dialog cannot be cancelled. Positive allows mobile playback app-wide, tells the callback
     * and hides the play button; negative tells the callback. It returns true only when a new
     * dialog was shown, and false if building or showing it throws.
     */
    @Override
    public boolean showNoWifiNoticeDialog(Context context) {

        VideoDebugLogger.logDebug(TAG, "showNoWifiNoticeDialog");

        if (context == null) {
            return false;
        }

        AlertDialog.Builder builder = AppData.getInstance().buildAlertDialog(context);
        builder.setMessage(R.string.video_mobile_play_dlg_content);
        builder.setPositiveButton(R.string.video_mobile_play, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AppData.getInstance().setAllowPlayWithMobile(true);
                if (hasMediaCallback()) {
                    mediaCallback.handleNoWifiPositiveClick();
                }
                UIUtils.setViewVisibility(playButton, View.GONE);
            }
        });
        builder.setNegativeButton(R.string.video_mobile_stop, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (hasMediaCallback()) {
                    mediaCallback.handleNoWifiCancelClick();
                }
            }
        });
        builder.setCancelable(false);
        try {
            noWifiDialog = builder.create();
            if (noWifiDialog != null && !noWifiDialog.isShowing()) {
                noWifiDialog.show();
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    @Override
    public void updateAdPatchVideoPanel(boolean isShow) {

        VideoDebugLogger.logDebug(TAG, "updateAdPatchVideoPanel isShow: " + isShow);

        if (isShow) {
            adBottomLayout.setVisibility(View.VISIBLE);
            adActionLayout.setVisibility(View.VISIBLE);
        } else {
            adBottomLayout.setVisibility(View.GONE);
            adActionLayout.setVisibility(View.GONE);
        }
    }

    /**
     * This returns true only when a showing dialog was dismissed. Exceptions are swallowed and
     * reported as false.
     */
    @Override
    public boolean dismissNoWifiNoticeDialog() {

        VideoDebugLogger.logDebug(TAG, "dismissNoWifiNoticeDialog");

        try {
            if (noWifiDialog != null && noWifiDialog.isShowing()) {
                noWifiDialog.dismiss();
                return true;
            }
        } catch (Exception e) {
        }
        return false;

    }

    @Override
    public boolean isNoWifiDialogShowing() {
        return noWifiDialog != null && noWifiDialog.isShowing();
    }

    @Override
    public void clearView() {

        VideoDebugLogger.logDebug(TAG, "clearView");

        gestureController.resetDialogRefs();
        noWifiDialog = null;
    }

    /**
     * For patch videos the toolbar and tint hide, and the jump label and its divider are hidden
     * when showAdJump is true and shown otherwise. Normal videos hide the ad panels. Gestures are
     * enabled only for non-patch videos.
     */
    @Override
    public void setIsPatchVideo(boolean isPatchVideo, boolean showAdJump) {

        VideoDebugLogger.logDebug(TAG, "setIsPatchVideo isPatchVideo: " + isPatchVideo + "; isShowJump: " + showAdJump);

        patchVideo = isPatchVideo;
        if (patchVideo) {
            bottomLayout.setVisibility(View.GONE);
            tintView.setVisibility(View.GONE);
            adJumpText.setVisibility(showAdJump ? View.GONE : View.VISIBLE);
            adLeftJumpLine.setVisibility(showAdJump ? View.GONE : View.VISIBLE);
        } else {
            adActionLayout.setVisibility(View.GONE);
            adBottomLayout.setVisibility(View.GONE);
        }
        if (gestureController != null) {
            gestureController.setGesturesEnabled(!isPatchVideo);
        }
    }

    /**
     * The detail button appears only when requested and outside full screen. The cover's back
     * button takes its place when the detail button is not requested.
     */
    @Override
    public void showCover(ImageInfo imageInfo, boolean showDetailCover) {

        VideoDebugLogger.logDebug(TAG, "showCover showDetail: " + showDetailCover);

        coverContainer.setVisibility(View.VISIBLE);
        this.coverImageLoader.bindImage(coverImage, imageInfo, false);
        coverDetailButton.setVisibility(showDetailCover && !fullScreen ? View.VISIBLE : View.GONE);
        UIUtils.setViewVisibility(coverBackButton, showDetailCover ? View.GONE : View.VISIBLE);
    }

    /**
     * This returns null when the container is not inside a FrameLayout.
     */
    @Override
    public FrameLayout.LayoutParams getLayoutParams() {
        if (containerView.getLayoutParams() instanceof FrameLayout.LayoutParams) {
            return (FrameLayout.LayoutParams) containerView.getLayoutParams();
        }
        return null;

    }

    @Override
    public void setTitleTextSize(int dp) {

        VideoDebugLogger.logDebug(TAG, "setTitleTextSize size: " + dp);

        if (titleText != null) {
            titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, dp);
        }
    }


    /**
     * On the way from enabled to disabled, this cancels any pending rotation, stops the sensor,
     * resets its orientation and detaches this listener. Repeated calls do nothing.
     */
    @Override
    public void disableAutoRotate() {

        VideoDebugLogger.logDebug(TAG, "disableAutoRotate");

        if (autoRotateEnabled) {
            autoRotateEnabled = false;
            handler.removeMessages(MSG_CHANGE_ORIENTATION);
            orientationHelper.disable();
            orientationHelper.resetOrientation();
            orientationHelper.removeListener(this);

        }
    }

    /**
     * This works only when sensor rotation is allowed in AppData. It re-attaches the listener and
     * resets the orientation before re-enabling the sensor, so stale readings are not used.
     */
    @Override
    public void enableAutoRotate() {

        VideoDebugLogger.logDebug(TAG, "enableAutoRotate");

        if (!autoRotateEnabled) {
            if (AppData.getInstance().isVideoAccelerometerRotation()) {
                autoRotateEnabled = true;
                orientationHelper.addListener(this);
                orientationHelper.resetOrientation();
                orientationHelper.enable();
            }
        }
    }

    @Override
    public boolean isAutoRotateEnabled() {
        return this.autoRotateEnabled;
    }

    /**
     * This schedules a rotation message rather than rotating at once. Each new reading cancels the
     * previous message, so only a rotation held for the whole delay takes effect.
     */
    @Override
    public void onRotationChanged(int rotation) {

        if (!AppData.getInstance().isVideoAccelerometerRotation()) {
            return;
        }

        if (!autoRotateEnabled) {
            return;
        }

        // An unknown reading or reverse portrait cancels any pending rotation.
        if (rotation == OrientationEventListener.ORIENTATION_UNKNOWN
                || rotation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {

            handler.removeMessages(MSG_CHANGE_ORIENTATION);
        } else {
            int displayRotation = getDisplayRotation();
            // A reading that matches the current display rotation means the device settled back,
            // so the pending change is dropped.
            if (rotation == displayRotation) {
                handler.removeMessages(MSG_CHANGE_ORIENTATION);
                return;
            }

            // 仅在横屏之间切换，或方向监听允许自动旋转时处理
            if (orientationHelper.isAutoRotateEnabled() || (displayRotation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE || displayRotation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) && (rotation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE || rotation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE)) {
                handler.removeMessages(MSG_CHANGE_ORIENTATION);
                // The delay is 500 ms in the list. On the detail page it is the time left until
                // 2500 ms after construction, with 500 ms as the minimum. Landscape-to-landscape
                // flips are accepted even when the sensor helper's auto-rotate check is false.
                long mills = 500;
                if (!cellType) {
                    mills = Math.max(2500 - (SystemClock.uptimeMillis() - createTime), 500);
                }

                lastSurfaceTime = SystemClock.uptimeMillis();
                handler.sendMessageDelayed(Message.obtain(handler, MSG_CHANGE_ORIENTATION, rotation, 0), mills);
                this.pendingOrientation = rotation;
            }
        }

    }

    /**
     * This maps the display's Surface rotation to the ActivityInfo orientation constants used in
     * orientation messages. Without a window manager it returns UNSPECIFIED.
     */
    private int getDisplayRotation() {
        if (windowManager != null) {
            switch (windowManager.getDefaultDisplay().getRotation()) {
                case Surface.ROTATION_0: {
                    return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                }
                case Surface.ROTATION_90: {
                    return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                }
                case Surface.ROTATION_180: {
                    return ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                }
                case Surface.ROTATION_270: {
                    return ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                }
                default:
                    break;
            }
        }
        return ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    }

    /**
     * This runs for touches on the player. It hides the clarity panel, registers the battery
     * receiver if needed and, in full screen, shows the clock and battery. On touch it toggles the
     * toolbar and tells the callback whether the toolbar is now shown.
     */
    @Override
    public void onTouchStateChanged(View v, boolean inTouch) {

        if(clarityHelper != null){
            clarityHelper.hidePanel( true);
        }

        if (batteryReceiver == null) {
            batteryReceiver = new BatteryReceiver();
            IntentFilter batteryFilter = new IntentFilter("android.intent.action.BATTERY_CHANGED");
            appContext.registerReceiver(batteryReceiver, batteryFilter);
        }

        // The clock is formatted as HH:mm in the default locale each time this runs, so it only
        // updates on touch.
        if (isFullScreen()) {
            Date date = new Date();
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
            String currentTime = sdf.format(date);
            Logger.d(TAG, currentTime);
            currentTimeText.setText(currentTime);
            batteryLevelImage.setVisibility(View.VISIBLE);
        } else {
            currentTimeText.setText("");
            batteryLevelImage.setVisibility(View.GONE);
        }

        boolean toolbarVisible = false;
        // A visible toolbar is hidden on touch. On the detail page, an ad's visible play button
        // counts as a toolbar too. Otherwise the toolbar is marked shown and the title appears
        // only in list style outside full screen.
        if (inTouch) {
            if (!patchVideo) {
                if (bottomLayout.getVisibility() == View.VISIBLE
                        || (mediaCallback != null && mediaCallback.isAd() && !cellType && playButton.getVisibility() == View.VISIBLE)) {
                    dismissToolBar();
                    trySetTitleVisiable(false);
                } else {
                    toolbarVisible = true;
                    trySetTitleVisiable(cellType && !fullScreen);
                }
            }
            // For patch videos the toolbar counts as shown when the play button is hidden.
            if (patchVideo) {
                toolbarVisible = playButton.getVisibility() != View.VISIBLE;
            }
            if (hasMediaCallback()) {
                mediaCallback.handleRootViewClick(this, v, toolbarVisible, retryLayout.getVisibility()!= View.VISIBLE);
            }
        }
        // A patch video in full screen keeps the top bar, for its back control, but never the
        // title.
        if (patchVideo && fullScreen) {
            topLayout.setVisibility(View.VISIBLE);
            topTitleText.setVisibility(View.GONE);
        }
    }

    /**
     * Toolbar and title are hidden when a drag gesture begins so they do not cover the gesture
     * dialogs.
     */
    @Override
    public void onGestureStart() {
        dismissToolBar();
        trySetTitleVisiable(false);
    }


    @Override
    public void onSeekPositionChanged(long position) {
        if (hasMediaCallback()) {
            mediaCallback.onProgressUpdate(position);
        }
    }

    @Override
    public boolean dismissVolume() {
        return gestureController.dismissVolumeDialog();
    }

    @Override
    public boolean dismissBrightness() {
        return gestureController.dismissBrightnessDialog();

    }

    @Override
    public boolean dismissTouchProgress() {
        return gestureController.dismissProgressDialog();

    }

    /**
     * Volume and progress dialogs are not shown from this class and always report false.
     */
    @Override
    public boolean showVolume(Context context, int maxVolume) {
        return false;
    }

    @Override
    public boolean showTouchProgress(Context context, boolean direction, long cur, long offset) {

        return false;
    }

    @Override
    public void showNoSoundTip(boolean isNoSound) {

    }

    /**
     * The clarity panel exists only for non-ad videos and is created once; later calls keep the
     * first instance. Ads hide the clarity control instead.
     */
    private void initClarityHelper() {

        VideoDebugLogger.logDebug(TAG, "initClarityHelper");

        if(mediaCallback != null && ! mediaCallback.isAd()){
            if (this.clarityHelper == null) {
                this.clarityHelper = new VideoClarityPanel();
                this.clarityHelper.initView(appContext, containerView);
                this.clarityHelper.bindClarityText(clarityArea);
                if(mediaCallback != null){
                    this.clarityHelper.setPlayerHost(mediaCallback);
                }
            }
        }else{
            UIUtils.setViewVisibility(clarityArea, View.GONE);
        }
    }


    /**
     * The traffic tip is created once, after a callback exists, and uses the callback as its
     * controller.
     */
    private void initTrafficTipHelper() {

        VideoDebugLogger.logDebug(TAG, "initVideoTrafficTipHelper");

        if (this.mediaCallback != null && this.trafficTipLayout == null) {
            this.trafficTipLayout = new VideoTrafficTipLayout();
            this.trafficTipLayout.inflate(appContext, containerView);
            this.trafficTipLayout.setController(mediaCallback, this);
        }
    }

    /**
     * Without a traffic tip, playback is always allowed. Otherwise the tip decides from network
     * type and traffic info, and may show its prompt.
     */
    @Override
    public boolean checkPlayable(WeakReference<Context> contextRef, boolean isWifiConnect, boolean is3G, boolean canDLAndBuy, int groupSource, final NetworkTrafficInfo networkTrafficInfo, Article article) {

        VideoDebugLogger.logDebug(TAG, "showTrafficNotice");

        if (trafficTipLayout != null) {
            return trafficTipLayout.onVideoPlay(contextRef, isWifiConnect, is3G, canDLAndBuy, groupSource, networkTrafficInfo, article);
        }
        return true;
    }

    @Override
    public void restoreClaritySelectByCache(String key, Clarity... clarities) {

        VideoDebugLogger.logDebug(TAG, "restoreClaritySelectByCache");
        if(clarityHelper != null){
            clarityHelper.setClarities(key, clarities);
        }
    }

    @Override
    public void resetClaritySelectors() {

        VideoDebugLogger.logDebug(TAG, "resetClaritySelectors");
        if(clarityHelper != null){
            clarityHelper.reset();
        }
    }

    @Override
    public Clarity getSelectClarity() {
        if (clarityHelper != null) {
            return clarityHelper.getSelectedItem();
        }
        return null;
    }

    @Override
    public void switchClarity(Clarity clarity, View anchor, boolean show) {

        if(clarityHelper != null){
            clarityHelper.selectClarity(clarity, anchor, show);
        }
    }

    /**
     * Interaction counts as locked while the traffic tip, either spinner, the retry button or the
     * replay cover is showing.
     */
    @Override
    public boolean isInteractionLocked() {
        return (trafficTipLayout != null && trafficTipLayout.isTipVisible())
                || (loadingProgress != null && loadingProgress.getVisibility() == View.VISIBLE)
                || (retryLayoutButton != null && retryLayoutButton.getVisibility() == View.VISIBLE)
                || (fullScreenLoading != null && fullScreenLoading.getVisibility() == View.VISIBLE)
                || endCoverController.isShowing();
    }

    @Override
    public void showAdCover(Article detail, WeakReference<Context> contextRef, boolean isAd) {
    }

    @Override
    public void showEndCoverOnResume(Article detailArticle) {

    }

    /**
     * This always reports the end-cover layout as visible.
     */
    @Override
    public boolean isEndCoverLayoutVisible() {
        return true;
    }

}
