/*
 * TouchDelegate that forwards a gesture to delegateView when it starts inside bounds, moving each
 * forwarded event to the view's center. Moves and the release stay at the center while they are
 * within bounds widened by the touch slop. Outside that area they are moved to a point beyond the
 * top-left corner, so the view sees the finger leave.
 */
package com.ss.android.article.wenda.widget2;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * 通过本TouchDelegate，可以在parent view中扩大子view的触摸区域
 */
public class TouchAreaDelegate extends TouchDelegate {

    private Rect touchBounds;
    private Rect expandedBounds;
    private int touchSlop;
    private boolean touchDown;
    private View delegateView;

    public TouchAreaDelegate(Rect bounds, View delegateView) {
        super(bounds, delegateView);

        this.touchBounds = bounds;
        this.touchSlop = ViewConfiguration.get(delegateView.getContext()).getScaledTouchSlop();
        this.expandedBounds = new Rect(bounds);
        // A negative inset grows the rect by touchSlop on each side, e.g. a slop of 8 turns
        // (100,100,200,150) into (92,92,208,158).
        this.expandedBounds.inset(-touchSlop, -touchSlop);

        this.delegateView = delegateView;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int)event.getX();
        int y = (int)event.getY();

        boolean response = false;
        boolean inBounds = true;
        // Only DOWN starts tracking. MOVE and UP are forwarded only after a DOWN inside bounds;
        // CANCEL is forwarded and then clears tracking; other actions return false. inBounds
        // starts true, so DOWN and CANCEL land on the center.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (touchBounds.contains(x, y)) {
                    touchDown = true;
                    response = true;
                } else {
                    touchDown = false;
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_MOVE:
                response = touchDown;
                if (response) {
                    inBounds = expandedBounds.contains(x, y);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // 仍然向目标view发送Cancel事件
                response = touchDown;
                touchDown = false;
                break;
        }

        if (response) {
            if (inBounds) {
                event.setLocation(delegateView.getWidth() / 2, delegateView.getHeight() / 2);
            } else {
                // 使用一个超出范围绝不会落在内部的坐标点（按上方和左方）
                event.setLocation(-(touchSlop * 2), -(touchSlop * 2));
            }

            return delegateView.dispatchTouchEvent(event);
        }

        return false;
    }
}
