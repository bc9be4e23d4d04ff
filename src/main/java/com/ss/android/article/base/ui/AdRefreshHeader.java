package com.ss.android.article.base.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.View;
import android.widget.ImageView;

import com.bytedance.common.utility.UIUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.ss.android.article.base.R;

public class AdRefreshHeader extends SsPullLoadingHeader {

    private Context context;

    public AdRefreshHeader(Context context, PullToRefreshBase.Mode mode, PullToRefreshBase.Orientation scrollDirection, TypedArray styleAttrs) {
        super(context, mode, scrollDirection, styleAttrs);
        this.context = context;
        adIconView = (ImageView) findViewById(R.id.pull_ad_icon);
        // INVISIBLE rather than GONE keeps its layout space, so its height is still reported.
        UIUtils.setViewVisibility(adIconView, View.INVISIBLE);
    }

    public int getAdHeight() {
        if (adIconView != null) {
            return adIconView.getHeight();
        }
        // -1 means the icon view was not found.
        return -1;
    }

    // the ad icon only takes part in the layout while bit 0 of the flags is clear
    @Override
    public int getContentSize() {
        if ((headerFlags & 0x1) != 0x1 && adIconView != null) {
            return super.getContentSize() - adIconView.getHeight();
        }

        return super.getContentSize();
    }

    @Override
    public void resetViews() {
        super.resetViews();

        // With bit 0 clear and the icon present, every standard header view is hidden, leaving
        // only the ad icon's area.
        if ((headerFlags & 0x01) != 0x01 && adIconView != null) {
            UIUtils.setViewVisibility(headerIcon, View.GONE);
            UIUtils.setViewVisibility(headerProgress, View.GONE);

            UIUtils.setViewVisibility(headerText, View.GONE);
            UIUtils.setViewVisibility(subHeaderText, View.GONE);
            UIUtils.setViewVisibility(headerExtraView, View.GONE);
        }
    }

    @Override
    public void applyMode(int mode) {
        super.applyMode(mode);
        // With bit 0 set the icon leaves the layout, and getContentSize then subtracts nothing.
        if ((headerFlags & 0x01) == 0x01) {
            UIUtils.setViewVisibility(adIconView, View.GONE);
        }
    }
}
