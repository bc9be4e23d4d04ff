package com.ss.android.wenda.answer.detail2.view;

import android.view.View;

import com.nineoldandroids.a.a_2;
import com.nineoldandroids.a.b_2;

/**
 * The answer count is taken away once its animation has run to the end.
 */
class HideQuestionNumListener extends b_2 {
    private final DetailTitleBar titleBar;

    HideQuestionNumListener(DetailTitleBar titleBar) {
        this.titleBar = titleBar;
    }

    @Override
    public void a(a_2 animation) {
        titleBar.questionNumView.setVisibility(View.GONE);
    }
}
