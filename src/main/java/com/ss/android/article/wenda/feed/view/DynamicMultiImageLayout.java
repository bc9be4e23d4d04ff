/*
 * Three-image variant of the question block. It first binds the title and excerpt through the
 * parent class, then shows the first three entries of base.image_list in its three image views, or
 * hides the whole image row when fewer than three exist. The right-image offset does not apply
 * here, because the parent only narrows text for modes 0 and 2. releaseImages resets the three
 * image hierarchies when the host row is recycled.
 */
package com.ss.android.article.wenda.feed.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;

import com.bytedance.common.utility.UiUtils;
import com.bytedance.common.utility.collection.CollectionUtils;
import com.ss.android.article.common.NightModeAsyncImageView;
import com.ss.android.article.wenda.feed.R;
import com.ss.android.wenda.api.entity.common.dynamic.DynamicBase;

public class DynamicMultiImageLayout extends DynamicNoImageLayout {
    private NightModeAsyncImageView firstImage;
    private NightModeAsyncImageView secondImage;
    private NightModeAsyncImageView thirdImage;
    private View multiImageWrapper;

    public DynamicMultiImageLayout(Context context) {
        super(context);
    }

    public DynamicMultiImageLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public DynamicMultiImageLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi
    public DynamicMultiImageLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        multiImageWrapper = findViewById(R.id.multi_image_layout);

        firstImage = (NightModeAsyncImageView)findViewById(R.id.item_image_0);
        secondImage = (NightModeAsyncImageView) findViewById(R.id.item_image_1);
        thirdImage = (NightModeAsyncImageView)findViewById(R.id.item_image_2);
    }

    @Override
    public void bindBase(DynamicBase base, int imageMode, FeedCellView feedCellView) {
        // The parent may hide this whole layout when the question has no title, but the image row
        // is still bound afterwards.
        super.bindBase(base, imageMode, feedCellView);
        // Exactly three images are used: with two images the row is hidden, and a fourth or later
        // image is ignored.
        if (!CollectionUtils.isEmpty(base.image_list) && base.image_list.size() >= 3) {
            UiUtils.setViewVisibility(multiImageWrapper, VISIBLE);
            firstImage.setImage(base.image_list.get(0));
            secondImage.setImage(base.image_list.get(1));
            thirdImage.setImage(base.image_list.get(2));
        } else {
            UiUtils.setViewVisibility(multiImageWrapper, GONE);
        }
    }

    /**
     * Each view is checked because inflation may not have found it.
     */
    public void releaseImages() {
        if (firstImage != null) {
            firstImage.getHierarchy().reset();
        }
        if (secondImage != null) {
            secondImage.getHierarchy().reset();
        }
        if (thirdImage != null) {
            thirdImage.getHierarchy().reset();
        }
    }
}
