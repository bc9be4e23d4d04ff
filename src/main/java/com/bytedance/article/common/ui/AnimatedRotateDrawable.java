/*
 * Wraps a drawable and passes bounds, alpha and color filter on to it, adding only a rotation when
 * drawn. start schedules run through the drawable callback, and each run advances mDegrees,
 * invalidates and schedules the next frame until stop unschedules it. Visibility changes restart
 * or stop the cycle, and the inner drawable's invalidate and schedule requests are passed up as
 * this drawable's own.
 */
package com.bytedance.article.common.ui;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

/**
 * Turns another drawable round its centre, one turn a second, in 12 steps, while running.
 */
public class AnimatedRotateDrawable extends Drawable implements Drawable.Callback, Runnable, Animatable {
    private static final int FRAMES = 12;
    /**
     * 1000 / 12 is 83 in integer division, so a full turn takes 996 ms.
     */
    private static final int FRAME_DURATION = 1000 / FRAMES;

    private final Drawable mDrawable;
    private float mDegrees;
    private boolean mRunning;

    public AnimatedRotateDrawable(Drawable drawable) {
        mDrawable = drawable;
        if (mDrawable != null) {
            mDrawable.setCallback(this);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (mDrawable == null) {
            return;
        }
        Rect bounds = getBounds();
        int saveCount = canvas.save();
        // Restoring the saved count afterwards keeps the rotation from affecting whatever is drawn
        // next.
        canvas.rotate(mDegrees, bounds.exactCenterX(), bounds.exactCenterY());
        mDrawable.draw(canvas);
        canvas.restoreToCount(saveCount);
    }

    @Override
    public void start() {
        if (!mRunning) {
            mRunning = true;
            nextFrame();
        }
    }

    @Override
    public void stop() {
        mRunning = false;
        unscheduleSelf(this);
    }

    @Override
    public boolean isRunning() {
        return mRunning;
    }

    @Override
    public void run() {
        // Each step adds 360 / 12 = 30 degrees, and the modulo wraps 330 + 30 back to 0.
        mDegrees = (mDegrees + 360f / FRAMES) % 360f;
        invalidateSelf();
        nextFrame();
    }

    private void nextFrame() {
        // Unscheduling first leaves a single pending frame, so a restart from setVisible does not
        // double the speed.
        unscheduleSelf(this);
        scheduleSelf(this, SystemClock.uptimeMillis() + FRAME_DURATION);
    }

    @Override
    public boolean setVisible(boolean visible, boolean restart) {
        boolean changed = super.setVisible(visible, restart);
        if (visible) {
            if (changed || restart) {
                // Clearing mRunning forces start to reschedule even while the animation is already
                // running.
                mRunning = false;
                start();
            }
        } else {
            stop();
        }
        return changed;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        if (mDrawable != null) {
            mDrawable.setBounds(bounds);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return mDrawable != null ? mDrawable.getIntrinsicWidth() : -1;
    }

    @Override
    public int getIntrinsicHeight() {
        return mDrawable != null ? mDrawable.getIntrinsicHeight() : -1;
    }

    @Override
    public void setAlpha(int alpha) {
        if (mDrawable != null) {
            mDrawable.setAlpha(alpha);
        }
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        if (mDrawable != null) {
            mDrawable.setColorFilter(colorFilter);
        }
    }

    @Override
    public int getOpacity() {
        return mDrawable != null ? mDrawable.getOpacity() : android.graphics.PixelFormat.TRANSPARENT;
    }

    @Override
    public void invalidateDrawable(Drawable who) {
        invalidateSelf();
    }

    @Override
    public void scheduleDrawable(Drawable who, Runnable what, long when) {
        scheduleSelf(what, when);
    }

    @Override
    public void unscheduleDrawable(Drawable who, Runnable what) {
        unscheduleSelf(what);
    }
}
