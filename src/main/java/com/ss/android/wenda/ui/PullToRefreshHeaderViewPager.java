/*
 * Wraps a HeaderViewPager in the pull-to-refresh base so the pager can be pulled down to refresh
 * but never pulled up. The base asks createRefreshableView for the inner view, which is built
 * vertical, with over-scroll off and a fixed id. A pull from the start is allowed only while the
 * pager reports it is scrolled to the top.
 */
package com.ss.android.wenda.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.ss.android.article.base.R;
import com.ss.android.wenda.editor.HeaderViewPager;

public class PullToRefreshHeaderViewPager extends PullToRefreshBase<HeaderViewPager> {
    @Override
    protected HeaderViewPager createRefreshableView(Context context, AttributeSet attrs) {
        return createHeaderViewPager(context, attrs);
    }

    public PullToRefreshHeaderViewPager(Context context) {
        super(context);
    }

    public PullToRefreshHeaderViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullToRefreshHeaderViewPager(Context context, Mode mode) {
        super(context, mode);
    }

    public PullToRefreshHeaderViewPager(Context context, Mode mode, AnimationStyle animStyle) {
        super(context, mode, animStyle);
    }

    @Override
    public PullToRefreshBase.Orientation getPullToRefreshScrollDirection() {
        return PullToRefreshBase.Orientation.VERTICAL;
    }

    /**
     * A subclass can override this to build the pager differently; the fixed id is set here for
     * every instance.
     */
    protected HeaderViewPager createHeaderViewPager(Context context, AttributeSet attrs) {
        HeaderViewPager headerViewPager = new HeaderViewPager(context, attrs);

        headerViewPager.setOrientation(LinearLayout.VERTICAL);
        headerViewPager.setOverScrollEnabled(false);
        headerViewPager.setId(R.id.header_view_pager);
        return headerViewPager;
    }

    @Override
    protected void handleStyledAttributes(TypedArray a) {
        super.handleStyledAttributes(a);
        if (!a.hasValue(R.styleable.PullToRefresh_ptrScrollingWhileRefreshingEnabled)) {
            setScrollingWhileRefreshingEnabled(true);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    protected boolean isReadyForPullStart() {
        return mRefreshableView.isScrollAtTop();
    }

    /**
     * Always false, so a pull from the bottom never starts.
     */
    @Override
    protected boolean isReadyForPullEnd() {
        return false;
    }
}
