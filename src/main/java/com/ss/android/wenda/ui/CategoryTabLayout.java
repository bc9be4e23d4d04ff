/*
 * Extends SlidingTabLayout to report its own scroll changes to one optional listener and to give
 * the first tab separate padding. Setting a listener replaces the previous one, and null stops the
 * callbacks.
 */
package com.ss.android.wenda.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.bytedance.common.utility.l;
import com.ss.android.tablayout.SlidingTabLayout;

public class CategoryTabLayout extends SlidingTabLayout{
    public OnScrollChangedListener scrollListener;

    public CategoryTabLayout(Context context) {
        super(context);
    }

    public CategoryTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollChangedListener(OnScrollChangedListener scrollChangedListener) {
        scrollListener = scrollChangedListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The superclass runs first, and then the listener receives the same new and old
        // horizontal and vertical scroll offsets.
        super.onScrollChanged(l, t, oldl, oldt);
        if(scrollListener != null) {
            scrollListener.onScrolled(l, t, oldl, oldt);
        }
    }

    @Override
    protected float getTabPadding(int index, TextView text) {
        // Tab 0 takes its padding from l.b with the context and 20, while every other tab keeps
        // the superclass value.
        return index == 0 ? l.b(getContext(), 20) : super.getTabPadding(index, text);
    }

    public interface OnScrollChangedListener {
        void onScrolled(int l, int t, int oldl, int oldt);
    }
}
