/*
 * Lays out a header (the first child) above the other children and lets one vertical gesture
 * scroll this whole layout until the header is hidden, then continue in an inner scrollable view
 * reached through a HeaderScrollHelper. onMeasure makes the layout as tall as its given height
 * plus the header, so scrollY between minScrollY and maxScrollY decides how much of the header
 * shows. dispatchTouchEvent sees every event first, drags the layout on vertical moves and starts
 * a Scroller fling on release. computeScroll plays the fling frame by frame and, on an upward
 * fling that reaches maxScrollY, passes the remaining distance and time to the helper. All
 * movement is clamped in scrollTo, which also records currentY and notifies the listener.
 */
package com.bytedance.article.common.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Scroller;

public class HeaderViewPager extends LinearLayout {
    /**
     * Lower scroll bound; nothing in this class changes it from 0, so 0 means the header is fully
     * shown.
     */
    private int minScrollY = 0;
    /**
     * Upper scroll bound, set in onMeasure to the header's measured height; a scrollY equal to it
     * means the header is scrolled fully out of view.
     */
    private int maxScrollY = 0;
    // headerView 下方额外计入点击头部区域的高度,clickHeadExpand <= 0 时不扩展
    private int clickHeadExpand;
    private int headerHeight;
    private boolean isTouchInHeader;

    /**
     * Last clamped scroll offset recorded by scrollTo; isExpanded compares it with maxScrollY.
     */
    private int currentY;
    /**
     * The y of the previous MOVE, so each move scrolls by the step since the last one rather than
     * by the total since DOWN.
     */
    private float lastY;
    /**
     * Position of ACTION_DOWN; the total offsets from it decide the drag direction and whether the
     * gesture passed touchSlop.
     */
    private float downX;
    private float downY;

    /**
     * These flags are reset on every DOWN; isDirectionUndecided stays true until one axis passes
     * touchSlop, after which isVerticalDrag is fixed for the rest of the gesture.
     */
    private boolean isVerticalDrag;
    private boolean isMoveSkipped;
    private boolean isDirectionUndecided;

    /**
     * Direction of the last fling started on release; it stays set until the next fling and steers
     * both computeScroll and the list reset in scrollTo.
     */
    private DIRECTION direction;
    /**
     * -1 means the current ListView's selection has not been reset yet; scrollTo sets it to 0
     * after calling setSelection(0), so the reset happens once.
     */
    private int listSelection = -1;
    private boolean ignoreHorizontalScroll = false;

    /**
     * True when DOWN landed within the header plus clickHeadExpand; such gestures may scroll the
     * layout even when the inner view is not at its top.
     */
    private boolean isTouchInClickHead;

    private View headerView;

    private OnScrollListener scrollListener;

    private HeaderScrollHelper helper;

    /**
     * Told not to intercept while this layout drags vertically.
     */
    private ViewPager viewPager;
    /**
     * Cached only when the helper's scrollable view is a ListView.
     */
    private ListView listView;

    /**
     * Obtained lazily on touch and recycled in onDetachedFromWindow.
     */
    private VelocityTracker velocityTracker;

    private int minFlingVelocity;
    private int maxFlingVelocity;
    private Scroller scroller;
    /**
     * Scroller y at the previous computeScroll frame, so downward fling steps are applied as
     * differences.
     */
    private int lastFlingY;


    public interface OnScrollListener {
        void onScroll(int currentY, int maxY);
    }

    enum DIRECTION {UP, DOWN}

    public HeaderViewPager(Context context) {
        super(context);
        init(context);
    }

    public HeaderViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public HeaderViewPager(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(21)
    public HeaderViewPager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }


    public void setOnScrollListener(OnScrollListener listener) {
        this.scrollListener = listener;
    }


    public HeaderScrollHelper getHelper() {
        return helper;
    }

    private int touchSlop;

