package com.ss.android.wenda.answer.detail2.view;

import android.view.View;

import com.nineoldandroids.a.a_2;
import com.nineoldandroids.a.b_2;

/**
 * The answer count becomes visible as its animation starts.
 */
class ShowQuestionNumListener extends b_2 {
    private final DetailTitleBar titleBar;

    ShowQuestionNumListener(DetailTitleBar titleBar) {
        this.titleBar = titleBar;
    }

    @Override
    public void d(a_2 animation) {
        titleBar.questionNumView.setVisibility(View.VISIBLE);
    }
}
