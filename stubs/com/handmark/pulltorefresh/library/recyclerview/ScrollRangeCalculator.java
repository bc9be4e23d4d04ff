// Stand-in for the pull-to-refresh library: scroll bar offset, extent and range of a linear list, leaving out the pull-to-refresh header rows.
package com.handmark.pulltorefresh.library.recyclerview;

import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

class ScrollRangeCalculator {
    private ScrollRangeCalculator() {
    }

    /**
     * Unlike RecyclerView's own ScrollbarHelper, which uses lm.getPosition unchanged, positions
     * here leave out the pull header rows and stop at 0. With 2 such rows, a child at adapter
     * position 5 counts as 3, and a header at position 1 counts as 0.
     */
    private static int position(RecyclerView.LayoutManager lm, View child, int pullHeaderCount) {
        return Math.max(0, lm.getPosition(child) - pullHeaderCount);
    }

    private static boolean empty(RecyclerView.LayoutManager lm, int itemCount, View start, View end) {
        // ScrollbarHelper returns 0 only when the item count is exactly 0, but here a negative
        // count returns 0 as well.
        return lm.getChildCount() == 0 || itemCount <= 0 || start == null || end == null;
    }

    static int computeScrollOffset(int itemCount, int pullHeaderCount, OrientationHelper orientation,
                                   View startChild, View endChild, RecyclerView.LayoutManager lm,
                                   boolean smoothScrollbarEnabled, boolean reverseLayout) {
        if (empty(lm, itemCount, startChild, endChild)) {
            return 0;
        }
        int startPosition = position(lm, startChild, pullHeaderCount);
        int endPosition = position(lm, endChild, pullHeaderCount);
        int minPosition = Math.min(startPosition, endPosition);
        int maxPosition = Math.max(startPosition, endPosition);
        int itemsBefore = reverseLayout ? Math.max(0, itemCount - maxPosition - 1) : Math.max(0, minPosition);
        if (!smoothScrollbarEnabled) {
            return itemsBefore;
        }
        int laidOutArea = Math.abs(orientation.getDecoratedEnd(endChild) - orientation.getDecoratedStart(startChild));
        int itemRange = Math.abs(startPosition - endPosition) + 1;
        float sizePerItem = (float) laidOutArea / itemRange;
        return Math.round(itemsBefore * sizePerItem
                + (orientation.getStartAfterPadding() - orientation.getDecoratedStart(startChild)));
    }

    static int computeScrollExtent(int itemCount, int pullHeaderCount, OrientationHelper orientation,
                                   View startChild, View endChild, RecyclerView.LayoutManager lm,
                                   boolean smoothScrollbarEnabled) {
        if (empty(lm, itemCount, startChild, endChild)) {
            return 0;
        }
        if (!smoothScrollbarEnabled) {
            return Math.abs(position(lm, startChild, pullHeaderCount) - position(lm, endChild, pullHeaderCount)) + 1;
        }
        int extent = orientation.getDecoratedEnd(endChild) - orientation.getDecoratedStart(startChild);
        return Math.min(orientation.getTotalSpace(), extent);
    }

    static int computeScrollRange(int itemCount, int pullHeaderCount, OrientationHelper orientation,
                                  View startChild, View endChild, RecyclerView.LayoutManager lm,
                                  boolean smoothScrollbarEnabled) {
        if (empty(lm, itemCount, startChild, endChild)) {
            return 0;
        }
        if (!smoothScrollbarEnabled) {
            return itemCount;
        }
        int laidOutArea = orientation.getDecoratedEnd(endChild) - orientation.getDecoratedStart(startChild);
        int laidOutRange = Math.abs(position(lm, startChild, pullHeaderCount) - position(lm, endChild, pullHeaderCount)) + 1;
        return (int) ((float) laidOutArea / laidOutRange * itemCount);
    }
}
