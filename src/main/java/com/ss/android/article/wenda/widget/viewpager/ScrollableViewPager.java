/*
 * SSViewPager whose paging can be switched off: with scrollable false both touch handlers return
 * false, so the pager neither intercepts its children's events nor consumes its own, and drags no
 * longer change pages.
 */
package com.ss.android.article.wenda.widget.viewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.ss.android.common.ui.view.SSViewPager;

public class ScrollableViewPager extends SSViewPager {

    private boolean scrollable = true;

    public ScrollableViewPager(Context context) {
        super(context);
    }

    public ScrollableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if(scrollable) {
            return super.onTouchEvent(ev);
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if(scrollable) {
            return super.onInterceptTouchEvent(ev);
        }
        return false;
    }

    public void setScrollble(boolean scrollable) {
        // Defaults to true and takes effect from the next touch event.
        this.scrollable = scrollable;
    }
}
