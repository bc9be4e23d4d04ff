/*
 * Renders a light answer card. bind() resolves the question and answer through FeedCellUtils and
 * hides the card if the listener, cell, question or answer is missing. Otherwise it fills the
 * author header, the question title and abstract, an optional video, the counts and the dislike
 * button, and finally the whole-card click target and impression binding. The listener is kept in
 * feedActionListener because the video helper, the dislike callback and the impression step read
 * it later. unbind() resets the video, the image hierarchies, and the schema tags and click
 * listeners of the title and the root view.
 */
package com.ss.android.article.wenda.feed.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.bytedance.article.common.impression.ImpressionLinearLayout;
import com.bytedance.article.common.model.auth.ImageUrlUtils;
import com.bytedance.article.common.utils.ViewUtils;
import com.bytedance.common.utility.UIUtils;
import com.bytedance.common.utility.collection.CollectionUtils;
import com.ss.android.account.helper.ThrottledClickListener;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.feature.app.schema.AdsAppActivity;
import com.ss.android.article.wenda.feed.R;
import com.ss.android.article.wenda.feed.dynamic.FeedCellUtils;
import com.ss.android.article.wenda.feed.dynamic.VideoCardHelper;
import com.ss.android.article.wenda.feed.list.FeedVisibilityListener;
import com.ss.android.article.wenda.utils.WendaUtils;
import com.ss.android.image.AsyncImageView;
import com.ss.android.wenda.api.entity.common.Answer;
import com.ss.android.wenda.api.entity.common.Question;
import com.ss.android.wenda.api.entity.common.User;
import com.ss.android.wenda.api.entity.feed.AnswerCell;
import com.ss.android.wenda.api.entity.feed.FeedCell;
import com.ss.android.wenda.api.entity.feed.WendaImage;

/**
 * 轻信息流回答
 */
public class LightAnswerFeedItem extends ImpressionLinearLayout implements FeedItemView {

    private View userInfoView;
    private AsyncImageView userAvatarView;
    private TextView userNameView;
    private AsyncImageView userVerifiedIcon;
    private TextView userIntroView;

    private TextView questionNameView;

    private View answerContentView;
    private TextView answerDescView;
    private AsyncImageView answerImageView;

    private ViewStub videoLayoutStub;

    private TextView diggCountView;
    private TextView commentCountView;
    private ImageView dislikeView;

    /**
     * Created lazily for the first cell with a video and reused on later binds. It is also stored
     * as the view's R.id.tag_feed_list_video_help tag, so code that holds only the view can reach
     * it.
     */
    private VideoCardHelper videoHelper;
    private FeedVisibilityListener feedActionListener;

    public LightAnswerFeedItem(Context context) {
        super(context);
    }

    public LightAnswerFeedItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LightAnswerFeedItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        userInfoView = findViewById(R.id.user_info_item);
        userAvatarView = (AsyncImageView) findViewById(R.id.user_avatar);
        userNameView = (TextView) findViewById(R.id.user_name);
        userVerifiedIcon = (AsyncImageView) findViewById(R.id.user_verified_icon);
        userIntroView = (TextView) findViewById(R.id.user_intro);

        questionNameView = (TextView) findViewById(R.id.question_name);

        answerContentView = findViewById(R.id.answer_content_view);
        answerDescView = (TextView) findViewById(R.id.answer_desc);
        answerImageView = (AsyncImageView) findViewById(R.id.answer_image);

        videoLayoutStub = (ViewStub) findViewById(R.id.video_layout_stub);

