/*
 * A Scroller whose every startScroll runs for the stored duration, 1500 ms unless setDuration
 * changes it, ignoring any duration the caller passes.
 */
package com.ss.android.comment;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class FixedDurationScroller extends Scroller {

    private int duration = 1500;// 滑动速度，持续多久滑动到某位置

    public FixedDurationScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int originalDuration) {
        super.startScroll(startX, startY, dx, dy, duration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, duration);
    }

    /**
     * Affects only scrolls started after this call.
     */
    public void setDuration(int duration){
        this.duration = duration;
    }

}
