/*
 * Binds one data object into a container of child views, showing at most nine. Children are reused
 * by position, missing ones are obtained and added, and surplus ones go to a shared recycle pool.
 * Subclasses supply counting, creating, binding and resetting. bindItems drives them and creates
 * the pool before any pooled lookup.
 */
package com.ss.android.article.wenda.thumb;

import android.view.View;
import android.view.ViewGroup;

import com.bytedance.article.common.utils.ViewUtils;
import com.ss.android.article.base.R;
import com.ss.android.ui.tools.ViewTagHelper;
import com.ss.android.ui.tools.ViewTagMap;

public abstract class AbstractRecycleAdapter<T> {

    private ViewTagMap<View> recyclePool;

    /**
     * Zero until the first view is created. After that it holds the ViewTagHelper key under which
     * this adapter's views are pooled.
     */
    private int recycleKey;

    public AbstractRecycleAdapter(ViewGroup container) {
        this.container = container;
    }

    public void bindItems(T items) {
        ensureRecyclePool();
        // at most 9 items are shown
        final int nextCount = Math.min(getItemCount(items), 9);
    
        int i;
        for (i = 0; i < nextCount; i++) {
            View view;
            if (i < container.getChildCount()) {
                view = container.getChildAt(i);
            } else {
                view = obtainView(container);
                container.addView(view);
            }
            bindView(view, i, items);
        }
        // i is not advanced because removeView shrinks the child count, so the same index reaches
        // each surplus child in turn. Example: with 5 children and 3 items, the children at
        // indexes 3 and 4 are removed and pooled.
        while (i < container.getChildCount()) {
            View view = container.getChildAt(i);
            container.removeView(view);
            recycleView(view);
            if (recycleKey != 0) {
                recyclePool.put(recycleKey, view);
            }

        }
    }

    /**
     * While the key is 0 a view is always created so that its key can be learned. Later calls take
     * a pooled view and create one only when the pool is empty.
     */
    protected final View obtainView(ViewGroup container) {
        View view;
        if (recycleKey == 0) {
            view = createView(container);
            recycleKey = ViewTagHelper.getRecycleKey(view);
        } else {
            view = recyclePool.get(recycleKey);
            if (view == null) {
                view = createView(container);
            }
        }
        return view;
    }

    /**
     * The pool is kept as a tag on the activity's list view, so adapters that find the same list
     * view share one pool. It is created and stored there on first use.
     */
    private void ensureRecyclePool() {
        if (recyclePool != null) {
            return;
        }
        View listView = findListView();
        recyclePool = ViewTagHelper.getRecyclePool(listView);
        if (recyclePool == null) {
            recyclePool = new ViewTagMap<>();
            ViewTagHelper.setRecyclePool(listView, recyclePool);
        }
    }

    protected ViewGroup container;

    /**
     * Only resets each child through recycleView. The children stay attached and are not pooled.
     */
    public void recycleAllViews() {
        if (container == null) {
            return;
        }
        for (int childIndex = 0; childIndex < container.getChildCount(); childIndex++) {
            recycleView(container.getChildAt(childIndex));
        }
    }

    protected abstract void recycleView(View view);

    protected abstract int getItemCount(T items);

    protected abstract View createView(ViewGroup container);

    protected abstract void bindView(View view, int position, T items);

    protected View findListView() {
        return ViewUtils.getActivity(container).findViewById(R.id.list);
    }
}
