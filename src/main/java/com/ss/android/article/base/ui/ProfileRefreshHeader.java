/*
 * A pull-to-refresh header that uses pull_to_refresh_header_profile as its layout and a
 * transparent color as its default drawable. It overrides each of the six inherited void hooks,
 * with or without arguments, with an empty body, so calling any of them has no effect here.
 */
package com.ss.android.article.base.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.ss.android.article.base.R;

public class ProfileRefreshHeader extends com.handmark.pulltorefresh.library.a.c {
    public ProfileRefreshHeader(Context context, PullToRefreshBase.Mode mode, PullToRefreshBase.Orientation scrollDirection, TypedArray styleAttrs) {
        super(context, mode, scrollDirection, styleAttrs);
    }

    @Override
    protected void a() {

    }

    @Override
    protected void b() {

    }

    @Override
    protected void a(Drawable imageDrawable) {

    }

    @Override
    protected void a(float scaleOfLayout) {

    }

    @Override
    protected void c() {

    }

    @Override
    protected void d() {
    }

    @Override
    protected int a(PullToRefreshBase.Orientation scrollDirection) {
        // Returns the same layout for either orientation; the argument is not read.
        return R.layout.pull_to_refresh_header_profile;
    }

    @Override
    protected int getDefaultDrawableResId() {
        return android.R.color.transparent;
    }
}
