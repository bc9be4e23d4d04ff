/*
 * Pull-to-refresh header that turns the pull distance into progress for a PullLoadingView and
 * starts or clears that view's animation. The constructor keeps the inherited d only when it is a
 * PullLoadingView. Every later hook checks that reference for null, so with any other view only
 * the background is applied. Theme changes are passed on to the loading view, and the same
 * background is applied again.
 */
package com.ss.android.article.base.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

import com.bytedance.common.utility.UIUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.ss.android.article.base.R;

/**
 * 带有loading动画的PullLoadingHeader
 */

public class SsPullLoadingHeader extends com.handmark.pulltorefresh.library.a.c {
    /**
     * Assigned only in the constructor; stays null when d is not a PullLoadingView.
     */
    private PullLoadingView loadingView;

    /**
     * -1 means not yet computed; it is filled in on the first pull callback and then reused.
     */
    private float pullThreshold = -1;

    public SsPullLoadingHeader(Context context, PullToRefreshBase.Mode mode, PullToRefreshBase.Orientation orientation,
                               TypedArray attrs) {
        super(context, mode, orientation, attrs);
        if (d instanceof PullLoadingView) {
            loadingView = (PullLoadingView) d;
        }
        UIUtils.setViewBackgroundWithPadding(this, getContext().getResources(), R.color.ssxinmian3);
    }

    @Override
    protected int getDefaultDrawableResId() {
        return R.drawable.default_ptr_rotate;
    }

    @Override
    protected int a(PullToRefreshBase.Orientation scrollDirection) {
        return R.layout.pull_to_refresh_header_ss;
    }

    @Override
    protected void a() {

    }

    @Override
    protected void a(float scaleOfLayout) {
        if (loadingView != null) {
            // Pixels pulled so far; for example, content size 200 at scale 0.9 gives 180.
            float scrollLen = getContentSize() * scaleOfLayout;

            // The threshold is 1.2 times the top-margin dimension, computed once. A result of 0 or
            // less is clamped to 1, so the division below never divides by zero.
            if (pullThreshold == -1) {
                pullThreshold = 1.2f * getResources().getDimensionPixelOffset(R.dimen.pull_to_refresh_top_margin);
                if (pullThreshold <= 0) {
                    pullThreshold = 1;
                }
            }

            // Progress stays 0 until the pull comes within pullThreshold of the full content size,
            // then rises linearly. With size 200, threshold 60 and scrollLen 180: (180 - 140) / 60
            // ≈ 0.67. At scrollLen 200 it reaches 1, and larger pulls are not capped.
            float scale = Math.max(scrollLen - (getContentSize() - pullThreshold), 0) / pullThreshold;

            loadingView.setPullProgress(scale);
        }
    }

    @Override
    protected void a(Drawable imageDrawable) {

    }

    @Override
    protected void b() {
        if (loadingView != null) {
            // b() starts the loading view's animation and d() clears it; the other state hooks do
            // nothing.
            loadingView.startAnimation(null);
        }
    }

    @Override
    protected void c() {

    }

    @Override
    protected void d() {
        if (loadingView != null) {
            loadingView.clearAnimation();
        }
    }

    @Override
    public void setLoadingDrawable(Drawable imageDrawable) {

    }

    @Override
    public void setTheme(boolean isNightMode) {
        // Passes the mode on to the loading view, then applies the same background resource as the
        // constructor.
        super.setTheme(isNightMode);
        if(loadingView != null){
            loadingView.setTheme(isNightMode);
        }
        UIUtils.setViewBackgroundWithPadding(this, getContext().getResources(), R.color.ssxinmian3);
    }
}
