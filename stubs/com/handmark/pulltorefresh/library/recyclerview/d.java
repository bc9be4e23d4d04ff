// Stand-in for the handmark pull-to-refresh library (the maker's fork): pull-to-refresh around an ExtendRecyclerView.
package com.handmark.pulltorefresh.library.recyclerview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.e;

/**
 * The list is made by b(), a vertical list unless a subclass sets it up otherwise; pulling starts when it is scrolled to its top (or, pulling from the
 * end, to its bottom).
 */
public class d<T extends RecyclerView> extends PullToRefreshBase<T> {
    private e.a_2 mViewScrollListener;

    public d(Context context) {
        super(context);
    }

    public d(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public d(Context context, Mode mode) {
        super(context, mode);
    }

    public d(Context context, Mode mode, AnimationStyle style) {
        super(context, mode, style);
    }

    @Override
    public final Orientation getPullToRefreshScrollDirection() {
        return Orientation.VERTICAL;
    }

    /**
     * Makes the list; subclasses may set it up further.
     */
    @SuppressWarnings("unchecked")
    protected T b(Context context, AttributeSet attrs) {
        ExtendRecyclerView view = new ExtendRecyclerView(context, attrs);
        view.setLayoutManager(new LinearLayoutManager(context));
        return (T) view;
    }

    @Override
    protected final T createRefreshableView(Context context, AttributeSet attrs) {
        T view = b(context, attrs);
        view.setId(View.NO_ID);
        return view;
    }

    @Override
    protected boolean isReadyForPullStart() {
        // the first row shown from its top: the row may be a 0 px header, which the scroll offset leaves out
        T view = getRefreshableView();
        View first = view.getChildAt(0);
        return first == null || view.getChildAdapterPosition(first) == 0 && first.getTop() >= view.getPaddingTop();
    }

    @Override
    protected boolean isReadyForPullEnd() {
        return !getRefreshableView().canScrollVertically(1);
    }

    public void setOnScrollListener(RecyclerView.OnScrollListener listener) {
        getRefreshableView().addOnScrollListener(listener);
    }

    public void setOnViewScrollListener(e.a_2 listener) {
        mViewScrollListener = listener;
    }

    /**
     * Shows the refreshing header and calls the refresh listener, as a pull would.
     */
    public void startPullToRefresh() {
        setRefreshing();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mViewScrollListener != null) {
            mViewScrollListener.onViewScrollChanged(l, t, oldl, oldt);
        }
    }
}
