package com.ss.android.article.base.feature.app.constant;

import android.content.res.Resources;

/**
 * Pixel sizes shared by feed cells and the dislike popup, worked out once from the screen density.
 */
public class ArticleDimens {
    public static final int dip20Px = dp(20);
    /**
     * Same as the feed_horizontal_margin dimension the feed cells lay out with.
     */
    public static final int feedItemHorizontalMargin = dp(8);
    public static final int dislikeDialogArrowShift = dp(6);
    public static final int dislikeDialogPopIconSpace = dp(4);

    private static int dp(float value) {
        return Math.round(value * Resources.getSystem().getDisplayMetrics().density);
    }
}
