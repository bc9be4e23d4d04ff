/*
 * Binds a feed cell whose thumbnail sits to the right of the text. The thumbnail is the first
 * medium image or, for a qualifying video cell, the video cover with a duration button.
 * bindFeedCell sizes the image by show mode and then picks between two layouts. In the full-width
 * layout the text is pinned to the top and the base infoLayout shows below it. In the side layout
 * the text is centered beside the image and infoLayout2 carries the info row. The choice uses a
 * title line count that is cached on the cell. bindInfo, bindInfoAction and unbind then act on
 * whichever info layout the layout step made visible.
 */
package com.ss.android.article.wenda.feed.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bytedance.article.common.helper.ImageSizeHelper;
import com.bytedance.article.common.ui.DrawableButton;
import com.bytedance.common.utility.UIUtils;
import com.bytedance.common.utility.collection.CollectionUtils;
import com.ss.android.article.base.feature.app.constant.ArticleDimens;
import com.ss.android.article.base.util.TextViewUtils;
import com.ss.android.article.common.NightModeAsyncImageView;
import com.ss.android.article.wenda.feed.R;
import com.ss.android.article.wenda.feed.dynamic.FeedCellUtils;
import com.ss.android.article.wenda.feed.dynamic.FeedImageSizes;
import com.ss.android.image.Image;
import com.ss.android.wenda.api.entity.common.Answer;
import com.ss.android.wenda.api.entity.common.Comment;
import com.ss.android.wenda.api.entity.common.Question;
import com.ss.android.wenda.api.entity.feed.FeedCell;
import com.ss.android.wenda.api.entity.feed.VideoInfo;
import com.ss.android.wenda.api.entity.feed.WendaImage;

/**
 * 右图文
 */
public class RightImageFeedItem extends BaseFeedItemView {

    private NightModeAsyncImageView image;

    /**
     * 视频时长放置的按钮
     */
    private DrawableButton videoButton;

    /**
     * Info row used when the title sits beside the image. The layout methods below show it or the
     * base infoLayout, one at a time.
     */
    private InfoLayout infoLayout2;

    /**
     * 左侧文字区域
     */
    private View textWrapper;

    /**
     * 右侧图片区域
     */
    private View rightImageWrapper;

    public RightImageFeedItem(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        image = (NightModeAsyncImageView) findViewById(R.id.item_right_image);
        videoButton = (DrawableButton) findViewById(R.id.right_video_time);
        textWrapper = findViewById(R.id.feed_left_view);
        rightImageWrapper = findViewById(R.id.right_image_wrapper);
        infoLayout2 = (InfoLayout) findViewById(R.id.left_info_view);
    }

    @Override
    public void bindFeedCell(final FeedCell data, final int feedPosition, final int cellType) {
        // The local named image shadows the field, so the view is reached as this.image below. An
        // image takes priority over video, and the duration button is then hidden.
        Image img = null;
        WendaImage image = getWendaImage(data);
        if (image != null && !CollectionUtils.isEmpty(image.medium_image_list)) {
            img = image.medium_image_list.get(0);
            UIUtils.setViewVisibility(videoButton, View.GONE);
        } else {
            VideoInfo videoInfo = getVideoInfo(data);
            if (videoInfo != null) {
                img = videoInfo.cover_pic;
                if (videoInfo.duration > 0) {
                    videoButton.setText(ImageSizeHelper.formatDuration(videoInfo.duration), true);
                } else {
                    // With no duration the text is empty, but a minimum width keeps the play arrow
                    // visible as a small button.
                    videoButton.setText("", false);
                    videoButton.setMinWidth(ArticleDimens.dip20Px, true);
                }
                videoButton.setDrawable(ContextCompat.getDrawable(getContext(), R.drawable.arrow_triangle_right_svg), false);
                videoButton.setGravity(Gravity.CENTER, false);
                UIUtils.setViewVisibility(videoButton, View.VISIBLE);
            }
        }
        // With no image or cover nothing else is changed, so a recycled view keeps its earlier
        // width and layout.
        if (img == null) {
            return;
        }

        // Show mode 0 gets the multi-image width and any other mode gets the card width.
        // layoutTitleBeside reads this width back.
        int cardType = getShowMode(data);
        ViewGroup.LayoutParams layoutParams = this.image.getLayoutParams();
        layoutParams.width = cardType == 0 ? FeedImageSizes.getInstance().getMultiImageWidth() : FeedImageSizes.getInstance().getCardImageWidth();
        this.image.setLayoutParams(layoutParams);
        this.image.setImage(img);

        // 根据标题触发宽度，进行图片与标题底部布局的排布
        if (shouldShowAbstract(data)) {
            // Cells that show an abstract skip title measuring and always take the full-width
            // layout.
            layoutFullWidth();
        } else {
            layoutTitleBeside(data);
        }
    }

