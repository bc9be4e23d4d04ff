/*
 * ViewPager variant whose paging can be switched off: while scrollable is false, touch handling
 * and interception both return false without reaching the superclass, so swipes pass through to
 * other views. setScrollable toggles this at any time, and paging starts enabled.
 */
package com.ss.android.comment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.ss.android.common.ui.view.SSViewPager;

public class CommentViewPager extends SSViewPager {

    private boolean scrollable = true;

    public CommentViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommentViewPager(Context context) {
        super(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return scrollable && super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return scrollable && super.onInterceptTouchEvent(event);
    }

    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }
}
