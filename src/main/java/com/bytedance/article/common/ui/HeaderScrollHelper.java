/*
 * Holds the current page container and asks it for its scrolling view on every call, so switching
 * pages only needs setCurrentScrollableContainer. isTop tells from the view's type whether it can
 * still scroll up; smoothScrollBy passes a fling on by the API each view type offers.
 */
package com.bytedance.article.common.ui;

import android.annotation.SuppressLint;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ScrollView;

/**
 * Knows the inner scrolling view of a HeaderViewPager page: whether it is scrolled to its top,
 * and hands it the rest of a fling.
 */
public class HeaderScrollHelper {
    private ScrollableContainer mCurrentScrollableContainer;

    /**
     * A page that has a scrolling view.
     */
    public interface ScrollableContainer {
        View getScrollableView();
    }

    public void setCurrentScrollableContainer(ScrollableContainer scrollableContainer) {
        mCurrentScrollableContainer = scrollableContainer;
    }

    public View getScrollableView() {
        return mCurrentScrollableContainer != null ? mCurrentScrollableContainer.getScrollableView() : null;
    }

    /**
     * True when the view cannot scroll further up (or is missing).
     */
    public boolean isTop() {
        View view = getScrollableView();
        if (view == null) {
            return true;
        }
        if (view instanceof AbsListView) {
            AbsListView list = (AbsListView) view;
            if (list.getChildCount() == 0) {
                return true;
            }
            // At the top only when the first item is showing and its top has not scrolled above
            // the top padding.
            return list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop();
        }
        if (view instanceof RecyclerView) {
            RecyclerView recyclerView = (RecyclerView) view;
            RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
            if (lm instanceof LinearLayoutManager) {
                if (recyclerView.getChildCount() == 0) {
                    return true;
                }
                int first = ((LinearLayoutManager) lm).findFirstVisibleItemPosition();
                View child = recyclerView.getChildAt(0);
                return first == 0 && child != null && child.getTop() >= recyclerView.getPaddingTop();
            }
            // Layout managers other than LinearLayoutManager fall back to the view's own check for
            // upward scrolling.
            return !recyclerView.canScrollVertically(-1);
        }
        if (view instanceof ScrollView || view instanceof WebView) {
            // These views scroll their own content, so a scroll offset of 0 or less means the top.
            return view.getScrollY() <= 0;
        }
        return !view.canScrollVertically(-1);
    }

    /**
     * Passes a fling on: velocityY in pixels a second, over distance pixels and duration ms.
     */
    @SuppressLint("NewApi")
    public void smoothScrollBy(int velocityY, int distance, int duration) {
        View view = getScrollableView();
        if (view instanceof AbsListView) {
            AbsListView list = (AbsListView) view;
            // AbsListView.fling exists only from Lollipop; older systems scroll the given distance
            // over the duration instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                list.fling(velocityY);
            } else {
                // Only this branch uses distance and duration; the others take just the velocity,
                // and other view types get no fling.
                list.smoothScrollBy(distance, duration);
            }
        } else if (view instanceof ScrollView) {
            ((ScrollView) view).fling(velocityY);
        } else if (view instanceof RecyclerView) {
            ((RecyclerView) view).fling(0, velocityY);
        } else if (view instanceof WebView) {
            ((WebView) view).flingScroll(0, velocityY);
        }
    }
}