    /**
     * Returns the video only for cell type 266 whose extra has display_video_type 1. Any other
     * cell, or a missing video_cell or extra, yields null.
     */
    private VideoInfo getVideoInfo(FeedCell cell) {
        if (cell.cell_type == 266 && cell.video_cell != null && cell.video_cell.video_cell_extra != null && cell.video_cell.video_cell_extra.display_video_type == 1) {
            return cell.video_cell.video;
        }
        return null;
    }

    /**
     * Computes the width left for the title beside the image, then chooses a layout by how many
     * lines the title needs there. Example: content 1000, image 300, title margins 10+10, parent
     * padding 0+0, image wrapper margins 20+0 gives 1000 - 300 - 20 - 0 - 20 = 660.
     */
    private void layoutTitleBeside(FeedCell cell) {
        int imageWidth = this.image.getLayoutParams().width;
        int contentWidth = FeedImageSizes.getInstance().getContentWidth();
        int titleWidth = contentWidth - imageWidth;
        if (titleView.getLayoutParams() instanceof LinearLayout.LayoutParams) {
            titleWidth -= ((LinearLayout.LayoutParams) titleView.getLayoutParams()).leftMargin
                    + ((LinearLayout.LayoutParams) titleView.getLayoutParams()).rightMargin;
        }

        if (titleView.getParent() instanceof ViewGroup) {
            titleWidth -= ((ViewGroup) titleView.getParent()).getPaddingLeft() + ((ViewGroup) titleView.getParent()).getPaddingRight();
        }

        if (rightImageWrapper.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            titleWidth -= ((RelativeLayout.LayoutParams) rightImageWrapper.getLayoutParams()).leftMargin +
                    ((RelativeLayout.LayoutParams) rightImageWrapper.getLayoutParams()).rightMargin;
        }
        // The line count is cached on the cell together with the style built from the title view
        // and this width. A missing cache or a different style forces a new measurement; otherwise
        // a rebind reuses the cached count.
        Pair<FeedCell.TitleStyle, Integer> pair = cell.titleLineCount;
        FeedCell.TitleStyle style = FeedCell.TitleStyle.fromView(titleView, titleWidth);
        int lines = 0;
        if (pair == null || !pair.first.equals(style)) {
            lines = TextViewUtils.getLineCount(titleView.getText(), titleView, titleWidth);
            cell.titleLineCount = new Pair<>(style, lines);
        } else {
            lines = pair.second;
        }

        // Titles of three or more lines switch to full width unless the feed uses compact layout;
        // in compact layout they stay beside the image.
        boolean needReact = lines >= 3;
        if (needReact && (feedContext == null || !feedContext.isCompactLayout())) {
            layoutFullWidth();
        } else {
            // Title beside the image: the text block is centered vertically to the left of the
            // image wrapper, and the info row moves to infoLayout2.
            UIUtils.setViewVisibility(infoLayout, View.GONE);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            lp.addRule(RelativeLayout.LEFT_OF, R.id.right_image_wrapper);
            lp.addRule(RelativeLayout.CENTER_VERTICAL);
            textWrapper.setLayoutParams(lp);
            UIUtils.setViewVisibility(infoLayout2, View.VISIBLE);
            if (feedContext != null && feedContext.isCompactLayout()) {
                int horizontal = getResources().getDimensionPixelOffset(R.dimen.feed_horizontal_margin);
                int verticalTop = getResources().getDimensionPixelOffset(R.dimen.padding14);

                // In compact layout a cell with a status banner gets no top padding; the bottom
                // padding stays at padding14.
                if (hasStatusBanner(cell, FeedCellUtils.getQuestion(cell), FeedCellUtils.getAnswer(cell))) {
                    verticalTop = 0;
                }

                setPadding(horizontal, verticalTop, horizontal, getResources().getDimensionPixelOffset(R.dimen.padding14));
            } else {
                int horizontal = getResources().getDimensionPixelOffset(R.dimen.feed_horizontal_margin);
                // update paddingTop and paddingBottom together
                setPadding(horizontal, getResources().getDimensionPixelOffset(R.dimen.padding14),
                        horizontal, getResources().getDimensionPixelOffset(R.dimen.padding16));
            }
        }
    }

