/*
 * A RecyclerView decoration that reserves space in getItemOffsets and draws one Drawable into that
 * space in onDraw: below each item for vertical lists, or to the right of each item for horizontal
 * lists. The divider defaults to the theme's listDivider at its intrinsic height. Setters change
 * the drawable, the thickness, the side margins, and whether there is a line above the first item
 * or below the last and how thick it is; a thickness of 0 for those falls back to mDividerHeight.
 * With ExtendRecyclerView, positions are shifted so that item 0 is the first non-header item.
 * getItemOffsets and drawVertical must compute the same per-position sizes, or lines overlap
 * content or leave gaps.
 */
package com.ss.android.article.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.handmark.pulltorefresh.library.recyclerview.ExtendRecyclerView;

/**
 * 支持每个item加分割线的通用类，可设置左右间距
 */
public class SimpleDividerItemDecoration extends RecyclerView.ItemDecoration {
    public static final int HORIZONTAL_LIST = 0;
    public static final int VERTICAL_LIST = 1;
    private static final int[] ATTRS = new int[]{android.R.attr.listDivider};
    private Drawable mDivider;
    private int mDividerHeight;
    private int mOrientation;
    private boolean mDrawTopDivider = false; // 是否在头部画分割线
    private boolean mDrawBottomDivider = true; // 是否在底部画分割线
    private int mTopDividerHeight;
    private int mBottomDividerHeight;
    private int mLeftMargin = 0;
    private int mRightMargin = 0;

    public SimpleDividerItemDecoration(Context context, int orientation) {
        // If the theme has no listDivider, mDivider stays null and mDividerHeight stays 0 until
        // setDivider or setDividerHeight is called.
        final TypedArray a = context.obtainStyledAttributes(ATTRS);
        mDivider = a.getDrawable(0);
        if (mDivider != null) {
            mDividerHeight = mDivider.getIntrinsicHeight();
        }
        a.recycle();
        setOrientation(orientation);
    }

    /**
     * 设置分割线的列表方向
     *
     * @param orientation One of {@link #HORIZONTAL_LIST} or {@link #VERTICAL_LIST}.
     */
    public void setOrientation(int orientation) {
        // Any value other than the two constants is rejected here, so onDraw and getItemOffsets
        // only ever see one of them.
        if (orientation != HORIZONTAL_LIST && orientation != VERTICAL_LIST) {
            throw new IllegalArgumentException("invalid orientation");
        }
        mOrientation = orientation;
    }

    /**
     * 设置分割线的drawable
     */
    public void setDivider(Drawable divider) {
        mDivider = divider;
        // Drawables without an intrinsic size, such as a ColorDrawable, report -1, so the previous
        // thickness is kept and setDividerHeight has to supply one.
        if (mDivider.getIntrinsicHeight() > 0) {
            mDividerHeight = mDivider.getIntrinsicHeight();
        }
    }

    /**
     * 设置item左边距
     */
    public void setLeftMargin(int margin) {
        mLeftMargin = margin;
    }

    /**
     * 设置item右边距
     */
    public void setRightMargin(int margin) {
        mRightMargin = margin;
    }

    /**
     * 设置分割线高度
     */
    public void setDividerHeight(int dividerHeight) {
        mDividerHeight = dividerHeight;
    }

    /**
     * 设置是否在顶部画线
     */
    public void setDrawTopDivider(boolean draw) {
        mDrawTopDivider = draw;
    }

    /**
     * 设置是否在底部画线
     */
    public void setDrawBottomDivider(boolean draw) {
        mDrawBottomDivider = draw;
    }

    /**
     * 设置顶部分割线高度
     */
    public void setTopDividerHeight(int height) {
        mTopDividerHeight = height;
    }

    /**
     * 设置底部分割线高度
     */
    public void setBottomDivideHeightr(int height) {
        mBottomDividerHeight = height;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (mOrientation == VERTICAL_LIST) {
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
        }
    }

