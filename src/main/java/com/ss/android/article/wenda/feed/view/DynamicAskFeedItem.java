/*
 * Shows one question entry from a user's activity feed: author header, a title beside an optional
 * cover image or video thumbnail with duration, a write-answer link and an answer count. bind
 * checks the cell chain, shows the row and stores the listener, cell and activity for later
 * refreshes. It then fills the title, header, media, question links and row click in that order.
 * Media binding fixes the cover width before bindTitle measures the title against the remaining
 * width, and the measured line count decides whether the text block is centred or top-aligned next
 * to the image. Click targets are schema strings in each view's tag, opened by listeners from
 * initHelper.
 */
package com.ss.android.article.wenda.feed.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.article.common.helper.ImageSizeHelper;
import com.bytedance.article.common.impression.ImpressionLinearLayout;
import com.bytedance.article.common.ui.DrawableButton;
import com.bytedance.common.utility.UIUtils;
import com.bytedance.common.utility.collection.CollectionUtils;
import com.ss.android.account.helper.ThrottledClickListener;
import com.ss.android.article.base.feature.app.constant.ArticleDimens;
import com.ss.android.article.base.feature.app.schema.AdsAppActivity;
import com.ss.android.article.base.util.TextViewUtils;
import com.ss.android.article.wenda.feed.R;
import com.ss.android.article.wenda.feed.dynamic.FeedImageSizes;
import com.ss.android.article.wenda.feed.list.FeedVisibilityListener;
import com.ss.android.article.wenda.widget2.UserInfoLayout;
import com.ss.android.image.AsyncImageView;
import com.ss.android.image.Image;
import com.ss.android.wenda.api.entity.common.Question;
import com.ss.android.wenda.api.entity.common.dynamic.Dynamic;
import com.ss.android.wenda.api.entity.common.dynamic.DynamicBase;
import com.ss.android.wenda.api.entity.feed.FeedCell;
import com.ss.android.wenda.api.entity.feed.VideoInfo;

/**
 * 动态中的提问 item
 */
public class DynamicAskFeedItem extends ImpressionLinearLayout implements FeedItemView, UserInfoLayout.UserInfoCallback {

    private TextView titleView;
    private TextView writeAnswerView;
    private TextView answerCountView;
    private AsyncImageView coverImage;
    private DrawableButton durationButton;

    private View rightImageWrapper;
    private View leftContent;
    private DynamicTopLayout userInfoLayout;
    private FeedCell feedCell;
    private Dynamic dynamic;
    private FeedVisibilityListener feedContext;


    public DynamicAskFeedItem(Context context) {
        super(context);
    }

