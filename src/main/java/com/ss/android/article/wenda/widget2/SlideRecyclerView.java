/*
 * RecyclerView that supports horizontal swipes while sitting inside a parent that can also
 * intercept drags. Before normal dispatch, each event updates whether the parent may intercept. On
 * DOWN it records the touch point and forbids interception. On MOVE it gives the gesture back to
 * the parent for mostly vertical moves, or for horizontal moves past the first or last item. The
 * stored coordinates are set only on DOWN, so every offset is measured from where the finger went
 * down.
 */
package com.ss.android.article.wenda.widget2;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 支持在recyclerview上左右滑动操作的RV
 */

public class SlideRecyclerView extends RecyclerView {

    private static final String TAG = "SlideRecyclerView";
    private int lastTouchX;
    private int lastTouchY;

    public SlideRecyclerView(Context context) {
        super(context);
    }

    public SlideRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SlideRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = (int) event.getX();
                lastTouchY = (int) event.getY();
                //让父容器不要拦截点击事件
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                //得到坐标偏移值
                int deltaX = (int) (event.getX() - lastTouchX);
                int deltaY = (int) (event.getY() - lastTouchY);
                // The comparison is strict, so equal offsets count as horizontal. With deltaX 10
                // and deltaY 30, the parent may intercept.
                if (Math.abs(deltaX) < Math.abs(deltaY)) { //滑动距离小于y轴滑动
                    getParent().requestDisallowInterceptTouchEvent(false);
                } else if (getLayoutManager() != null && getAdapter() != null
                        && getLayoutManager() instanceof LinearLayoutManager) {
                    int firstPos = ((LinearLayoutManager) getLayoutManager()).findFirstCompletelyVisibleItemPosition();
                    int lastPos = ((LinearLayoutManager) getLayoutManager()).findLastCompletelyVisibleItemPosition();
                    // With the first item fully visible, a rightward drag (deltaX > 0) goes to the
                    // parent and a leftward one stays here. With the last item fully visible, a
                    // leftward drag goes to the parent. This check runs first, so when every item
                    // fits only the first-item rule applies. If neither edge is fully visible, the
                    // no-intercept setting from DOWN stands.
                    if (firstPos == 0) {
                        if (deltaX > 0) {
                            getParent().requestDisallowInterceptTouchEvent(false);
                        } else {
                            getParent().requestDisallowInterceptTouchEvent(true);
                        }
                    } else if (lastPos == getAdapter().getItemCount() - 1) {
                        if (deltaX < 0) {
                            getParent().requestDisallowInterceptTouchEvent(false);
                        } else {
                            getParent().requestDisallowInterceptTouchEvent(true);
                        }
                    }
                } else {
                    // Without a linear layout manager and an adapter the edges cannot be found, so
                    // horizontal moves are released to the parent as well.
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                break;
        }
        // The event always continues to normal RecyclerView handling; only the parent's permission
        // to intercept changes.
        return super.dispatchTouchEvent(event);
    }
}
