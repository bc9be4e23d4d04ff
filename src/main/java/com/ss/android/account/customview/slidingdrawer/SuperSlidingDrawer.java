/*
 * Lays every child out at one shared panel top and moves them together. moveTo shifts them with
 * offsetTopAndBottom rather than requesting a layout. mPanelTop is the single position shared by
 * drawing, touch and animation; moveTo clamps it between openTop and closedTop and reports
 * progress to the scroll listener. Touches are screened in onInterceptTouchEvent and driven in
 * onTouchEvent. There, a drag past the touch slop follows the finger, and on release animateTo
 * settles the panel open or closed by fling speed or position. Layout restores the resting
 * position from mExpanded only when no drag or animation is running.
 */
package com.ss.android.account.customview.slidingdrawer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

/**
 * A panel sliding up from the bottom. Its children fill the panel, which is open with its top at
 * the expanded offset and closed with only the collapsed offset showing at the bottom. The panel
 * is dragged from its top strip (the collapsed offset) or, with drag-full-view, from anywhere;
 * a release settles it open or closed. A locked drawer is not dragged.
 */
public class SuperSlidingDrawer extends ViewGroup {
    /**
     * Milliseconds for one open or close animation.
     */
    private static final int ANIMATION_DURATION = 300;

    public interface OnDrawerOpenListener {
        void onDrawerOpened();
    }

    public interface OnDrawerCloseListener {
        void onDrawerClosed();
    }

    public interface OnDrawerScrollListener {
        void onScrollStarted();

        void onScrolling(int top, float percentOpen);

        void onScrollEnded();
    }

    private int mCollapsedOffset;
    private int mExpandedOffset;
    private boolean mClosedOnTouchOutside;
    private boolean mDragFullView;
    private boolean mLocked;
    private boolean mExpanded;
    /**
     * False until the first layout. This keeps a touch outside from being intercepted before
     * mPanelTop has a real value.
     */
    private boolean mPositioned;
    /**
     * Panel top in this view's coordinates. Whenever it changes, the children are offset by the
     * difference.
     */
    private int mPanelTop;
    private OnDrawerOpenListener mOpenListener;
    private OnDrawerCloseListener mCloseListener;
    private OnDrawerScrollListener mScrollListener;
    private ValueAnimator mAnimator;

    private final int mTouchSlop;
    /**
     * Four times the platform minimum, so only a clear flick decides by direction; slower releases
     * decide by position.
     */
    private final int mMinFlingVelocity;
    private VelocityTracker mVelocityTracker;
    private float mDownY;
    private float mLastY;
    private boolean mDragging;
    /**
     * Whether the current gesture began in the drag area while the drawer was unlocked and idle.
     * Only such a gesture may turn into a drag.
     */
    private boolean mTrackingTouch;

