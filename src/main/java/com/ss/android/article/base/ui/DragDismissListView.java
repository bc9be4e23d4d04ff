/*
 * Calls a listener's onDragDismiss when the finger moves more than 50 pixels below where it went
 * down while the dragging flag is set. dispatchTouchEvent records the down position, checks each
 * move against it, and clears the state on up. Every event is still passed on to normal list
 * handling.
 */
package com.ss.android.article.base.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

import java.lang.ref.WeakReference;

/**
 * 拖动关闭列表
 */
public class DragDismissListView extends ListView {

    interface OnDragListener {
        void onDragDismiss();
    }

    private int downY;
    private int currentY;
    /**
     * Held weakly, so the listener can be collected, and after that drags do nothing.
     */
    private WeakReference<OnDragListener> dragListenerRef;
    boolean dragging;

    public DragDismissListView(Context context) {
        super(context);
        initScrollListener();
    }

    public DragDismissListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScrollListener();
    }

    private void initScrollListener(){
        setOnScrollListener(new DragScrollListener(this));
    }

    final boolean isAtTop() {
        // True only when the first item is showing and its top edge sits at the list's top.
        return getFirstVisiblePosition() == 0 && getChildAt(0).getTop() == 0;
    }

    public void setOnDrag(OnDragListener listener){
        dragListenerRef = new WeakReference<>(listener);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()){
            case MotionEvent.ACTION_MOVE:{
                currentY = (int)ev.getY();
                // Fires on every qualifying move, not once per gesture, until ACTION_UP clears
                // dragging. For example, down at 100 and move to 160 gives 60 > 50.
                if(currentY - downY > 50 && dragging){
                    OnDragListener listener = null;
                    if(dragListenerRef !=null){
                        listener = dragListenerRef.get();
                    }
                    if (listener!=null){
                        listener.onDragDismiss();
                    }
                }
                break;
            }
            case MotionEvent.ACTION_DOWN:{
                downY = (int)ev.getY();
                break;
            }
            case MotionEvent.ACTION_UP:{
                downY = 0;
                currentY = 0;
                dragging = false;
                break;
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
