/*
 * Receives everything an IMediaLayout reports: button clicks, brightness, volume and seek
 * gestures, SeekBar tracking, surface lifecycle, no-Wi-Fi prompts, ad, splash and chat-live
 * actions, and end-cover callbacks. Layouts receive it through IMediaLayout.setCallback. Many
 * methods take the IMediaLayout and View that raised the event, so one callback can serve several
 * layouts. It also answers the layout's queries about playing, prepared and complete state,
 * category name and label, group id, gesture display and the auto-play helpers.
 */
package com.ss.android.article.base.feature.video;

import android.graphics.SurfaceTexture;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.SeekBar;

import com.bytedance.article.common.helper.AutoPlayManager;
import com.ss.android.article.base.feature.video.auto.IVideoAutoPlayFeed;

public interface IMediaCallback {
    /**
     * The parameter is an orientation value. Overriding methods must match the name exactly as
     * spelled.
     */
    void requestOrienation(int orienation);

    String getCategoryName();

    String getCategoryLabel(String eventCategoryName);

    boolean isCurrentVideoAutoRotatable();

    boolean isVideoPlaying();

    void dismiss(boolean initiative);

    boolean isPrepared();

    void setBrightnessAutoBySystem();

    boolean isVideoPlayComplete();
    void handleAutoFeedFullScreenPlay();
    void handleAutoFeedPlay();

    /**
     * 对播放按钮点击的具体实现
     */
    void handlePlayClick(IMediaLayout layout, View view);

    /**
     * 对重新播放按钮点击的实现
     */
    void handleReplayClick();

    /**
     * 当前信息是否是一个Ad
     */
    boolean isAd();

    /**
     * 进入全屏的点击事件
     */
    void handleFullScreenClick(IMediaLayout layout, View view);

    /**
     * Extended form of handleFullScreenClick with autoAddData and autoPlay flags.
     */
    void handleFullScreenClick(IMediaLayout layout, View view, boolean autoAddData, boolean autoPlay);

    /**
     * 退出全屏的点击事件
     */
    void handleFullScreenBackClick(IMediaLayout layout, View view);

    /**
     * Extended form of handleFullScreenBackClick with an autoPlay flag.
     */
    void handleFullScreenBackClick(IMediaLayout layout, View view, boolean autoPlay);

    /**
     * 退出视频
     */
    void handleCloseClick(IMediaLayout layout, View view);
    void handleBackClick(IMediaLayout layout, View view);
    void handleShareClick();

    /**
     * 对跳转广告事件点击的事件(跳过广告)
     */
    void handleAdJumpClick();

    /**
     * 跳转广告详情点击
     */
    void handleAdGoLandingClick(boolean isFullScreen);

    /**
     * 隐藏视频播放的提醒
     */
    void handleHideVideoTip();

    /**
     * 在非Wifi显示的时候，关闭Dialog的相应事件
     */
    void handleNoWifiCancelClick();

    /**
     * 非Wifi下的确定按钮点击的回调(Dialog的确定按钮点击)
     */
    void handleNoWifiPositiveClick();

    void handleNoWifiCoverPositiveClick();

    /**
     * 重试按钮的点击事件
     */
    void handleRetryClick(IMediaLayout layout, View view);

    /**
     * RootView的点击事件的具体处理
     */
    void handleRootViewClick(IMediaLayout layout, View view, boolean isCellType, boolean isInAutoMode);

    /**
     * 设置屏幕亮度方面的的回调
     */
    void handleBrightness(float brightness, boolean enableBtnTest, int type);

    /**
     * 设置声音方面的回调
     */
    void handleVolume(float doubleVolume, boolean enableBtnTest, int type);

    /**
     * 滑动调整进度的回调
     */
    void handleTouchProgress(float position, boolean enableBtnTest);

    /**
     * 广告视频跳过的回调
     */
    void handleTrySkipAdClick();

    /**
     * 第三方合作下载按钮使用的点击事件
     */
    void handleThirdPartnerClick();

    /**
     * 注册停止结束封面的回调
     */
    void registerStopEndCoverCallback();

    /**
     * 注册重新显示结束封面的回调
     */
    void registerReshowEndCoverCallback();

    /**
     * 解除停止结束封面的回调
     */
    void unregisterStopEndCoverCallback();

    /**
     * 解除重新显示结束封面的回调
     */
    void unregisterReshowEndCoverCallback();

    /**
     * These three follow SeekBar.OnSeekBarChangeListener, with the originating layout added as the
     * first parameter.
     */
    void onProgressChanged(IMediaLayout layout, SeekBar seekBar, int progress, boolean fromUser);

    void onStartTrackingTouch(IMediaLayout layout, SeekBar seekBar);

    void onStopTrackingTouch(IMediaLayout layout, SeekBar seekBar);

    /**
     * Two auto-play helpers of different types: AutoPlayManager for the Detail getter and
     * IVideoAutoPlayFeed for the Feed getter.
     */
    public AutoPlayManager getVideoAutoPlayHelperDetail();

    public IVideoAutoPlayFeed getVideoAutoPlayHelperFeed();

    public long getGroupId();

    /**
     * Follows SurfaceHolder.Callback's created, changed and destroyed steps, each tagged with the
     * layout that owns the surface.
     */
    void surfaceCreated(IMediaLayout imediaLayout, SurfaceHolder holder);

    void surfaceChanged(IMediaLayout imediaLayout, SurfaceHolder holder, int format, int width, int height);

    void surfaceDestroyed(IMediaLayout imediaLayout, SurfaceHolder holder);

    /**
     * The SurfaceTexture pair covers only creation and destruction, with no size-change callback.
     */
    void surfaceTextureDestroyed(IMediaLayout imediaLayout, SurfaceTexture surface);

    void surfaceTextureCreated(IMediaLayout imediaLayout, SurfaceTexture surface);

    /**
     * Overriding methods must match the name exactly as spelled.
     */
    boolean isShowGestrue();

    void handleVideoCoverGodetail(IMediaLayout layout, View view);

    void handleVideoCoverReplay(IMediaLayout layout, View view);

    /**
     * Chat-live share, follow and exit actions raised by the layout's controls.
     */
    void handleChatLiveShare();

    void handleChatLiveFollow();

    void handleExitChatLive();

    void handleClarityChange();

    void handleSplashSkipClick();

    /**
     * 触摸抬起的回调
     */
    void handleTouchUp();
}