    public SuperSlidingDrawer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SuperSlidingDrawer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 4;
    }

    public void setCollapsedOffset(int offset) {
        mCollapsedOffset = offset;
        requestLayout();
    }

    public void setExpandedOffset(int offset) {
        mExpandedOffset = offset;
        requestLayout();
    }

    public void setClosedOnTouchOutside(boolean closedOnTouchOutside) {
        mClosedOnTouchOutside = closedOnTouchOutside;
    }

    public void setIsDragFullView(boolean dragFullView) {
        mDragFullView = dragFullView;
    }

    public void setOnDrawerOpenListener(OnDrawerOpenListener listener) {
        mOpenListener = listener;
    }

    public void setOnDrawerCloseListener(OnDrawerCloseListener listener) {
        mCloseListener = listener;
    }

    public void setOnDrawerScrollListener(OnDrawerScrollListener listener) {
        mScrollListener = listener;
    }

    public void lock() {
        mLocked = true;
    }

    public void unlock() {
        mLocked = false;
    }

    private int openTop() {
        return mExpandedOffset;
    }

    /**
     * Never above the open top. Example: height 1000, collapsed 200 and expanded 100 give closed
     * 800 and open 100. With collapsed 950 the closed top would be 50, so it is raised to 100 and
     * the drawer cannot move.
     */
    private int closedTop() {
        return Math.max(openTop(), getHeight() - mCollapsedOffset);
    }

    /**
     * Jumps straight to the open position without scroll start or end callbacks, but still tells
     * the open listener.
     */
    public void open() {
        cancelAnimation();
        mExpanded = true;
        moveTo(openTop());
        if (mOpenListener != null) {
            mOpenListener.onDrawerOpened();
        }
    }

    public void animateOpen() {
        animateTo(true);
    }

    public void animateClose() {
        animateTo(false);
    }

    private void animateTo(final boolean open) {
        cancelAnimation();
        // Before the first layout there is nowhere to animate, so only the flag and the listener
        // change. onLayout then places the panel from mExpanded.
        if (getHeight() == 0) {
            mExpanded = open;
            if (open && mOpenListener != null) {
                mOpenListener.onDrawerOpened();
            } else if (!open && mCloseListener != null) {
                mCloseListener.onDrawerClosed();
            }
            return;
        }
        if (mScrollListener != null) {
            mScrollListener.onScrollStarted();
        }
        // Starts from the current top, so an interrupted animation or a released drag continues
        // from where the panel is.
        mAnimator = ValueAnimator.ofInt(mPanelTop, open ? openTop() : closedTop());
        mAnimator.setDuration(ANIMATION_DURATION);
        mAnimator.setInterpolator(new DecelerateInterpolator());
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                moveTo((Integer) animation.getAnimatedValue());
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            // cancel() is followed by onAnimationEnd. This flag stops a cancelled run from
            // flipping mExpanded or reporting open or closed.
            private boolean mCanceled;

            @Override
            public void onAnimationCancel(Animator animation) {
                mCanceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mAnimator = null;
                if (mScrollListener != null) {
                    // Scroll end is reported even when cancelled, which keeps it paired with the
                    // onScrollStarted call above.
                    mScrollListener.onScrollEnded();
                }
                if (mCanceled) {
                    return;
                }
                mExpanded = open;
                if (open && mOpenListener != null) {
                    mOpenListener.onDrawerOpened();
                } else if (!open && mCloseListener != null) {
                    mCloseListener.onDrawerClosed();
                }
            }
        });
        mAnimator.start();
    }

    private void cancelAnimation() {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
    }

    private void moveTo(int top) {
        // Clamping accepts any requested top. Example: with open 100 and closed 800, a drag asking
        // for 900 stops at 800 and moves the children by 800 minus the old top.
        int clamped = Math.max(openTop(), Math.min(top, closedTop()));
        int delta = clamped - mPanelTop;
        mPanelTop = clamped;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).offsetTopAndBottom(delta);
        }
        invalidate();
        if (mScrollListener != null) {
            int range = closedTop() - openTop();
            // Example: open 100, closed 800 and top 450 give (800 - 450) / 700 = 0.5. With no
            // range the drawer cannot move, so the value follows mExpanded.
            float percentOpen = range > 0 ? (closedTop() - clamped) / (float) range : (mExpanded ? 1f : 0f);
            mScrollListener.onScrolling(clamped, percentOpen);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        // Children are as tall as the space below the expanded offset, so a fully open panel ends
        // at this view's bottom.
        int childHeightSpec = MeasureSpec.makeMeasureSpec(Math.max(0, height - mExpandedOffset), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(childWidthSpec, childHeightSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // While a drag or animation owns mPanelTop, a layout pass keeps it instead of snapping to
        // the resting position.
        if (mAnimator == null && !mDragging) {
            mPanelTop = mExpanded ? openTop() : closedTop();
        }
        mPositioned = true;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(0, mPanelTop, child.getMeasuredWidth(), mPanelTop + child.getMeasuredHeight());
        }
    }

    private boolean inDragArea(float y) {
        // Above the panel is never a drag area. Example: with top 800 and collapsed 200, y from
        // 800 to 1000 drags; anything lower needs drag-full-view.
        if (y < mPanelTop) {
            return false;
        }
        return mDragFullView || y <= mPanelTop + mCollapsedOffset;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mLastY = mDownY;
                mDragging = false;
                mTrackingTouch = !mLocked && mAnimator == null && inDragArea(mDownY);
                // A down above an open or partly open panel is taken over here, so onTouchEvent
                // can close the drawer on the matching up.
                if (mClosedOnTouchOutside && mPositioned && mPanelTop < closedTop() && mDownY < mPanelTop) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Vertical movement past the slop turns a tracked gesture into a drag and takes
                // the event stream from the children.
                if (mTrackingTouch && !mLocked && Math.abs(ev.getY() - mDownY) > mTouchSlop) {
                    startDrag(ev);
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    private void startDrag(MotionEvent ev) {
        mDragging = true;
        mLastY = ev.getY();
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.clear();
        if (getParent() != null) {
            // Keeps ancestors from taking the gesture once the drawer drags.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        if (mScrollListener != null) {
            mScrollListener.onScrollStarted();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mLastY = mDownY;
                // A touch outside the panel is claimed without tracking, so it can never start a
                // drag, only close the drawer on release.
                if (mClosedOnTouchOutside && mPanelTop < closedTop() && mDownY < mPanelTop) {
                    return true;
                }
                mTrackingTouch = !mLocked && mAnimator == null && inDragArea(mDownY);
                return mTrackingTouch;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging) {
                    if (mTrackingTouch && !mLocked && Math.abs(ev.getY() - mDownY) > mTouchSlop) {
                        startDrag(ev);
                    }
                    return mTrackingTouch;
                }
                // The tracker exists here because only startDrag sets mDragging, and startDrag
                // obtains the tracker.
                mVelocityTracker.addMovement(ev);
                // Moves by the finger's change since the previous event, not since the down. After
                // clamping at an end, the panel moves back as soon as the finger reverses.
                moveTo(mPanelTop + (int) (ev.getY() - mLastY));
                mLastY = ev.getY();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    mVelocityTracker.addMovement(ev);
                    // Velocity in pixels per second; a negative value means upward.
                    mVelocityTracker.computeCurrentVelocity(1000);
                    float velocity = mVelocityTracker.getYVelocity();
                    if (mScrollListener != null) {
                        mScrollListener.onScrollEnded();
                    }
                    // A fast flick opens when moving up and closes when moving down. Otherwise the
                    // midpoint decides: open 100 and closed 800 give 450, so a top of 400 opens
                    // and 500 closes.
                    boolean open = Math.abs(velocity) > mMinFlingVelocity
                            ? velocity < 0 : mPanelTop < (openTop() + closedTop()) / 2;
                    animateTo(open);
                    return true;
                }
                // With close-on-outside, a tap that both began and ended above the panel closes
                // it.
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && mClosedOnTouchOutside
                        && mDownY < mPanelTop && ev.getY() < mPanelTop) {
                    animateClose();
                    return true;
                }
                return false;
            default:
                return false;
        }
    }
}
