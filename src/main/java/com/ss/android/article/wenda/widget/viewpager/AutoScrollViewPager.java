/*
 * Advances a ViewPager on a timer and controls how drags behave at the first and last page. A
 * Handler that holds the pager weakly receives a delayed message and scrolls one page through
 * scrollToNext, with the scroller's duration scaled by autoScrollFactor. It then sets the factor
 * back to swipeScrollFactor for user drags and queues the next message after interval plus that
 * scroll's duration. onTouchEvent pauses the timer on press and resumes it on release. Depending
 * on slideBorderMode, it either lets the parent take drags at the edges or jumps to the opposite
 * end. The scroller is swapped in by reflection from the constructor.
 */
package com.ss.android.article.wenda.widget.viewpager;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.animation.PathInterpolatorCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

/**
 * 自动轮播的ViewPager
 */
public class AutoScrollViewPager extends ViewPager {

    /**
     * Message code for one scroll step; it is only sent through scheduleNext, which removes any
     * queued copy first, so at most one step is pending.
     */
    private static final int SCROLL_WHAT = 0;
    private Handler handler;
    /**
     * 自动滚动的间隔
     */
    private long interval = 5000;
    /**
     * 滚动的方向（向左、向右）
     */
    private int direction = 1;
    /**
     * 是否循环
     */
    private boolean cycle = true;

    /**
     * 边滚动边触摸，是否停止滚动
     */
    private boolean stopScrollWhenTouch = true;

    /**
     * 滚动到边界后的处理模式
     */
    private int slideBorderMode = 0;

    /**
     * 边界处是否有滚动动画
     */
    private boolean borderAnimation = true;

    private double autoScrollFactor = 4.5; // 为系统的默认滚动时间的倍数
    private double swipeScrollFactor = 1.0; // swipe时候滚动时间的倍数

    /**
     * True while the timer is meant to run; onTouchEvent only pauses on press when this is set.
     */
    private boolean autoScrolling = false;
    /**
     * Marks that a press paused the timer, so the matching release restarts it; stopAutoScroll
     * clears it, so an explicit stop is not undone by a later release.
     */
    private boolean resumeOnRelease = false;

    private float lastX = 0;
    private float downX = 0;

    /**
     * Set by replaceScroller; the handler changes its duration factor around each automatic page
     * change.
     */
    private DurationScaledScroller scroller = null;

    public AutoScrollViewPager(Context context) {
        super(context);
        initHandler();
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHandler();
    }

    private void initHandler() {
        // Created without a Looper argument, so the Handler runs on the Looper of the thread that
        // constructs the view.
        handler = new WeakHandler2(this);
        replaceScroller();
    }

    /**
     * 开启自动滚动
     */
    public void startAutoScroll() {
        autoScrolling = true;
        // The first step comes after a full interval; calling this again restarts the wait,
        // because scheduleNext drops the pending message.
        scheduleNext(interval);
    }

    /**
     * 停止自动滚动
     */
    public void stopAutoScroll() {
        autoScrolling = false;
        resumeOnRelease = false;
        // Dropping the queued message means no step fires after a stop.
        handler.removeMessages(SCROLL_WHAT);
    }

    /**
     * 设置滑动操作滚动时间的因数
     */
    public void setSwipeScrollDurationFactor(double factor) {
        this.swipeScrollFactor = factor;
    }

    /**
     * 设置自动滚动的滚动时间因数
     */
    public void setAutoScrollDurationFactor(double factor) {
        this.autoScrollFactor = factor;
    }

    /**
     * 调度下一次滚动
     */
    private void scheduleNext(long delay) {
        handler.removeMessages(SCROLL_WHAT);
        handler.sendEmptyMessageDelayed(SCROLL_WHAT, delay);
    }

