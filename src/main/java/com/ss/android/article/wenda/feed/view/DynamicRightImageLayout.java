/*
 * Right-image variant of the question block, with text on the left and a single picture on the
 * right. Mode 0 shows the first entry of image_list. Mode 2 shows the first video's cover with a
 * duration badge. When the needed item is missing, the image is hidden and the text is bound as
 * mode 3, so it gets the full width. After the parent binds the text, the left column is aligned
 * to the top when an excerpt is visible and centered vertically otherwise. releaseImage resets the
 * picture when the row is recycled.
 */
package com.ss.android.article.wenda.feed.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.bytedance.article.common.helper.ImageSizeHelper;
import com.bytedance.article.common.ui.DrawableButton;
import com.bytedance.common.utility.UiUtils;
import com.bytedance.common.utility.collection.CollectionUtils;
import com.ss.android.article.base.feature.app.constant.FeedConstants;
import com.ss.android.article.common.NightModeAsyncImageView;
import com.ss.android.article.wenda.feed.R;
import com.ss.android.image.Image;
import com.ss.android.wenda.api.entity.common.dynamic.DynamicBase;
import com.ss.android.wenda.api.entity.feed.VideoInfo;

public class DynamicRightImageLayout extends DynamicNoImageLayout {
    private NightModeAsyncImageView rightImage;
    private DrawableButton videoTimeButton;
    private View rightImageWrapper;
    private View leftContentWrapper;

    public DynamicRightImageLayout(Context context) {
        super(context);
    }

    public DynamicRightImageLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public DynamicRightImageLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi
    public DynamicRightImageLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        leftContentWrapper = findViewById(R.id.left_content_wrapper);
        rightImageWrapper = findViewById(R.id.right_image_wrapper);
        rightImage = findViewById(R.id.item_right_image);
        videoTimeButton = findViewById(R.id.right_video_time);
    }

    @Override
    public void bindBase(DynamicBase base, int imageMode, FeedCellView feedCellView) {
        //绑定图片数据，没有可用的图片时按无图模式处理
        if (imageMode == 0) {
            if (!CollectionUtils.isEmpty(base.image_list) && base.image_list.get(0) != null) {
                Image image = base.image_list.get(0);
                UiUtils.setViewVisibility(rightImageWrapper, VISIBLE);
                UiUtils.setViewVisibility(videoTimeButton, GONE);
                rightImage.setImage(image);
            } else {
                UiUtils.setViewVisibility(rightImageWrapper, GONE);
                imageMode = 3;
            }
        } else if (imageMode == 2) {
            // The video path needs a first entry with a non-null cover_pic; otherwise it falls
            // back to text-only.
            if (!CollectionUtils.isEmpty(base.video_list) && base.video_list.get(0) != null && base.video_list.get(0).cover_pic != null) {
                VideoInfo video = base.video_list.get(0);
                UiUtils.setViewVisibility(rightImageWrapper, VISIBLE);
                Image imageInfo = video.cover_pic;
                // The cover is loaded only when it has a local uri, a url or a non-empty url list;
                // otherwise setImage is skipped.
                if (imageInfo != null && (imageInfo.local_uri != null || imageInfo.url != null || imageInfo.url_list != null && imageInfo.url_list.size() > 0)) {
                    rightImage.setImage(imageInfo);
                }
                // A positive duration is formatted as text. Otherwise the badge gets empty text
                // and a minimum width, so it keeps its size and shows only the play arrow set
                // below.
                if (video.duration > 0) {
                    videoTimeButton.setText(ImageSizeHelper.formatDuration(video.duration), true);
                } else {
                    videoTimeButton.setText("", false);
                    videoTimeButton.setMinWidth(FeedConstants.VIDEO_TIME_MIN_WIDTH, true);
                }
                Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.arrow_triangle_right_svg);
                videoTimeButton.setDrawable(drawable, false);
                videoTimeButton.setGravity(Gravity.CENTER, false);
                UiUtils.setViewVisibility(videoTimeButton, VISIBLE);
            } else {
                UiUtils.setViewVisibility(rightImageWrapper, GONE);
                imageMode = 3;
            }
        }
        // Called after the image decision so the parent sees the adjusted mode. The parent may
        // still hide the whole layout if the question has no title.
        super.bindBase(base, imageMode, feedCellView);
        //有内容摘要时左侧内容靠上，否则垂直居中
        if (UiUtils.isViewVisible(contentView)) {
            LinearLayout.LayoutParams leftContentLayoutParams = (LayoutParams) leftContentWrapper.getLayoutParams();
            leftContentLayoutParams.gravity = Gravity.TOP;
            leftContentWrapper.setLayoutParams(leftContentLayoutParams);
        } else {
            LinearLayout.LayoutParams leftContentLayoutParams = (LayoutParams) leftContentWrapper.getLayoutParams();
            leftContentLayoutParams.gravity = Gravity.CENTER_VERTICAL;
            leftContentWrapper.setLayoutParams(leftContentLayoutParams);
        }
    }

    public void releaseImage() {
        // The view is checked because inflation may not have found it.
        if (rightImage != null) {
            rightImage.getHierarchy().reset();
        }
    }
}
