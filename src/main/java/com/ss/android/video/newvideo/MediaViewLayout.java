/*
 * Runs the on-screen controls of an embedded video player. It creates a render surface inside a
 * supplied media view (a TextureView or a SurfaceView, chosen by an app setting) and finds the
 * overlay child views. It then shows or hides covers, the loading and retry panels, ad panels and
 * a no-Wi-Fi dialog as the player calls the IMediaViewLayout methods. Clicks, surface lifecycle
 * events and gesture events go to a NewVideoCallback that setCallback must install first; until
 * then hasCallback logs them and drops them. setVideoSize and setContainerSize record dimensions
 * that setPlayerSurfaceViewSize later turns into a render size, and enterFullScreen saves layout
 * values that exitFullScreen restores.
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
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.article.common.helper.AutoPlayManager;
import com.bytedance.article.common.helper.ImageSizeHelper;
import com.bytedance.article.common.model.detail.Article;
import com.bytedance.article.common.model.video.NetworkTrafficInfo;
import com.bytedance.article.common.model.feed.CellRef;
import com.bytedance.article.common.ui.DrawableButton;
import com.bytedance.article.common.utils.ImageUtils;
import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.UIUtils;
import com.bytedance.common.utility.collection.WeakHandler;
import com.bytedance.frameworks.baselib.network.http.util.TaskInfo;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.feature.video.IMediaCallback;
import com.ss.android.article.base.feature.video.IMediaViewLayout;
import com.ss.android.common.dialog.AlertDialog;
import com.ss.android.image.AsyncImageView;
import com.ss.android.image.BaseImageManager;
import com.ss.android.image.loader.AlertImageLoader;
import com.ss.android.image.model.ImageInfo;
import com.ss.android.newmedia.NewMediaApplication;
import com.ss.android.video.OrientationManager;
import com.ss.android.video.R;
import com.ss.android.video.VideoDebugLogger;
import com.ss.android.video.VideoUtils;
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

public class MediaViewLayout extends VideoMediaLayout.EmptyMediaLayout implements WeakHandler.IHandler, IMediaViewLayout, OrientationManager.OrientationListener, VideoTrafficTipLayout.TrafficTipCallback, VideoGestureController.GestureCallback, RenderSurfaceListener {
    private static final String TAG = "MediaViewLayout";

    private final int maxRetryCount;
    private Dialog noWifiDialog;
    private Context context;
    private NewVideoCallback callback;
    private android.view.WindowManager windowManager;

    private View mediaView;
    private RenderView renderView;
    private View topLayout;
    private AsyncImageView finishCoverImage;
    private View finishInfoLayout;

    private TextView backBtn;
    private ImageView closeBtn;
    private ImageView fullscreenBackBtn;
    private TextView titleView;
    private TextView currentTimeView;
    private ImageView batteryView;

    private View loadingRetryLayout;
    private View loadingProgress;
    private View loadingProgressFullscreen;
    private View loadingRetry;
    private ImageView retryBtn;
    private TextView retryDesc;

    private RelativeLayout coverContainer;
    private ImageView coverImage;
    private TextView coverGodetailBtn;
    private ImageView coverReplayBtn;
    private View coverBackBtn;

    private RelativeLayout loadingCoverLayout;
    private AsyncImageView loadingCoverImage;

    private RelativeLayout endCoverLayout;
    private DrawableButton followReplayBtn;
    private DrawableButton shareBtn;

    private TextView coverTitle;
    private DrawableButton videoTimeBtn;

    private View adActionLayout;
    private TextView adLeftTimeText;
    private TextView adJumpBtn;

    private View adBottomLayout;
    private ImageView adFullScreenBtn;
    private View adGodetailBottom;
    private TextView adGodetailText;
    private VideoTrafficTipLayout trafficTipLayout;
    /**
     * Carries message 1, which sendDismissToolBarMsg posts with a delay and handleMsg turns into
     * dismissToolBar(); surface callbacks also cancel message 2 on this handler.
     */
    private WeakHandler handler = new WeakHandler(this);
    private boolean fullScreen = false;
    /**
     * Becomes true when the render view's surface or surface texture is created and false when it
     * is destroyed; isSurfaceViewValid reports it.
     */
    private boolean surfaceValid;
    /**
     * Never null after construction, because the constructor replaces a null argument with an
     * empty set; many visibility decisions read it.
     */
    private EnumSet<IMediaViewLayout.CtrlFlag> ctrlFlags;
    private boolean cellType = true;
    private boolean nightTheme = false;
    /**
     * The four saved* values, plus savedParentMargins and savedRuleBelow, are captured by
     * enterFullScreen and written back by exitFullScreen. If exit runs before any enter that saved
     * them, they still hold their initial zeros.
     */
    private int savedTopMargin = 0;
    private int savedLeftMargin = 0;
    private int savedWidth = 0;
    private int savedHeight = 0;
    private Rect savedParentMargins = new Rect();
    /**
     * Holds the anchor id of the container's RelativeLayout BELOW rule; exitFullScreen re-adds it
     * after entering full screen cleared it to 0.
     */
    private int savedRuleBelow = 0;
    private ColorFilter darkColorFilter;
    /**
     * A null value means no receiver is registered. onTouchStateChanged registers one lazily, and
     * surfaceDestroyed or surfaceTextureDestroyed unregisters it and sets this back to null.
     */
    private BroadcastReceiver batteryReceiver = null;
    /**
     * Set by setContainerSize and read by setPlayerSurfaceViewSize outside full screen;
     * containerHeight is also returned by getContainerHeight.
     */
    private int containerWidth;
    private int containerHeight;
    /**
     * Set only through setVideoSize. While either value is 0 or negative, calcContainerHeight
     * returns 0 and setPlayerSurfaceViewSize does nothing.
     */
    private int videoWidth;
    private int videoHeight;
    /**
     * Provides the top, right and bottom margins that applyFullScreenTitleStyle gives the title in
     * full screen; titleMarginsSaved keeps the margins it replaced.
     */
    private Rect titleMargins = new Rect();
    private int savedLayoutFlag = 0;
    private Rect titleMarginsSaved = new Rect();
    /**
     * Holds the top bar's height from before full screen, so restoreNormalTitleStyle can put it
     * back.
     */
    private int topLayoutHeight = 0;
    private ColorStateList titleTextColors;
    private float titleAlpha;
    /**
     * Start from the display metrics in the constructor; in multi-window mode the layout listener
     * overwrites them with the media view's measured size.
     */
    private int screenWidth = 0;
    private int screenHeight = 0;
    private int outerCellType = 3;
    private boolean playIconFlag;
    /**
     * While true, showNewCover and showRelatedVideo return without showing anything;
     * checkAdVideoPlay clears it.
     */
    private boolean coverSuppressed = false;
    private boolean godetailShown = true;
    private boolean mediaViewActive = true;
    private AlertImageLoader imageLoader;
    private ValueAnimator titleAnimator;
    /**
     * When set, the next enterFullScreen keeps the earlier saved layout values and skips the title
     * restyling. Both enterFullScreen and exitFullScreen reset it to false.
     */
    private boolean keepFullScreenOnDetail = false;
    /**
     * Starts at 0, which is View.VISIBLE. Because of that, the constructor's
     * setVisibility(View.GONE) counts as a change and is applied.
     */
    private int visibilityState;
    private int layoutWidth = 0;
    private int layoutHeight = 0;
    private VideoGestureController fullScreenController = null;
    private final OrientationManager orientationHelper;

    /**
     * Attached only in multi-window mode, in bindClickListeners. It resizes the render view only
     * when the measured size differs from the stored screen size, so layout passes that keep the
     * same size do no work.
     */
    private View.OnLayoutChangeListener layoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View view, int i, int i1, int i2, int i3, int i4, int i5, int i6, int i7) {
            layoutWidth = view.getWidth();
            layoutHeight = view.getHeight();
            Logger.d(TAG, "width:"+layoutWidth+",height:"+layoutHeight);
            if (screenHeight != layoutHeight || screenWidth != layoutWidth){
                screenWidth = layoutWidth;
                screenHeight = layoutHeight;
                setPlayerSurfaceViewSize(true);
            }
        }
    };

    public MediaViewLayout(Context context, View mediaView, boolean isCellType, EnumSet<IMediaViewLayout.CtrlFlag> featureFlag) {
        // The orientation helper, window manager and image loader get the caller's context, while
        // the field context below is the application instance used for resources and the battery
        // receiver. windowManager stays null when the caller's context is not an Activity.
        orientationHelper = new OrientationManager(context);
        this.windowManager = context instanceof Activity ? ((Activity) context).getWindowManager() : null;

        this.context = NewMediaApplication.getInst();
        this.mediaView = mediaView;
        this.cellType = isCellType;

        fullScreenController = new VideoGestureController(this);
        fullScreenController.setTracking(isCellType);

        DisplayMetrics dm = this.context.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        imageLoader = new AlertImageLoader(context, new TaskInfo(), 16, 20, 2, BaseImageManager.getInstance(context), screenWidth, screenHeight);

        // ctrlFlags must be assigned before setVisibility below, because setVisibility reads it.
        if (featureFlag == null) {
            featureFlag = EnumSet.noneOf(IMediaViewLayout.CtrlFlag.class);
        }
        this.ctrlFlags = featureFlag;

        maxRetryCount = 3;
        darkColorFilter = new PorterDuffColorFilter(Color.parseColor("#CACACA"), PorterDuff.Mode.SRC_IN);

        // Hides the media view before any child lookups; initViews must run before
        // bindClickListeners, which uses renderView and the child views.
        setVisibility(View.GONE);

        initViews(context, mediaView);
        bindClickListeners();
        renderView.setWindowVisibilityChangedListener(new RenderView.WindowVisibilityListener() {
            @Override
            public void onWindowVisibilityChanged(int i) {
                // Any window visibility other than 0 (View.VISIBLE) calls disableAutoRotate.
                if (i != 0){
                    disableAutoRotate();
                }
            }
        });
    }

    /**
     * Creates the render view and looks up the child views of the media view layout.
     */
    private void initViews(Context context, View mediaView) {
        View renderSurface;
        // The render surface is attached only when mediaView is a RelativeLayout. It goes in at
        // index 0, centred, so it draws beneath the overlay children that follow it.
        if (AppData.getInstance().isVideoUseTexture()) {
            renderSurface = new SSRenderTextureView(this.context);
        } else {
            renderSurface = new SSRenderSurfaceView(this.context);
        }
        if (mediaView instanceof RelativeLayout) {
            RelativeLayout.LayoutParams renderLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            renderLp.addRule(RelativeLayout.CENTER_IN_PARENT);
            ((RelativeLayout) mediaView).addView(renderSurface, 0, renderLp);
        }
        renderSurface.setVisibility(View.GONE);
        // The cast relies on both SSRenderTextureView and SSRenderSurfaceView implementing
        // RenderView.
        renderView = (RenderView) renderSurface;

        backBtn = (TextView) mediaView.findViewById(R.id.video_back);
        closeBtn = (ImageView) mediaView.findViewById(R.id.video_close);
        topLayout = mediaView.findViewById(R.id.video_top_layout);
        fullscreenBackBtn = (ImageView) mediaView.findViewById(R.id.video_fullscreen_back);
        titleView = (TextView) mediaView.findViewById(R.id.video_top_title);
        currentTimeView = (TextView) mediaView.findViewById(R.id.video_current_time);
        batteryView = (ImageView) mediaView.findViewById(R.id.battery_level);

        loadingRetryLayout = mediaView.findViewById(R.id.video_loading_retry_layout);
        loadingProgress = mediaView.findViewById(R.id.video_loading_progress);
        loadingProgressFullscreen = mediaView.findViewById(R.id.video_loading_progress_fullscreen);
        loadingRetry = mediaView.findViewById(R.id.video_loading_retry);
        retryBtn = (ImageView) mediaView.findViewById(R.id.video_retry);
        retryDesc = (TextView) mediaView.findViewById(R.id.video_retry_des);

        coverContainer = (RelativeLayout) mediaView.findViewById(R.id.video_cover_container);
        coverImage = (ImageView) mediaView.findViewById(R.id.video_cover_image);
        coverGodetailBtn = (TextView) mediaView.findViewById(R.id.video_cover_godetail);
        coverReplayBtn = (ImageView) mediaView.findViewById(R.id.video_cover_replay);
        adGodetailText = (TextView) mediaView.findViewById(R.id.video_ad_godetail);

        loadingCoverLayout = (RelativeLayout) mediaView.findViewById(R.id.video_loading_cover);
        loadingCoverImage = (AsyncImageView) mediaView.findViewById(R.id.video_loading_cover_image);

        endCoverLayout = (RelativeLayout) mediaView.findViewById(R.id.video_end_cover);
        finishInfoLayout = mediaView.findViewById(R.id.finish_info_layout);
        followReplayBtn = (DrawableButton) mediaView.findViewById(R.id.video_follow_complete_replay);
        shareBtn = (DrawableButton) mediaView.findViewById(R.id.video_follow_complete_share);
        finishCoverImage = (AsyncImageView) mediaView.findViewById(R.id.video_finish_cover_image);
        coverTitle = (TextView) mediaView.findViewById(R.id.cover_title);
        videoTimeBtn = (DrawableButton) mediaView.findViewById(R.id.video_time);

        adActionLayout = mediaView.findViewById(R.id.ad_action_layout);
        adLeftTimeText = (TextView) mediaView.findViewById(R.id.ad_left_time);
        adJumpBtn = (TextView) mediaView.findViewById(R.id.ad_jump_btn);

        adBottomLayout = mediaView.findViewById(R.id.video_ad_bottom_layout);

        adGodetailBottom = mediaView.findViewById(R.id.video_ad_godetail_bottom);
        adFullScreenBtn = (ImageView) mediaView.findViewById(R.id.video_ad_full_screen);
        coverBackBtn = mediaView.findViewById(R.id.video_cover_back);
    }

    @Override
    public void setAdGoLanding(boolean isAdGoLanding){
        adGodetailText.setVisibility(isAdGoLanding? View.VISIBLE : View.GONE);
    }

    @Override
    public void setTheme(boolean isVideoDetail) {
        // Acts only when the flag actually changes; the same drawables and colour are applied in
        // either direction, and setPlayIcon hides the cover container.
        if (nightTheme != isVideoDetail) {
            nightTheme = isVideoDetail;
            setPlayIcon(true, false);

            retryBtn.setImageDrawable(this.context.getResources().getDrawable(R.drawable.refreshing_video_textpage));
            retryDesc.setTextColor(this.context.getResources().getColor(R.color.video_time_color));

            backBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.shadow_btn_back_withoutnight, 0, 0, 0);
            fullscreenBackBtn.setImageDrawable(this.context.getResources().getDrawable(R.drawable.leftbackbutton_titlebar_photo_preview));
            closeBtn.setImageDrawable(this.context.getResources().getDrawable(R.drawable.close_move_detail));
        }
    }

    @Override
    public void setCallback(IMediaCallback callback) {
        // A callback of any other type is ignored, so the previous callback stays and no traffic
        // tip layout is created.
        if (callback instanceof NewVideoCallback) {
            this.callback = (NewVideoCallback) callback;
            fullScreenController.setHost(this.callback);
            // 初始化流量提示帮助类
            initTrafficTipHelper();
        }
    }



    private boolean hasCallback() {
        if (callback == null) {
            Logger.e(TAG, "callback is null");
            return false;
        }
        return true;
    }

    private boolean hasFeedAutoPlayHelper() {
        return callback != null && callback.getVideoAutoPlayHelperFeed() != null;
    }

    public void bindClickListeners() {
        this.renderView.setSurfaceListener(this);

        // The layout listener is needed only when the multi-window setting is on and the app is in
        // multi-window mode; otherwise the screen size stays as read in the constructor.
        if (AppData.getInstance().getAbSettings().isPersistVivoMultiWindow() && VideoUtils.isMultiWindow()) {
            mediaView.addOnLayoutChangeListener(layoutChangeListener);
        }

        fullScreenController.setTouchTarget(mediaView);

        // Hidden in cell mode or when hideCloseBtn is set. The back button below is the reverse:
        // hidden only in cell mode without alwayShowBackBtn.
        closeBtn.setVisibility(cellType || ctrlFlags.contains(IMediaViewLayout.CtrlFlag.hideCloseBtn) ? View.GONE : View.VISIBLE);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (hasCallback()) {
                    callback.handleCloseClick(MediaViewLayout.this, view);
                }
            }
        });

        backBtn.setVisibility(cellType && !ctrlFlags.contains(IMediaViewLayout.CtrlFlag.alwayShowBackBtn) ? View.GONE : View.VISIBLE);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (hasCallback()) {
                    callback.handleBackClick(MediaViewLayout.this, view);
                }
            }
        });

        fullscreenBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (hasCallback()) {
                    callback.handleFullScreenBackClick(MediaViewLayout.this, view);
                }
            }
        });

        retryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The UI switches to the loading state before the callback is told, so the spinner
                // appears even when no callback is set.
                setPlayIcon(false, false);
                dismissRetry();
                showLoading();
                if (hasCallback()) {
                    callback.handleRetryClick(MediaViewLayout.this, view);
                }
            }
        });

        adGodetailText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (hasCallback()) {
                    callback.handleAdGoLandingClick(true);
                }
            }
        });

        adFullScreenBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasCallback()) {
                    // When accelerometer rotation is on and the orientation helper reports 8, the
                    // four-argument overload is called with true and false. Every other case uses
                    // the two-argument overload.
                    if (AppData.getInstance().isVideoAccelerometerRotation()) {
                        int orientation = orientationHelper.getOrientation();
                        if (orientation == 8) {
                            callback.handleFullScreenClick(MediaViewLayout.this, v, true, false);
                        } else {
                            callback.handleFullScreenClick(MediaViewLayout.this, v);
                        }
                    }else {
                        callback.handleFullScreenClick(MediaViewLayout.this, v);
                    }
                }
            }
        });

        adGodetailBottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (hasCallback()) {
                    callback.handleAdGoLandingClick(true);
                }
            }
        });

        coverGodetailBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                coverContainer.setVisibility(View.GONE);
                if (hasCallback()) {
                    callback.handleVideoCoverGodetail(MediaViewLayout.this, view);
                }
            }
        });

        coverReplayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                coverContainer.setVisibility(View.GONE);
                if (hasCallback()) {
                    callback.handleVideoCoverReplay(MediaViewLayout.this, view);
                }
            }
        });

        adActionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is the duration stored by updateAdLeftTime. A positive value leads to
                // handleTrySkipAdClick, zero or less to handleAdJumpClick, and before the first
                // update there is no tag, so the click does nothing.
                Object tag = adActionLayout.getTag();
                if (tag != null && tag instanceof Integer) {
                    if (hasCallback()) {
                        if ((Integer) tag > 0) {
                            callback.handleTrySkipAdClick();
                        } else {
                            callback.handleAdJumpClick();
                        }
                    }
                }
            }
        });

        followReplayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UIUtils.setViewVisibility(finishInfoLayout, View.GONE);
                if (hasCallback()) {
                    callback.handleReplayClick();
                }
            }
        });
        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasCallback()) {
                    callback.handleShareClick();
                }
            }
        });
    }


    @Override
    public void sendDismissToolBarMsg() {
        // Removing any pending message first restarts the 2-second timer, so repeated calls leave
        // a single dismissal pending.
        handler.removeMessages(1);
        Message msg;
        msg = handler.obtainMessage(1);
        handler.sendMessageDelayed(msg, 2 * 1000);
    }

    @Override
    public void removeDismissToolBarMsg() {
        handler.removeMessages(1);
    }

    @Override
    public void setPlayerSurfaceViewSize(boolean isTrackLayoutEvent) {
        // The first local (used as the target width) is screenHeight in full screen and
        // this.containerWidth otherwise. The second (used as the height limit) is screenWidth or
        // this.containerHeight. Example with fields 1080 and 608 and a 1920x1080 video: height =
        // 1080/1920*1080 = 607, which is at most 608, so the result is 1080x607.
        int containerHeight = isFullScreen() ? screenHeight : this.containerWidth;
        int containerWidth = isFullScreen() ? screenWidth : this.containerHeight;

        if (videoHeight > 0 && videoWidth > 0 && containerHeight > 0) {
            // Outside cell and full-screen mode, unless the size is fixed, the height limit
            // becomes the video_container_maxheight dimension instead of the stored container
            // height.
            if (!isCellType() && !isFullScreen() && !ctrlFlags.contains(CtrlFlag.fixedSize)) {
                containerWidth = context.getResources().getDimensionPixelSize(R.dimen.video_container_maxheight);
            }
            int width = containerHeight;
            int height = (int) (containerHeight * 1f / videoWidth * videoHeight);

            // When the scaled height passes the limit, the height is pinned to the limit and the
            // width is rescaled from it. Example: limit 500 for a 1920x1080 video gives a width of
            // 500/1080*1920 = 888.
            if (height > containerWidth) {
                height = containerWidth;
                width = (int) (containerWidth * 1f / videoHeight * videoWidth);
            }

            // When not called from a layout event and not in full screen, the aspect computation
            // is discarded and the stored container size is used as it is.
            if (!isTrackLayoutEvent && !isFullScreen()) {
                width = this.containerWidth;
                height = this.containerHeight;
            }

            if (AppData.getInstance().getAbSettings().isPersistVivoMultiWindow() && VideoUtils.isMultiWindow()) {
                if (isFullScreen()) {
                    // Fits the video inside the window in multi-window full screen. Example:
                    // screen 1080x1920 gives ratio 1.78, and a 1920x1080 video has realRatio
                    // 0.5625. Because 1.78 >= 0.5625 the width fills the screen, giving 1080x607;
                    // otherwise the height fills the screen and the width is
                    // screenHeight/realRatio.
                    double realRatio = videoWidth != 0 ? (videoHeight * 1.0) / (videoWidth * 1.0) : 0;
                    double ratio = screenWidth != 0 ? ((double) screenHeight * 1f) / screenWidth : 0;
                    if (ratio >= realRatio){
                        width = screenWidth;
                        height = (int) (screenWidth * realRatio);
                    }else{
                        if (realRatio > 0){
                            width = (int) (screenHeight / realRatio);
                        }
                        height = screenHeight;
                    }
                } else {
                    // Outside full screen in multi-window mode, only the width is forced to the
                    // screen width; the height from the earlier steps is kept.
                    width = screenWidth;
                }
            }
            this.renderView.setVideoSize(width, height);
        }
    }

    @Override
    public boolean isAnimating() {
        return titleAnimator != null && titleAnimator.isRunning();
    }

    @Override
    public void setKeepScreenOnIfNeed(boolean isKeepScreen) {
        if(renderView != null) {
            View v = renderView.getView();
            // Only a TextureView render surface gets keepScreenOn here; a SurfaceView render
            // surface is left unchanged.
            if (v instanceof TextureView) {
                v.setKeepScreenOn(isKeepScreen);
            }
        }
    }

    @Override
    public View getMediaView() {
        return renderView == null ? null : renderView.getView();
    }

    @Override
    public void setContainerSize(int width, int height) {
        // A width of -1 means the full display width. A resulting width of 0 or less leaves both
        // stored sizes and the layout params unchanged.
        width = (width == -1) ? context.getResources().getDisplayMetrics().widthPixels : width;
        if (width <= 0) {
            return;
        }
        this.containerWidth = width;

        // Cell, full-screen and fixed-size layouts use the given height as it is. Others derive
        // the height from the video aspect through calcContainerHeight, which returns 0 while the
        // video size is unknown.
        if (isCellType() || isFullScreen() || ctrlFlags.contains(IMediaViewLayout.CtrlFlag.fixedSize)) {
            this.containerHeight = height;
        } else {
            this.containerHeight = this.calcContainerHeight(width);
        }
        this.setContainerLayoutParams(this.containerWidth, this.containerHeight);
    }

    @Override
    public void setDetailAutoPlayKeepFullScreen(boolean keep) {
        this.keepFullScreenOnDetail = keep;
    }

    @Override
    public void setPlayIcon(boolean isRetry, boolean isDirectShowFlag) {
        // Both arguments are ignored; every call only hides the cover container.
        coverContainer.setVisibility(View.GONE);
        return;
    }

    @Override
    public void setTitle(String title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    @Override
    public int getContainerHeight() {
        return containerHeight;
    }

    @Override
    public void updateAdLeftTime(int left, int duration) {
        // A negative remaining time is shown as 0. The duration goes into the ad panel's tag,
        // which its click handler reads.
        if (left < 0) {
            left = 0;
        }
        adActionLayout.setTag(Integer.valueOf(duration));
        adLeftTimeText.setText(String.valueOf(left));

        if (duration > 0) {
            // Shows the smaller of left and duration. Example: left 7, duration 5 shows 5, and
            // left 3, duration 5 shows 3. A duration of 0 or less switches to the plain skip text
            // with an icon.
            adJumpBtn.setText(context.getResources().getString(R.string.video_skip_ad_left_time, (duration > left ? left : duration)));
            adJumpBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else {
            adJumpBtn.setText(context.getResources().getString(R.string.video_skip_ad));
            adJumpBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.skipicon_ad_video, 0);
            adJumpBtn.setCompoundDrawablePadding(10);
        }
    }

    @Override
    public void setContainerLayoutParams(int width, int height) {
        ViewGroup.LayoutParams lp = mediaView.getLayoutParams();
        // Only MATCH_PARENT, WRAP_CONTENT or positive sizes are applied, so a 0 from
        // calcContainerHeight keeps the current height.
        if (width == ViewGroup.LayoutParams.MATCH_PARENT || width == ViewGroup.LayoutParams.WRAP_CONTENT || width > 0) {
            lp.width = width;
        }
        if (height == ViewGroup.LayoutParams.MATCH_PARENT || height == ViewGroup.LayoutParams.WRAP_CONTENT || height > 0) {
            lp.height = height;
        }
        mediaView.setLayoutParams(lp);
    }

    /**
     * Scales the width by the video aspect and clamps it to the minheight and maxheight
     * dimensions. Example: width 1080 and a 640x360 video give 607 before clamping.
     */
    private int calcContainerHeight(int width) {
        if (videoWidth <= 0 || videoHeight <= 0) {
            return 0;
        }
        int maxHeight = context.getResources().getDimensionPixelSize(R.dimen.video_container_maxheight);
        int minHeight = context.getResources().getDimensionPixelSize(R.dimen.video_container_minheight);
        int height = (int) (width * 1f / videoWidth * videoHeight);
        if (height > maxHeight) {
            height = maxHeight;
        } else if (height < minHeight) {
            height = minHeight;
        }
        return height;
    }

    @Override
    public void setVideoSize(int width, int height) {
        videoWidth = width;
        videoHeight = height;
    }

    @Override
    public void showMediaPlayer(ViewGroup parent) {
        // A View can have only one parent, so it is detached from any previous parent before
        // addView, which would otherwise throw.
        if (mediaView.getParent() != null) {
            ((ViewGroup) mediaView.getParent()).removeView(mediaView);
        }
        parent.addView(mediaView);
        setVisibility(View.VISIBLE);
        coverContainer.setVisibility(View.GONE);
        // Matches imageLoader.stop() in releaseMediaPlayer.
        imageLoader.resume();
    }

    @Override
    public void dismissCover() {
        UIUtils.setViewVisibility(coverContainer,View.GONE);
    }

    @Override
    public void showLoading() {
        loadingRetryLayout.setVisibility(View.VISIBLE);
        // The spinner is chosen from the fullScreen flag at call time; dismissLoading hides both
        // spinners.
        if (fullScreen) {
            loadingProgressFullscreen.setVisibility(View.VISIBLE);
        } else {
            loadingProgress.setVisibility(View.VISIBLE);
        }
        loadingRetry.setVisibility(View.GONE);
    }

    @Override
    public void showNewCover(Article article) {
        if (coverSuppressed) {
            return;
        }
        // The related-video cover is hidden and the toolbar dismissed before the finish panel is
        // filled and shown.
        UIUtils.setViewVisibility(coverContainer,View.GONE);

        dismissToolBar(false, true);
        if (article != null) {
            // Uses the first non-null image among largeImage, detailVideoLargeImage and
            // middleImage; if all are null, the previous image stays bound.
            if (article.largeImage != null) {
                ImageUtils.bindImage(finishCoverImage, article.largeImage);
            } else if (article.detailVideoLargeImage != null) {
                ImageUtils.bindImage(finishCoverImage, article.detailVideoLargeImage);
            } else if (article.middleImage != null) {
                ImageUtils.bindImage(finishCoverImage, article.middleImage);
            }

            UIUtils.setText(coverTitle,article.title);
            videoTimeBtn.setText(ImageSizeHelper.formatDuration(article.videoDuration),false);
        }
        // Outside cell mode the finish panel hides the title and duration and shows the back
        // button instead.
        if (!cellType) {
            UIUtils.setViewVisibility(coverTitle,View.GONE);
            UIUtils.setViewVisibility(videoTimeBtn,View.GONE);
            UIUtils.setViewVisibility(backBtn,View.VISIBLE);
        }
        UIUtils.setViewVisibility(finishInfoLayout,View.VISIBLE);
    }

    @Override
    public void showLoadingCover(ImageInfo imageInfo) {
        loadingCoverLayout.setVisibility(View.VISIBLE);
        ImageUtils.bindImage(loadingCoverImage, imageInfo);
    }

    @Override
    public void dismissMediaPlayer() {
        setVisibility(View.GONE);
    }

    @Override
    public void reattachSurface() {
        UIUtils.setViewVisibility(mediaView,View.VISIBLE);

        if (renderView != null) {
            View v = renderView.getView();
            if (v instanceof TextureView) {
                // remove the texture view and add it back at the same index so its surface texture is recreated
                ViewParent textureParent = v.getParent();
                if (textureParent instanceof ViewGroup) {
                    ViewGroup viewGroup = (ViewGroup) textureParent;
                    int index = viewGroup.indexOfChild(v);
                    viewGroup.removeView(v);
                    viewGroup.addView(v, index);
                }
            }

            // force finish draw
            v.setVisibility(View.GONE);
            v.setVisibility(View.VISIBLE);
        }
    }

    private void initTrafficTipHelper() {
        VideoDebugLogger.logDebug(TAG, "initVideoTrafficTipHelper");
        // Created at most once, and only after a callback exists, because the layout needs the
        // callback as its controller.
        if (this.callback != null && this.trafficTipLayout == null) {
            this.trafficTipLayout = new VideoTrafficTipLayout();
            this.trafficTipLayout.inflate(this.context, this.mediaView);
            this.trafficTipLayout.setController(this.callback, this);
        }
    }

    @Override
    public boolean checkPlayable(WeakReference<Context> contextRef, boolean isNoWifiPlayFreePass, boolean isFromAutoPlay, boolean isFromManualPlay, int networkState, NetworkTrafficInfo networkTrafficInfo, Article article) {
        VideoDebugLogger.logDebug(TAG, "showTrafficNotice");
        // Without a traffic tip layout, playback is always allowed.
        if (trafficTipLayout != null) {
            return trafficTipLayout.onVideoPlay(contextRef, isNoWifiPlayFreePass, isFromAutoPlay, isFromManualPlay, networkState, networkTrafficInfo, article);
        }
        return true;
    }

    @Override
    public void dismissLoading() {
        loadingRetryLayout.setVisibility(View.GONE);
        loadingProgress.setVisibility(View.GONE);
        loadingProgressFullscreen.setVisibility(View.GONE);
    }

    @Override
    public void dismissLoadingCover() {
        UIUtils.setViewVisibility(loadingCoverLayout,View.GONE);
    }

    @Override
    public void dismissEndCover() {
        UIUtils.setViewVisibility(endCoverLayout,View.GONE);
    }

    @Override
    public void removeMediaView() {
        if (mediaView != null) {
            ViewParent parent = mediaView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(mediaView);
            }
        }
    }

    @Override
    public void showRetry() {
        loadingRetryLayout.setVisibility(View.VISIBLE);

        loadingRetry.setVisibility(View.VISIBLE);

        loadingProgress.setVisibility(View.GONE);
        loadingProgressFullscreen.setVisibility(View.GONE);
    }

    @Override
    public void dismissRetry() {
        loadingRetryLayout.setVisibility(View.GONE);

        loadingRetry.setVisibility(View.GONE);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        this.handler.removeMessages(2);
        // Events for a holder other than the render view's own holder are ignored, though pending
        // message 2 is still cancelled.
        if (holder != this.renderView.getHolder()) {
            return;
        }
        surfaceValid = true;
        if (hasCallback()) {
            this.callback.surfaceCreated(this, holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (holder != this.renderView.getHolder()) {
            return;
        }
        if (hasCallback()) {
            this.callback.surfaceChanged(this, holder, format, width, height);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        this.handler.removeMessages(2);
        // The battery receiver is unregistered before the holder check, so this happens even for a
        // holder that is not the render view's.
        if (this.batteryReceiver != null) {
            try {
                context.unregisterReceiver(batteryReceiver);
                batteryReceiver = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (holder != renderView.getHolder()) {
            return;
        }
        this.surfaceValid = false;
        if (hasCallback()) {
            this.callback.surfaceDestroyed(this, holder);
        }
    }

    @Override
    public void surfaceTextureCreated(SurfaceTexture surface, int width, int height) {
        // Unlike surfaceCreated, there is no holder check here; any surface texture reported marks
        // the surface valid.
        surfaceValid = true;
        if (hasCallback()) {
            callback.surfaceTextureCreated(this, surface);
        }
    }

    @Override
    public boolean surfaceTextureDestroyed(SurfaceTexture surface) {
        handler.removeMessages(2);

        if (batteryReceiver != null) {
            try {
                context.unregisterReceiver(batteryReceiver);
                batteryReceiver = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        surfaceValid = false;
        if (hasCallback()) {
            callback.surfaceTextureDestroyed(this, surface);
        }
        return true;
    }

    @Override
    public void checkAdVideoPlay() {
        // Clears the suppression flag so that covers can be shown again.
        coverSuppressed = false;
        handleBtnAdShowOrHide(false);
    }

    @Override
    public void dismissNewCover() {
        UIUtils.setViewVisibility(finishInfoLayout,View.GONE);
    }

    @Override
    public void releaseMediaPlayer() {
        setVisibility(View.GONE);

        // With alwayShowMediaView the render view and the media view stay visible; setVisibility
        // skips the media view for the same flag.
        if (!ctrlFlags.contains(IMediaViewLayout.CtrlFlag.alwayShowMediaView)) {
            renderView.setVisibility(View.GONE);
        }

        coverContainer.setVisibility(View.GONE);
        finishInfoLayout.setVisibility(View.GONE);
        endCoverLayout.setVisibility(View.GONE);

        adGodetailText.setVisibility(View.GONE);
        // Stops loading and clears cover drawables; showMediaPlayer calls resume again.
        imageLoader.stop();
        if (coverImage != null) {
            coverImage.setImageDrawable(null);
        }
        if (loadingCoverImage != null) {
            loadingCoverImage.setImageDrawable(null);
        }
        setVisibility(View.GONE);

        adActionLayout.setVisibility(View.GONE);

        adBottomLayout.setVisibility(View.GONE);

        // mediaViewActive and godetailShown are reset so that the next session starts with the
        // go-detail button allowed.
        mediaViewActive = false;
        godetailShown = true;
        if (trafficTipLayout != null) {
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

    @Override
    public void enterFullScreen(ViewGroup videoContainer) {
        // Returns without changes when the container is null or the media view's params carry no
        // margins, leaving fullScreen false.
        if (videoContainer == null) {
            return;
        }
        ViewGroup.LayoutParams mediaLayoutParams = mediaView.getLayoutParams();
        if (!(mediaLayoutParams instanceof ViewGroup.MarginLayoutParams)) {
            return;
        }
        fullScreen = true;
        fullScreenController.setFullscreen(fullScreen);
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) mediaLayoutParams;
        // When the detail auto-play keep flag is set, the earlier saved values are kept, so
        // exitFullScreen restores the layout from before that earlier entry.
        if (!this.keepFullScreenOnDetail) {
            savedLeftMargin = lp.leftMargin;
            savedTopMargin = lp.topMargin;
            savedWidth = lp.width;
            savedHeight = lp.height;
        }

        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.topMargin = 0;
        lp.leftMargin = 0;
        mediaView.setLayoutParams(lp);

        if (callback != null) {
            callback.handleHideVideoTip();
        }

        android.view.ViewGroup.LayoutParams videoLp = videoContainer.getLayoutParams();
        if (videoLp instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams containerLp = (RelativeLayout.LayoutParams) videoLp;
            int[] rules = containerLp.getRules();
            // getRules() is indexed by the verb constant, so rules[RelativeLayout.BELOW] is the
            // anchor id, 0 meaning none. Adding the rule with 0 removes the anchoring.
            savedRuleBelow = rules.length > 0 ? rules[RelativeLayout.BELOW] : 0;
            containerLp.addRule(RelativeLayout.BELOW, 0);
            videoContainer.setLayoutParams(containerLp);
        }
        // RelativeLayout.LayoutParams extends MarginLayoutParams, so for a RelativeLayout parent
        // both branches run.
        if (videoLp instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams containerLp = (ViewGroup.MarginLayoutParams) videoLp;
            savedParentMargins.set(containerLp.leftMargin, containerLp.topMargin, containerLp.rightMargin, containerLp.bottomMargin);
            UIUtils.updateLayoutMargin(videoContainer, 0, 0, 0, 0);
        }

        // Runs after fullScreen is true, so the size is computed from the screen dimensions
        // instead of the container fields.
        this.setPlayerSurfaceViewSize(true);

        adFullScreenBtn.setImageDrawable(context.getResources().getDrawable(R.drawable.shrink_video));
        VideoUtils.setFullscreen(mediaView, false);
        if (!keepFullScreenOnDetail) {
            setFullScreenStyle(fullScreen);
        }

        topLayout.setVisibility(View.GONE);

        if (!cellType) {
            closeBtn.setVisibility(View.GONE);
            backBtn.setVisibility(View.GONE);
        } else if (ctrlFlags.contains(IMediaViewLayout.CtrlFlag.hideCloseBtn)) {
            UIUtils.setViewVisibility(closeBtn,View.GONE);
        }
        // The keep flag applies only to this one entry.
        keepFullScreenOnDetail = false;

        // The feed auto-play helper is told first; then the detail auto-play manager, if present,
        // gets the new full-screen state.
        if (hasFeedAutoPlayHelper()) {
            callback.getVideoAutoPlayHelperFeed().onEnterFullScreen(context);
        }
        if (hasCallback()){
            AutoPlayManager manager = callback.getVideoAutoPlayHelperDetail();
                if (manager != null) {
                    manager.updateAutoPlayState(fullScreen, cellType, false, false);
                }
        }
    }

    @Override
    public void exitFullScreen(ViewGroup videoContainer) {
        if (videoContainer == null) {
            return;
        }
        keepFullScreenOnDetail = false;
        // keepFullScreenOnDetail is cleared before the early returns, so even an exit that changes
        // nothing consumes the flag.
        android.view.ViewGroup.LayoutParams mediaLayoutParams = mediaView != null ? mediaView.getLayoutParams() : null;
        if (!(mediaLayoutParams instanceof android.view.ViewGroup.MarginLayoutParams)) {
            return;
        }
        fullScreen = false;
        fullScreenController.setFullscreen(fullScreen);
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) mediaLayoutParams;
        lp.width = savedWidth;
        lp.height = savedHeight;
        lp.leftMargin = savedLeftMargin;
        lp.topMargin = savedTopMargin;

        // in a multi-window split the display size may differ from the saved screen size, so reset the width
        if (AppData.getInstance().getAbSettings().isPersistVivoMultiWindow() && VideoUtils.isMultiWindow()) {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            int width = display.getWidth();
            int height = display.getHeight();
            // Compares areas: with a 1080x1920 display and a stored screen of 1080x960 the
            // products differ, so the width becomes screenWidth instead of the saved width.
            if (width * height != screenWidth * screenHeight) {
                lp.width = screenWidth;
            }
        }
        mediaView.setLayoutParams(lp);

        android.view.ViewGroup.LayoutParams videoLp = videoContainer.getLayoutParams();
        if (videoLp instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams containerLp = (RelativeLayout.LayoutParams) videoLp;
            // Puts back the anchor cleared on entry; a saved 0 leaves the container unanchored.
            containerLp.addRule(RelativeLayout.BELOW, savedRuleBelow);
            videoContainer.setLayoutParams(containerLp);
        }
        if (videoLp instanceof ViewGroup.MarginLayoutParams) {
            UIUtils.updateLayoutMargin(videoContainer, savedParentMargins.left, savedParentMargins.top, savedParentMargins.right, savedParentMargins.bottom);
        }

        this.setPlayerSurfaceViewSize(true);

        adFullScreenBtn.setImageDrawable(context.getResources().getDrawable(R.drawable.shrink_video));
        VideoUtils.setFullscreen(mediaView, true);
        // Runs with fullScreen already false, so the title and top bar styles saved on entry are
        // restored.
        setFullScreenStyle(fullScreen);

        topLayout.setVisibility(View.GONE);

        if (ctrlFlags.contains(IMediaViewLayout.CtrlFlag.alwayShowBackBtn)) {
            backBtn.setVisibility(View.VISIBLE);
        }

        if (hasFeedAutoPlayHelper()) {
            callback.getVideoAutoPlayHelperFeed().onExitFullScreen(context);
        }
        if (hasCallback()){
            AutoPlayManager manager = callback.getVideoAutoPlayHelperDetail();
            if (manager != null) {
                manager.updateAutoPlayState(fullScreen, cellType, false, false);
            }
        }
    }

    /**
     * Apply and restore must alternate: a second apply in a row would overwrite the saved values
     * with the full-screen ones.
     */
    private void setFullScreenStyle(boolean isFullScreen) {
        if (isFullScreen) {
            applyFullScreenTitleStyle();
        } else {
            restoreNormalTitleStyle();
        }
    }

    private void applyFullScreenTitleStyle() {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();

        if (adFullScreenBtn != null) {
            adFullScreenBtn.setImageDrawable(context.getResources().getDrawable(R.drawable.shrink_video));
        }

        if (titleView != null) {
            // The colour and alpha are saved before being overwritten, and restoreNormalTitleStyle
            // writes them back.
            titleTextColors = titleView.getTextColors();
            if (titleTextColors != null) {
                titleView.setTextColor(context.getResources().getColor(R.color.ssxinzi15));
            }

            titleAlpha = titleView.getAlpha();
            titleView.setAlpha(0.85f);

            android.view.ViewGroup.LayoutParams lp = titleView.getLayoutParams();
            if (lp instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams mp = (ViewGroup.MarginLayoutParams) lp;
                titleMarginsSaved.set(mp.leftMargin, mp.topMargin, mp.rightMargin, mp.bottomMargin);
                // The left margin becomes 1dp converted to pixels; the other three margins come
                // from titleMargins.
                UIUtils.updateLayoutMargin(titleView, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, dm), titleMargins.top, titleMargins.right, titleMargins.bottom);
            }
        }

        if (topLayout != null) {
            android.view.ViewGroup.LayoutParams lp = topLayout.getLayoutParams();
            topLayoutHeight = lp.height;
            // The top bar becomes 49dp tall with the full-screen shadow background; its previous
            // height was saved just above.
            lp.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 49, dm);
            topLayout.setLayoutParams(lp);
            topLayout.setBackgroundResource(R.drawable.shadow_fullscreen_top);
        }

        setPlayIcon(playIconFlag, false);
    }

    /**
     * Restores the values saved by applyFullScreenTitleStyle. The title margins come from
     * the saved copy in titleMarginsSaved.
     */
    private void restoreNormalTitleStyle() {
        if (adFullScreenBtn != null) {
            adFullScreenBtn.setImageDrawable(context.getResources().getDrawable(R.drawable.shrink_video));
        }

        if (titleView != null) {
            if (titleTextColors != null) {
                titleView.setTextColor(titleTextColors);
            }
            titleView.setAlpha(titleAlpha);
            UIUtils.updateLayoutMargin(titleView, titleMarginsSaved.left, titleMarginsSaved.top, titleMarginsSaved.right, titleMarginsSaved.bottom);
        }

        if (topLayout != null) {
            android.view.ViewGroup.LayoutParams lp = topLayout.getLayoutParams();
            lp.height = topLayoutHeight;
            topLayout.setLayoutParams(lp);
            topLayout.setBackgroundResource(R.drawable.black_desc_gradient);
        }

        setPlayIcon(playIconFlag, false);
    }

    @Override
    public void handleMsg(Message msg) {
        // Only message 1 is handled; it maps to dismissToolBar(true, false).
        if (msg.what == 1) {
            dismissToolBar();
        }
    }

    @Override
    public void showToolBar(boolean autoDismiss) {
        showToolBar(autoDismiss, false, false);
    }

    @Override
    public void showPatchRelativeView(boolean needShow) {
        // The bottom ad bar and the ad action panel always share the same visibility.
        adBottomLayout.setVisibility(needShow ? View.VISIBLE : View.GONE);

        adActionLayout.setVisibility(needShow ? View.VISIBLE : View.GONE);
    }

    @Override
    public void dismissToolBar() {
        dismissToolBar(true, false);
    }

    @Override
    public void setOuterVideoCellType(int videoCellType) {
        this.outerCellType = videoCellType;
    }

    @Override
    public void showRelatedVideo(Object video, View container) {
        // Only an Article is shown, and nothing at all while covers are suppressed.
        if (!(video instanceof Article) || coverSuppressed) {
            return;
        }
        coverContainer.setVisibility(View.VISIBLE);

        Article article = (Article) video;
        imageLoader.bindImage(coverImage, article.largeImage, false);

        // The go-detail button and the back button stay hidden on this cover whatever
        // godetailShown holds.
        coverGodetailBtn.setVisibility(View.GONE);

        if (!godetailShown) {
            UIUtils.setViewVisibility(coverGodetailBtn,View.GONE);
        }

        UIUtils.setViewVisibility(coverBackBtn,View.GONE);
    }

    @Override
    public boolean isSurfaceViewValid() {
        return surfaceValid;
    }

    @Override
    public void setVisibility(int visibility) {
        // Repeated calls with the same value do nothing, so the orientation listener is not
        // registered twice.
        if (this.visibilityState != visibility) {
            this.visibilityState = visibility;
            if (!ctrlFlags.contains(IMediaViewLayout.CtrlFlag.alwayShowMediaView)) {
                UIUtils.setViewVisibility(mediaView, visibility);
            }
            if (AppData.getInstance().isVideoAccelerometerRotation()) {
                updatePlaybackListener();
            }
        }
    }

    private void updatePlaybackListener() {
        // On show, the listener is added before the helper is enabled; on hide, the helper is
        // disabled before the listener is removed.
        if (this.visibilityState == View.VISIBLE) {
            this.orientationHelper.addListener(this);
            this.orientationHelper.enable();
        } else {
            this.orientationHelper.disable();
            this.orientationHelper.removeListener(this);
        }
    }

    @Override
    public int getVisibility() {
        return visibilityState;
    }

    @Override
    public void setLayoutParams(FrameLayout.LayoutParams params) {
        mediaView.setLayoutParams(params);
    }

    @Override
    public boolean showNoWifiNoticeDialog(Context context) {
        if (context == null) {
            return false;
        }
        // The dialog cannot be cancelled with back or an outside tap, so one of the two buttons
        // must be chosen.
        AlertDialog.Builder builder = AppData.getInstance().buildAlertDialog(context);
        builder.setMessage(R.string.video_mobile_play_dlg_content);
        builder.setPositiveButton(R.string.video_mobile_play, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The positive button sets the AppData flag before the callback is told to go on
                // playing on mobile data.
                AppData.getInstance().setWeiboShareCount(true);
                if (hasCallback()) {
                    callback.handleNoWifiPositiveClick();
                }
            }
        });
        builder.setNegativeButton(R.string.video_mobile_stop, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (hasCallback()) {
                    callback.handleNoWifiCancelClick();
                }
            }
        });
        builder.setCancelable(false);
        // Any failure while creating or showing the dialog makes the method return false; it also
        // returns false when the dialog is already showing.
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
    public void updateAdPatchVideoPanel(boolean isFullScreen) {
        if (isFullScreen) {
            adBottomLayout.setVisibility(View.VISIBLE);

            adActionLayout.setVisibility(View.VISIBLE);
        } else {
            adBottomLayout.setVisibility(View.GONE);
            adActionLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean dismissNoWifiNoticeDialog() {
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
        // Checks the last created dialog; clearView drops this reference, after which it reports
        // false.
        return noWifiDialog != null && noWifiDialog.isShowing();
    }

    @Override
    public void clearView() {
        // Drops the dialog references held here and in the gesture controller without dismissing
        // the dialogs.
        this.fullScreenController.resetDialogRefs();
        this.noWifiDialog = null;
    }

    @Override
    public void showCover(ImageInfo coverUrl, boolean godetailVisible) {
        coverContainer.setVisibility(View.VISIBLE);
        imageLoader.bindImage(coverImage, coverUrl, false);

        // The go-detail button appears only when requested and not in full screen; the cover back
        // button is shown exactly when the go-detail button is not requested.
        coverGodetailBtn.setVisibility(godetailVisible && !fullScreen ? View.VISIBLE : View.GONE);

        UIUtils.setViewVisibility(coverBackBtn, godetailVisible ? View.GONE : View.VISIBLE);
    }

    @Override
    public FrameLayout.LayoutParams getLayoutParams() {
        // Returns null when the media view's parent does not use FrameLayout params.
        if (mediaView.getLayoutParams() instanceof FrameLayout.LayoutParams) {
            return (FrameLayout.LayoutParams) mediaView.getLayoutParams();
        }
        return null;
    }


    @Override
    public void onTouchStateChanged(View view, boolean isTouching) {
        // Touches are ignored while the end cover or the finish panel is visible, so no battery
        // receiver is registered then.
        if (endCoverLayout != null && endCoverLayout.getVisibility() == View.VISIBLE) {
            return;
        }
        if (finishInfoLayout != null && finishInfoLayout.getVisibility() == View.VISIBLE) {
            return;
        }
        if (null == batteryReceiver) {
            // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current
            // level at once and the icon fills in on the first touch.
            batteryReceiver = new BatteryReceiver();
            IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            context.registerReceiver(batteryReceiver, batteryFilter);
        }
        if (isFullScreen()) {
            SimpleDateFormat sdf;
            // Full screen shows the current HH:mm time and the battery icon; normal mode clears
            // the time text and hides the icon.
            sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());

            String time = sdf.format(new Date());
            Logger.d(TAG, time);

            currentTimeView.setText(time);
            batteryView.setVisibility(View.VISIBLE);

        } else {
            currentTimeView.setText("");
            batteryView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRotationChanged(int rotation) {

    }

    @Override
    public void onGestureStart() {
        // A gesture hides the toolbar and asks for the title to be hidden, the same route as the
        // timed dismissal.
        dismissToolBar();
        trySetTitleVisiable(false);
    }

    @Override
    public void onSeekPositionChanged(long position) {
        if(hasCallback()){
            this.callback.onProgressUpdate(position);
        }
    }

    @Override
    public boolean dismissVolume() {
        // The three dismiss methods forward to the gesture controller and return whatever it
        // reports.
        return fullScreenController.dismissVolumeDialog();
    }

    @Override
    public boolean dismissBrightness() {
        return fullScreenController.dismissBrightnessDialog();
    }

    @Override
    public boolean dismissTouchProgress() {
        return fullScreenController.dismissProgressDialog();
    }

    private class BatteryReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Converts level and scale to a whole percent that selects one of six icons. Example:
            // level 45 of scale 100 gives 45, which falls in the 40 to 59 band and shows
            // battery_level_50.
            int currentLevel = intent.getExtras().getInt("level");
            int total = intent.getExtras().getInt("scale");
            int percent = currentLevel * 100 / total;
            if (percent == 100) {
                batteryView.setImageDrawable(MediaViewLayout.this.context.getResources().getDrawable(R.drawable.battery_level_100));
            } else if (percent < 100 && percent >= 80) {
                batteryView.setImageDrawable(MediaViewLayout.this.context.getResources().getDrawable(R.drawable.battery_level_90));
            } else if (percent < 80 && percent >= 60) {
                batteryView.setImageDrawable(MediaViewLayout.this.context.getResources().getDrawable(R.drawable.battery_level_70));
            } else if (percent < 60 && percent >= 40) {
                batteryView.setImageDrawable(MediaViewLayout.this.context.getResources().getDrawable(R.drawable.battery_level_50));
            } else if (percent < 40 && percent >= 10) {
                batteryView.setImageDrawable(MediaViewLayout.this.context.getResources().getDrawable(R.drawable.battery_level_30));
            } else if (percent < 10) {
                batteryView.setImageDrawable(MediaViewLayout.this.context.getResources().getDrawable(R.drawable.battery_level_10));
            }
            Logger.d(TAG, "battery:" + percent);
        }
    }

    @Override
    public boolean isInteractionLocked() {
        // Interaction counts as locked while the traffic tip is showing or while either loading
        // spinner is visible.
        if (trafficTipLayout != null && trafficTipLayout.isTipVisible()) {
            return true;
        }
        if (loadingProgress != null && loadingProgress.getVisibility() == View.VISIBLE) {
            return true;
        }
        return loadingProgressFullscreen != null && loadingProgressFullscreen.getVisibility() == View.VISIBLE;
    }

    /**
     * This and the following overrides have empty bodies, so calls such as dismissToolBar,
     * trySetTitleVisiable and handleBtnAdShowOrHide from the methods above change nothing here.
     */
    @Override
    public void  setArticle(Article article){}

    @Override
    public void enableAutoRotate(){}

    @Override
    public void disableAutoRotate(){}

    @Override
    public void attachArticle(Article article){}

    /**
     * Always reports the end cover as visible, whatever the state of endCoverLayout.
     */
    @Override
    public boolean isEndCoverLayoutVisible(){return true;}

    @Override
    public void dismissAllEndCover(){}

    @Override
    public void setSeekSecondaryProgress(int progress){}

    @Override
    public void setSeekProgress(int progress){}

    @Override
    public void setTimePlayTv(long current){}

    @Override
    public void setTimeDesc(long current,long total){}

    @Override
    public void setDragPlayer(boolean isDragPlayer) {}

    @Override
    public void showPlayBtn(boolean flag) {}

    @Override
    public void setThirdImageUrl(String newUrl){}

    @Override
    public void setTitleTextSize(int size){}

    @Override
    public void trySetTitleVisiable(boolean isShow){}

    @Override
    public void showEndCoverOnResume(Article article){}

    @Override
    public void showEndCoverFullScreen(Article article){}

    @Override
    public void showEndCoverNormalScreen(Article article){}

    @Override
    public void handleBtnAdShowOrHide(Boolean show){}

    @Override
    public void showAdCover(Article article, WeakReference<Context> context, boolean isFullScreen){}

    @Override
    public void showEndCover(CellRef cellRef, Article video){}

    @Override
    public void dismissToolBar(boolean animation, boolean force){}

    @Override
    public void reshowEndCover(){return ;}

    @Override
    public void ensureExitDetailAutoPlayAnimCover(){}

    /**
     * Auto-rotation always reads as disabled, matching the empty enableAutoRotate and
     * disableAutoRotate.
     */
    @Override
    public boolean isAutoRotateEnabled(){return false;}

    @Override
    public void showToolBar(boolean autoDismiss, boolean showBack, boolean showCenterWaiting) {}

    @Override
    public void showNoSoundTip(boolean directShow) {}

    /**
     * The touch-progress and volume requests always return false; the gesture controller's dialogs
     * are handled through the dismiss methods above.
     */
    @Override
    public boolean showTouchProgress(Context c, boolean slideForward, long currentDuration, long newDuration) {
        return false;
    }

    @Override
    public boolean showVolume(Context c, int newVolume) {
        return false;
    }

    @Override
    public void stopAutoPlayEndCover(){}

    @Override
    public void surfaceTextureUpdated(SurfaceTexture surface) {

    }

    @Override
    public void surfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    /**
     * Always returns false, whatever the buffered percent.
     */
    @Override
    public boolean outOfBuffer(int percent) {
        return false;
    }

    /**
     * Always false; the no-Wi-Fi case uses the dialog, which isNoWifiDialogShowing reports.
     */
    @Override
    public boolean isNoWifiCoverShowing() {
        return false;
    }
}
