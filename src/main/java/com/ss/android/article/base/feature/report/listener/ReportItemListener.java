package com.ss.android.article.base.feature.report.listener;

import android.view.View;

/**
 * A click in a report dialog: the view, its data and its position. The dialogs call onClick,
 * which passes on to onItemClick unless overridden.
 */
public abstract class ReportItemListener<T> {
    public void onItemClick(View view, T data, int index) {
    }

    public void onClick(View view, T data, int index) {
        onItemClick(view, data, index);
    }
}