        diggCountView = (TextView) findViewById(R.id.digg_count_view);
        commentCountView = (TextView) findViewById(R.id.comment_count_view);
        dislikeView = (ImageView) findViewById(R.id.dislike_view);
    }

    @Override
    public void bind(FeedVisibilityListener listener, FeedCell data, int position, int listType) {
        // feedActionListener is assigned only after this check, so a bind rejected here keeps the
        // previous listener.
        if (listener == null || data == null) {
            UIUtils.setViewVisibility(this, View.GONE);
            return;
        }

        feedActionListener = listener;

        Question question = FeedCellUtils.getQuestion(data);
        if (question == null) {
            UIUtils.setViewVisibility(this, View.GONE);
            return;
        }

        Answer answer = FeedCellUtils.getAnswer(data);
        if (answer == null) {
            UIUtils.setViewVisibility(this, View.GONE);
            return;
        }

        // The sub-binders run in this order with bindFooter last, so the card becomes visible only
        // after every child has been filled.
        bindUser(data);

        bindQuestion(question, answer, data.answer_cell);

        bindVideo(data, answer, question.qid);

        bindAnswerStats(answer, position);

        bindFooter(data);

    }

    private void bindUser(FeedCell cell) {
        // Without an author the header is hidden, and none of its child views are updated.
        if (cell.answer_layer_struct == null || cell.answer_layer_struct.user == null) {
            UIUtils.setViewVisibility(userInfoView, View.GONE);
            return;
        }

        User user = cell.answer_layer_struct.user;
        userAvatarView.setUrl(user.avatar_url);

        UIUtils.setTxtAndAdjustVisible(userNameView, user.uname);

        // An is_verify of 0 hides the badge. Any other value, negatives included, shows it with
        // the icon taken from user_auth_info.
        if (user.is_verify == 0) {
            UIUtils.setViewVisibility(userVerifiedIcon, View.GONE);
        } else {
            UIUtils.setViewVisibility(userVerifiedIcon, View.VISIBLE);
            ImageUrlUtils.setAuthIcon(userVerifiedIcon, user.user_auth_info);
        }

        // The intro shows only when both the intro text and the auth type derived from
        // user_auth_info are non-empty. For example, an intro with no auth type stays hidden.
        if (TextUtils.isEmpty(user.user_intro) || TextUtils.isEmpty(ImageUrlUtils.getAuthType(user.user_auth_info))) {
            UIUtils.setViewVisibility(userIntroView, View.GONE);
        } else {
            userIntroView.setText(user.user_intro);
            UIUtils.setViewVisibility(userIntroView, View.VISIBLE);
        }

        userInfoView.setTag(R.id.schema, user.user_schema);
        userInfoView.setOnClickListener(schemaClickListener);
        UIUtils.setViewVisibility(userInfoView, View.VISIBLE);
    }

    private void bindQuestion(Question question, Answer answer, AnswerCell answerCell) {
        questionNameView.setText(question.title);
        // The title gets a tag and listener only when a list schema exists. unbind clears both, so
        // a reused view without a schema does not open the old one.
        if (!TextUtils.isEmpty(question.question_list_schema)) {
            questionNameView.setTag(R.id.schema, question.question_list_schema);
            questionNameView.setOnClickListener(schemaClickListener);
        }

        // An empty abstract hides the whole content block, image included, and skips the image
        // logic below.
        if (TextUtils.isEmpty(answer.abstract_text)) {
            UIUtils.setViewVisibility(answerContentView, View.GONE);
            return;
        }

        answerDescView.setText(answer.abstract_text);
        UIUtils.setViewVisibility(answerContentView, View.VISIBLE);

        // With a thumbnail, the abstract is limited to the line count configured for cards with a
        // picture; with an empty thumbnail list, it uses the count for cards without one. When the
        // cell has no wenda_image at all, the image is hidden and maxLines is left unchanged.
        if (answerCell != null && answerCell.extra != null && answerCell.extra.wenda_image != null) {
            WendaImage wendaImage = answerCell.extra.wenda_image;
            if (!CollectionUtils.isEmpty(wendaImage.thumb_image_list)) {
                answerImageView.setImage(wendaImage.thumb_image_list.get(0));
                UIUtils.setViewVisibility(answerImageView, View.VISIBLE);

                answerDescView.setMaxLines(AppData.getInstance().getAppSettings().getWdSettingHelper().getFeedLineCountWithPic());

            } else {
                UIUtils.setViewVisibility(answerImageView, View.GONE);

                answerDescView.setMaxLines(AppData.getInstance().getAppSettings().getWdSettingHelper().getFeedLineCountWithoutPic());

            }
        } else {
            UIUtils.setViewVisibility(answerImageView, View.GONE);
        }
    }

    private void bindVideo(FeedCell cell, Answer answer, String qid) {
        // Cells without a video return before the helper is touched, so videoHelper is built only
        // once a video cell arrives.
        if (cell.video_cell == null || cell.video_cell.video == null) {
            return;
        }

        if (videoHelper == null && feedActionListener != null) {
            videoHelper = new VideoCardHelper(feedActionListener.getHostContext(), feedActionListener.getCategoryName());
            setTag(R.id.tag_feed_list_video_help, videoHelper);
        }

        videoHelper.bindVideo(cell.video_cell.video, qid, answer.ansid, answer.share_data, videoLayoutStub);
    }

    private void bindAnswerStats(Answer answer, int position) {
        // A count below 1 shows the fixed no-digg or no-comment string. Otherwise
        // WendaUtils.formatCount formats the number into the template, e.g. a digg_count of 0
        // shows no_digg_text.
        if (answer.digg_count < 1) {
            diggCountView.setText(R.string.no_digg_text);
        } else {
            diggCountView.setText(getResources().getString(R.string.feed_digg_count_text,  WendaUtils.formatCount(answer.digg_count)));
        }

        if (answer.comment_count < 1) {
            commentCountView.setText(R.string.no_comment_text);
        } else {
            commentCountView.setText(getResources().getString(R.string.comment_count_text,  WendaUtils.formatCount(answer.comment_count)));
        }

        // Position and answer id are stored as tags because the shared dislikeClickListener reads
        // them back from the clicked view. extendTouchArea is called with 20 to enlarge the tap
        // target.
        dislikeView.setTag(R.id.position, position);
        dislikeView.setTag(R.id.tag_bind_id, answer.ansid);
        ViewUtils.extendTouchArea(dislikeView, 20, true);
        dislikeView.setOnClickListener(dislikeClickListener);
    }

    private void bindFooter(FeedCell cell) {
        // A tap on the card body opens the schema that FeedCellUtils derives from the cell.
        String schema = FeedCellUtils.getSchema(cell);
        setTag(R.id.schema, schema);
        setOnClickListener(schemaClickListener);

        // The card is made visible only here, after bind has passed all its checks.
        UIUtils.setViewVisibility(this, View.VISIBLE);

        // Impressions are recorded only when the listener provides both a manager and a group.
        if (feedActionListener != null && feedActionListener.getImpressionManager() != null && feedActionListener.getImpressionGroup() != null) {
            feedActionListener.getImpressionManager().bindImpression(feedActionListener.getImpressionGroup(), cell, this);
        }
    }


    @Override
    public void unbind(View view) {
        if (videoHelper != null) {
            videoHelper.reset();
        }

        // Clears exactly the title and root tags and listeners that bind may set. This keeps a
        // recycled view from opening a previous cell's schema.
        questionNameView.setTag(R.id.schema, null);
        questionNameView.setOnClickListener(null);

        resetImage(userAvatarView);
        resetImage(userVerifiedIcon);

        resetImage(answerImageView);

        setTag(R.id.schema, null);
        setOnClickListener(null);
    }

    /**
     * A null view or a null hierarchy is skipped; otherwise the hierarchy's reset is called.
     */
    private void resetImage(AsyncImageView view) {
        if (view == null || view.getHierarchy() == null) {
            return;
        }

        view.getHierarchy().reset();
    }

    /**
     * Marks the clicked view selected. When the listener exists and the position tag is an
     * Integer, it reports the position, the view and the answer id tag through onItemImpression.
     */
    private ImageView.OnClickListener dislikeClickListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
            v.setSelected(true);

            if (feedActionListener != null && v != null && v.getTag(R.id.position) instanceof Integer) {
                feedActionListener.onItemImpression((Integer)v.getTag(R.id.position), v, (String) v.getTag(R.id.tag_bind_id));
            }
        }
    };

    /**
     * Starts the schema stored in the clicked view's R.id.schema tag; tags that are not a String,
     * or are empty, are ignored.
     */
    private OnClickListener schemaClickListener = new ThrottledClickListener() {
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
}
