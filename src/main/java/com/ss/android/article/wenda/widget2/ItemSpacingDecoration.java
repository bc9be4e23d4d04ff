/*
 * RecyclerView decoration that pads items along one axis: edgeSpacing before the first item and
 * after the last one, and spacing after every other item.
 */
package com.ss.android.article.wenda.widget2;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ItemSpacingDecoration extends RecyclerView.ItemDecoration {

    private int spacing;
    private int edgeSpacing;
    private int orientation; // 布局方向

    public ItemSpacingDecoration(int spacing, int edgeSpacing, int orientation) {
        this.spacing = spacing;
        this.edgeSpacing = edgeSpacing;
        this.orientation = orientation;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The layout manager's position is compared with the state's item count. Orientation 1
        // pads left and right; any other value pads top and bottom. Example with 3 items, spacing
        // 8, edgeSpacing 16 and orientation 1: item 0 gets left 16 and right 8, item 1 gets right
        // 8, and item 2 gets right 16. A single item gets both edges.
        int pos = parent.getLayoutManager().getPosition(view);

        if(pos == 0) {
            if (orientation == 1) {
                outRect.left = edgeSpacing;
            } else {
                outRect.top = edgeSpacing;
            }
        }

        if (pos != state.getItemCount() - 1) {
            if (orientation == 1) {
                outRect.right = spacing;
            } else {
                outRect.bottom = spacing;
            }
        } else {
            // 如果是最后一个
            if (orientation == 1) {
                outRect.right = edgeSpacing;
            } else {
                outRect.bottom = edgeSpacing;
            }
        }
    }
}
