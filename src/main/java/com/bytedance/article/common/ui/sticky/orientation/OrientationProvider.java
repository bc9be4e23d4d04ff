package com.bytedance.article.common.ui.sticky.orientation;

import android.support.v7.widget.RecyclerView;

/**
 * The direction a list's items are laid out in.
 */
public interface OrientationProvider {
    /**
     * LinearLayoutManager.HORIZONTAL or VERTICAL.
     */
    int getOrientation(RecyclerView recyclerView);

    boolean isReverseLayout(RecyclerView recyclerView);
}
