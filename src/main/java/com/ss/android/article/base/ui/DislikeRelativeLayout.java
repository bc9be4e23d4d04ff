/*
 * A RelativeLayout that intercepts and consumes any touch event falling outside one target view,
 * and reports that event through a callback. Touches inside the target are not intercepted, so
 * they reach the children as usual. The hit test compares the on-screen positions of this layout
 * and the target.
 */
package com.ss.android.article.base.ui;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

public class DislikeRelativeLayout extends RelativeLayout {
    DislikeCallback callback;
    View targetView;
    /**
     * These buffers are reused on every touch event, so the hit test creates no new objects per
     * event.
     */
    int[] parentLocation = new int[2];
    int[] targetLocation = new int[2];
    Rect hitRect = new Rect();

    public DislikeRelativeLayout(Context context) {
        super(context);
    }

    public DislikeRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DislikeRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCallback(DislikeCallback callback) {
        this.callback = callback;
    }

    /**
     * A null target is ignored, and the previous target stays in place.
     */
    public void setTargetView(View targetView) {
        if (targetView == null) {
            return;
        }
        this.targetView = targetView;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        // With no target set, the hit test fails, so every event is treated as outside: it fires
        // the callback and is consumed.
        if (hitRect != null && isTouchInside(x, y, targetView)) {
            return false;
        }
        if (callback != null) {
            callback.onTouchOutside();
        }
        return true;
    }

    // 将触摸点换算到目标View的坐标系后判断是否落在其范围内
    private boolean isTouchInside(int x, int y, View targetView) {
        if (targetView == null) {
            return false;
        }
        this.getLocationOnScreen(parentLocation);
        targetView.getLocationOnScreen(targetLocation);
        // Moves the touch point from this layout's coordinates into the target's coordinates. For
        // example, with this layout at screen (0,100), the target at (20,150) and a touch at
        // (30,60), the point becomes (10,10) in the target.
        x -= (targetLocation[0] - parentLocation[0]);
        y -= (targetLocation[1] - parentLocation[1]);
        hitRect.set(0, 0, targetView.getWidth(), targetView.getHeight());
        return hitRect.contains(x, y);
    }

    public interface DislikeCallback {
        void onTouchOutside();
    }
}
