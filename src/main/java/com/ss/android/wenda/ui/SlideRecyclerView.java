/*
 * A RecyclerView that decides on each touch move whether its parent may take over the gesture. A
 * touch down records the start point and blocks parent interception. Later moves are measured from
 * that point: mostly vertical drags go back to the parent, and so do horizontal drags that push
 * past the first or last item. Every event is still passed on to RecyclerView's own handling.
 */
package com.ss.android.wenda.ui;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class SlideRecyclerView extends RecyclerView {

    private static final String TAG = SlideRecyclerView.class.getSimpleName();

    /**
     * Start of the current gesture, set on ACTION_DOWN and used by each later move.
     */
    private int downX;
    private int downY;


    public SlideRecyclerView(Context context) {
        super(context);
    }

    public SlideRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlideRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // Keeps horizontal drags for this list and hands vertical drags, or drags past either end, back to the parent.
    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        switch (e.getAction()) {
            case MotionEvent.ACTION_MOVE:
                int moveX = (int) (e.getX() - downX);
                int moveY = (int) (e.getY() - downY);
                // Equal horizontal and vertical distances count as horizontal.
                if (Math.abs(moveX) < Math.abs(moveY)) {
                    this.getParent().requestDisallowInterceptTouchEvent(false);
                    break;
                }

                // Without an adapter or a LinearLayoutManager the parent is always allowed to
                // intercept.
                if (getLayoutManager() != null && getAdapter() != null &&
                        getLayoutManager() instanceof LinearLayoutManager) {

                    int firstItem = ((LinearLayoutManager) getLayoutManager()).findFirstCompletelyVisibleItemPosition();
                    int lastItem = ((LinearLayoutManager) getLayoutManager()).findLastCompletelyVisibleItemPosition();

                    // When both first and last items are completely visible, only the first-item
                    // rule applies. Between the ends neither branch runs, so the request from
                    // ACTION_DOWN or the previous move stays.
                    boolean isFirstItem = (firstItem == 0);
                    boolean isLastItem = (lastItem == getAdapter().getItemCount() - 1);

                    if (isFirstItem) {
                        if (moveX > 0) {
                            this.getParent().requestDisallowInterceptTouchEvent(false);
                        } else {
                            this.getParent().requestDisallowInterceptTouchEvent(true);
                        }
                    } else if (isLastItem) {
                        if (moveX < 0) {
                            this.getParent().requestDisallowInterceptTouchEvent(false);
                        } else {
                            this.getParent().requestDisallowInterceptTouchEvent(true);
                        }
                    }
                } else {
                    this.getParent().requestDisallowInterceptTouchEvent(false);
                }

                break;
            case MotionEvent.ACTION_DOWN:
                downX = (int) e.getX();
                downY = (int) e.getY();
                // Blocking the parent at touch down gives this list the first claim on the
                // gesture.
                this.getParent().requestDisallowInterceptTouchEvent(true);
                break;

            default:
                break;
        }
        return super.dispatchTouchEvent(e);
    }
}
