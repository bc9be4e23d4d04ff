/*
 * Pull-to-refresh header with its own layout and animation drawable, whose pull and refresh hooks
 * are all left empty. The view with id pull_ad_icon is kept in c_3 and starts invisible. While the
 * low bit of l is clear and that view exists, getContentSize leaves out its height, and g() hides
 * it together with several inherited views. When the bit is set, a(int) hides it after each state
 * change.
 */
package com.ss.android.article.base.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.bytedance.common.utility.UIUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.ss.android.article.base.R;

/**
 * 带有loading动画的PullLoadingHeader
 */

public class WukongPullLoadingHeader extends com.handmark.pulltorefresh.library.a.c {

    public WukongPullLoadingHeader(Context context, PullToRefreshBase.Mode mode, PullToRefreshBase.Orientation orientation,
                               TypedArray attrs) {
        super(context, mode, orientation, attrs);
        UIUtils.setViewBackgroundWithPadding(this, getResources(), R.color.c5);
        // Left null if the layout has no view with this id; the checks below then fall back to the
        // base behaviour.
        c_3 = (ImageView) findViewById(R.id.pull_ad_icon);
        // INVISIBLE rather than GONE, so the icon still takes layout space and getHeight can
        // report its size.
        UIUtils.setViewVisibility(c_3, View.INVISIBLE);
    }

    @Override
    protected int getDefaultDrawableResId() {
        return R.drawable.wukong_pull_loading_animation;
    }

    @Override
    protected int a(PullToRefreshBase.Orientation scrollDirection) {
        return R.layout.pull_to_refresh_header_wukong;
    }

    @Override
    protected void a() {
    }

    @Override
    protected void a(float scaleOfLayout) {
    }

    @Override
    protected void a(Drawable imageDrawable) {

    }

    @Override
    protected void b() {
    }

    @Override
    protected void c() {

    }

    @Override
    protected void d() {
    }

    @Override
    public void setTheme(boolean isNightMode) {
        super.setTheme(isNightMode);
        UIUtils.setViewBackgroundWithPadding(this, getContext().getResources(), R.color.c5);
    }

    @Override
    protected boolean m() {
        return false;
    }

    @Override
    public int getContentSize() {
        // For example, a base size of 300 with an icon 60 high gives 240. When the low bit of l is
        // set, or there is no icon, the base size is returned as is.
        return (l & 1) == 1 || c_3 == null
                ? super.getContentSize() : super.getContentSize() - c_3.getHeight();
    }

    @Override
    public void g() {
        super.g();

        // Uses the same condition as getContentSize: views are hidden only while the icon is
        // counted out of the content size.
        if ((l & 1) == 1 || c_3 == null) {
            return;
        }

        // Hides these inherited views and the icon after the super call has run.
        UIUtils.setViewVisibility(d, View.GONE);
        UIUtils.setViewVisibility(f_3, View.GONE);
        UIUtils.setViewVisibility(g, View.GONE);
        UIUtils.setViewVisibility(h, View.GONE);
        UIUtils.setViewVisibility(i, View.GONE);
        UIUtils.setViewVisibility(c_3, View.GONE);
    }


    @Override
    public void a(int refreshingState) {
        super.a(refreshingState);

        // With the low bit of l set, the icon is hidden again after every state change.
        if ((l & 1) == 1) {
            UIUtils.setViewVisibility(c_3, View.GONE);
        }
    }
}
