/*
 * Pull-to-refresh wrapper whose content is an ExtendRecyclerView. All four constructors only
 * delegate to the superclass. The single override takes the recycler view returned by super.b and
 * attaches an ExtendLinearLayoutManager before returning it, so callers need not set a layout
 * manager themselves.
 */
package com.ss.android.article.wenda.widget2;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.recyclerview.ExtendLinearLayoutManager;
import com.handmark.pulltorefresh.library.recyclerview.ExtendRecyclerView;

/**
 * 带下拉刷新的 ExtendRecyclerView，使用线性布局
 */
public class PullToRefreshExtendRecyclerView extends com.handmark.pulltorefresh.library.recyclerview.d<ExtendRecyclerView> {

    public PullToRefreshExtendRecyclerView(Context context) {
        super(context);
    }

    public PullToRefreshExtendRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullToRefreshExtendRecyclerView(Context context, PullToRefreshBase.Mode mode) {
        super(context, mode);
    }

    public PullToRefreshExtendRecyclerView(Context context, PullToRefreshBase.Mode mode,
            PullToRefreshBase.AnimationStyle style) {
        super(context, mode, style);
    }

    @Override
    @NonNull
    protected ExtendRecyclerView b(Context context, AttributeSet attrs) {
        final ExtendRecyclerView recyclerView = super.b(context, attrs);
        // Whatever setup super.b applies is kept; this override adds only the layout manager, so
        // the view already has one when it is returned.
        recyclerView.setLayoutManager(new ExtendLinearLayoutManager(context));
        return recyclerView;
    }
}
