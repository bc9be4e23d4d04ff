/*
 * Adds a row of three images under the text shown by the no-image layout. onFinishInflate finds
 * the image views after the superclass has found the title and content views. bindData first lets
 * the superclass bind the text, then shows the image row only when the item has at least three
 * images, using the first three.
 */
package com.ss.android.wenda.dynamicdetail.view.main;

import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;

import com.bytedance.common.utility.UIUtils;
import com.bytedance.common.utility.collection.CollectionUtils;
import com.ss.android.article.common.NightModeAsyncImageView;
import com.ss.android.wenda.R;
import com.ss.android.wenda.api.entity.common.dynamic.DynamicBase;

/**
 * 三图 带描述的样式
 */
public class DynamicDetailMultiImageLayout extends DynamicDetailNoImageLayout {
    private View multiImageContainer;
    private NightModeAsyncImageView imageView0;
    private NightModeAsyncImageView imageView1;
    private NightModeAsyncImageView imageView2;

    public DynamicDetailMultiImageLayout(Context context) {
        super(context);
    }

    public DynamicDetailMultiImageLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public DynamicDetailMultiImageLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public DynamicDetailMultiImageLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        multiImageContainer = findViewById(R.id.multi_image_layout);
        imageView0 = (NightModeAsyncImageView) findViewById(R.id.item_image_0);
        imageView1 = (NightModeAsyncImageView) findViewById(R.id.item_image_1);
        imageView2 = (NightModeAsyncImageView) findViewById(R.id.item_image_2);
    }

    @Override
    public void bindData(DynamicBase dynamicBase, int position) {
        // The superclass binds title and description and hides this whole layout when the question
        // has no title.
        super.bindData(dynamicBase, position);
        // With fewer than three images, e.g. two, the whole row is hidden instead of showing a
        // partial row; with more, e.g. five, only the first three are shown.
        if (CollectionUtils.isEmpty(dynamicBase.image_list) || dynamicBase.image_list.size() < 3) {
            UIUtils.setViewVisibility(multiImageContainer, View.GONE);
        } else {
            UIUtils.setViewVisibility(multiImageContainer, View.VISIBLE);
            // Each view gets a fixed index, so the image order follows the list order.
            imageView0.setImage(dynamicBase.image_list.get(0));
            imageView1.setImage(dynamicBase.image_list.get(1));
            imageView2.setImage(dynamicBase.image_list.get(2));
        }
    }
}
