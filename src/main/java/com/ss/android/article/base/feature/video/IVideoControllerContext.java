package com.ss.android.article.base.feature.video;

/**
 * A screen that owns a video controller and lends it to the cells it shows.
 */
public interface IVideoControllerContext {
    IVideoController getVideoController();
}
