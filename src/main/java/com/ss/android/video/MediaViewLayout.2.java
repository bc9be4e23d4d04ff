package com.ss.android.video;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bytedance.article.common.ui.DrawableButton;
import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.collection.WeakHandler;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.nineoldandroids.a.k;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.feature.video.IMediaCallback;
import com.ss.android.article.base.feature.video.IMediaLayout;
import com.ss.android.article.base.feature.video.IMediaViewLayout;
import com.ss.android.image.AsyncImageView;
import com.ss.android.video.renderview.RenderSurfaceListener;
import com.ss.android.video.renderview.RenderView;
import com.ss.android.video.renderview.SSRenderSurfaceView;
import com.ss.android.video.renderview.SSRenderTextureView;

/**
 * View 相关管理, 功能包括:
 * 1. 创建 renderview
 */
public class MediaViewLayout implements WeakHandler.IHandler,
        IMediaLayout,
        IMediaViewLayout,
        OrientationManager.OrientationListener,
        RenderSurfaceListener {
    private ImageView fullScreenBackIcon;
    private View fullScreenBackView;
    private View loadingRetryLayout;
    private View loadingProgress;
    private View fullScreenLoadingProgress;
    private View loadingRetry;
    private View retryTransparentCover;
    private TextView retryDes;
    private View retryButton;
    private RelativeLayout coverLayout;
    private ImageView coverImage;
    private TextView coverDetailText;
    private ImageView coverReplay;
    private TextView adGoDetail;
    private View adCover;
    private AsyncImageView adFinishCoverImage;
    private View adCoverCenterLayout;
    private AsyncImageView adLogoImage;
    private TextView adImageText;
    private TextView adName;
    private RelativeLayout loadingCover;
    private AsyncImageView loadingCoverImage;
    private RelativeLayout endCover;
    private TextView willPlayText;
    private TextView nextVideoTitle;
    private SimpleDraweeView noSoundImage;
    private View adActionLayout;
    private TextView adLeftTime;
    private TextView adJumpButton;
    private View adLeftJumpLine;
    private View adBottomLayout;
    private View adGoDetailBottom;
    private ImageView adFullScreen;
    private FrameLayout adSplashIgnoreLayout;
    private ImageView adSplashWifiLoadedIcon;
    private TextView adSplashJumpButton;
    private ImageView adSplashLogo;
    private AsyncImageView endCoverImage;
    private CircleView willPlayAnimation;
    private TextView cancelPlayText;
    private View autoPlayEndCover;
    private TextView autoPlayTimeTip;
    private TextView autoPlayTitle;
    private AsyncImageView autoPlayCoverImage;
    private TextView autoPlayCancelText;
    private ImageView autoPlayBtn;
    private View autoPlayEndCoverFullscreen;
    private TextView autoPlayFullscreenTimeTip;
    private TextView autoPlayFullscreenTitle;
    private AsyncImageView autoPlayFullscreenCoverImage;
    private TextView autoPlayFullscreenCancelText;
    private ImageView autoPlayFullscreenPlayBtn;
    private View autoPlayEndCoverPortrait;
    private TextView autoPlayPortraitTimeTip;
    private TextView autoPlayPortraitTitle;
    private AsyncImageView autoPlayPortraitCoverImage;
    private ImageView autoPlayPortraitBtn;
    private View finishInfoLayout;
    private DrawableButton finishReplayButton;
    private DrawableButton finishShareButton;
    private AsyncImageView finishCoverImage;
    private TextView finishCoverTitle;
    private DrawableButton videoTimeButton;
    private ImageView adSplashSkipLoading;
    private View liveBottomLayout;
    private DrawableButton liveTipButton;
    private ImageView liveFullScreenIcon;
    private View liveCoverContainer;
    private TextView liveVideoStatusText;
    private View trafficTipLayout;
    private TextView trafficTipText;
    private TextView trafficPackageText;
    private View trafficContinuePlayButton;
    private View trafficPackageBuyButton;
    private TextView trafficPackageBuyText;
    private View coverBack;
    private View liveCoverBack;
    private TextView clarityText;
    private ViewGroup clarityWrapperLayout;
    private ViewGroup clarityLayout;
    private View liveStatusBar;
    private View titleBarRoot;
    private ImageView titleBarBack;
    private View titleBarTitleContainer;
    private TextView titleBarTitle;
    private TextView titleBarFollow;
    private ImageView titleBarShareButton;
    private LinearLayout liveStatusBarStatus;
    private ImageView liveStatusIcon;
    private TextView liveStatusDesc;
    private LinearLayout liveParticipatedLayout;
    private ImageView liveParticipatedIcon;
    private TextView liveParticipatedDesc;
    private ImageView chatFullScreenIcon;
    private TextView fullScreenTitleText;
    private TextView chatReviewSymbol;
    private IMediaCallback mediaCallback;
    private RenderView renderView;
    private ImageView watermarkImage;
    private TextView backText;
    private ImageView closeButton;
    private View bottomBar;
    private View tintView;
    private ImageView playIcon;
    private View playPauseLayout;
    private PlayPauseView playPauseView;
    private k animator;
    private SeekBar progressSeekBar;
    private ProgressBar progressBar;
    private TextView currentTimeText;
    private TextView totalTimeText;
    private ImageView fullScreenButton;
    private AsyncImageView thirdPartyImage;
    private View topLayout;
    private TextView titleText;
    private TextView topTitleText;
    private TextView playCountText;
    private TextView clockText;
    private ImageView batteryIcon;
    private boolean isNightMode;
    Runnable hideRunnable;
    /**
     * Used to create the render view and to read colors and drawables. It must be non-null before
     * bindViews builds a holder and before setTheme sees a change of mode.
     */
    private Context context;

    /**
     * Binds every overlay and control of the player to a field. Views come from the parent's
     * cached holder when there is one, so later binds to the same parent reuse the same render
     * view and lookups. parent must be non-null. Ids absent from the layout leave null fields.
     * Here only noSoundImage, the three auto-play covers, adSplashIgnoreLayout and liveTipButton
     * are dereferenced, so those views must exist.
     */
    private void bindViews(View parent) {

        ViewHolder2 holder = new ViewHolder2();
        // The parent's tag caches the ViewHolder2, so the render view is created and every
        // findViewById runs only on the first bind of a given parent. The tag must be null or a
        // ViewHolder2; any other object there makes the cast in the else branch throw
        // ClassCastException.
        if (parent.getTag() == null){

            View renderView;
            // The texture or surface choice is read from AppData only when the holder is built. A
            // later change of the setting has no effect on a parent that already has a holder.
            if (AppData.getInstance().isVideoUseTexture()) {
                renderView = new SSRenderTextureView(context);
            } else {
                renderView = new SSRenderSurfaceView(context);
            }

            if (parent instanceof RelativeLayout ) {
                // The -2 values are WRAP_CONTENT for both width and height, centered in the
                // parent. Index 0 puts the render view beneath every overlay already inflated into
                // the parent. It is attached only when parent is a RelativeLayout; for any other
                // parent it is kept in the holder without being added.
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-2, -2);
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                ((RelativeLayout) parent).addView(renderView, 0, layoutParams);
            }
            // Starts hidden, and this method never makes it visible.
            renderView.setVisibility(View.GONE);
            // Both SSRenderTextureView and SSRenderSurfaceView must implement RenderView, or this
            // cast throws ClassCastException.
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
            // The controller is attached only once per parent, inside the first-bind branch. It
            // loads sound_play from resources, and auto-play starts the animation as soon as the
            // image is loaded, with no separate start call.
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

            // The three auto-play end covers reuse the same child ids (time_tip, video_title,
            // cancel_play, video_play_btn), and video_title and cancel_play also occur directly
            // under parent. Looking them up inside each cover keeps them apart, because
            // parent.findViewById returns the first match in the tree. Each cover view must be
            // present, or this dereference throws NullPointerException.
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

            // The portrait cover has no cancel text; only four children are looked up in it.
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



            // The holder is stored after every lookup has run. From then on, binds with this
            // parent take the else branch.
            parent.setTag(holder);
        } else {
            holder = (ViewHolder2)parent.getTag();
        }
        // Fields are reassigned on every call, whether the holder is new or cached. Binding to
        // another parent therefore switches every reference to that parent's views.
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

        // ViewGroups skip their own drawing by default, and clearing willNotDraw lets this layout
        // draw itself. This runs on every bind, outside the cached branch.
        adSplashIgnoreLayout.setWillNotDraw(false);

        this.adSplashLogo = holder.adSplashLogo;
        this.adSplashSkipLoading = holder.adSplashSkipLoading;

        this.liveBottomLayout = holder.liveBottomLayout;
        this.liveTipButton = holder.liveTipButton;
        // Also runs on every bind, so the text size 17 is applied again each time rather than kept
        // in the holder.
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
        // GONE rather than INVISIBLE, so the hidden button also gives up its layout space.
        this.adGoDetail.setVisibility(visible?View.VISIBLE:View.GONE);
    }

    @Override
    public void setTheme(boolean isNightMode) {
        // Colors and drawables are reapplied only when the mode changes, so a repeated call with
        // the current value does nothing. isNightMode starts false, so a first call with false
        // leaves the views as inflated.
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
        // null is accepted here. checkCallback logs it and returns false.
        mediaCallback = callback;
    }

    /**
     * Returns whether a callback is set, logging an error under the "MediaViewLayout" tag when it
     * is not. A false result means mediaCallback must not be dereferenced.
     */
    private boolean checkCallback() {
        boolean ret = (mediaCallback != null);
        if (ret == false) {
            Logger.e("MediaViewLayout", "callback is null");
        }
        return ret;
    }

    /**
     * The null check runs first, so getVideoAutoPlayHelperFeed is never called on a null callback.
     * The result is true only when both the callback and its feed auto-play helper exist.
     */
    private boolean hasAutoPlayHelper() {
        return mediaCallback != null && mediaCallback.getVideoAutoPlayHelperFeed() != null;
    }

}
