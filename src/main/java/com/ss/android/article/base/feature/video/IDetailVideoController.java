/*
 * Extends IVideoController with one hook that prepares share data for full-screen playback.
 */
package com.ss.android.article.base.feature.video;

public interface IDetailVideoController extends IVideoController{
    /**
     * 视频播放全屏进行分享
     */
    void extractVideoPlayShareData();
}
