/*
 * Each callback of ISplashAdListener names one way the ad can end: a click, a skip, a timeout,
 * completion or an error. All except onTimeOut also carry a length and a duration. The listener is
 * set separately from playSplashUrl, and pauseVideo and releaseMediaFromSplash act on the playback
 * afterwards.
 */
package com.ss.android.article.base.feature.video;

import java.util.List;

/**
 * Plays the video of a splash ad and reports how it ended.
 */
public interface ISplashVideoController {

    interface ISplashAdListener {
        void onVideoClick(long length, int duration);

        void onSkip(long length, int duration);

        void onTimeOut();

        void onComplete(long length, int duration);

        void onError(long length, int duration);
    }

    void setSplashAdListener(ISplashAdListener listener);

    boolean playSplashUrl(String videoId, String url1, String url2, String url3, long adId, int width, int height,
                          List<String> trackUrls, String encodedString, String logExtra, int topMargin,
                          boolean fullScreen, boolean canSkip);

    boolean isVideoVisible();

    void pauseVideo();

    void releaseMediaFromSplash(boolean releaseAll, int reason);
}
