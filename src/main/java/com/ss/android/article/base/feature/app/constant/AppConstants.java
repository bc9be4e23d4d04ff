package com.ss.android.article.base.feature.app.constant;

import android.content.res.Resources;

/**
 * Sizes the video cards share, worked out once from the screen density.
 */
public class AppConstants {
    /**
     * Narrowest width of the duration label on a video thumbnail, so "0:09" and "12:34" look alike.
     */
    public static final int VIDEO_DURATION_MIN_WIDTH = Math.round(36 * Resources.getSystem().getDisplayMetrics().density);
}
