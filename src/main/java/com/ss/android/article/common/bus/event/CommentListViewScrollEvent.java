/*
 * Tells whether the comment list in the given tab is scrolled to its top.
 */
package com.ss.android.article.common.bus.event;

public class CommentListViewScrollEvent {
    public int mCurrentTab;
    public boolean isAtTop;

    public CommentListViewScrollEvent(int currentTab, boolean isAtTop) {
        mCurrentTab = currentTab;
        this.isAtTop = isAtTop;
    }
}
