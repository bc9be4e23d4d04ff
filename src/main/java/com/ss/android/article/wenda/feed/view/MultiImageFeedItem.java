/*
 * Shows a row of three images in a card built on BaseFeedItemView. bindFeedCell reads
 * three_image_list from the cell's WendaImage and shows the row only when the list holds exactly
 * three images. It then loads them in order into the first, second and third image views. unbind
 * resets all three so a recycled card starts clean.
 */
package com.ss.android.article.wenda.feed.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.bytedance.common.utility.UIUtils;
import com.bytedance.common.utility.collection.CollectionUtils;
import com.ss.android.article.common.NightModeAsyncImageView;
import com.ss.android.article.wenda.feed.R;
import com.ss.android.image.Image;
import com.ss.android.wenda.api.entity.feed.FeedCell;
import com.ss.android.wenda.api.entity.feed.WendaImage;

import java.util.List;

public class MultiImageFeedItem extends BaseFeedItemView {

    private View imageLayout;
    private NightModeAsyncImageView firstImage;
    private NightModeAsyncImageView secondImage;
    private NightModeAsyncImageView thirdImage;

    public MultiImageFeedItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        imageLayout = findViewById(R.id.multi_image_layout);
        firstImage = (NightModeAsyncImageView) findViewById(R.id.item_image_0);
        secondImage = (NightModeAsyncImageView) findViewById(R.id.item_image_1);
        thirdImage = (NightModeAsyncImageView) findViewById(R.id.item_image_2);
    }

    @Override
    public void bindFeedCell(FeedCell data, int position, int listType) {
        WendaImage image = getWendaImage(data);
        // Without a WendaImage the row is left exactly as it was.
        if (image == null) {
            return;
        }

        List<Image> imageList = image.three_image_list;
        // Any count other than three hides the whole row. For example, a two-image list shows
        // nothing rather than filling two of the three slots.
        if (CollectionUtils.isEmpty(imageList) || imageList.size() != 3) {
            UIUtils.setViewVisibility(imageLayout, View.GONE);
            return;
        }

        UIUtils.setViewVisibility(imageLayout, View.VISIBLE);

        // After the check above, size is 3 here, so all three lookups return list entries.
        int size = imageList.size();
        Image firstBean = imageList.get(0);
        Image secondBean = size > 1 ? imageList.get(1) : null;
        Image thirdBean = size > 2 ? imageList.get(2) : null;

        firstImage.setImage(firstBean);
        secondImage.setImage(secondBean);
        thirdImage.setImage(thirdBean);
    }

    @Override
    public void unbind(View view) {
        super.unbind(view);

        resetImage(firstImage);
        resetImage(secondImage);
        resetImage(thirdImage);
    }
}
