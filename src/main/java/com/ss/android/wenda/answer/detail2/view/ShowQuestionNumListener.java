/*
 * Shows the title bar's answer count view the moment its animator starts, so the view is visible
 * for the whole run of the animation.
 */
package com.ss.android.wenda.answer.detail2.view;

import android.view.View;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;

/**
 * The answer count becomes visible as its animation starts.
 */
class ShowQuestionNumListener extends AnimatorListenerAdapter {
    private final DetailTitleBar titleBar;

    ShowQuestionNumListener(DetailTitleBar titleBar) {
        this.titleBar = titleBar;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        titleBar.questionNumView.setVisibility(View.VISIBLE);
    }
}
