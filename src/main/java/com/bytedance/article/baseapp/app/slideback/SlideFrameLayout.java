/*
 * Hosts the first child as the screen's content and moves it horizontally in two ways. A
 * ViewDragHelper drag starts from the left edge and settles either back to 0 or out to the full
 * width. A Scroller-driven slide-in comes from the right edge through moveToRightAndSlideIn. Both
 * paths end in onContentMoved, which recomputes mSlideOffset, tells every SlidingListener and
 * redraws. drawChild then paints the previous screen in the strip the content has uncovered, with
 * a shadow along the content's edge. While a slide-in runs, touches go to FrameLayout's default
 * handling and computeScroll drives only the Scroller.
 */
package com.bytedance.article.baseapp.app.slideback;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds a screen's content as its first child. Dragging from the left edge moves the content to
 * the right and shows the previous screen's snapshot underneath; listeners get the slide offset
 * (0 in place, 1 slid fully away) and the drag state.
 */
public class SlideFrameLayout extends FrameLayout {
    /**
     * A release with no horizontal velocity slides the content away only when the slide offset is
     * past this fraction.
     */
    private static final float FINISH_OFFSET = 0.5f;
    /**
     * Given in dp per second and scaled by density, so the helper ignores slower flings.
     */
    private static final int MIN_FLING_VELOCITY = 400;
    private static final int SHADOW_WIDTH_DP = 12;

    private final ViewDragHelper mDragHelper;
    private final List<SlidingListener> mSlidingListeners = new ArrayList<>();
    private final Drawable mShadowDrawable;
    private final int mShadowWidth;
    private boolean mSlideable = true;
    /**
     * Cached by onContentMoved and read by onViewReleased and drawPrevious, so it lags the content
     * only until the next move.
     */
    private float mSlideOffset;
    private float mScaleProportion = 1f;

    private View mPreviousSnapshotView;
    private Drawable mPreviousBackground;
    private Drawable mCustomPreviewDrawable;
    private boolean mDrawCustomPreview;
    private float mPreviousOffset;

    /**
     * Non-null only while a slide-in is running; touch handling checks it to stay out of the way.
     */
    private Scroller mSlideInScroller;
    private SlideInListener mSlideInListener;

    public interface SlidingListener {
        /**
         * state is a ViewDragHelper state: 0 idle, 1 dragging, 2 settling.
         */
        void onSlideStateChanged(int state);

        void onPanelSlide(View view, float slideOffset);

        /**
         * The content came to rest; slideFromRight is true when it came in from the right
         * (a slide-in), false after a drag.
         */
        void continueSettling(View view, boolean slideFromRight);
    }

    public interface SlideInListener {
        void onSlideInFinished();
    }

