/*
 * Renders a feed card that invites the user to answer a question. bind() hides the whole view when
 * the cell, its invite_question_cell_card or that card's question is missing. Otherwise it fills
 * the optional header, the question title, the info row and the bottom action from the card. All
 * navigation goes through one throttled listener, schemaClickListener, which reads the target from
 * the clicked view's R.id.schema tag, so each clickable view is tagged before the listener is
 * attached. A tap on the info row both navigates and logs an "answer_requesting_write_answer"
 * event. unbind() does nothing, so each bind() must overwrite all the state it relies on.
 */
package com.ss.android.article.wenda.feed.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bytedance.article.common.impression.ImpressionLinearLayout;
import com.bytedance.article.common.utils.ViewUtils;
import com.bytedance.common.utility.UIUtils;
import com.bytedance.common.utility.view.DrawableCenterTextView;
import com.ss.android.account.helper.ThrottledClickListener;
import com.ss.android.article.base.feature.app.schema.AdsAppActivity;
import com.ss.android.article.wenda.feed.R;
import com.ss.android.article.wenda.feed.list.FeedVisibilityListener;
import com.ss.android.common.lib.AppLogNewUtils;
import com.ss.android.wenda.api.entity.common.Question;
import com.ss.android.wenda.api.entity.feed.FeedCell;

import org.json.JSONException;
import org.json.JSONObject;

public class InviteQuestionFeedItem extends ImpressionLinearLayout implements FeedItemView {

    /**
     * Shown, together with lineView, only for cards whose is_profit_user is positive.
     */
    private TextView headNameView;
    private TextView questionNameView;

    private InfoLayout infoLayout;
    private DrawableCenterTextView bottomView;

    private View lineView;

    public InviteQuestionFeedItem(Context context) {
        super(context);
    }

    public InviteQuestionFeedItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InviteQuestionFeedItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        headNameView = (TextView) findViewById(R.id.head_name_view);
        questionNameView = (TextView) findViewById(R.id.question_name_view);

        infoLayout = (InfoLayout) findViewById(R.id.info_view);
        bottomView = (DrawableCenterTextView) findViewById(R.id.bottom_view);
        lineView = findViewById(R.id.line_view);
    }

    @Override
    public void bind(final FeedVisibilityListener listener, FeedCell data, int position, int listType) {
        // Any missing level hides the card and returns before a child view is touched, so the
        // later reads of invite_question_cell_card and question cannot hit null.
        if (data == null || data.invite_question_cell_card == null || data.invite_question_cell_card.question == null) {
            UIUtils.setViewVisibility(this, View.GONE);
            return;
        }

        // A recycled view may have been set to GONE by an earlier bind with incomplete data, so it
        // is made visible again here.
        UIUtils.setViewVisibility(this, View.VISIBLE);

        ViewGroup.MarginLayoutParams layoutParams = null;
        // Header and divider appear only when is_profit_user > 0, and the title's top margin then
        // shrinks from padding12 to padding8. The left and right margins stay at
        // feed_horizontal_margin in both branches. Example: is_profit_user = 0 hides both views
        // and uses padding12.
        if (data.invite_question_cell_card.is_profit_user > 0) {
            headNameView.setText(data.invite_question_cell_card.head_text);
            UIUtils.setViewVisibility(headNameView, View.VISIBLE);
            UIUtils.setViewVisibility(lineView, View.VISIBLE);
            // The margins are changed on the title's existing params object in place. The cast
            // throws ClassCastException if the parent supplies params without margins.
            layoutParams = (ViewGroup.MarginLayoutParams) questionNameView.getLayoutParams();
            layoutParams.setMargins(getResources().getDimensionPixelOffset(R.dimen.feed_horizontal_margin),
                    getResources().getDimensionPixelOffset(R.dimen.padding8), getResources().getDimensionPixelOffset(R.dimen.feed_horizontal_margin), 0);
        } else {
            UIUtils.setViewVisibility(headNameView, View.GONE);
            UIUtils.setViewVisibility(lineView, View.GONE);
            layoutParams = (ViewGroup.MarginLayoutParams) questionNameView.getLayoutParams();
            layoutParams.setMargins(getResources().getDimensionPixelOffset(R.dimen.feed_horizontal_margin),
                    getResources().getDimensionPixelOffset(R.dimen.padding12), getResources().getDimensionPixelOffset(R.dimen.feed_horizontal_margin), 0);
        }

        // The bottom action takes both its text and its navigation target from the card. The
        // schema is stored as a tag because the shared schemaClickListener reads its target from
        // whichever view was clicked.
        UIUtils.setTxtAndAdjustVisible(bottomView, data.invite_question_cell_card.schema_text);
        bottomView.setTag(R.id.schema, data.invite_question_cell_card.schema);
        bottomView.setOnClickListener(schemaClickListener);

        final Question question = data.invite_question_cell_card.question;
        questionNameView.setText(question.title);
        // The info row's click first navigates with the clicked view's own schema tag, then logs
        // the write-answer event with this question's qid and the listener's category name.
        infoLayout.bindData(false, true, false, question, null, null, 0, new OnClickListener() {
            @Override
            public void onClick(View v) {
                schemaClickListener.onClick(v);
                reportWriteAnswerRequest(question.qid, listener.getCategoryName());
            }
        });
        // The dislike callback receives question.qid as its extra info. It reports only when the
        // clicked view carries an Integer R.id.position tag.
        infoLayout.bindDislike(position, createPositionClickListener(listener, question.qid));

        // Impressions are recorded only when the listener provides both a manager and a group;
        // otherwise the card binds without impression tracking.
        if (listener != null && listener.getImpressionManager() != null && listener.getImpressionGroup() != null) {
            listener.getImpressionManager().bindImpression(listener.getImpressionGroup(), data, this);
        }
        // Tapping anywhere else on the card opens the question's list schema through the same
        // shared listener.
        setTag(R.id.schema, question.question_list_schema);
        setOnClickListener(schemaClickListener);
    }

    /**
     * The returned listener marks the clicked view selected on every tap. It calls
     * onItemImpression with the position and info only when listener is non-null and the view's
     * R.id.position tag holds an Integer, so a view without that tag just becomes selected.
     */
    protected OnClickListener createPositionClickListener(final FeedVisibilityListener listener, final String info) {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setSelected(true);
                if (listener != null && v != null && v.getTag(R.id.position) instanceof Integer) {
                    listener.onItemImpression((Integer)v.getTag(R.id.position), v, info);
                }
            }
        };
    }

    /**
     * The source field is the fixed value "wait_for_ans". A JSONException from put is ignored, so
     * the event is still sent with whichever fields were added before the failure.
     */
    private void reportWriteAnswerRequest(String qid, String category) {
        JSONObject json = new JSONObject();
        try {
            json.put("question_id", qid);
            json.put("category_name", category);
            json.put("source", "wait_for_ans");
        } catch (JSONException e) {
            //ignore
        }

        AppLogNewUtils.onEventV3("answer_requesting_write_answer", json);
    }

    @Override
    public void unbind(View view) {

    }

    /**
     * Starts the schema stored in the clicked view's R.id.schema tag, using the Activity that
     * ViewUtils resolves from the view. A tag that is not a String, or is an empty String, is
     * ignored, so an untagged view does nothing on click.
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