    /**
     * 初始化
     *
     * @param context
     */
    private void init(Context context) {
        helper = new HeaderScrollHelper();
        scroller = new Scroller(context);
        // Touch slop and fling velocity limits come from the platform's values scaled for this
        // display.
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    /**
     * 是否已滚动到最大距离
     *
     * @return true,已到最大滚动距离；false，没有
     */
    public boolean isExpanded() {
        return currentY == maxScrollY;
    }

    public void setClickHeadExpand(int clickHeadExpand) {
        this.clickHeadExpand = clickHeadExpand;
    }

    public int getMaxY() {
        return maxScrollY;
    }

    /**
     * Handles every event before the children: without a scrollable view from the helper it
     * behaves like a plain layout; otherwise it scrolls the layout on vertical drags and flings on
     * release, still forwarding events to the children.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (helper.getScrollableView() == null) {
            return super.dispatchTouchEvent(ev);
        }
        boolean result = false;
        float x = ev.getX();
        float y = ev.getY();
        // Distances from the last DOWN; on a DOWN event itself they are measured from the previous
        // gesture and go unused.
        int absDeltaX = (int) Math.abs(x - downX);
        int absDeltaY = (int) Math.abs(y - downY);

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isMoveSkipped = false;
                isDirectionUndecided = true;
                isVerticalDrag = true;
                downX = x;
                downY = y;
                lastY = y;
                // Adds the current scroll to convert the DOWN y into content coordinates, so the
                // header tests stay correct while the header is partly scrolled away.
                updateTouchInHeader((int) y, headerHeight, getScrollY());
                updateTouchInClickHead((int) y, headerHeight, getScrollY());
                resetVelocityTracker();
                velocityTracker.addMovement(ev);
                // Stopping the scroller lets a new touch catch a running fling.
                scroller.forceFinished(true);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!isMoveSkipped) {
                    ensureVelocityTracker();
                    velocityTracker.addMovement(ev);
                    // Positive when the finger moves up, which scrolls the layout up and hides
                    // more of the header.
                    float deltaY = lastY - y;
                    if (isDirectionUndecided) {
                        // 判断 手指滑动方向
                        if (absDeltaX > touchSlop && absDeltaX > absDeltaY && !ignoreHorizontalScroll) {
                            isVerticalDrag = false;
                            isDirectionUndecided = false;
                        } else if (absDeltaY > touchSlop && (absDeltaY > absDeltaX || ignoreHorizontalScroll)) {
                            isVerticalDrag = true;
                            isDirectionUndecided = false;
                        }
                    }
                    // Scrolls only after the total move from DOWN passes touchSlop along the
                    // dominant axis, or along y when horizontal scrolling is ignored.
                    if (isVerticalDrag && absDeltaY > touchSlop && (absDeltaY > absDeltaX || ignoreHorizontalScroll)) {
                        // Moves the layout while the header is not fully hidden, while the helper
                        // reports isTop, or for a touch that started in the click-head area;
                        // otherwise only the children get the drag.
                        if (!isExpanded() || helper.isTop() || isTouchInClickHead) {
                            if (viewPager != null) {
                                // Keeps the pager from taking this gesture over as a horizontal
                                // swipe.
                                viewPager.requestDisallowInterceptTouchEvent(true);
                            }
                            // Adding 0.5 before the cast rounds positive steps to nearest, e.g.
                            // 3.6 becomes 4; scrollBy then clamps the result to the bounds.
                            scrollBy(0, (int) (deltaY + 0.5));
                        }
                    }
                    lastY = y;
                }
                break;
            case MotionEvent.ACTION_UP:
                // The release counts only for a gesture accepted as a vertical drag past
                // touchSlop.
                if (isVerticalDrag && (absDeltaY > absDeltaX || ignoreHorizontalScroll) && (absDeltaY > touchSlop)) {
                    boolean flingSkipped = false;
                    // Velocity in pixels per second, capped at maxFlingVelocity; it is negated so
                    // upward finger motion gives a positive value, i.e. direction UP.
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    float velocityY = -velocityTracker.getYVelocity();
                    if (Math.abs(velocityY) > minFlingVelocity) {
                        direction = velocityY > 0 ? DIRECTION.UP : DIRECTION.DOWN;

                        // No fling when moving up with the header already hidden, or down with the
                        // header fully shown, since this layout has nothing left to scroll that
                        // way.
                        if (direction == DIRECTION.UP && isExpanded()) {
                            flingSkipped = true;
                        } else if (!isExpanded() && getScrollY() == 0 && direction == DIRECTION.DOWN) {
                            flingSkipped = true;
                        } else {
                            // The fling range is unbounded because scrollTo clamps every frame;
                            // lastFlingY starts at the current scroll so the first downward step
                            // is measured from here.
                            scroller.fling(0, getScrollY(), 0, (int) (velocityY), 0, 0, -Integer.MAX_VALUE, Integer.MAX_VALUE);
                            scroller.computeScrollOffset();
                            lastFlingY = getScrollY();
                            invalidate();
                        }
                    }
                    // This also runs when the release was too slow to fling.
                    if (!flingSkipped) {
                        //在headerView高度范围内 或 headerView没有滚动到最大距离
                        if (isTouchInHeader || !isExpanded()) {
                            // 此处分发个cancel，防止最后一个move和up位置相同，从而触发点击
                            int action = ev.getAction();
                            ev.setAction(MotionEvent.ACTION_CANCEL);
                            result = super.dispatchTouchEvent(ev);
                            // Restores the original action on the event object before returning.
                            ev.setAction(action);
                            return result;
                        }
                    }
                }
                break;
        }
        // Children still get the event, while returning true keeps this view receiving the whole
        // gesture.
        super.dispatchTouchEvent(ev);
        return true;
    }

    /**
     * 计算scroller的速度
     * SDK >= 14 时用 getCurrVelocity() 获取，否则根据移动距离和时间计算
     *
     * @param deltaDistance 移动距离
     * @param deltaTime     移动时间
     * @return Scroller 滑动速度
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private int computeVelocity(int deltaDistance, int deltaTime) {
        return scroller == null
                ? 0
                : Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH
                ? (int) scroller.getCurrVelocity()
                : deltaDistance / deltaTime;
    }

    /**
     * Called by the framework during redraws; advances the fling one frame at a time.
     */
    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            int finalY = scroller.getFinalY();
            int currentY = scroller.getCurrY();

            if (direction == DIRECTION.UP) {
                if (isExpanded()) {
                    // 交付速度
                    int flyAwayDistance = finalY - currentY;
                    // On an upward fling that has hidden the header, the remaining distance and
                    // time go to helper.smoothScrollBy with the current velocity, and this
                    // scroller stops so the inner view carries on the motion.
                    int remainTime = getRemainingTime(scroller.getDuration(), scroller.timePassed());

                    helper.smoothScrollBy(computeVelocity(flyAwayDistance, remainTime), flyAwayDistance, remainTime);

                    scroller.forceFinished(true);
                    return;
                } else {
                    // Until the header is hidden, follows the scroller's y directly; scrollTo
                    // clamps it at maxScrollY.
                    scrollTo(0, currentY);
                }
            } else {
                // A downward fling moves the layout only once the inner view is at its top or for
                // a click-head touch; until then frames keep running without moving it.
                if (helper.isTop() || isTouchInClickHead) {
                    // Applies the step since the last frame, e.g. lastFlingY 300, current 280 and
                    // scrollY 150 give scrollTo(130).
                    scrollTo(0, currentY - lastFlingY + getScrollY());
                    // this.currentY is the field updated by scrollTo, not the local scroller
                    // value; reaching minScrollY ends the fling.
                    if (this.currentY <= minScrollY) {
                        scroller.forceFinished(true);
                        return;
                    }
                }
                // Requests another frame so computeScroll keeps running even while the layout
                // itself did not move.
                invalidate();
            }
            lastFlingY = currentY;
        }
    }

    /**
     * Scroller边界控制
     *
     * @param deltaX 移动距离X方向
     * @param deltaY 移动距离Y方向
     */
    @Override
    public void scrollBy(int deltaX, int deltaY) {
        // Clamps the target and converts it back to a delta, e.g. maxScrollY 300, scrollY 290 and
        // deltaY 30 give 10; View.scrollBy then reaches the overridden scrollTo.
        final int oldY = getScrollY();
        int newY = oldY + deltaY;
        if (newY >= maxScrollY) {
            newY = maxScrollY;
        } else if (newY <= minScrollY) {
            newY = minScrollY;
        }
        deltaY = newY - oldY;
        super.scrollBy(deltaX, deltaY);
    }

    /**
     * 边界控制
     * @param x
     * @param y
     */
    @Override
    public void scrollTo(int x, int y) {
        // Drags and fling frames all end here, so clamping, currentY and the listener stay in
        // step.
        int newY;
        if (y >= maxScrollY) {
            newY = maxScrollY;
        } else if  (y <= minScrollY) {
            newY = minScrollY;
        } else {
            newY = y;
        }
        currentY = newY;
        if (scrollListener != null) {
            scrollListener.onScroll(newY, maxScrollY);
        }
        // After a downward fling was started, the first scroll resets the ListView to its first
        // item, once per attached list.
        if (direction == DIRECTION.DOWN) {
            if (listView != null && listSelection != 0) {
                listView.setSelection(0);
                listSelection = 0;
            }
        }
        super.scrollTo(x, newY);
    }

    /**
     * Returns the tracker to the platform's pool; a later DOWN obtains a new one.
     */
    @Override
    protected void onDetachedFromWindow() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
        super.onDetachedFromWindow();
    }

    private void resetVelocityTracker() {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        } else {
            velocityTracker.clear();
        }
    }

    private void ensureVelocityTracker() {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
    }

    /**
     * E.g. headerHeight 300, scroll 200 and a DOWN at y 90 give 290, which counts as inside the
     * header.
     */
    private void updateTouchInHeader(int touchDownY, int headerHeight, int currentScrollY) {
        isTouchInHeader = (touchDownY + currentScrollY) <= headerHeight;
    }

    /**
     * The area reaches clickHeadExpand pixels below the header; with 40 the same check accepts
     * content y up to 340.
     */
    private void updateTouchInClickHead(int touchDownY, int headerHeight, int currentScrollY) {
        if (clickHeadExpand <= 0) {
            isTouchInClickHead = false;
        } else {
            isTouchInClickHead = (touchDownY + currentScrollY) <= (headerHeight + clickHeadExpand);
        }
    }

    private int getRemainingTime(int duration, int timePassed) {
        return duration - timePassed;
    }

    /**
     * Child 0 is taken as the header and measured first without a height limit from this layout;
     * the layout then asks for its given height plus the header height, e.g. 1000 + 300 = 1300, so
     * scrolling by the header height leaves a 1000-pixel window.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        headerView = getChildAt(0);
        //测量headerView的大小
        measureChildWithMargins(headerView, widthMeasureSpec, 0, 0, 0);
        //最大可滚动的距离等于headerView的高度
        maxScrollY = headerView.getMeasuredHeight();
        headerHeight = headerView.getMeasuredHeight();
        int newHeight = MeasureSpec.getSize(heightMeasureSpec) + maxScrollY;
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(newHeight, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onFinishInflate() {
        headerView = getChildAt(0);
        if (headerView != null && !headerView.isClickable()) {
            headerView.setClickable(true);
        }

        // If several children are ViewPagers, the loop keeps the last one.
        for (int i = 0, l = this.getChildCount(); i < l; i++) {
            View child = this.getChildAt(i);
            if (child != null) {
                if (child instanceof ViewPager) {
                    viewPager = (ViewPager) child;
                }
            }
        }
        super.onFinishInflate();
    }

    /**
     * Pointing the helper at a new container resets listSelection, so the next downward fling
     * resets that list's selection again.
     */
    public void setCurrentScrollableContainer(HeaderScrollHelper.ScrollableContainer scrollableContainer) {
        helper.setCurrentScrollableContainer(scrollableContainer);
        if (helper.getScrollableView() instanceof ListView) {
            listView = (ListView) helper.getScrollableView();
            listSelection = -1;
        }
    }

    /**
     * Delays the children's pressed state at touch down, as scrolling containers do, so a drag
     * does not flash a pressed child.
     */
    @Override
    public boolean shouldDelayChildPressedState() {
        return true;
    }

    /**
     * 是否忽略水平方向的滑动，默认关闭
     * 打开后水平方向占优的滑动也按竖直滑动处理
     *
     * @param ignore true 表示忽略，反之按照传统的逻辑处理
     */
    public void setIgnoreHorizontalScroll(boolean ignore) {
        this.ignoreHorizontalScroll = ignore;
    }
}
