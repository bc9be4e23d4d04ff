/*
 * Extends the grid layout so that each scroll step tells registered over-scroll listeners how much
 * of the requested distance the grid did not consume. Listeners are registered through
 * addOverScrollListener into a lazily created list that both scroll methods read, and predictive
 * item animations are turned off.
 */
package com.handmark.pulltorefresh.library.recyclerview;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.bytedance.common.utility.collection.CollectionUtils;

import java.util.concurrent.CopyOnWriteArrayList;

public class ExtendGridLayoutManager extends GridLayoutManager implements OverScrollHost {


    /**
     * Created on the first registration and null until then, which the scroll methods tolerate by
     * checking for emptiness first; copy-on-write lets a listener register from inside a callback
     * without disturbing the loop in progress.
     */
    private CopyOnWriteArrayList<OverScrollListener> scrollListeners;

    public ExtendGridLayoutManager(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public ExtendGridLayoutManager(final Context context, final int spanCount) {
        super(context, spanCount);
    }

    public ExtendGridLayoutManager(final Context context, final int spanCount, final int orientation, final boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int ret = super.scrollVerticallyBy(dy, recycler, state);
        if(!CollectionUtils.isEmpty(scrollListeners)) {
            // The leftover is what the grid refused to move: dy 30 with 10 consumed reports 20,
            // and dy -30 with -10 consumed reports -20, so the sign keeps the direction.
            int deltaY = dy - ret;
            if(deltaY != 0) {
                for (OverScrollListener listener : scrollListeners) {
                    listener.onOverScroll(deltaY);
                }
            }
        }
        return ret;
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int ret = super.scrollHorizontallyBy(dx, recycler, state);
        if(!CollectionUtils.isEmpty(scrollListeners)) {
            int deltaX = dx - ret;
            if(deltaX != 0) {
                for (OverScrollListener listener : scrollListeners) {
                    listener.onOverScroll(deltaX);
                }
            }
        }
        return ret;
    }

    @Override
    public void addOverScrollListener(OverScrollListener scrollListener) {
        // Null is ignored and a listener already present is not added again, so each one hears an
        // over-scroll once.
        if (null == scrollListener) {
            return;
        }
        if (null == scrollListeners) {
            scrollListeners = new CopyOnWriteArrayList<OverScrollListener>();
        } else if (scrollListeners.contains(scrollListener)) {
            return;
        }

        scrollListeners.add(scrollListener);
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }
}
