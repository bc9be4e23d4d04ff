/*
 * Draws the bottom toolbar of an answer page, with a like (digg) control, view-comments,
 * write-comment and next-answer entries. The constructor inflates the layout into this view and
 * attaches one shared click listener to four of the child views. Callers set the callback and then
 * push state through updateDigg, setViewCommentText, setNextAnswerSelected and
 * setWriteCommentEnabled. Every setter writes to views found in initView, which the constructor
 * runs.
 */
package com.ss.android.wenda.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.article.common.ui.DiggLayout;
import com.bytedance.article.common.ui.IDiggAnimationView;
import com.bytedance.common.utility.UIUtils;
import com.ss.android.account.listener.OnViewClickListener;
import com.ss.android.article.wenda.R;
import com.ss.android.theme.ThemeManager;

public class AnswerToolBar extends LinearLayout {
    /**
     * Package-visible and may be null until setIAnswerToolBarCallback is called.
     */
    AnswerToolBarCallback callback;
    private LinearLayout diggLayout;
    DiggLayout diggTv;
    TextView diggNumTv;
    private LinearLayout viewCommentLayout;
    private TextView viewCommentTv;
    private TextView writeCommentTv;
    private TextView nextAnswerTv;
    private View root;
    private ImageView viewCommentIv;
    /**
     * A single instance serves all four clickable views, so it has to tell them apart by the
     * clicked view.
     */
    private OnViewClickListener clickListener = new AnswerToolBarClickListener(this);

    public interface AnswerToolBarCallback {
        void onDiggClick(DiggLayout diggLayout, TextView textView);

        void onNextAnswerClick();

        void onViewCommentClick();

        void onWriteCommentClick();
    }

    public AnswerToolBar(Context context) {
        // Delegates with null attributes, so both constructors reach initView and the child views
        // exist before any setter can run.
        this(context, null);
    }

    public AnswerToolBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public void setIAnswerToolBarCallback(AnswerToolBarCallback callback) {
        this.callback = callback;
    }

    private void initView() {
        // Inflates with this view as the parent, so the layout's views become children of this
        // LinearLayout and the findViewById calls below can find them.
        inflate(getContext(), R.layout.answer_tool_bar, this);
        this.root = findViewById(R.id.root);
        this.writeCommentTv = (TextView) findViewById(R.id.write_comment_tv);
        this.viewCommentTv = (TextView) findViewById(R.id.view_comment_tv);
        this.viewCommentIv = (ImageView) findViewById(R.id.view_comment_iv);
        this.writeCommentTv.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.writeicon_detailtab), null, null, null);
        this.viewCommentIv.setImageDrawable(getResources().getDrawable(R.drawable.commenticon_detailtab));
        this.viewCommentLayout = (LinearLayout) findViewById(R.id.view_comment_layout);
        this.diggLayout = (LinearLayout) findViewById(R.id.digg_layout);
        this.diggNumTv = (TextView) findViewById(R.id.digg_num_tv);
        this.diggTv = (DiggLayout) findViewById(R.id.digg_tv);
        // Passes the selected and unselected icons together with the night-mode flag, which is
        // read only once, when the view is built.
        this.diggTv.setDrawables(R.drawable.likeicon_detailtab_select, R.drawable.likeicon_detailtab, ThemeManager.isNightMode());
        this.nextAnswerTv = (TextView) findViewById(R.id.next_answer_tv);
        // The listener goes on the view-comment and digg containers rather than their inner text
        // and image views, so the whole area is clickable.
        this.writeCommentTv.setOnClickListener(this.clickListener);
        this.viewCommentLayout.setOnClickListener(this.clickListener);
        this.diggLayout.setOnClickListener(this.clickListener);
        this.nextAnswerTv.setOnClickListener(this.clickListener);
    }

    public void setViewCommentText(String text) {
        this.viewCommentTv.setText(text);
    }

    public void updateDigg(int diggNum, boolean isDigg, IDiggAnimationView iDiggAnimationView) {
        String diggNumText;
        TextView textView = this.diggNumTv;
        // A count of zero shows the fixed word 赞 instead of "0". Any other count is formatted by
        // UIUtils.getDisplayCount, for example 12 becomes its display form.
        if (diggNum == 0) {
            diggNumText = "赞";
        } else {
            diggNumText = UIUtils.getDisplayCount(diggNum);
        }
        textView.setText(diggNumText);
        // Both the number and the icon get the same selected state, so their selected styling
        // stays in step.
        this.diggNumTv.setSelected(isDigg);
        this.diggTv.setSelected(isDigg);
        this.diggTv.setDiggAnimationView(iDiggAnimationView);
    }

    public void setNextAnswerSelected(boolean selected) {
        // The value is inverted: passing true deselects the view, and false selects it.
        this.nextAnswerTv.setSelected(!selected);
    }

    public void setWriteCommentEnabled(boolean enabled) {
        this.writeCommentTv.setEnabled(enabled);
    }
}
