package com.ss.android.article.base.ui;

import android.widget.AbsListView;

/**
 * Lets a drag dismiss the list only while the list is scrolled to its very top.
 */
class DragScrollListener implements AbsListView.OnScrollListener {
    private final DragDismissListView mListView;

    DragScrollListener(DragDismissListView listView) {
        mListView = listView;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        updateDragging();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        updateDragging();
    }

    private void updateDragging() {
        mListView.dragging = mListView.getChildCount() > 0 && mListView.isAtTop();
    }
}
