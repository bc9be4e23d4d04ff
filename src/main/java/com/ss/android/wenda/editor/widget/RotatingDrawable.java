/*
 * Wraps a child drawable and rotates it in discrete steps. While the animation is scheduled, run()
 * adds 360/segments degrees to the angle, invalidates, and schedules itself again through the
 * Drawable callback every interval milliseconds. draw() rotates the canvas around a pivot taken
 * from the child's bounds, which is the centre by default. Most Drawable calls are passed on to
 * the child, and the child's Callback calls are forwarded to this drawable's own callback with
 * this drawable as the source. RotatingState holds the configuration that can be shared; its
 * newDrawable creates a copy with a fresh child built from the child's own constant state.
 */
package com.ss.android.wenda.editor.widget;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

/**
 * Drawable that rotates its child drawable.
 */
public class RotatingDrawable extends Drawable implements Animatable, Drawable.Callback, Runnable {
    private RotatingState state;
    /**
     * Current rotation in degrees. It stays between 0 and 360 minus angleStep.
     */
    private float angle;
    private float angleStep;
    private boolean running;
    /**
     * Ensures the child is mutated at most once.
     */
    private boolean mutated;

    public RotatingDrawable(Drawable toRotate) {
        // With no state to copy from, the fields are set one by one below.
        state = new RotatingState(null, this, null);
        state.drawable = toRotate;
        state.centerX = 0.5f;
        state.xIsRelative = true;
        state.centerY = 0.5f;
        state.yIsRelative = true;
        // Twelve steps at 100 ms each make one full turn every 1.2 seconds.
        setSegmentCount(12);
        setFrameInterval(100);
        setupDrawable();
    }

    /**
     * Used only by RotatingState.newDrawable. setupDrawable then recomputes angleStep from the
     * copied segment count.
     */
    private RotatingDrawable(RotatingState state, Resources res) {
        this.state = new RotatingState(state, this, res);
        setupDrawable();
    }

