/*
 * Feed variant of IVideoController. It exposes the last video size, completion, duration and total
 * played time, ad id and landing URL, and a video engine typed as Object that can also be removed.
 */
package com.ss.android.article.base.feature.video;

public interface IFeedVideoController extends IVideoController{
    /**
     * 返回视频的高度
     */
    int getLastVideoHeight();

    /**
     * 返回视频的宽度
     */
    int getLastVideoWidth();

    boolean isComplete();

    long getDuration();

    String getLogExtra();

    void removeVideoEngine();

    Object getVideoEngine();

    boolean isDirectPlayInFeed();

    long getTotalPlayDuration();

    boolean isSkipNeedResetSetting();

    String getAdVideoLandingUrl();

    /**
     * 返回广告的Id
     */
    long getAdId();

    /**
     * 恢复视频被点击的时候从服务器获取到的分享数据
     */
    void restoreVideoPlayShareData();
}
