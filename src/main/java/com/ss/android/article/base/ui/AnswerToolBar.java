/*
 * A toolbar view that inflates its layout once, during construction. It routes taps on its child
 * views to one optional callback. The host feeds it a comment count and an answer's digg and bury
 * state. Taps on the write-comment text, the view-comment area and the standalone digg layout
 * share one listener that branches on view id. Digg and bury taps on the combined digg/bury view
 * each have their own listener. The callback can be set at any time, because every listener reads
 * it at tap time and drops the tap while it is null.
 */
package com.ss.android.article.base.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.article.common.ui.DiggLayout;
import com.bytedance.article.common.utils.ViewUtils;
import com.bytedance.common.utility.UIUtils;
import com.ss.android.account.helper.ThrottledClickListener;
import com.ss.android.article.base.R;
import com.ss.android.wenda.api.entity.common.Answer;

public class AnswerToolBar extends LinearLayout {

    private TextView writeCommentView;
    private View toolBar;
    private TextView commentCountView;
    private ImageView viewCommentIcon;
    private View viewCommentLayout;
    private DiggLayout diggLayout;
    /**
     * Null until setAnswerToolBarCallback is called. Listeners wired during construction read this
     * field when a tap happens, so a callback set later still receives taps on views that were
     * wired earlier.
     */
    private AnswerToolBarCallback callback;
    private View layoutWriteComment;
    private AnswerDetailDiggBuryLayout diggBuryLayout;

    /**
     * Shared by three views and branches on the tapped view's id. An id outside the three handled
     * ones is ignored, so the ids must match those in the answer_tool_bar layout.
     */
    private ThrottledClickListener clickListener = new ThrottledClickListener() {

        @Override
        public void onThrottledClick(View v) {
            if (callback == null) {
                return;
            }
            int viewId = v.getId();
            if (viewId == R.id.write_comment_tv) {
                callback.onWriteCommentClick();
            } else if (viewId == R.id.view_comment_layout) {
                callback.onViewCommentClick();
            } else if (viewId == R.id.digg_layout) {
                callback.onDiggLayoutClick(diggLayout);
            }
        }
    };

    public AnswerToolBar(Context context) {
        // Passing null attrs sends this constructor through the two-argument one, so both paths
        // inflate and wire the views.
        this(context, null);
    }


    public AnswerToolBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public void setAnswerToolBarCallback(AnswerToolBarCallback callback) {
        this.callback = callback;
    }

    /**
     * Inflation must come first, because every findViewById below depends on the children that the
     * answer_tool_bar layout adds to this view.
     */
    private void initViews() {
        inflate(getContext(), R.layout.answer_tool_bar, this);
        toolBar = findViewById(R.id.tool_bar);
        // Sets a 10dp left padding, converted to pixels. The other three sides are set to 0, which
        // replaces any padding the layout gave this view.
        toolBar.setPadding((int) UIUtils.dip2Px(getContext(), 10), 0, 0, 0);
        layoutWriteComment = findViewById(R.id.layout_write_comment);
        writeCommentView = (TextView) findViewById(R.id.write_comment_tv);
        commentCountView = (TextView) findViewById(R.id.action_comment_count);
        viewCommentIcon = (ImageView) findViewById(R.id.action_view_comment);
        viewCommentIcon.setImageDrawable(getResources().getDrawable(R.drawable.comments_svg_24dp));
        viewCommentLayout = findViewById(R.id.view_comment_layout);
        diggLayout = (DiggLayout) findViewById(R.id.digg_layout);
        diggLayout.setDiggDrawables(R.drawable.like_selected_svg_24dp, R.drawable.like_svg_24dp, false);
        diggLayout.setDiggEnabled(true);
        diggBuryLayout = (AnswerDetailDiggBuryLayout) findViewById(R.id.action_digg_bury);
        // Both targets go through ViewUtils.extendTouchArea with the same amount, 10.
        ViewUtils.extendTouchArea(viewCommentLayout, 10, true);
        ViewUtils.extendTouchArea(diggLayout, 10, true);
        // The digg/bury view takes digg and bury listeners separately. Each passes that view
        // itself to the callback, so the handler can update its state.
        diggBuryLayout.setDiggClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                if (callback != null) {
                    callback.onDiggClick(diggBuryLayout);
                }
            }
        });

        diggBuryLayout.setBuryClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                if (callback != null) {
                    callback.onBuryClick(diggBuryLayout);
                }
            }
        });
        writeCommentView.setOnClickListener(clickListener);
        viewCommentLayout.setOnClickListener(clickListener);
        diggLayout.setOnClickListener(clickListener);
    }

    public void setCommentCount(int commentCount) {
        // A count of 0 or less hides the number with INVISIBLE rather than GONE, so it keeps its
        // space and the icon beside it does not move. The text is still updated even while hidden.
        UIUtils.setViewVisibility(commentCountView, commentCount > 0 ? VISIBLE : INVISIBLE);
        commentCountView.setText(UIUtils.getDisplayCount(commentCount));
    }


    /**
     * The answer's flags are ints read as booleans. For example, is_digg 1 marks the answer as
     * digged, and 0 or less does not. The method makes the digg/bury view visible, which undoes
     * that part of showDiggOnly. The answer must be non-null.
     */
    public void bindAnswer(Answer answer) {
        UIUtils.setViewVisibility(diggBuryLayout, View.VISIBLE);
        diggBuryLayout.setDiggStatus(answer.is_digg > 0);
        diggBuryLayout.setBuryStatus(answer.is_buryed > 0);
        diggBuryLayout.setDiggCount(answer.digg_count);
    }

    /**
     * Hides the comment entry, the digg/bury view and the spacer, and shows the standalone digg
     * layout instead. Only bindAnswer brings the digg/bury view back, and nothing here restores
     * the comment entry.
     */
    public void showDiggOnly() {
        viewCommentLayout.setVisibility(GONE);
        diggBuryLayout.setVisibility(GONE);
        findViewById(R.id.space).setVisibility(GONE);
        diggLayout.setVisibility(VISIBLE);
    }

    /**
     * Exposes the standalone digg layout so that a caller can update its state directly.
     */
    public DiggLayout getDiggLayout() {
        return diggLayout;
    }

    public void setWriteCommentEnabled(boolean enabled) {
        writeCommentView.setEnabled(enabled);
    }

    /**
     * onDiggClick and onBuryClick both receive the same digg/bury view instance. onDiggLayoutClick
     * receives the standalone digg layout.
     */
    public interface AnswerToolBarCallback {
        void onWriteCommentClick();
        void onViewCommentClick();
        void onDiggLayoutClick(DiggLayout diggLayout);
        void onBuryClick(AnswerDetailDiggBuryLayout buryView);
        void onDiggClick(AnswerDetailDiggBuryLayout diggView);
    }
}
