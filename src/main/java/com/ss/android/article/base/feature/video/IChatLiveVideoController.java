/*
 * Contract between a chat live video player and its host. The host registers an
 * IChatVideoLiveListener through setChatVideoListener, then drives pause, continue, full screen,
 * follow state, title, fan count and release through the controller. The listener receives live
 * status, pause, continue, no-Wi-Fi cancel, error, follow, share, completion and exit events back.
 */
package com.ss.android.article.base.feature.video;

public interface IChatLiveVideoController {
    void setChatVideoListener(IChatVideoLiveListener videoLiveListener);

    /**
     * 聊天视频 - 关闭视频
     */
    void onChatTitleClose();

    /**
     * 聊天视频 - 监听是否关注
     */
    void onChatFollow(boolean isAttention);

    /**
     * 聊天视频 - 监听是否刷新关注状态
     */
    void onAccountRefresh(boolean refresh);

    /**
     * 获取聊天室的信息
     */
    void tryGetChatLiveInfo(String source);

    /**
     * 点击返回
     */
    void handleChatPressBackKey();

    /**
     * 对视频进行暂停播放
     */
    void clPauseVideo();

    /**
     * 对视频进行继续播放
     */
    void clContinuePlay();

    /**
     * clIsVideoPlaying and clIsVideoPaused are declared as separate queries rather than one state
     * value.
     */
    boolean clIsVideoPlaying();

    boolean clIsVideoPaused();

    /**
     * 设置底部标题栏的显示
     */
    void setToolBarVisible(boolean visible);

    /**
     * 设置底部蒙层的显示
     */
    void setBottomLayoutVisibility(boolean visible);

    void updateChatTitle(String authorData);

    /**
     * Takes an IVideoFullscreen listener; clIsFullScreen reports the current full-screen state.
     */
    void clSetFullScreenListener(IVideoFullscreen videoFullscreenListener);

    void clReleaseMedia();

    boolean clIsFullScreen();

    void onChatFansCountRefresh(String data);

    boolean clIsVideoVisible();

    /**
     * Callbacks from the controller to its host, installed with setChatVideoListener.
     */
    public interface IChatVideoLiveListener {
        void onGetChatLiveStatus(int status);

        void onVideoLivePause();

        void onVideoLiveContinue();

        void cancelPlayWhenNoWifi();

        /**
         * 播放失败
         */
        void onPlayError();


        /**
         * 用户点击关注
         */
        void onFollow();

        /**
         * 用户点击分享
         */
        void onShare();

        /**
         * 视频播放完成的时候回掉
         */
        void onComplete();

        void onExit();
    }

    void onLiveStart();

}
