package com.ss.android.wenda.answer.detail2.view;

import android.view.View;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;

/**
 * The answer count is taken away once its animation has run to the end.
 */
class HideQuestionNumListener extends AnimatorListenerAdapter {
    private final DetailTitleBar titleBar;

    HideQuestionNumListener(DetailTitleBar titleBar) {
        this.titleBar = titleBar;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        titleBar.questionNumView.setVisibility(View.GONE);
    }
}
