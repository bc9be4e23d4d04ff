/*
 * Fills the counts-and-actions strip under a feed item. bindData picks one of two modes. One is a
 * question mode with a follow count, an answer count and a write-answer button. The other shows a
 * count chosen by feedType and can add a comment count and post time. The dislike and write-answer
 * helpers attach or clear click handlers so the same view can be rebound for another row.
 */
package com.ss.android.article.wenda.feed.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.article.common.utils.ViewUtils;
import com.bytedance.common.utility.UIUtils;
import com.ss.android.article.wenda.feed.R;
import com.ss.android.newmedia.app.RelativeTimeFormatter;
import com.ss.android.wenda.api.entity.common.Answer;
import com.ss.android.wenda.api.entity.common.Comment;
import com.ss.android.wenda.api.entity.common.Question;

public class InfoLayout extends RelativeLayout {
	protected TextView answerCountView;
	protected TextView followCountView;
	protected TextView diggCountView;
	protected TextView commentCountView;
	protected TextView postTimeView;
	protected TextView writeAnswerView;
	protected ImageView dislikeView;

	public InfoLayout(Context context) {
		super(context);
	}

	public InfoLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public InfoLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Binds the child views by id; bindData and the dislike helpers rely on these fields.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		answerCountView = (TextView) findViewById(R.id.answer_count_view);
		followCountView = (TextView) findViewById(R.id.follow_count_view);
		diggCountView = (TextView) findViewById(R.id.digg_count_view);
		commentCountView = (TextView) findViewById(R.id.comment_count_view);
		postTimeView = (TextView) findViewById(R.id.post_time_view);
		writeAnswerView = (TextView) findViewById(R.id.write_answer_view);
		dislikeView = (ImageView) findViewById(R.id.dislike_view);
	}

	public void bindData(boolean isNightModeToggled, boolean shouldShowQuestion, boolean shouldShowCommentInfo,
			Question question, Answer answer, Comment comment, int feedType, OnClickListener writeAnswerListener) {
		// In question mode the answer count is the sum of nice and normal answers, e.g. 2 + 3
		// shows 5. Unlike feedType 0, this mode shows no zero text when the sum is 0. The comment
		// count and post time views are left untouched here.
		if (shouldShowQuestion) {
			UIUtils.setViewVisibility(writeAnswerView, View.VISIBLE);
			UIUtils.setViewVisibility(followCountView, View.VISIBLE);
			UIUtils.setViewVisibility(diggCountView, View.GONE);
			followCountView.setText(getResources().getString(R.string.follow_count_text, question.follow_count));
			// The schema and the question are stored as tags so the shared writeAnswerListener can
			// read them from the clicked view.
			writeAnswerView.setTag(R.id.schema, question.post_answer_url);
			// Night mode uses colour c3 and the writeicon_answer drawable; day mode uses c2 and
			// writeicon_detail_gary.
			writeAnswerView.setTextColor(isNightModeToggled ? getResources().getColor(R.color.c3) : getResources()
					.getColor(R.color.c2));
			writeAnswerView.setTag(R.id.tag_bind_data, question);
			writeAnswerView.setOnClickListener(writeAnswerListener);
			writeAnswerView.setCompoundDrawablesWithIntrinsicBounds(isNightModeToggled ? ContextCompat.getDrawable(getContext(), R.drawable.writeicon_answer) : ContextCompat.getDrawable(getContext(), R.drawable.writeicon_detail_gary), null, null, null);
			UIUtils.setViewVisibility(answerCountView, View.VISIBLE);
			answerCountView.setText(getResources().getString(R.string.answer_count_text, question.nice_ans_count + question.normal_ans_count));
		} else {
			UIUtils.setViewVisibility(writeAnswerView, View.GONE);
			UIUtils.setViewVisibility(followCountView, View.GONE);
			writeAnswerView.setClickable(false);

			// feedType 2 shows a comment's diggs, 1 shows an answer's diggs and 0 shows a
			// question's answer count. If the matching object is null, or the type is any other
			// value, answerCountView and diggCountView keep their previous visibility and text.
			if (feedType == 2 && comment != null) {
				UIUtils.setViewVisibility(answerCountView, View.GONE);
				UIUtils.setViewVisibility(diggCountView, View.VISIBLE);
				diggCountView.setText(getResources().getString(R.string.digg_count_text, comment.digg_count));
			} else if (feedType == 1 && answer != null) {
				UIUtils.setViewVisibility(answerCountView, View.GONE);
				UIUtils.setViewVisibility(diggCountView, View.VISIBLE);
				diggCountView.setText(getResources().getString(R.string.digg_count_text, answer.digg_count));
			} else if (feedType == 0 && question != null) {
				UIUtils.setViewVisibility(answerCountView, View.VISIBLE);
				UIUtils.setViewVisibility(diggCountView, View.GONE);

				// A total of 0 or below shows the dedicated zero text rather than a number.
				if (question.nice_ans_count + question.normal_ans_count <= 0) {
					answerCountView.setText(getResources().getString(R.string.answer_count_zero_text));
				} else {
					answerCountView.setText(getResources().getString(R.string.answer_count_text,
							question.nice_ans_count + question.normal_ans_count));
				}
			}

			// The comment count and post time both come from answer, with the time scaled by 1000
			// from seconds to milliseconds. setTxtAndAdjustVisible runs before the explicit
			// VISIBLE call, so the time view ends up visible either way.
			if (shouldShowCommentInfo) {
				commentCountView.setText(getResources().getString(R.string.comment_count_text, answer.comment_count));
				UIUtils.setTxtAndAdjustVisible(postTimeView, RelativeTimeFormatter.getInstance(getContext()).formatTime(
						answer.create_time * 1000L));
				UIUtils.setViewVisibility(commentCountView, View.VISIBLE);
				UIUtils.setViewVisibility(postTimeView, View.VISIBLE);

			} else {
				UIUtils.setViewVisibility(commentCountView, View.GONE);
				UIUtils.setViewVisibility(postTimeView, View.GONE);
			}
		}
		// The whole strip is made visible at the end of every bind, whichever mode ran.
		UIUtils.setViewVisibility(this, View.VISIBLE);
	}

	/**
	 * Stores the row position as a tag so a shared listener can tell rows apart, and enlarges the
	 * touch area by 20. It does not set the view visible, so a view hidden by hideDislike stays
	 * hidden.
	 */
	public void bindDislike(int position, OnClickListener listener) {
		dislikeView.setImageResource(R.drawable.dislike_icon_selector);
		dislikeView.setTag(R.id.position, Integer.valueOf(position));
		ViewUtils.extendTouchArea(dislikeView, 20, true);
		dislikeView.setOnClickListener(listener);
	}

	/**
	 * Only hides the view; the listener stays attached until clearDislikeListener runs.
	 */
	public void hideDislike() {
		UIUtils.setViewVisibility(dislikeView, View.GONE);
	}

	public void clearDislikeListener() {
		dislikeView.setOnClickListener(null);
		dislikeView.setImageDrawable(null);
	}

	/**
	 * Clears the schema tag and the listener, but not the question stored under tag_bind_data.
	 */
	public void clearWriteAnswer() {
		writeAnswerView.setTag(R.id.schema, null);
		writeAnswerView.setOnClickListener(null);
	}
}
