/*
 * Lays out a vertical LinearLayout that is taller than its parent by the header's height, and
 * scrolls itself between 0 and that height. dispatchTouchEvent detects vertical drags and moves
 * the header before passing each event on to the children; on lift it starts a Scroller fling,
 * which computeScroll plays out frame by frame. All movement goes through scrollTo, which clamps
 * the value to the range and reports it to the OnScrollListener. ScrollHelper stands for the
 * current scrollable child: it reports whether that child is at its top and takes over the rest of
 * an upward fling.
 */
package com.ss.android.wenda.editor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.Scroller;

/**
 * The first child is a header that scrolls away, from 0 up to its height, before the current
 * scrollable view (given by a ScrollHelper provider) scrolls. Scrolling back, the header comes
 * back only once that view is at its top. A fling that collapses the header hands the rest of
 * its speed to the scrollable view.
 */
public class HeaderViewPager extends LinearLayout {

    public interface OnScrollListener {
        void onScroll(int currentY, int maxY);
    }

    private final ScrollHelper mHelper = new ScrollHelper();
    private final Scroller mScroller;
    private final int mTouchSlop;
    private final int mMinFlingVelocity;
    private final int mMaxFlingVelocity;
    private VelocityTracker mVelocityTracker;
    private OnScrollListener mScrollListener;
    /**
     * The header's measured height, or 0 when the header is GONE; it is 0 until the first measure.
     */
    private int mMaxScrollY;
    private float mDownX;
    private float mDownY;
    private float mLastY;
    private boolean mDirectionDecided;
    private boolean mVerticalDrag;
    private boolean mTouchInHeader;
    private boolean mFlingUp;
    private int mLastFlingY;

    public HeaderViewPager(Context context) {
        this(context, null);
    }

