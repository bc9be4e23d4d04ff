/*
 * Computes feed image widths in pixels from the screen width and dimension resources, and serves
 * them from a singleton. The holder class creates that singleton on the first getInstance call,
 * and the values then stay fixed.
 */
package com.ss.android.article.wenda.feed.dynamic;

import android.content.Context;
import android.content.res.Resources;

import com.ss.android.article.wenda.feed.R;
import com.ss.android.common.util.DeviceUtils;
import com.ss.android.newmedia.NewMediaApplication;

public class FeedImageSizes {
    private final int screenWidth;
    private final int horizontalPadding;

    private final int contentWidth;
    private final int multiImageWidth;
    private final int cardImageWidth;

    public static FeedImageSizes getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private FeedImageSizes() {
        Context context = NewMediaApplication.getInst();
        Resources resources = context.getResources();
        screenWidth = DeviceUtils.getEquipmentWidth(context);
        horizontalPadding = resources.getDimensionPixelOffset(R.dimen.feed_horizontal_margin) * 2;
        contentWidth = screenWidth - horizontalPadding;
        int imageSpaceTotal = resources.getDimensionPixelOffset(R.dimen.feed_multi_image_space) * 2;
        // Three images share a row with two gaps. For example, a 1020 px content width and 6 px
        // gaps give (1020 - 12) / 3 = 336, and integer division drops any remainder.
        multiImageWidth = (contentWidth - imageSpaceTotal) / 3;
        // Card images also lose the card margin on both sides.
        cardImageWidth = (screenWidth - horizontalPadding - resources.getDimensionPixelOffset(R.dimen.feed_card_margin_bottom) * 2
                            - imageSpaceTotal) / 3;
    }

    public int getContentWidth() {
        return contentWidth;
    }

    public int getMultiImageWidth() {
        return multiImageWidth;
    }

    public int getCardImageWidth() {
        return cardImageWidth;
    }

    private static class SingletonHolder {
        private static final FeedImageSizes INSTANCE = new FeedImageSizes();
    }
}
