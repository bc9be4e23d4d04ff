/*
 * Reads the orientation and the reverse-layout flag from a RecyclerView's LinearLayoutManager for
 * the sticky header code. It throws IllegalStateException when the layout manager is null or of
 * any other type.
 */
package com.bytedance.article.common.ui.sticky.orientation;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Concrete implementation of {@link com.bytedance.article.common.ui.sticky.orientation.OrientationProvider} designed
 * for {@link android.support.v7.widget.RecyclerView.LayoutManager} which inherit
 * {@link android.support.v7.widget.LinearLayoutManager}.
 */
public class LinearOrientationProvider implements OrientationProvider {


    @Override
    public int getOrientation(RecyclerView recyclerView) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        checkLinearLayoutManager(layoutManager);
        return ((LinearLayoutManager) layoutManager).getOrientation();
    }

    @Override
    public boolean isReverseLayout(RecyclerView recyclerView) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        checkLinearLayoutManager(layoutManager);
        return ((LinearLayoutManager) layoutManager).getReverseLayout();
    }

    /**
     * Guard run before each cast in both getters; a GridLayoutManager passes because it extends
     * LinearLayoutManager.
     */
    private void checkLinearLayoutManager(RecyclerView.LayoutManager layoutManager) {
        if (!(layoutManager instanceof LinearLayoutManager)) {
            throw new IllegalStateException("StickyListHeadersDecoration can only be used with a LinearLayoutManager");
        }
    }
}
