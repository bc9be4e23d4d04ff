package com.ss.android.wenda.detail.activity;

import android.content.Context;
import android.util.AttributeSet;

import com.ss.android.theme.ThemeManager;
import com.ss.android.wenda.editor.HeaderViewPager;

/**
 * The answer page's header pager: the question header scrolls away above the answer pages. While
 * locked (a video in full screen) the header keeps its place whatever the reader drags.
 */
public class DetailHeaderViewPager extends HeaderViewPager {
    private boolean mLocked;
    private int mScrollBeforeFullScreen;

    public DetailHeaderViewPager(Context context) {
        super(context);
    }

    public DetailHeaderViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isNightMode() {
        return ThemeManager.isNightMode();
    }

    public void lockScroll() {
        mLocked = true;
    }

    /**
     * Lets the header move again after a lock, and after the page's content changed (a comment added, the
     * comments opened) settles it against the current page.
     */
    public void updateScrollState() {
        mLocked = false;
        scrollTo(getScrollX(), getScrollY());
    }

    /**
     * Full screen shows the page from its top with the header out of the way; leaving it puts the header back
     * where it was.
     */
    public void setFullScreen(boolean fullScreen) {
        if (fullScreen) {
            mScrollBeforeFullScreen = getScrollY();
            mLocked = false;
            scrollTo(0, 0);
            mLocked = true;
        } else {
            mLocked = false;
            scrollTo(0, mScrollBeforeFullScreen);
        }
    }

    @Override
    public void scrollTo(int x, int y) {
        if (mLocked) {
            return;
        }
        super.scrollTo(x, y);
    }
}