    public DynamicAskFeedItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DynamicAskFeedItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        userInfoLayout = findViewById(R.id.user_info_layout);
        coverImage = findViewById(R.id.item_right_image);
        durationButton = findViewById(R.id.right_video_time);
        leftContent = findViewById(R.id.feed_left_content_wrapper);
        rightImageWrapper = findViewById(R.id.right_image_wrapper);
        titleView = findViewById(R.id.feed_question_title);
        writeAnswerView = findViewById(R.id.write_answer_view);
        answerCountView = findViewById(R.id.answer_count_view);
    }

    @Override
    public void bind(FeedVisibilityListener feedContext, FeedCell feedCell, int position, int recyclerViewType) {
        // Invalid cells hide the item. Valid ones make it visible again.
        if (feedContext == null || feedCell == null ||
                feedCell.dongtai_cell == null || feedCell.dongtai_cell.dongtai == null ||
                feedCell.dongtai_cell.dongtai.base == null) {
            UIUtils.setViewVisibility(this, View.GONE);
            return;
        }
        UIUtils.setViewVisibility(this, View.VISIBLE);

        this.feedContext = feedContext;
        this.feedCell = feedCell;
        this.dynamic = feedCell.dongtai_cell.dongtai;

        DynamicBase base = feedCell.dongtai_cell.dongtai.base;
        Question question = base.question;
        // With no question the row stays visible, but none of its views are rebound.
        if (question == null) {
            return;
        }
        // Set before bindMedia because bindTitle measures the text already in the view.
        titleView.setText(question.title);

        bindUserInfo(feedCell);
        bindMedia(base, feedCell);
        bindQuestion(question);
        bindActions(feedCell, feedContext);
    }

    private void bindUserInfo(FeedCell feedCell) {
        // The header gets its own fresh click listener, which opens whatever schema tag the
        // clicked view holds.
        userInfoLayout.bind(feedCell.cell_id, feedCell.dongtai_cell.dongtai, initHelper(), feedContext);
    }

    private void bindMedia(DynamicBase base, FeedCell feedCell) {
        ViewGroup.LayoutParams layoutParams = coverImage.getLayoutParams();
        // The cover width is fixed for every cell so that bindTitle can subtract it from the
        // content width.
        layoutParams.width = FeedImageSizes.getInstance().getMultiImageWidth();
        coverImage.setLayoutParams(layoutParams);

        if (CollectionUtils.isEmpty(base.video_list)) {
            // No video: show the first image if present, otherwise hide the image area; in the
            // image case the duration badge is hidden.
            if (CollectionUtils.isEmpty(base.image_list) == false && base.image_list.get(0) != null) {
                Image image = base.image_list.get(0);
                UIUtils.setViewVisibility(rightImageWrapper, View.VISIBLE);
                UIUtils.setViewVisibility(durationButton, View.GONE);
                // The image is loaded only when it has a local URI, a URL or a non-empty URL list.
                if (image != null && (image.local_uri != null || image.url != null ||
                        image.url_list != null && image.url_list.size() > 0)) {
                    coverImage.setImage(image);
                }
                bindTitle(feedCell);
            } else {
                UIUtils.setViewVisibility(rightImageWrapper, View.GONE);
                bindTitle(feedCell);
            }
        } else {
            // Video case: the image area is always visible and shows the first video's cover.
            VideoInfo info = base.video_list.get(0);
            UIUtils.setViewVisibility(rightImageWrapper, View.VISIBLE);
            Image image = info.cover_pic;
            if (image != null && (image.local_uri != null || image.url != null ||
                    image.url_list != null && image.url_list.size() > 0)) {
                coverImage.setImage(image);
            }

            // A positive duration shows formatted text; otherwise the badge shows no text and gets
            // a minimum width of ArticleDimens.dip20Px, leaving only the play icon.
            if (info.duration > 0) {
                durationButton.setText(ImageSizeHelper.formatDuration(info.duration), true);
            } else {
                durationButton.setText("", false);
                durationButton.setMinWidth(ArticleDimens.dip20Px, true);
            }
            // The play icon and centred gravity are set on every bind, with or without duration
            // text.
            durationButton.setDrawable(ContextCompat.getDrawable(getContext(), R.drawable.arrow_triangle_right_svg), false);
            durationButton.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL, false);

            UIUtils.setViewVisibility(durationButton, View.VISIBLE);
            bindTitle(feedCell);
        }
    }

    private void bindQuestion(Question question) {
        writeAnswerView.setTag(R.id.schema, question.post_answer_url);
        // Tapping opens the post_answer_url kept in the tag.
        writeAnswerView.setOnClickListener(initHelper());
        // The count is nice_ans_count plus normal_ans_count; e.g. 3 and 5 give 8, formatted by
        // answer_count_text.
        answerCountView.setText(getResources().getString(
                R.string.answer_count_text, question.nice_ans_count + question.normal_ans_count));
    }

    private void bindTitle(FeedCell feedCell) {
        // Text width is the content width minus the cover width and the image wrapper's left and
        // right margins; e.g. 690 - 226 - (15 + 15) = 434 px.
        int screenWidth = FeedImageSizes.getInstance().getContentWidth();
        int imageWidth = coverImage.getLayoutParams().width;
        int paddingAndMargin = 0;
        if (rightImageWrapper.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            paddingAndMargin = ((ViewGroup.MarginLayoutParams) rightImageWrapper.getLayoutParams()).leftMargin +
                    ((ViewGroup.MarginLayoutParams) rightImageWrapper.getLayoutParams()).rightMargin;
        }
        int maxWidth = screenWidth - imageWidth - paddingAndMargin;

        int newLines = 0;
        Pair<FeedCell.TitleStyle, Integer> titleStyleIntegerPair = feedCell.titleLineCount;
        FeedCell.TitleStyle titleStyle = FeedCell.TitleStyle.fromView(titleView, maxWidth);
        // The line count is cached on the cell together with the text style it was measured under.
        // It is recomputed only when no pair is stored or when the style derived from the view and
        // width differs.
        if (titleStyleIntegerPair == null || !titleStyleIntegerPair.first.equals(titleStyle)) {
            newLines = TextViewUtils.getLineCount(titleView.getText(), titleView, maxWidth);
            feedCell.titleLineCount = new Pair<>(titleStyle, newLines);
        } else {
            newLines = titleStyleIntegerPair.second;
        }
        // Fewer than three lines centre the text block vertically beside the image; three or more
        // pin it to the top.
        if (newLines < 3) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            params.addRule(RelativeLayout.LEFT_OF, R.id.right_image_wrapper);
            leftContent.setLayoutParams(params);
        } else {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.LEFT_OF, R.id.right_image_wrapper);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            leftContent.setLayoutParams(params);
        }
    }

    private void bindActions(final FeedCell cell, FeedVisibilityListener feedContext) {
        // The row opens the activity's own schema, not the base content's.
        setTag(R.id.schema, cell.dongtai_cell.dongtai.schema);
        setOnClickListener(initHelper());

        if (feedContext != null && feedContext.getImpressionManager() != null && feedContext.getImpressionGroup() != null) {
            feedContext.getImpressionManager().bindImpression(feedContext.getImpressionGroup(), cell, this);
        }
    }

    @Override
    public void unbind(View view) {
        if (coverImage != null) {
            // Resetting the image hierarchy drops the shown picture before the view is reused.
            coverImage.getHierarchy().reset();
        }
        if (userInfoLayout != null) {
            userInfoLayout.releaseAvatar();
        }
    }

    /**
     * Returns a new throttled listener on each call. It opens the clicked view's schema tag with
     * this item's context and ignores missing or empty tags.
     */
    protected View.OnClickListener initHelper() {
        return new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                if (v == null || DynamicAskFeedItem.this.getContext() == null) {
                    return;
                }
                if (v.getTag(R.id.schema) instanceof String) {
                    String schema = (String) v.getTag(R.id.schema);
                    if (!TextUtils.isEmpty(schema)) {
                        AdsAppActivity.startAdsAppActivity(DynamicAskFeedItem.this.getContext(), schema, null);
                    }
                }
            }
        };
    }

    @Override
    public void onAction() {
        // Does nothing until a successful bind has stored the cell, activity and listener.
        if (userInfoLayout != null && feedCell != null && dynamic != null && feedContext != null) {
            userInfoLayout.refreshActions(feedCell.cell_id, dynamic, feedContext);
        }
    }
}