    /**
     * 替换默认的mScroller
     */
    private void replaceScroller() {
        try {
            // Reaches ViewPager's private mScroller; if the lookup or the set throws, the stack
            // trace is printed and the pager keeps its own scroller.
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            scroller = new DurationScaledScroller(getContext(), PathInterpolatorCompat.create(0.4f, 0, 0.2f, 1));
            field.set(this, scroller);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 滚动到下一页
     */
    public void scrollToNext() {
        PagerAdapter adapter = getAdapter();
        int currentItem = getCurrentItem();
        int newIndex = currentItem;

        if (adapter != null) {
            int count = adapter.getCount();
            // Direction 0 moves back one page and any other value moves forward. Stepping past an
            // end wraps only when cycle is set: with count 3, current 2 and forward, newIndex 3 ==
            // count jumps to 0, animated only if borderAnimation is set. With cycle off the pager
            // stays put. No adapter, or fewer than two pages, does nothing.
            if (count > 1) {
                if (direction == 0) {
                    newIndex--;
                } else {
                    newIndex++;
                }

                if (newIndex < 0) {
                    if (cycle) {
                        setCurrentItem(count - 1, borderAnimation);
                    }
                } else if (newIndex == count) {
                    if (cycle) {
                        setCurrentItem(0, borderAnimation);
                    }
                } else {
                    setCurrentItem(newIndex, true);
                }
            }
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The masked action keeps pointer-index bits from hiding an ACTION_DOWN.
        int action = MotionEventCompat.getActionMasked(ev);

        // 拦截down事件，阻止滚动
        if (stopScrollWhenTouch) {
            if (action == MotionEvent.ACTION_DOWN && autoScrolling) {
                stopAutoScroll();
                // Set after stopAutoScroll, because that call resets the flag to false.
                resumeOnRelease = true;
            } else if (ev.getAction() == MotionEvent.ACTION_UP) {
                if (resumeOnRelease) {
                    resumeOnRelease = false;
                    startAutoScroll();
                }
            }
        }

        // 2: 边界处交给外部parent处理；1: 边界处在pager内部循环
        if (slideBorderMode == 2 || slideBorderMode == 1) {
            // downX is taken on press and lastX on every event; comparing them gives the drag
            // direction, and equal values count as heading outward.
            lastX = ev.getX();
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                downX = lastX;
            }

            int currentItem = getCurrentItem();
            PagerAdapter adapter = getAdapter();
            // With no adapter, pageCount is 0, so pageCount - 1 is -1 and only the first-page test
            // can match.
            int pageCount = adapter == null ? 0 : adapter.getCount();

            // 当前是边界处，且触摸的方向是到外侧的
            if ((currentItem == 0 && downX <= lastX)
                || (currentItem == pageCount - 1 && downX >= lastX)) {
                // Reached at page 0 while dragging right, or at the last page while dragging left:
                // mode 2 lets the parent intercept, mode 1 wraps inside the pager.
                if (slideBorderMode == 2) {
                    // 交给外部的parent处理
                    getParent().requestDisallowInterceptTouchEvent(false);
                } else {
                    // 交给内部的pager滚动
                    if (pageCount > 1) {
                        // Jumps to the mirror page: 0 goes to pageCount - 1 and the last page goes
                        // to 0, e.g. 4 pages at index 3 gives 4 - 3 - 1 = 0.
                        setCurrentItem(pageCount - currentItem - 1, borderAnimation);
                    }

                    // Keeps the parent from stealing the gesture while the pager wraps.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }

                // Returning here skips the unconditional disallow below, which would undo mode 2's
                // hand-off to the parent.
                return super.onTouchEvent(ev);
            }
        }

        // 自己处理touch事件，不交给外部
        getParent().requestDisallowInterceptTouchEvent(true);
        return super.onTouchEvent(ev);
    }

    // ----------------- configuration  -----------------

    public long getInterval() {
        return interval;
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public int getDirection() {
        // Any nonzero value reads back as 1, matching the test scrollToNext uses.
        return direction == 0 ? 0 : 1;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public void setCycle(boolean cycle) {
        this.cycle = cycle;
    }

    public void setStopScrollWhenTouch(boolean stopScrollWhenTouch) {
        this.stopScrollWhenTouch = stopScrollWhenTouch;
    }

    public int getSlideBorderMode() {
        return slideBorderMode;
    }

    public void setSlideBorderMode(int slideBorderMode) {
        this.slideBorderMode = slideBorderMode;
    }

    public void setBorderAnimation(boolean borderAnimation) {
        this.borderAnimation = borderAnimation;
    }

    // ----------------- handler -----------------

    private static class WeakHandler2 extends Handler {

        private final WeakReference<AutoScrollViewPager> pagerRef;

        private WeakHandler2(AutoScrollViewPager pager) {
            // A delayed message references this handler, not the pager, so a detached pager can
            // still be collected; the step is then skipped.
            pagerRef = new WeakReference<>(pager);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SCROLL_WHAT:
                    AutoScrollViewPager pager = pagerRef.get();
                    if (pager != null) {
                        // The factor must be set when scrollToNext starts the smooth scroll, and
                        // it is restored afterwards so user swipes use swipeScrollFactor.
                        // getDuration then reports the scaled length of the scroll just started,
                        // so the next step waits interval plus that, e.g. 5000 + 900 = 5900 ms
                        // when a 200 ms scroll is scaled by 4.5.
                        pager.scroller.setDurationFactor(pager.autoScrollFactor);

                        // 先用autoScrollFactor去滚动
                        pager.scrollToNext();

                        // 再恢复成swipeFactor
                        pager.scroller.setDurationFactor(pager.swipeScrollFactor);
                        // 调度下一次的scroll
                        pager.scheduleNext(pager.interval + pager.scroller.getDuration());
                    }
                    break;
            }
        }
    }
}