    public void drawVertical(Canvas c, RecyclerView parent) {
        // The line spans the parent's inner width, narrowed by the configured left and right
        // margins.
        final int left = parent.getPaddingLeft() + mLeftMargin;
        final int right = parent.getWidth() - parent.getPaddingRight() - mRightMargin;
        final int childCount = parent.getChildCount();

        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            // Header views get neither a line above nor below them.
            if (parent instanceof ExtendRecyclerView && position < ((ExtendRecyclerView) parent).getHeaderViewsCount()) {
                continue;
            }
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            int itemPosition = position;
            int lastPosition = parent.getLayoutManager().getItemCount() - 1;
            if (parent instanceof ExtendRecyclerView) {
                itemPosition -= ((ExtendRecyclerView) parent).getHeaderViewsCount();
                // Example: with 2 headers, 1 footer and 10 adapter rows, adapter position 2
                // becomes itemPosition 0, and lastPosition becomes 9 - 3 = 6.
                lastPosition -= ((ExtendRecyclerView) parent).getHeaderViewsCount() + ((ExtendRecyclerView) parent).getFooterViewsCount();
            }
            // The top divider is drawn only above item zero, in the space
            // getItemOffsets reserves as its top offset.
            if (itemPosition == 0 && mDrawTopDivider) {
                final int top = child.getTop() + params.topMargin;
                // The line sits just above the child's top edge, inside the top offset that
                // getItemOffsets reserved for item 0.
                final int topBottom = top - (mTopDividerHeight == 0 ? mDividerHeight : mTopDividerHeight);
                mDivider.setBounds(left, topBottom, right, top);
                mDivider.draw(c);
            }
            final int bottom = child.getBottom() + params.bottomMargin;
            // Only a last item that is not also item 0 uses the bottom-divider thickness, or 0
            // when bottom lines are off. Every other item, including a single item at position 0,
            // gets mDividerHeight, matching the branch order in getItemOffsets.
            final int bottomTop = bottom + (itemPosition != 0 && itemPosition == lastPosition
                    ? (mDrawBottomDivider ? (mBottomDividerHeight == 0 ? mDividerHeight : mBottomDividerHeight) : 0)
                    : mDividerHeight);
            mDivider.setBounds(left, bottom, right, bottomTop);
            mDivider.draw(c);
        }
    }

    public void drawHorizontal(Canvas c, RecyclerView parent) {
        // In horizontal lists each line is a vertical strip, mDividerHeight wide, placed right of
        // the child and spanning the parent's inner height. Headers and first or last items get no
        // special handling here.
        final int top = parent.getPaddingTop();
        final int bottom = parent.getHeight() - parent.getPaddingBottom();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                    .getLayoutParams();
            final int left = child.getRight() + params.rightMargin;
            final int right = left + mDividerHeight;
            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (mOrientation == VERTICAL_LIST) {
            int itemPosition = parent.getChildAdapterPosition(view);
            int lastPosition = state.getItemCount() - 1;
            if (parent instanceof ExtendRecyclerView) {
                int headerViewsCount = ((ExtendRecyclerView) parent).getHeaderViewsCount();
                int footViewsCount = ((ExtendRecyclerView) parent).getFooterViewsCount();
                // Header and footer views get zero offsets so that no space is reserved around
                // them.
                if (itemPosition < headerViewsCount || itemPosition > state.getItemCount() - footViewsCount - 1) {
                    outRect.set(0, 0, 0, 0);
                    return;
                }
                itemPosition -= ((ExtendRecyclerView) parent).getHeaderViewsCount();
                lastPosition -= headerViewsCount + footViewsCount;
            }

            // The item-0 branch is checked before the last-item branch, so a list with one real
            // item gets an ordinary bottom gap rather than the bottom-divider size.
            if (itemPosition == 0) {
                outRect.set(0, mDrawTopDivider ? (mTopDividerHeight == 0 ? mDividerHeight : mTopDividerHeight) : 0, 0, mDividerHeight);
            } else if (itemPosition == lastPosition) {
                outRect.set(0, 0, 0, mDrawBottomDivider ? (mBottomDividerHeight == 0 ? mDividerHeight : mBottomDividerHeight) : 0);
            } else {
                outRect.set(0, 0, 0, mDividerHeight);
            }
        } else {
            // Horizontal lists reserve only a right-hand gap, matching the strips drawn by
            // drawHorizontal.
            outRect.set(0, 0, mDividerHeight, 0);
        }
    }
}