    public HeaderViewPager(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HeaderViewPager(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        mScroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        mMaxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    public void setOnScrollListener(OnScrollListener listener) {
        mScrollListener = listener;
    }

    public void setCurrentScrollableContainer(ScrollHelper.ScrollableViewProvider provider) {
        mHelper.setScrollableViewProvider(provider);
    }

    public void setOverScrollEnabled(boolean enabled) {
        setOverScrollMode(enabled ? OVER_SCROLL_ALWAYS : OVER_SCROLL_NEVER);
    }

    public int getHeaderHeight() {
        View header = getChildAt(0);
        return header != null ? header.getMeasuredHeight() : 0;
    }

    public void collapseHeader() {
        mScroller.forceFinished(true);
        // Before the first measure, mMaxScrollY is still 0, so the header stays in place.
        scrollTo(0, mMaxScrollY);
    }

    /**
     * The header fully shown and the scrollable view at its top.
     */
    public boolean isScrollAtTop() {
        return getScrollY() <= 0 && mHelper.isAtTop();
    }

    private boolean isCollapsed() {
        return getScrollY() >= mMaxScrollY;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View header = getChildAt(0);
        if (header == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        measureChildWithMargins(header, widthMeasureSpec, 0, MeasureSpec.UNSPECIFIED, 0);
        // The header is measured with an unspecified height. Its height becomes the scroll range
        // and is added to the parent's size: for a 1000 px parent and a 200 px header, this view
        // is 1200 px tall and scrolls from 0 to 200.
        mMaxScrollY = header.getVisibility() == GONE ? 0 : header.getMeasuredHeight();
        int height = MeasureSpec.getSize(heightMeasureSpec) + mMaxScrollY;
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    @Override
    public void scrollBy(int x, int y) {
        // Goes through scrollTo, so both the clamp and a subclass override of scrollTo, such as
        // DetailHeaderViewPager's lock, also apply to drags.
        scrollTo(getScrollX() + x, getScrollY() + y);
    }

    @Override
    public void scrollTo(int x, int y) {
        // For a 200 px range, 250 becomes 200 and -30 becomes 0. The listener is called even when
        // the position does not change.
        int clamped = Math.max(0, Math.min(y, mMaxScrollY));
        super.scrollTo(x, clamped);
        if (mScrollListener != null) {
            mScrollListener.onScroll(clamped, mMaxScrollY);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        float x = ev.getX();
        float y = ev.getY();
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mVelocityTracker.clear();
                mVelocityTracker.addMovement(ev);
                mScroller.forceFinished(true);
                mDownX = x;
                mDownY = y;
                mLastY = y;
                mDirectionDecided = false;
                mVerticalDrag = false;
                // Converts the touch to content coordinates; the touch is in the header when it
                // lands above the top of the last child.
                mTouchInHeader = y + getScrollY() <= getChildAt(getChildCount() - 1).getTop();
                break;
            case MotionEvent.ACTION_MOVE:
                mVelocityTracker.addMovement(ev);
                float absDx = Math.abs(x - mDownX);
                float absDy = Math.abs(y - mDownY);
                // The direction is decided once per gesture, on the first move beyond the touch
                // slop on either axis, and the larger axis wins.
                if (!mDirectionDecided && (absDx > mTouchSlop || absDy > mTouchSlop)) {
                    mDirectionDecided = true;
                    mVerticalDrag = absDy > absDx;
                }
                if (mVerticalDrag) {
                    float dy = mLastY - y;
                    // A positive dy means the finger moved up. The header hides until it is
                    // collapsed; it comes back only while the scrollable child is at its top. &&
                    // binds before ||.
                    if (!isCollapsed() && dy > 0 || dy < 0 && getScrollY() > 0 && mHelper.isAtTop()) {
                        scrollBy(0, (int) dy);
                    }
                }
                mLastY = y;
                break;
            case MotionEvent.ACTION_UP:
                mVelocityTracker.addMovement(ev);
                if (mVerticalDrag) {
                    mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
                    // Velocity is measured in px per second and capped at the maximum. It is
                    // negated so that a positive value means scrolling toward the collapsed state.
                    int velocityY = (int) -mVelocityTracker.getYVelocity();
                    if (Math.abs(velocityY) > mMinFlingVelocity) {
                        mFlingUp = velocityY > 0;
                        if (mFlingUp && !isCollapsed() || !mFlingUp && getScrollY() > 0) {
                            // The range is left unbounded here; computeScroll clamps each step and
                            // passes any overshoot to the scrollable child.
                            mScroller.fling(0, getScrollY(), 0, velocityY, 0, 0, Integer.MIN_VALUE, Integer.MAX_VALUE);
                            mLastFlingY = getScrollY();
                            invalidate();
                        }
                    }
                    // a cancel in place of the lift: the view moved under the finger takes no click
                    if (mTouchInHeader || !isCollapsed()) {
                        ev.setAction(MotionEvent.ACTION_CANCEL);
                        boolean result = super.dispatchTouchEvent(ev);
                        // Restores the action after dispatch, so the event object is unchanged for
                        // the caller.
                        ev.setAction(MotionEvent.ACTION_UP);
                        return result;
                    }
                }
                break;
            default:
                break;
        }
        // reported as consumed even where no child takes the touch, so that this view keeps the gesture
        super.dispatchTouchEvent(ev);
        return true;
    }

    @Override
    public void computeScroll() {
        if (!mScroller.computeScrollOffset()) {
            return;
        }
        int currY = mScroller.getCurrY();
        if (mFlingUp) {
            if (isCollapsed()) {
                int distance = mScroller.getFinalY() - currY;
                int remaining = mScroller.getDuration() - mScroller.timePassed();
                // Hands the fling's unused distance and remaining time to the child. For example,
                // if the final Y is 900 and collapse happens at 200, the child receives 700 px.
                mHelper.fling((int) mScroller.getCurrVelocity(), distance, remaining);
                mScroller.forceFinished(true);
                return;
            }
            scrollTo(0, currY);
        } else if (mHelper.isAtTop()) {
            // Applies only the step since the last frame, so a downward fling moves the header
            // only after the child reaches its top, and it stops once the header is fully shown.
            scrollTo(0, getScrollY() + currY - mLastFlingY);
            if (getScrollY() <= 0) {
                mScroller.forceFinished(true);
                return;
            }
        }
        mLastFlingY = currY;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mVelocityTracker != null) {
            // dispatchTouchEvent obtains a new tracker if the view is attached again.
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
        super.onDetachedFromWindow();
    }
}
