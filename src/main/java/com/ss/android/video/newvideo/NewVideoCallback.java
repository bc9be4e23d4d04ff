/*
 * Declares the callbacks a video player view sends to its controller beyond the base media
 * callback: progress, traffic-tip actions, gesture start, seek and end, and the back key, plus
 * queries for the play reporter and full-screen state.
 */
package com.ss.android.video.newvideo;

import com.ss.android.article.base.feature.video.IMediaCallback;
import com.ss.android.video.newvideo.views.VideoGestureController;
import com.ss.android.video.newvideo.views.VideoTrafficTipLayout;

public interface NewVideoCallback extends IMediaCallback {
    void onProgressUpdate(long currentPosition);

    void onTrafficTipAction(VideoTrafficTipLayout.ActionCase case2, String trafficAlertText);

    void onGestureSeek(VideoGestureController instance, float startPosition, boolean changed);

    void onGestureStart(VideoGestureController controller, float gesturePosition, boolean up, int controllerStatus);

    void onGestureEnd(VideoGestureController instance, float startPosition, boolean up, int controllerStatus);

    VideoPlayReporter getMediaController();

    boolean isFullScreen2();

    void onBackPressed();
}
