/*
 * A pull-to-refresh loading header that adds the view with id pull_ad_icon, held in the inherited
 * field c_3 and hidden at construction. While bit 0 of the inherited value l is clear, the icon's
 * height is taken off the reported content size, and five inherited views are set to GONE after
 * super.g(). When the bit is set, a(int) hides the icon after the superclass call. Each of these
 * paths checks c_3 for null first, because findViewById returns null when the layout has no such
 * id.
 */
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
        c_3 = (ImageView) findViewById(R.id.pull_ad_icon);
        // INVISIBLE rather than GONE keeps the icon's space in the layout, so its height stays
        // available to getAdHeight and getContentSize.
        UIUtils.setViewVisibility(c_3, View.INVISIBLE);
    }

    public int getAdHeight() {
        if (c_3 != null) {
            return c_3.getHeight();
        }
        // -1 means no icon view was found, which is different from a height of 0 before layout.
        return -1;
    }

    // the ad icon only takes part in the layout while bit 0 of the flags is clear
    @Override
    public int getContentSize() {
        if ((l & 0x1) != 0x1 && c_3 != null) {
            // For example, a content size of 300 px with a 60 px icon is reported as 240.
            return super.getContentSize() - c_3.getHeight();
        }

        return super.getContentSize();
    }

    @Override
    public void g() {
        super.g();

        if ((l & 0x01) != 0x01 && c_3 != null) {
            UIUtils.setViewVisibility(d, View.GONE);
            UIUtils.setViewVisibility(f_3, View.GONE);

            UIUtils.setViewVisibility(g, View.GONE);
            UIUtils.setViewVisibility(h, View.GONE);
            UIUtils.setViewVisibility(i, View.GONE);
        }
    }

    @Override
    public void a(int mode) {
        super.a(mode);
        if ((l & 0x01) == 0x01) {
            UIUtils.setViewVisibility(c_3, View.GONE);
        }
    }
}
