/*
 * Shows a single large image in a card built on BaseFeedItemView. bindFeedCell takes the cell's
 * WendaImage, optionally resizes the image view, and loads the first entry of large_image_list.
 * unbind resets the image so a recycled view does not keep the old picture.
 */
package com.ss.android.article.wenda.feed.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.common.utility.collection.CollectionUtils;
import com.ss.android.article.common.NightModeAsyncImageView;
import com.ss.android.article.wenda.feed.R;
import com.ss.android.common.util.DeviceUtils;
import com.ss.android.wenda.api.entity.feed.FeedCell;
import com.ss.android.wenda.api.entity.feed.WendaImage;

public class LargeImageFeedItem extends BaseFeedItemView {

    private NightModeAsyncImageView largeImage;

    public LargeImageFeedItem(Context context) {
        super(context);
    }

    public LargeImageFeedItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LargeImageFeedItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        largeImage = (NightModeAsyncImageView) findViewById(R.id.feed_large_image);
    }

    @Override
    public void bindFeedCell(FeedCell data, int position, int listType) {
        WendaImage image = getWendaImage(data);
        // Without a WendaImage nothing is changed, so the view keeps whatever it held after the
        // last unbind.
        if (image == null) {
            return;
        }

        // When the feed context enables impressions, the image becomes a square half the device
        // width. For example, a 1080 px wide device gives a 540 x 540 view.
        if (feedContext != null && feedContext.isImpressionEnabled()) {
            ViewGroup.LayoutParams layoutParams = largeImage.getLayoutParams();
            layoutParams.width = DeviceUtils.getEquipmentWidth(getContext()) / 2;
            largeImage.setAspectRatio(1f);
            largeImage.setLayoutParams(layoutParams);
        }

        // Only the first image is used; an empty list leaves the image view as it was.
        if (!CollectionUtils.isEmpty(image.large_image_list)) {
            largeImage.setImage(image.large_image_list.get(0));
        }
    }

    @Override
    public void unbind(View view) {
        super.unbind(view);

        resetImage(largeImage);
    }
}
