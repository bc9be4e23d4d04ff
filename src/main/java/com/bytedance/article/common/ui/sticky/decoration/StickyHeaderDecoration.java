package com.bytedance.article.common.ui.sticky.decoration;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bytedance.article.common.ui.sticky.measure.HeaderMeasurer;
import com.bytedance.article.common.ui.sticky.orientation.OrientationProvider;

/**
 * Helper class to decorate {@link android.support.v7.widget.RecyclerView} with sticky headers.
 */
public class StickyHeaderDecoration {

    private final Rect tempRect = new Rect();
    private final OrientationProvider orientationProvider;
    private final HeaderMeasurer headerMeasurer;

    public StickyHeaderDecoration(OrientationProvider orientationProvider) {
        this(orientationProvider, new HeaderMeasurer());
    }

    public StickyHeaderDecoration(OrientationProvider orientationProvider,
                                  HeaderMeasurer headerMeasurer) {
        this.headerMeasurer = headerMeasurer;
        this.orientationProvider = orientationProvider;
    }

    /**
     * Main entry point of decorator, draw header on canvas at it's position
     */
    public void drawHeader(RecyclerView recyclerView, Canvas canvas, View headerView,
                           Rect headerMargins) {
        // The save and restore pair keeps the clip and translation local to this header, so later
        // drawing on the same canvas is not shifted or clipped.
        canvas.save();
        // Clips only when the layout manager clips to padding. Otherwise the header may draw over
        // the padding area.
        if (recyclerView.getLayoutManager().getClipToPadding()) {
            // Clip drawing of headers to children view area
            calculateHeaderRect(tempRect, recyclerView, headerView);
            canvas.clipRect(tempRect);
        }
        // Translate header view from it's top, left margins and header offset position
        canvas.translate(headerMargins.left, headerMargins.top);
        headerView.draw(canvas);
        canvas.restore();
    }


    /**
     * Calculates header rect start position within recyclerView. It's used as a bounds for
     * clipping canvas to prevent drawing outside children view area. It limits view
     * to paddings.
     *
     * @param outRect       rect to calculate
     * @param headerView    header view inside the rect
     * @param recyclerView  parent recycler view to get paddings and dimensions from
     */
    private void calculateHeaderRect(Rect outRect, RecyclerView recyclerView, View headerView) {
        // Only outRect.right (vertical) or outRect.bottom (horizontal) is read after measuring. It
        // is subtracted from the far edge, and every other edge comes from the paddings.
        headerMeasurer.measure(outRect, headerView);

        // Vertical example: width 1080, right padding 16 and outRect.right 40 give a clip right
        // edge of 1080 - 16 - 40 = 1024.
        if (orientationProvider.getOrientation(recyclerView) == LinearLayoutManager.VERTICAL) {
            // Only allow header to be as wide as recycler view
            outRect.set(recyclerView.getPaddingLeft(), recyclerView.getPaddingTop(),
                    recyclerView.getWidth() - recyclerView.getPaddingRight() - outRect.right,
                    recyclerView.getHeight() - recyclerView.getPaddingBottom());
        } else {
            // Only allow header to be as tall as recycler view
            outRect.set(recyclerView.getPaddingLeft(), recyclerView.getPaddingTop(),
                    recyclerView.getWidth() - recyclerView.getPaddingRight(),
                    recyclerView.getHeight() - recyclerView.getPaddingBottom() - outRect.bottom);
        }
    }
}
