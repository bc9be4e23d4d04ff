package com.ss.android.wenda.answer.detail2.view;

import android.view.View;

/**
 * A tap on the tips popup closes it at once.
 */
class TipsClickListener implements View.OnClickListener {
    private final DetailTitleBar titleBar;

    TipsClickListener(DetailTitleBar titleBar) {
        this.titleBar = titleBar;
    }

    @Override
    public void onClick(View v) {
        v.removeCallbacks(titleBar.dismissTipsRunnable);
        titleBar.dismissTipsRunnable.run();
    }
}
