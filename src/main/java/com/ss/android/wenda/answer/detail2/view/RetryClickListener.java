package com.ss.android.wenda.answer.detail2.view;

import android.view.View;

/**
 * The no-data view's retry button, passed on to the listener the error view's owner set.
 */
class RetryClickListener implements View.OnClickListener {
    private final DetailErrorView errorView;

    RetryClickListener(DetailErrorView errorView) {
        this.errorView = errorView;
    }

    @Override
    public void onClick(View v) {
        if (errorView.retryClickListener != null) {
            errorView.retryClickListener.onClick(v);
        }
    }
}