    public SlideFrameLayout(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        mDragHelper = ViewDragHelper.create(this, 1f, new DragCallback());
        // Only the left edge can start a drag; a content view at rest is captured through
        // onEdgeDragStarted.
        mDragHelper.setEdgeTrackingEnabled(ViewDragHelper.EDGE_LEFT);
        mDragHelper.setMinVelocity(MIN_FLING_VELOCITY * density);
        mShadowWidth = (int) (SHADOW_WIDTH_DP * density);
        mShadowDrawable = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT,
                new int[]{0x33000000, 0x00000000});
        // Without this, FrameLayout skips its own drawing pass, and the shadow and preview drawing
        // rely on that pass.
        setWillNotDraw(false);
    }

    public void setSlideable(boolean slideable) {
        mSlideable = slideable;
    }

    public boolean isSlideable() {
        return mSlideable;
    }

    public void addSlidingListener(SlidingListener listener) {
        // Null and a listener already added are ignored, so each listener is called once per
        // event.
        if (listener != null && !mSlidingListeners.contains(listener)) {
            mSlidingListeners.add(listener);
        }
    }

    public void addSlideListener(SlidingListener listener) {
        addSlidingListener(listener);
    }

    /**
     * The previous screen is drawn at this scale when the slide starts and grows to full size as
     * the slide completes.
     */
    public void setActivityTransitionScaleProportion(float proportion) {
        mScaleProportion = proportion;
    }

    /**
     * Snapshot mode: the given view is drawn over the background at the given horizontal offset.
     */
    public void offsetPreviousSnapshot(View view, float offset, Drawable background) {
        mDrawCustomPreview = false;
        mPreviousSnapshotView = view;
        mPreviousBackground = background;
        mPreviousOffset = offset;
        invalidate();
    }

    /**
     * Custom mode: only the drawable is drawn, and the snapshot view and background are dropped.
     */
    public void offsetPreviousSnapshot(float offset, Drawable drawable) {
        mDrawCustomPreview = true;
        mCustomPreviewDrawable = drawable;
        mPreviousSnapshotView = null;
        mPreviousBackground = null;
        mPreviousOffset = offset;
        invalidate();
    }

    /**
     * Replaces the drawable only; the drawing mode stays as the last offsetPreviousSnapshot call
     * left it.
     */
    public void setCustomPreviewDrawable(Drawable drawable) {
        mCustomPreviewDrawable = drawable;
        invalidate();
    }

    /**
     * Puts the content back in place and forgets the snapshot.
     */
    public void reset() {
        // Stops any drag settling and any slide-in before moving the content, so neither can move
        // it again afterwards.
        mDragHelper.abort();
        if (mSlideInScroller != null) {
            mSlideInScroller.forceFinished(true);
            mSlideInScroller = null;
        }
        View content = getContentView();
        if (content != null) {
            // Offsetting by minus the current left puts the content's left edge back at 0.
            content.offsetLeftAndRight(-content.getLeft());
        }
        mSlideOffset = 0f;
        mPreviousSnapshotView = null;
        mPreviousBackground = null;
        mDrawCustomPreview = false;
        invalidate();
    }

    /**
     * Places the content just off the right edge and slides it in over duration ms.
     */
    public void moveToRightAndSlideIn(SlideInListener listener, int duration, Interpolator interpolator) {
        final View content = getContentView();
        // With no content there is nothing to animate: the listener is told at once and no
        // SlidingListener is called.
        if (content == null) {
            if (listener != null) {
                listener.onSlideInFinished();
            }
            return;
        }
        mSlideInListener = listener;
        mSlideInScroller = new Scroller(getContext(), interpolator);
        // Before layout the width is 0, so the display width is used instead.
        int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        // The scroll runs from x = width down to 0, and computeScroll copies getCurrX onto the
        // content's left edge.
        mSlideInScroller.startScroll(width, 0, -width, 0, duration);
        // The content is moved off screen right away, so the first frame does not show it in
        // place.
        content.offsetLeftAndRight(width - content.getLeft());
        ViewCompat.postInvalidateOnAnimation(this);
    }

    private View getContentView() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // A slide-in in progress blocks dragging, so the helper and the Scroller never move the
        // content at the same time.
        if (!mSlideable || mSlideInScroller != null) {
            return super.onInterceptTouchEvent(ev);
        }
        try {
            return mDragHelper.shouldInterceptTouchEvent(ev);
        } catch (RuntimeException e) {
            // A RuntimeException from the helper just leaves the event uncaptured for this layout.
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mSlideable || mSlideInScroller != null) {
            return super.onTouchEvent(ev);
        }
        try {
            // Returning true afterwards keeps the rest of the gesture coming to this layout.
            mDragHelper.processTouchEvent(ev);
        } catch (RuntimeException e) {
            return false;
        }
        return true;
    }

    @Override
    public void computeScroll() {
        // The slide-in takes precedence, and drag settling is not advanced while it runs.
        if (mSlideInScroller != null) {
            View content = getContentView();
            boolean more = mSlideInScroller.computeScrollOffset();
            if (content != null) {
                content.offsetLeftAndRight(mSlideInScroller.getCurrX() - content.getLeft());
                onContentMoved(content);
            }
            if (more) {
                ViewCompat.postInvalidateOnAnimation(this);
            } else {
                // State is cleared before any callback, so a listener may start a new slide-in or
                // a drag without it being undone.
                mSlideInScroller = null;
                SlideInListener listener = mSlideInListener;
                mSlideInListener = null;
                // Listeners are called on a copy, so one that adds a listener during the call does
                // not break the loop.
                for (SlidingListener l : new ArrayList<>(mSlidingListeners)) {
                    l.continueSettling(content, true);
                }
                if (listener != null) {
                    listener.onSlideInFinished();
                }
            }
            return;
        }
        // Advances the settle started in onViewReleased; true means the view is still moving and
        // another frame is needed.
        if (mDragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    private void onContentMoved(View content) {
        int width = getWidth();
        // The left edge as a fraction of the width, kept within 0 to 1; for example, left 540 in a
        // 1080-wide layout gives 0.5.
        mSlideOffset = width > 0 ? Math.max(0f, Math.min(1f, content.getLeft() / (float) width)) : 0f;
        for (SlidingListener l : new ArrayList<>(mSlidingListeners)) {
            l.onPanelSlide(content, mSlideOffset);
        }
        invalidate();
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        // Only a content view slid to the right uncovers anything. The previous screen is drawn
        // first, then the content, then the shadow in the mShadowWidth strip left of its edge.
        if (child == getContentView() && child.getLeft() > 0) {
            drawPrevious(canvas, child.getLeft());
            boolean result = super.drawChild(canvas, child, drawingTime);
            mShadowDrawable.setBounds(child.getLeft() - mShadowWidth, child.getTop(),
                    child.getLeft(), child.getBottom());
            mShadowDrawable.draw(canvas);
            return result;
        }
        return super.drawChild(canvas, child, drawingTime);
    }

    private void drawPrevious(Canvas canvas, int contentLeft) {
        int saveCount = canvas.save();
        // The clip limits the previous screen to the uncovered strip from 0 to the content's left
        // edge.
        canvas.clipRect(0, 0, contentLeft, getHeight());
        canvas.translate(mPreviousOffset, 0);
        // The scale grows linearly with the offset; for example, proportion 0.9 at offset 0.5
        // gives 0.9 + 0.1 × 0.5 = 0.95, and at offset 1 it is full size.
        float scale = mScaleProportion + (1f - mScaleProportion) * mSlideOffset;
        if (scale != 1f) {
            canvas.scale(scale, scale, getWidth() / 2f, getHeight() / 2f);
        }
        // The last offsetPreviousSnapshot overload called picks between the custom drawable and
        // the snapshot view with its background.
        if (mDrawCustomPreview) {
            if (mCustomPreviewDrawable != null) {
                mCustomPreviewDrawable.setBounds(0, 0, getWidth(), getHeight());
                mCustomPreviewDrawable.draw(canvas);
            }
        } else {
            if (mPreviousBackground != null) {
                mPreviousBackground.setBounds(0, 0, getWidth(), getHeight());
                mPreviousBackground.draw(canvas);
            }
            if (mPreviousSnapshotView != null) {
                mPreviousSnapshotView.draw(canvas);
            }
        }
        canvas.restoreToCount(saveCount);
    }

    private class DragCallback extends ViewDragHelper.Callback {
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // A view at rest (left 0) is not captured by touch here. Once slid, touching it again
            // picks it up.
            return mSlideable && child == getContentView() && child.getLeft() > 0;
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            // A nonzero range lets the helper apply touch slop horizontally; 0 disables horizontal
            // capture when sliding is off.
            return mSlideable ? getWidth() : 0;
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // Keeps the content between its resting place and fully off screen to the right.
            return Math.max(0, Math.min(left, getWidth()));
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            // Returning the current top keeps the content from moving vertically.
            return child.getTop();
        }

        @Override
        public void onEdgeDragStarted(int edgeFlags, int pointerId) {
            View content = getContentView();
            if (mSlideable && content != null) {
                // captureChildView bypasses tryCaptureView, which is how a content view at rest
                // starts being dragged.
                mDragHelper.captureChildView(content, pointerId);
            }
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            onContentMoved(changedView);
        }

        /**
         * A fling to the right, or a release past half the width, slides the content away;
         * anything else brings it back.
         */
        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            int width = getWidth();
            // Velocities below the minimum arrive as 0. For example, any rightward fling goes
            // away, a leftward one comes back, and a still release at offset 0.6 goes away.
            boolean away = xvel > 0 || (xvel == 0 && mSlideOffset > FINISH_OFFSET);
            mDragHelper.settleCapturedViewAt(away ? width : 0, releasedChild.getTop());
            ViewCompat.postInvalidateOnAnimation(SlideFrameLayout.this);
        }

        @Override
        public void onViewDragStateChanged(int state) {
            for (SlidingListener l : new ArrayList<>(mSlidingListeners)) {
                l.onSlideStateChanged(state);
            }
            // Each return to idle, whether settled at 0 or at the full width, reports
            // continueSettling with slideFromRight false.
            if (state == ViewDragHelper.STATE_IDLE) {
                View content = getContentView();
                for (SlidingListener l : new ArrayList<>(mSlidingListeners)) {
                    l.continueSettling(content, false);
                }
            }
        }
    }
}