    private void setupDrawable() {
        // calculate the angle to add on every segment
        angleStep = 360f / state.segments;

        Drawable drawable = state.drawable;
        if (drawable != null) {
            // Turns on bitmap filtering so the child looks smoother when it is drawn rotated.
            drawable.setFilterBitmap(true);
            if (drawable instanceof BitmapDrawable) {
                ((BitmapDrawable) drawable).setAntiAlias(true);
            }
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // Saving the canvas and restoring to that count keeps the rotation from leaking into later
        // drawing.
        int save = canvas.save();

        // assume the child drawable takes all the space it gets
        RotatingState state = this.state;
        Drawable drawable = state.drawable;
        Rect bounds = drawable.getBounds();

        int width = bounds.right - bounds.left;
        int height = bounds.bottom - bounds.top;

        // A relative centre is a fraction of the child's size; otherwise it is an absolute pixel
        // offset. For bounds (10,10,58,58) and a centre of 0.5, the pivot is 24 plus 10, which is
        // 34 on each axis.
        float centerX = state.xIsRelative ? (width * state.centerX) : state.centerX;
        float centerY = state.yIsRelative ? (height * state.centerY) : state.centerY;

        canvas.rotate(angle, centerX + bounds.left, centerY + bounds.top);
        drawable.draw(canvas);

        canvas.restoreToCount(save);
    }

    /*
     * Animatable methods
     */

    @Override
    public void start() {
        // Calling start() again has no effect. The running flag only guards start(); run() itself
        // never reads it.
        if (!running) {
            running = true;
            scheduleNext();
        }
    }

    @Override
    public void stop() {
        running = false;
        // cancel pending callbacks
        unscheduleSelf(this);
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    private void scheduleNext() {
        // cancel pending callbacks
        unscheduleSelf(this);
        // and add a new one
        scheduleSelf(this, SystemClock.uptimeMillis() + state.interval);
    }

    /*
     * Runnable methods
     */

    @Override
    public void run() {
        // calculate the next angle and redraw
        angle += angleStep;
        // go down to zero if we're near the end
        if (angle > 360 - angleStep) {
            angle = 0f;
        }

        // The redraw is requested before the next tick is scheduled.
        invalidateSelf();
        scheduleNext();
    }

    /*
     * Drawable methods
     */

    @Override
    public boolean setVisible(boolean visible, boolean restart) {
        // delegate to wrapped drawable
        state.drawable.setVisible(visible, restart);

        boolean changed = super.setVisible(visible, restart);

        if (visible) {
            // A change in visibility, or an explicit restart, resets the angle to 0 and schedules
            // a new tick.
            if (changed || restart) {
                // restart the animation
                angle = 0f;
                scheduleNext();
            }
        } else {
            // make sure we don't keep receiving run() calls
            unscheduleSelf(this);
        }

        return changed;
    }

    @Override
    public int getChangingConfigurations() {
        // Combines the configuration masks of this drawable, its saved state and its child.
        return super.getChangingConfigurations()
                | state.changingConfigurations
                | state.drawable.getChangingConfigurations();
    }

    @Override
    public void setAlpha(int alpha) {
        state.drawable.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        state.drawable.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        return state.drawable.getOpacity();
    }

    @SuppressLint("NewApi")
    @Override
    public void invalidateDrawable(Drawable who) {
        // Child invalidations are reported with this wrapper as the source, so the host redraws
        // the wrapper. They reach here only if the child's callback points to this drawable, as
        // the copy constructor of RotatingState sets.
        final Callback callback = getCallback();
        if (callback != null) {
            callback.invalidateDrawable(this);
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void scheduleDrawable(Drawable who, Runnable what, long when) {
        final Callback callback = getCallback();
        if (callback != null) {
            callback.scheduleDrawable(this, what, when);
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void unscheduleDrawable(Drawable who, Runnable what) {
        final Callback callback = getCallback();
        if (callback != null) {
            callback.unscheduleDrawable(this, what);
        }
    }

    @Override
    public boolean getPadding(Rect padding) {
        // delegate to wrapped drawable
        return state.drawable.getPadding(padding);
    }

    @Override
    public boolean isStateful() {
        // delegate to wrapped drawable
        return state.drawable.isStateful();
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        // The child gets exactly the wrapper's bounds, and draw() assumes the child fills them.
        state.drawable.setBounds(bounds.left, bounds.top, bounds.right, bounds.bottom);
    }

    @Override
    public int getIntrinsicWidth() {
        return state.drawable.getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return state.drawable.getIntrinsicHeight();
    }

    @Override
    public ConstantState getConstantState() {
        // A constant state is offered only when the child has one. It is checked lazily once and
        // the result is cached.
        if (state.isConstantStateReady()) {
            // The combined configuration mask is refreshed before the state is handed out.
            state.changingConfigurations = getChangingConfigurations();
            return state;
        }
        return null;
    }

    /*
     * Property setters
     */

    public void setSegmentCount(int segmentCount) {
        state.segments = segmentCount;
        // Float division: a count of zero gives an infinite step, so run() resets the angle to 0
        // on every tick.
        angleStep = 360f / state.segments;
    }

    public void setFrameInterval(int interval) {
        // The new interval takes effect the next time a tick is scheduled.
        state.interval = interval;
    }


    @Override
    public Drawable mutate() {
        // The child is mutated only when super.mutate() returns this drawable.
        if (!mutated && super.mutate() == this) {
            state.drawable.mutate();
            mutated = true;
        }

        return this;
    }

    /**
     * State holding the internal Drawables objects and values.
     */
    static final class RotatingState extends ConstantState {

        Drawable drawable;
        float centerX;
        boolean xIsRelative;
        float centerY;
        /**
         * Pivot coordinates, read either as fractions of the child's size or as pixels, according
         * to the matching flag.
         */
        boolean yIsRelative;

        /**
         * Quantity of steps per revolution
         */
        int segments;

        /**
         * Milliseconds between frames
         */
        int interval;

        /**
         * Configuration changes this state is affected by.
         */
        int changingConfigurations;

        /**
         * True once the child's constant state has been checked.
         */
        private boolean constantStateChecked;
        /**
         * Cached result of the lazy check of whether the child has a constant state.
         */
        private boolean hasConstantState;

        public RotatingState(RotatingState copyFrom, RotatingDrawable newDrawable,
                             Resources res) {
            if (copyFrom != null) {
                // copy values from the original state
                if (res != null) {
                    // Copying requires the child to have a constant state, which
                    // isConstantStateReady checks before getConstantState returns this state.
                    drawable = copyFrom.drawable.getConstantState().newDrawable(res);
                } else {
                    drawable = copyFrom.drawable.getConstantState().newDrawable();
                }
                // The new child reports to the new wrapper, so its invalidations go through that
                // wrapper's Callback methods.
                drawable.setCallback(newDrawable);

                xIsRelative = copyFrom.xIsRelative;
                centerX = copyFrom.centerX;
                yIsRelative = copyFrom.yIsRelative;
                centerY = copyFrom.centerY;

                segments = copyFrom.segments;
                interval = copyFrom.interval;

                // A copy comes from a child that is already known to have a constant state, so the
                // check is marked as done.
                constantStateChecked = true;
                hasConstantState = true;
            }
        }

        @Override
        public Drawable newDrawable() {
            return new RotatingDrawable(this, null);
        }

        @Override
        public Drawable newDrawable(Resources res) {
            return new RotatingDrawable(this, res);
        }

        @Override
        public int getChangingConfigurations() {
            return changingConfigurations;
        }

        public boolean isConstantStateReady() {
            if (!constantStateChecked) {
                // The child is queried only on the first call; later calls return the cached
                // value.
                hasConstantState = drawable.getConstantState() != null;
                constantStateChecked = true;
            }
            return hasConstantState;
        }
    }
}
