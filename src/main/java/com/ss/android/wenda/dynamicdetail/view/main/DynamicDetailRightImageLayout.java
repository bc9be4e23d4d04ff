/*
 * Shows a single image or a video cover to the right of the text. A position of 1 means a single
 * image and 2 a video; when the needed media is missing the right area is hidden and position is
 * reduced to 0 before the superclass binds the text, so the text gets the full width. After
 * binding, the left column is aligned to the top when a description is visible and centered
 * vertically when not. For any other position the right area's visibility is left as it was.
 */
package com.ss.android.wenda.dynamicdetail.view.main;

import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.bytedance.article.common.helper.ImageSizeHelper;
import com.bytedance.article.common.ui.DrawableButton;
import com.bytedance.common.utility.UIUtils;
import com.bytedance.common.utility.collection.CollectionUtils;
import com.ss.android.article.base.feature.app.constant.AppConstants;
import com.ss.android.article.common.NightModeAsyncImageView;
import com.ss.android.image.Image;
import com.ss.android.wenda.R;
import com.ss.android.wenda.api.entity.common.dynamic.DynamicBase;
import com.ss.android.wenda.api.entity.feed.VideoInfo;

/**
 * 右侧单图或视频的样式
 * 有描述时内容顶部对齐，否则居中对齐
 */
public class DynamicDetailRightImageLayout extends DynamicDetailNoImageLayout {
    private View rightImageWrapper;
    private View leftContentWrapper;
    private NightModeAsyncImageView rightImageView;
    private DrawableButton rightVideoTime;

    public DynamicDetailRightImageLayout(Context context) {
        super(context);
    }

    public DynamicDetailRightImageLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public DynamicDetailRightImageLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public DynamicDetailRightImageLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        leftContentWrapper = findViewById(R.id.left_content_wrapper);
        rightImageWrapper = findViewById(R.id.right_image_wrapper);
        rightImageView = (NightModeAsyncImageView) findViewById(R.id.item_right_image);
        rightVideoTime = (DrawableButton) findViewById(R.id.right_video_time);
    }

    @Override
    public void bindData(DynamicBase dynamicBase, int position) {
        // 1：单图，2：视频，0：无图
        if (position == 1) {
            // An empty list or a null first image hides the right area and falls back to the
            // no-image width.
            if (CollectionUtils.isEmpty(dynamicBase.image_list) || dynamicBase.image_list.get(0) == null) {
                UIUtils.setViewVisibility(rightImageWrapper, View.GONE);
                position = 0;
            } else {
                Image rightImage = dynamicBase.image_list.get(0);
                UIUtils.setViewVisibility(rightImageWrapper, View.VISIBLE);
                // The duration badge is shown only in the video branch, so single-image mode hides
                // it.
                UIUtils.setViewVisibility(rightVideoTime, View.GONE);
                rightImageView.setImage(rightImage);
            }
        } else if (position == 2) {
            // A video needs a first entry and a cover picture; otherwise the item is laid out as
            // having no image.
            if (CollectionUtils.isEmpty(dynamicBase.video_list) || dynamicBase.video_list.get(0) == null
                    || dynamicBase.video_list.get(0).cover_pic == null) {
                UIUtils.setViewVisibility(rightImageWrapper, View.GONE);
                position = 0;
            } else {
                VideoInfo videoInfo = dynamicBase.video_list.get(0);
                UIUtils.setViewVisibility(rightImageWrapper, View.VISIBLE);
                Image rightImage = videoInfo.cover_pic;
                rightImageView.setImage(rightImage);
                // A positive duration is shown formatted; without one the text is emptied and a
                // minimum width keeps the badge visible with only its arrow.
                if (videoInfo.duration > 0) {
                    rightVideoTime.setText(ImageSizeHelper.formatDuration(videoInfo.duration), true);
                } else {
                    rightVideoTime.setText("", false);
                    rightVideoTime.setMinWidth(AppConstants.VIDEO_DURATION_MIN_WIDTH, true);
                }
                rightVideoTime.setDrawable(ContextCompat.getDrawable(getContext(), R.drawable.arrow_triangle_right_svg), false);
                rightVideoTime.setContentGravity(Gravity.CENTER, false);
                UIUtils.setViewVisibility(rightVideoTime, View.VISIBLE);
            }
        }
        // Runs after position may have been reset to 0, so setContentText subtracts the 120dp
        // image width only when the image is really shown.
        super.bindData(dynamicBase, position);
        // Must run after the superclass call, because that call decides whether the description is
        // visible.
        if (UIUtils.isViewVisible(contentView)) {
            LinearLayout.LayoutParams left = (LinearLayout.LayoutParams) leftContentWrapper.getLayoutParams();
            left.gravity = Gravity.TOP;
            leftContentWrapper.setLayoutParams(left);
        } else {
            LinearLayout.LayoutParams left = (LinearLayout.LayoutParams) leftContentWrapper.getLayoutParams();
            left.gravity = Gravity.CENTER_VERTICAL;
            leftContentWrapper.setLayoutParams(left);
        }
    }

}
