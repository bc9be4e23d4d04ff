/*
 * RecyclerView decoration that reserves room under each qualifying row and draws a divider
 * drawable there. getItemOffsets and onDraw both ask shouldDrawDivider, so the reserved space and
 * the drawn divider always agree. Rows of an ExtendRecyclerView get no divider after footers,
 * after the last content row or after headers, except the last header when header dividers are
 * enabled. In a plain RecyclerView every visible row gets one.
 */
package com.ss.android.wenda.list.ui;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.handmark.pulltorefresh.library.recyclerview.ExtendRecyclerView;

public class DividerDecoration extends RecyclerView.ItemDecoration {

    private Drawable divider;
    private int dividerHeight;
    private int intrinsicHeight;
    private boolean headerDividerEnabled;
    private boolean footerDividerEnabled;

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if(divider == null)
        {
            return;
        }
        final int childCount = parent.getChildCount();
        final int width = parent.getWidth();
        // A nonzero dividerHeight takes priority; otherwise the drawable's own intrinsic height is
        // used.
        final int height = dividerHeight != 0 ? dividerHeight : intrinsicHeight;
        for(int childViewIndex = 0; childViewIndex < childCount; childViewIndex++)
        {
            final View childView = parent.getChildAt(childViewIndex);
            if(shouldDrawDivider(childView, parent))
            {
                // The divider starts at the child's current bottom edge, so it fills the space
                // reserved by getItemOffsets and follows the row as it moves.
                final int top = (int) ViewCompat.getY(childView) + childView.getHeight();
                divider.setBounds(0, top, width, top + height);
                divider.draw(c);
            }
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if(shouldDrawDivider(view, parent))
        {
            outRect.bottom = dividerHeight != 0 ? dividerHeight : intrinsicHeight;
        }
    }

    private boolean shouldDrawDivider(View view, RecyclerView parent)
    {
        int visibility = view.getVisibility();
        // Rows that are GONE get neither space nor a divider.
        if(visibility == View.GONE)
        {
            return false;
        }
        int position = parent.getChildViewHolder(view).getLayoutPosition();
        // This starts as the last adapter index and, for an ExtendRecyclerView, becomes the last
        // overall layout position. For example, 5 adapter items with 1 header and 1 footer give 4
        // + 2 = 6.
        int itemCount = parent.getAdapter().getItemCount() - 1;
        if(parent instanceof ExtendRecyclerView)
        {
            ExtendRecyclerView extendRecyclerView = (ExtendRecyclerView) parent;
            itemCount += extendRecyclerView.getHeaderViewsCount() + extendRecyclerView.getFooterViewsCount();
            if(extendRecyclerView.isHeader(position))
            {
                // In the example above only header position 0, the last header, can get a divider,
                // and only when the next position is not a footer.
                return isHeaderDividerEnabled() && position < itemCount && ((position + 1) == extendRecyclerView.getHeaderViewsCount() && !extendRecyclerView.isFooter(position + 1));
            } else if(extendRecyclerView.isFooter(position))
            {
                return false;
            } else if(position == itemCount - extendRecyclerView.getFooterViewsCount())
            {
                return false;
            }
        }
        return true;
    }

    public void setDivider(Drawable divider) {
        if(divider != null)
        {
            // With a null drawable the intrinsic height drops to 0 and onDraw draws nothing.
            intrinsicHeight = divider.getIntrinsicHeight();
        } else
        {
            intrinsicHeight = 0;
        }
        this.divider = divider;
    }

    public void setHeaderDividerEnabled(boolean headerDividerEnabled) {
        this.headerDividerEnabled = headerDividerEnabled;
    }

    public boolean isHeaderDividerEnabled() {
        return headerDividerEnabled;
    }

    public void setFooterDividerEnabled(boolean footerDividerEnabled) {
        this.footerDividerEnabled = footerDividerEnabled;
    }
}
