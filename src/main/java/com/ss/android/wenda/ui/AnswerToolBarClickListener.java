package com.ss.android.wenda.ui;

import android.view.View;

import com.ss.android.account.listener.OnViewClickListener;
import com.ss.android.article.wenda.R;

/**
 * Clicks on the answer tool bar's write, view-comments, digg and next-answer views, handed to the
 * bar's callback once it has one.
 */
class AnswerToolBarClickListener extends OnViewClickListener {
    private final AnswerToolBar toolBar;

    AnswerToolBarClickListener(AnswerToolBar toolBar) {
        this.toolBar = toolBar;
    }

    @Override
    public void onViewClick(View v) {
        AnswerToolBar.AnswerToolBarCallback callback = toolBar.callback;
        if (callback == null) {
            return;
        }
        int id = v.getId();
        if (id == R.id.write_comment_tv) {
            callback.onWriteCommentClick();
        } else if (id == R.id.view_comment_layout) {
            callback.onViewCommentClick();
        } else if (id == R.id.digg_layout) {
            callback.onDiggClick(toolBar.diggTv, toolBar.diggNumTv);
        } else if (id == R.id.next_answer_tv) {
            callback.onNextAnswerClick();
        }
    }
}
