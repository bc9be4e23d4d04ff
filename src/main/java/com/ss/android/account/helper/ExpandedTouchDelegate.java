/*
 * A TouchDelegate that forwards touches in a rectangle to a target view, moving each forwarded
 * event to the target's center so it lands inside. A gesture is forwarded only if it starts in the
 * inner rectangle. Later moves and the final up count as hits while they stay inside that
 * rectangle widened by the touch slop; outside it, they are moved off the target.
 */
package com.ss.android.account.helper;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * 扩大View的点击区域
 */
public class ExpandedTouchDelegate extends TouchDelegate {

    private Rect innerRect;
    private Rect outerRect;
    private View delegateView;
    private boolean touchStarted;
    private int slop;

    public ExpandedTouchDelegate(Rect bounds, View delegateView) {
        super(bounds, delegateView);
        innerRect = bounds;
        slop = ViewConfiguration.get(delegateView.getContext()).getScaledTouchSlop();
        outerRect = new Rect(innerRect);
        // Example: with a slop of 8 px, bounds (10,10,50,50) become an outer rect of (2,2,58,58).
        outerRect.inset(-slop, -slop);
        this.delegateView = delegateView;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        boolean sendToDelegate = false;
        boolean hit = true;
        boolean handled = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (innerRect.contains(x, y)) {
                    // Links this down to the later events of the same gesture.
                    touchStarted = true;
                    sendToDelegate = true;
                } else {
                    touchStarted = false;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancel is forwarded only for a gesture that started inside, and the flag is
                // then cleared.
                sendToDelegate = touchStarted;
                touchStarted = false;
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                sendToDelegate = touchStarted;
                if (sendToDelegate) {
                    if (!outerRect.contains(x, y)) {
                        hit = false;
                    }
                }
                break;
        }
        if (sendToDelegate) {
            View delegateView = this.delegateView;
            if (hit) {
                // Move the event to the center of the target view.
                event.setLocation(delegateView.getWidth()/2, delegateView.getHeight()/2);
            } else {
                // Move the event outside the target view so it is not treated as a hit.
                event.setLocation(-(slop*2), -(slop*2));
            }
            handled = delegateView.dispatchTouchEvent(event);
        }
        // Returns false for gestures that began outside the inner rectangle, so the parent handles
        // them itself.
        return handled;
    }

}
