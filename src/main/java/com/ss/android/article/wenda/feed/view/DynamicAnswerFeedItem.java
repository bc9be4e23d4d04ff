/*
 * Shows one answer entry from a user's activity feed: author header, question title, answer
 * excerpt, optional video and thumbnails, and a bottom bar. bind checks the cell chain and stores
 * the listener, cell and activity object for later refreshes. It then builds the log payload that
 * the thumbnails reuse and fills each part in a fixed order, before wiring the row click and
 * impression tracking. Clicks on the row, title or header open the schema string kept in the
 * clicked view's tag. unbind releases the avatar, bottom bar, thumbnails and video so the recycled
 * view can be rebound.
 */
package com.ss.android.article.wenda.feed.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.bytedance.article.common.cache.TextLayoutCache;
import com.bytedance.article.common.impression.ImpressionLinearLayout;
import com.bytedance.article.common.utils.ViewUtils;
import com.bytedance.common.utility.UIUtils;
import com.bytedance.common.utility.collection.CollectionUtils;
import com.ss.android.account.helper.ThrottledClickListener;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.feature.app.schema.AdsAppActivity;
import com.ss.android.article.base.ui.EllipsizeTextView;
import com.ss.android.article.wenda.feed.R;
import com.ss.android.article.wenda.feed.dynamic.FeedCellUtils;
import com.ss.android.article.wenda.feed.dynamic.VideoCardHelper;
import com.ss.android.article.wenda.feed.list.FeedVisibilityListener;
import com.ss.android.article.wenda.thumb.ThumbGridController;
import com.ss.android.article.wenda.thumb.ThumbImageAdapter;
import com.ss.android.article.wenda.widget2.UserInfoLayout;
import com.ss.android.common.lib.AppLogNewUtils;
import com.ss.android.image.Image;
import com.ss.android.wenda.api.entity.common.Answer;
import com.ss.android.wenda.api.entity.common.Question;
import com.ss.android.wenda.api.entity.common.dynamic.Dynamic;
import com.ss.android.wenda.api.entity.common.dynamic.DynamicBase;
import com.ss.android.wenda.api.entity.common.dynamic.DynamicShowStyle;
import com.ss.android.wenda.api.entity.common.dynamic.DynamicShowStyleBase;
import com.ss.android.wenda.api.entity.feed.FeedCell;
import com.ss.android.wenda.api.entity.feed.VideoInfo;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 动态中的回答 item
 */
public class DynamicAnswerFeedItem extends ImpressionLinearLayout implements FeedItemView, UserInfoLayout.UserInfoCallback {

    protected TextView questionView;
    protected EllipsizeTextView answerDescView;
    private ViewStub thumbStub;
    private ViewStub videoLayoutStub;
    private ThumbGridController imageHelper;
    private VideoCardHelper videoHelper;

    private JSONObject logExtra;
    private DynamicTopLayout userInfoLayout;
    private DynamicBottomLayout bottomLayout;
    private FeedCell feedCell;
    private Dynamic dynamic;

    protected FeedVisibilityListener feedContext;
    /**
     * Must be set through setFeedCellView before any bind whose answer has text, because
     * bindAnswer reads its impressionHelper to get a cached text layout.
     */
    protected FeedCellItem feedCellListener;

