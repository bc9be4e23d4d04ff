package com.ss.android.article.base.feature.video;

/**
 * Told by a video controller when playback enters or leaves fullscreen, so the screen can hide or
 * restore its own bars.
 */
public interface IVideoFullscreen {
    void onFullscreen(boolean fullscreen);
}