    /**
     * Pins the text block to the top left of the image wrapper and shows infoLayout below it. QA
     * feeds use the answer tab bottom margin; other feeds use padding14 at both top and bottom.
     */
    private void layoutFullWidth() {
        UIUtils.setViewVisibility(infoLayout2, View.GONE);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lp.addRule(RelativeLayout.LEFT_OF, R.id.right_image_wrapper);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        textWrapper.setLayoutParams(lp);
        UIUtils.setViewVisibility(infoLayout, View.VISIBLE);

        int horizontal = getResources().getDimensionPixelOffset(R.dimen.feed_horizontal_margin);
        int verticalTop = getResources().getDimensionPixelOffset(R.dimen.padding14);

        if (isQaFeed()) {
            setPadding(horizontal, verticalTop, horizontal, getResources().getDimensionPixelOffset(R.dimen.answer_tab_card_margin_bottom));
        } else {
            setPadding(horizontal, verticalTop, horizontal, verticalTop);
        }
    }

    /**
     * Binds whichever info layout the layout step left visible. If neither is visible, nothing is
     * bound.
     */
    @Override
    protected void bindInfo(final boolean mQuestionFolded, final boolean mAnswerFolded, final boolean mCommentFolded,
                            final Question question, final Answer answer, final Comment comment, final int cellType) {
        if (UIUtils.isViewVisible(infoLayout)) {
            infoLayout.bindData(mQuestionFolded, mAnswerFolded, mCommentFolded, question, answer, comment, cellType, createSchemaClickListener(2));
        } else if (UIUtils.isViewVisible(infoLayout2)) {
            infoLayout2.bindData(mQuestionFolded, mAnswerFolded, mCommentFolded, question, answer, comment, cellType, createSchemaClickListener(2));
        }
    }

    @Override
    protected void initHelper() {
        super.initHelper();
        if (infoLayout2 != null) {
            infoLayout2.hideDislike();
        }
    }

    @Override
    protected void bindInfoAction(final int feedPosition, final String questionId, final Answer answer) {
        // Without an answer, the question id is used as the item id.
        String ansId = answer != null ? answer.ansid : questionId;
        if (UIUtils.isViewVisible(infoLayout)) {
            infoLayout.bindDislike(feedPosition, createItemClickListener(ansId));
        } else if (UIUtils.isViewVisible(infoLayout2)) {
            infoLayout2.bindDislike(feedPosition, createItemClickListener(ansId));
        }
    }

    @Override
    public void unbind(final View root) {
        super.unbind(root);
        resetImage(image);
        infoLayout.clearDislikeListener();
        infoLayout2.clearDislikeListener();
    }
}