    /**
     * One shared listener serves several views: each clickable view carries its own target in the
     * R.id.schema tag, so changing a view's target means changing the tag, not the listener.
     */
    protected View.OnClickListener schemaClickListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
            if (v.getTag(R.id.schema) instanceof String) {
                String schema = (String) v.getTag(R.id.schema);
                if (!TextUtils.isEmpty(schema)) {
                    AdsAppActivity.startAdsAppActivity(ViewUtils.getActivity(v), schema, null);
                }
            }
        }
    };


    public DynamicAnswerFeedItem(Context context) {
        super(context);
    }

    public DynamicAnswerFeedItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DynamicAnswerFeedItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        userInfoLayout = findViewById(R.id.user_info_layout);
        questionView = findViewById(R.id.question_name);
        answerDescView = findViewById(R.id.answer_desc);
        thumbStub = findViewById(R.id.thumb_stub);
        videoLayoutStub = findViewById(R.id.video_layout_stub);
        bottomLayout = findViewById(R.id.bottom_layout);
    }

    @Override
    public void bind(FeedVisibilityListener feedContext, FeedCell feedCell, int position, int recyclerViewType) {
        // Any missing link from the listener down to the activity base hides the whole row; a
        // later valid bind shows it again in bindActions.
        if (feedContext == null || feedCell == null ||
                feedCell.dongtai_cell == null || feedCell.dongtai_cell.dongtai == null ||
                feedCell.dongtai_cell.dongtai.base == null) {
            UIUtils.setViewVisibility(this, View.GONE);
            return;
        }

        this.feedContext = feedContext;
        this.feedCell = feedCell;
        this.dynamic = feedCell.dongtai_cell.dongtai;

        DynamicBase base = feedCell.dongtai_cell.dongtai.base;
        Answer answer = base.answer;

        // Built before the images are bound, because bindImages passes it to the thumb controller
        // and the picture click listener logs it.
        logExtra = buildLogExtra(answer);

        bindUserInfo(feedCell);
        bindExtra(feedCell.dongtai_cell.dongtai, feedCell.dongtai_cell.show_style);
        // A status of zero or below hides the question and excerpt, skips video and images, and
        // calls the initHelper hook; the header and bottom bar are still bound.
        if (base == null || base.status <= 0) {
            UIUtils.setViewVisibility(questionView, View.GONE);
            UIUtils.setViewVisibility(answerDescView, View.GONE);
            initHelper();
        } else {
            Question question = base.question;
            bindQuestion(question);
            bindAnswer(answer, base.schema, base.show_style, !CollectionUtils.isEmpty(base.image_list));
            // Video needs the question for its id, and only the first list entry is shown.
            if (!CollectionUtils.isEmpty(base.video_list) && question != null) {
                bindVideo(base.video_list.get(0), answer, question.qid);
            }
            // Runs after bindAnswer, so its max-line setting is the one that sticks.
            bindImages(base.image_list, base.large_image_list);
        }
        bindBottom(feedCell.dongtai_cell.dongtai);
        // Last step: sets the row target, makes the row visible and registers the impression.
        bindActions(feedCell);
    }

    private void bindUserInfo(FeedCell feedCell) {
        if (userInfoLayout != null) {
            userInfoLayout.bind(feedCell.cell_id, feedCell.dongtai_cell.dongtai, this.schemaClickListener, feedContext);
        }
    }

    /**
     * Hook for subclasses to draw extra content from the activity and its show style; it is called
     * before the body is bound.
     */
    protected void bindExtra(Dynamic dynamic, DynamicShowStyle style) {
        // do nothing
    }

    protected void bindQuestion(Question question) {
        if (question == null || TextUtils.isEmpty(question.title)) {
            UIUtils.setViewVisibility(questionView, View.GONE);
        } else {
            questionView.setText(question.title);
            // Without a list schema the tag and listener are cleared, so a recycled view does not
            // open the previous question's list.
            if (!TextUtils.isEmpty(question.question_list_schema)) {
                questionView.setTag(R.id.schema, question.question_list_schema);
                questionView.setOnClickListener(schemaClickListener);
            } else {
                questionView.setTag(R.id.schema, null);
                questionView.setOnClickListener(null);
                questionView.setClickable(false);
            }
            UIUtils.setViewVisibility(questionView, View.VISIBLE);
        }
    }

    protected void bindAnswer(Answer answer, String schema, DynamicShowStyleBase show_style, boolean hasImage) {
        if (answer == null || TextUtils.isEmpty(answer.abstract_text)) {
            UIUtils.setViewVisibility(answerDescView, View.GONE);
        } else {
            UIUtils.setViewVisibility(answerDescView, View.VISIBLE);
            // The available width is the screen minus the horizontal feed margin on both sides;
            // e.g. 1080 px with a 30 px margin leaves 1020 px for the cached layout.
            int screenWidth = UIUtils.getScreenWidth(getContext());
            int horizontalPadding = getResources().getDimensionPixelOffset(R.dimen.feed_horizontal_margin) * 2;

            TextLayoutCache.LayoutEntry layoutEntry =
                    feedCellListener.impressionHelper.obtainLayout(answer.abstract_text, answerDescView, screenWidth - horizontalPadding);
            if (hasImage) {
                // Line limits come from app settings and differ with and without pictures.
                answerDescView.setMaxLines(AppData.getInstance().getAppSettings().getWdSettingHelper().getFeedLineCountWithPic());
            } else {
                answerDescView.setMaxLines(AppData.getInstance().getAppSettings().getWdSettingHelper().getFeedLineCountWithoutPic());
            }

            answerDescView.setSuffix("");

            // Uses the precomputed layout and line count rather than measuring the text again.
            answerDescView.setLayoutInfo(answer.abstract_text, layoutEntry.layout, layoutEntry.lineCount);
        }
    }

    private void bindImages(List<Image> imageList, List<Image> largeImagelist) {
        // Created lazily on the first bind and kept across rebinds of this view.
        if (imageHelper == null) {
            imageHelper = new ThumbGridController();
        }

        imageHelper.showThumbs(thumbStub, imageList, largeImagelist, pictureClickListener, logExtra.toString());
        if (CollectionUtils.isEmpty(imageList)) {
            // Repeats the image-dependent line limit chosen in bindAnswer, based on the same image
            // list.
            answerDescView.setMaxLines(AppData.getInstance().getAppSettings().getWdSettingHelper().getFeedLineCountWithoutPic());
        } else {
            answerDescView.setMaxLines(AppData.getInstance().getAppSettings().getWdSettingHelper().getFeedLineCountWithPic());
        }
    }

    private void bindVideo(VideoInfo videoInfo, Answer answer, String qid) {
        if (answer == null) {
            return;
        }

        // Created once per view and also stored under the video-helper tag on this view.
        if (videoHelper == null && feedContext != null) {
            videoHelper = new VideoCardHelper(feedContext.getHostContext(), feedContext.getCategoryName());
            setTag(R.id.tag_feed_list_video_help, videoHelper);
        }
        videoHelper.bindVideo(videoInfo, qid, answer.ansid, answer.share_data, videoLayoutStub);
    }

    private void bindBottom(Dynamic dynamic) {
        bottomLayout.bindData(dynamic, feedContext);
    }

    private void bindActions(final FeedCell cell) {
        String schema = FeedCellUtils.getSchema(cell);

        setTag(R.id.schema, schema);
        setOnClickListener(schemaClickListener);

        UIUtils.setViewVisibility(this, View.VISIBLE);

        if (feedContext != null && feedContext.getImpressionManager() != null && feedContext.getImpressionGroup() != null) {
            feedContext.getImpressionManager().bindImpression(feedContext.getImpressionGroup(), cell, this);
        }
    }

    public void setFeedCellView(FeedCellItem feedCellView) {
        this.feedCellListener = feedCellView;
    }

    /**
     * Both answer_id and group_id carry the answer id, and the category comes from feedContext,
     * which must already be set. A JSONException is swallowed and the partly filled object is
     * returned.
     */
    private JSONObject buildLogExtra(Answer answer) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("category_name", feedContext.getCategoryName());
            jsonObject.put("position", "category_cell");
            if (answer != null) {
                jsonObject.put("answer_id", answer.ansid);
                jsonObject.put("group_id", answer.ansid);
                jsonObject.put("question_id", answer.qid);
            }
        } catch (JSONException e) {
        }
        return jsonObject;
    }

    @Override
    public void unbind(View view) {
        if (userInfoLayout != null) {
            userInfoLayout.releaseAvatar();
        }
        if (bottomLayout != null) {
            bottomLayout.release();
        }
        if (imageHelper != null) {
            imageHelper.hide();
        }
        if (videoHelper != null) {
            videoHelper.reset();
        }
        // Clears the row target, so a click between unbind and the next bind does nothing.
        setTag(R.id.schema, null);
        setOnClickListener(null);
    }

    /**
     * Hook for subclasses, called only when the activity status is zero or below.
     */
    protected void initHelper() {
        // do nothing
    }


    @Override
    public void onAction() {
        // Works only after a successful bind has stored the cell, activity and listener; otherwise
        // it does nothing.
        if (userInfoLayout != null && feedCell != null && dynamic != null && feedContext != null) {
            userInfoLayout.refreshActions(feedCell.cell_id, dynamic, feedContext);
        }
    }

    private ThumbImageAdapter.OnThumbClickListener pictureClickListener = new ThumbImageAdapter.OnThumbClickListener() {
        @Override
        public void onThumbClick(int index) {
            // Every thumbnail click logs the same payload built at bind time; the tapped index is
            // not included.
            AppLogNewUtils.onEventV3("cell_click_picture", logExtra);
        }
    };
}
