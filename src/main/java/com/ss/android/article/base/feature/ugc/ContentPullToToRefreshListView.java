/*
 * Replaces the inner list that the pull-to-refresh base view builds with an OverScrollListView and
 * gives it d_5 as its over-scroll listener. Each constructor forwards to the matching superclass
 * constructor and then runs init.
 */
package com.ss.android.article.base.feature.ugc;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class ContentPullToToRefreshListView extends PullToRefreshListView {

    public ContentPullToToRefreshListView(Context context) {
        super(context);
        init();
    }

    public ContentPullToToRefreshListView(Context context, Mode mode, AnimationStyle animStyle) {
        super(context, mode, animStyle);
        init();
    }

    public ContentPullToToRefreshListView(Context context, Mode mode) {
        super(context, mode);
        init();
    }

    public ContentPullToToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @Override
    protected ListView createListView(Context context, AttributeSet attrs) {
        OverScrollListView lv = new OverScrollListView(context, attrs);
        lv.setOverScrollListener(d_5);

        return lv;
    }

    private void init() {

    }
}
