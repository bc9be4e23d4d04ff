/*
 * Scroller whose five-argument startScroll multiplies the requested duration by a settable factor
 * and truncates the result, so 250 ms at 4.5 becomes 1125 ms; the default 1.0 leaves durations
 * unchanged.
 */
package com.ss.android.article.wenda.widget.viewpager;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

class DurationScaledScroller extends Scroller {
    private double durationFactor = 1.0;

    public DurationScaledScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    public void setDurationFactor(double factor) {
        this.durationFactor = factor;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(startX, startY, dx, dy, (int) (duration * durationFactor));
    }
}
