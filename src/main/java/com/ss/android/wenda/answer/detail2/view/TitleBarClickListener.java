/*
 * A throttled click handler shared by the title bar's views that routes by view id to the bar's
 * callbacks, which are read at click time and so may be set after this listener is attached.
 */
package com.ss.android.wenda.answer.detail2.view;

import android.view.View;

import com.ss.android.account.helper.ThrottledClickListener;
import com.ss.android.article.wenda.R;

/**
 * Clicks on the title bar's back, more and answer-count views, handed to the bar's callbacks.
 */
class TitleBarClickListener extends ThrottledClickListener {
    private final DetailTitleBar titleBar;

    TitleBarClickListener(DetailTitleBar titleBar) {
        this.titleBar = titleBar;
    }

    @Override
    public void onThrottledClick(View v) {
        int id = v.getId();
        // The answer-count layout has its own listener; other ids need childViewClickCallback, and
        // any id besides back and more does nothing.
        if (id == R.id.question_num_layout) {
            if (titleBar.questionNumClickListener != null) {
                titleBar.questionNumClickListener.onQuestionNumClicked();
            }
        } else if (titleBar.childViewClickCallback != null) {
            if (id == R.id.back) {
                titleBar.childViewClickCallback.onBackClicked();
            } else if (id == R.id.top_more_title) {
                titleBar.childViewClickCallback.onMoreClicked();
            }
        }
    }
}
