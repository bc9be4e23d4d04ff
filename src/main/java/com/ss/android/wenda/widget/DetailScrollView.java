package com.ss.android.wenda.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.OverScroller;

/**
 * The answer page: the article (video holder, web view) stacked over the comment list, which is
 * as tall as this view. A vertical drag first scrolls the child under the finger while it can
 * scroll that way, then this container, so reading runs from the article into the comments.
 */
public class DetailScrollView extends ViewGroup {

    public static abstract class OnChangedListener {
        public abstract void onScrollChanged(int scrollY);

        public void onStateChanged(boolean scrolledToTop) {
        }
    }

    private final OverScroller mScroller;
    private final int mTouchSlop;
    private final int mMinFlingVelocity;
    private final int mMaxFlingVelocity;
    private VelocityTracker mVelocityTracker;
    private float mDownY;
    private float mLastY;
    private boolean mDragging;
    private OnChangedListener mListener;
    private boolean mAtTop = true;
    private View mListHeaderView;
    private boolean mDrawerOpened;
    private boolean mSmallWebView;
    private boolean mInfoLayerDisabled;
    private boolean mDetectContentSizeChange;
    private int mPinnedOffset = -1;

    public DetailScrollView(Context context) {
        this(context, null);
    }

    public DetailScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DetailScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mScroller = new OverScroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        mMaxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    public void setMyOnChangedListener(OnChangedListener listener) {
        mListener = listener;
    }

    public void setListHeaderView(View headerView) {
        mListHeaderView = headerView;
    }

    public void setDrawerOpened(boolean opened) {
        mDrawerOpened = opened;
    }

    /**
     * Records whether the web view is shorter than the page; the layout follows the children's
     * heights either way.
     */
    public void setSmallWebView(boolean small) {
        mSmallWebView = small;
    }

    public void setDisableInfoLayer(boolean disabled) {
        mInfoLayerDisabled = disabled;
    }

    /**
     * When on, a change of the article's height keeps the comments where scrollToOffset put them.
     */
    public void setEnableDetectContentSizeChange(boolean enabled) {
        mDetectContentSizeChange = enabled;
    }

    private View listView() {
        return getChildCount() > 0 ? getChildAt(getChildCount() - 1) : null;
    }

    private int maxScroll() {
        View last = listView();
        return last == null ? 0 : Math.max(0, last.getBottom() - getHeight());
    }

    private int commentsScrollY(int offset) {
        View list = listView();
        return list == null ? 0 : Math.max(0, Math.min(list.getTop() - offset, maxScroll()));
    }

    /**
     * Whether the comment list's header sits at or above offset from this view's top.
     */
    private boolean commentsShown(int offset) {
        View list = listView();
        if (list == null) {
            return false;
        }
        int headerTop = list.getTop() - getScrollY();
        if (mListHeaderView != null && mListHeaderView.getParent() == list) {
            headerTop += mListHeaderView.getTop();
        }
        return headerTop <= offset;
    }

    /**
     * Shows the comments with their top offset below this view's top, or, when they are shown
     * already, goes back to the article's top. Returns whether the comments were opened.
     */
    public boolean scrollToOffset(int offset) {
        return moveToOffset(offset, false);
    }

    public void scrollToOffsetAnimated(int offset) {
        moveToOffset(offset, true);
    }

    private boolean moveToOffset(int offset, boolean animated) {
        mScroller.forceFinished(true);
        boolean open = !commentsShown(offset);
        int target = open ? commentsScrollY(offset) : 0;
        if (open) {
            View list = listView();
            if (list instanceof ListView) {
                ((ListView) list).setSelection(0);
            }
        } else {
            View first = getChildCount() > 0 ? getChildAt(0) : null;
            if (first != null && first != listView()) {
                first.scrollTo(0, 0);
            }
        }
        mPinnedOffset = open ? offset : -1;
        mDrawerOpened = open;
        if (animated) {
            mScroller.startScroll(0, getScrollY(), 0, target - getScrollY());
            postInvalidateOnAnimation();
        } else {
            scrollTo(0, target);
        }
        return open;
    }

    public boolean isAtTop() {
        if (getScrollY() > 0) {
            return false;
        }
        View first = getChildCount() > 0 ? getChildAt(0) : null;
        return first == null || !first.canScrollVertically(-1);
    }

    public void fling(int velocityY) {
        mScroller.fling(0, getScrollY(), 0, velocityY, 0, 0, 0, maxScroll());
        postInvalidateOnAnimation();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int childHeightSpec;
            if (i == getChildCount() - 1) {
                childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
            } else {
                LayoutParams lp = child.getLayoutParams();
                childHeightSpec = lp != null && lp.height >= 0
                        ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                        : MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);
            }
            child.measure(childWidthSpec, childHeightSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int top = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            child.layout(0, top, child.getMeasuredWidth(), top + child.getMeasuredHeight());
            top += child.getMeasuredHeight();
        }
        if (mDetectContentSizeChange && mDrawerOpened && mPinnedOffset >= 0 && mScroller.isFinished()) {
            scrollTo(0, commentsScrollY(mPinnedOffset));
        } else if (getScrollY() > maxScroll()) {
            scrollTo(0, maxScroll());
        }
    }

    private View childAt(float y) {
        float contentY = y + getScrollY();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE && contentY >= child.getTop() && contentY < child.getBottom()) {
                return child;
            }
        }
        return null;
    }

    /**
     * This view takes a drag the child under the finger cannot follow any more.
     */
    private boolean shouldMoveSelf(float y, float dy) {
        View child = childAt(y);
        if (dy < 0) {
            return (child == null || !child.canScrollVertically(1)) && getScrollY() < maxScroll();
        }
        return (child == null || !child.canScrollVertically(-1)) && getScrollY() > 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mLastY = mDownY;
                mDragging = !mScroller.isFinished();
                mScroller.forceFinished(true);
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mDownY;
                if (Math.abs(dy) > mTouchSlop && shouldMoveSelf(ev.getY(), dy)) {
                    mDragging = true;
                    mLastY = ev.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                break;
            default:
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mLastY = mDownY;
                mScroller.forceFinished(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                int delta = (int) (mLastY - ev.getY());
                mLastY = ev.getY();
                mDragging = true;
                scrollTo(0, Math.max(0, Math.min(getScrollY() + delta, maxScroll())));
                return true;
            case MotionEvent.ACTION_UP:
                mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
                int velocity = (int) -mVelocityTracker.getYVelocity();
                if (Math.abs(velocity) > mMinFlingVelocity) {
                    fling(velocity);
                }
                mDragging = false;
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                return true;
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                return true;
            default:
                return true;
        }
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            scrollTo(0, Math.max(0, Math.min(mScroller.getCurrY(), maxScroll())));
            postInvalidateOnAnimation();
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mListener == null) {
            return;
        }
        mListener.onScrollChanged(t);
        boolean atTop = t == 0;
        if (atTop != mAtTop) {
            mAtTop = atTop;
            mListener.onStateChanged(atTop);
        }
    }
}
