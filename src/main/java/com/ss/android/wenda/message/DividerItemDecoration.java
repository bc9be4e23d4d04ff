/*
 * A RecyclerView decoration that paints the theme's list divider and reserves the matching space
 * for it. In vertical mode it decorates a single item, chosen by setDividerPosition, with a
 * divider below it. In horizontal mode it puts one after every item. Positions are counted after
 * subtracting the header views of an ExtendRecyclerView, so headers don't shift the target.
 */
package com.ss.android.wenda.message;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.handmark.pulltorefresh.library.recyclerview.ExtendRecyclerView;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Only the platform listDivider attribute is read, so the divider drawable comes from the
     * current theme.
     */
    private static final int[] ATTRS = new int[]{
            android.R.attr.listDivider
    };

    private int orientation;

    private Drawable divider;

    /**
     * When set, the target item also gets a divider above it, but only while it is the first
     * attached child.
     */
    private boolean showFirstTopDivider = false;
    private boolean showDivider = true;

    private int dividerSize;
    /**
     * Adapter position, net of headers, of the item that gets the vertical divider. The default -1
     * is the "none chosen yet" value.
     */
    private int dividerPosition = -1;

    public DividerItemDecoration(Context context, int orientation) {
        TypedArray ta = context.obtainStyledAttributes(ATTRS);
        divider = ta.getDrawable(0);
        // If the theme defines no divider drawable, dividerSize stays 0 and divider stays null.
        if (divider != null) {
            dividerSize = divider.getIntrinsicHeight();
        }
        ta.recycle();
        // Goes through setOrientation so the same check rejects anything but
        // LinearLayoutManager.HORIZONTAL or VERTICAL.
        setOrientation(orientation);
    }


    public void setOrientation(int orientation) {
        if (orientation != LinearLayoutManager.HORIZONTAL && orientation != LinearLayoutManager.VERTICAL) {
            throw new IllegalArgumentException("invalid orientation");
        }
        this.orientation = orientation;
    }

    /**
     * Overrides the drawable's intrinsic height. The value is used as height in vertical mode and
     * as width in horizontal mode, both for drawing and for getItemOffsets.
     */
    public void setDividerSize(int dividerSize) {
        this.dividerSize = dividerSize;
    }


    public void setDividerPosition(int dividerPosition) {
        this.dividerPosition = dividerPosition;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (orientation == LinearLayoutManager.VERTICAL) {
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
        }

    }

    /**
     * Walks only the attached children and draws across the parent's padded width, from
     * getPaddingLeft to width minus getPaddingRight.
     */
    public void drawVertical(Canvas c, RecyclerView parent) {
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            // Headers are subtracted so dividerPosition is counted in content items. For example,
            // with 2 header views an adapter position of 5 becomes 3.
            int childPosition = parent.getChildAdapterPosition(child);
            if (parent instanceof ExtendRecyclerView) {
                childPosition -= ((ExtendRecyclerView) parent).getHeaderViewsCount();
            }
            if (dividerPosition == childPosition) {
                final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();


                // i == 0 means the target is the topmost attached child. bottom is computed as top
                // minus size, so the strip lies above the child's top margin.
                if (i == 0 && showFirstTopDivider) {
                    final int top = child.getTop() + params.topMargin;
                    final int bottom = top - dividerSize;
                    divider.setBounds(left, bottom, right, top);
                    divider.draw(c);
                }

                // The bottom divider starts just past the child's bottom margin, inside the space
                // that getItemOffsets reserved under the same item.
                final int top = child.getBottom() + params.bottomMargin;
                final int bottom = top + dividerSize;
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);

            }
        }
    }

    /**
     * Unlike the vertical mode, every attached child gets a divider on its right, spanning the
     * parent's padded height.
     */
    public void drawHorizontal(Canvas c, RecyclerView parent) {
        final int top = parent.getPaddingTop();
        final int bottom = parent.getHeight() - parent.getPaddingBottom();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int left = child.getRight() + params.rightMargin;
            final int right = left + dividerSize;
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (orientation == LinearLayoutManager.VERTICAL) {
            int childPosition = parent.getChildAdapterPosition(view);
            if (parent instanceof ExtendRecyclerView) {
                childPosition = childPosition - ((ExtendRecyclerView) parent).getHeaderViewsCount();
            }
            if (dividerPosition == childPosition) {
                outRect.set(0, 0, 0, dividerSize);
            } else {
                outRect.set(0, 0, 0, 0);
            }
        } else {
            // In horizontal mode every item is widened on the right by dividerSize, mirroring
            // drawHorizontal.
            outRect.set(0, 0, dividerSize, 0);
        }
    }

}
