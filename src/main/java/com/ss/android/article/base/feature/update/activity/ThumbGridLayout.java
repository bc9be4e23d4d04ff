/*
 * Places thumbnail children in a grid whose cell size comes from the screen width, resource
 * margins and limits, not from the children. onMeasure works out one cell size, measures every
 * child at exactly that size and walks the children row by row. It stores each child's left and
 * top in its GridLayoutParams and sums the row heights into the measured height. onLayout only
 * reads those stored positions back, so it relies on onMeasure having run first. A lone child with
 * a known image size gets a cell shaped to the image instead of a square.
 */
package com.ss.android.article.base.feature.update.activity;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.ss.android.article.wenda.R;

public class ThumbGridLayout extends ViewGroup {
    
    /**
     * Holds the position, in pixels relative to this view, that onMeasure computes and onLayout
     * reads.
     */
    public static class GridLayoutParams extends LayoutParams {
        public int left;
        public int top;

        public GridLayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public GridLayoutParams(int w, int h) {
            super(w, h);
        }
    }

    int verticalSpacing = 0;
    int horizontalSpacing = 0;
    int columnCount = 0;
    int multiThumbMaxWidth = 0;
    int singleThumbMaxWidth = 0;
    int totalMargin = 0;
    int screenWidth = 0;
    /**
     * These stay 0 unless set from outside. While either is 0, a single child gets the square grid
     * cell.
     */
    int imageWidth = 0;
    int imageHeight = 0;

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return createDefaultLayoutParams();
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return newLayoutParams(attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) {
        return newLayoutParams(lp);
    }

    public ThumbGridLayout(Context ctx) {
        this(ctx, null, 0);
    }

    public ThumbGridLayout(Context ctx, AttributeSet attrs) {
        this(ctx, attrs, 0);
    }
    
    public ThumbGridLayout(Context ctx, AttributeSet attrs, int defStyle) {
        super(ctx, attrs, defStyle);
        // Defaults are no spacing and 3 columns, and negative attribute values are corrected
        // below.
        TypedArray array = ctx.obtainStyledAttributes(attrs, R.styleable.ThumbGridLayout, defStyle, 0);
        verticalSpacing = array.getDimensionPixelOffset(R.styleable.ThumbGridLayout_thumbVSpacing, 0);
        horizontalSpacing = array.getDimensionPixelOffset(R.styleable.ThumbGridLayout_thumbHSpacing, 0);
        columnCount = array.getInt(R.styleable.ThumbGridLayout_thumbColumn, 3);
        array.recycle();
        
        if (verticalSpacing < 0) {
            verticalSpacing = 0;
        }

        if (horizontalSpacing < 0) {
            horizontalSpacing = 0;
        }
        
        // Only negative counts are replaced. With 0, currentCol >= cCount is true after every
        // child, so each child starts its own row.
        if (columnCount < 0) {
            columnCount = 3;
        }

        Resources res = ctx.getResources();
        singleThumbMaxWidth = res.getDimensionPixelOffset(R.dimen.single_thumb_max_width);
        multiThumbMaxWidth = res.getDimensionPixelOffset(R.dimen.multi_thumb_max_width);
        // Five horizontal paddings plus the avatar width make up the space beside the thumbnails
        // that is not available to them.
        totalMargin = res.getDimensionPixelOffset(R.dimen.horizontal_padding) * 5 + res.getDimensionPixelOffset(R.dimen.update_avatar_size);
        screenWidth = res.getDisplayMetrics().widthPixels;

        if (totalMargin < 0) {
            totalMargin = 0;
        }
        
        if (multiThumbMaxWidth < 0) {
            multiThumbMaxWidth = 180;
        }
    }

    /**
     * The value is used on the next measure pass and, unlike the constructor's value, is not
     * clamped at 0.
     */
    public void setTotalMargin(int totalMargin) {
        this.totalMargin = totalMargin;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int top = getPaddingTop();
        int left = getPaddingLeft();
        int oWidth = width;

        // With no width constraint the view reports a width of 0.
        if (widthMode == MeasureSpec.UNSPECIFIED) {
            oWidth = 0;
        }

        int cCount = columnCount;
        // The cell always fits three cells across, whatever columnCount is. For example, screen
        // 1080, margin 180 and spacing 6 give (1080-180-12)/3 = 296, capped by multiThumbMaxWidth.
        int dimen = Math.min((screenWidth - totalMargin - 2 * horizontalSpacing) / 3, multiThumbMaxWidth);
        int childCount = this.getChildCount();

        // Four thumbnails form a 2x2 grid instead of 3 plus 1.
        if (childCount == 4) {
            cCount = 2;
        }
        
        int w = dimen;
        int h = dimen;
        boolean horizontal = false;

        // The width is at most half the screen, and w/3 is the smallest height. For w 540 and an
        // 800x600 image, h = max(180, 600*540/800 = 405) = 405. For a 600x1200 image, w = max(180,
        // 600*540/1200 = 270) = 270 and h = 540. A square image counts as horizontal and gets
        // 540x540.
        if (childCount == 1 && imageWidth > 0 && imageHeight > 0) {
            w = Math.min(screenWidth / 2, singleThumbMaxWidth);
            h = w / 3;

            horizontal = imageWidth >= imageHeight;

            if (horizontal) {
                h = Math.max(h, imageHeight * w / imageWidth);
            } else if (imageWidth < imageHeight) {
                // portrait image: the full size becomes the height, the width shrinks
                int maxSize = w;
                w = Math.max(h, imageWidth * w / imageHeight);
                h = maxSize;
            }
        }

        int measureWidth = MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY);
        int measureHeight = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);

        int innerHeight = 0;
        int currentCol = 0;
        int tempLeft = left;
        GridLayoutParams lp;

        // Every child gets the same exact size spec, so all cells match.
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            lp = (GridLayoutParams) child.getLayoutParams();
            child.measure(measureWidth, measureHeight);
            innerHeight = child.getMeasuredHeight();

            // Vertical spacing is added before the first child of every row except the first.
            if (i > 0 && currentCol == 0) {
                top += verticalSpacing;
            }
            
            lp.left = tempLeft;
            lp.top = top;

            currentCol++;

            // A full row moves top down by the height of that row's last child and resets left to
            // the padding.
            if (currentCol >= cCount) {
                top += innerHeight;
                innerHeight = 0;
                currentCol = 0;
                tempLeft = left;
            } else {
                tempLeft += (w + horizontalSpacing);
            }
        }

        // innerHeight is only non-zero here when the loop ended partway through a row, so that
        // partial row's height is still added.
        if (innerHeight > 0) {
            top += innerHeight;
        }

        int oHeight = height;

        // Unspecified height reports the content height plus bottom padding, AT_MOST clamps it to
        // the limit, and EXACTLY keeps the given height.
        if (heightMode == MeasureSpec.UNSPECIFIED) {
            oHeight = top + getPaddingBottom();
        } else if (heightMode == MeasureSpec.AT_MOST) {
            oHeight = Math.min(height, top + getPaddingBottom());
        }

        setMeasuredDimension(oWidth, oHeight);
    }
    
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childCount = this.getChildCount();

        GridLayoutParams lp;
        // Positions come only from onMeasure, and the l, t, r and b bounds passed in are not used.
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            lp = (GridLayoutParams) child.getLayoutParams();
            child.layout(lp.left, lp.top, lp.left + child.getMeasuredWidth(), lp.top + child.getMeasuredHeight());
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof GridLayoutParams;
    }

    protected GridLayoutParams createDefaultLayoutParams() {
        return new GridLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    public GridLayoutParams newLayoutParams(AttributeSet attrs) {
        return new GridLayoutParams(this.getContext(), attrs);
    }

    /**
     * Only width and height are copied, and any margins or other fields of the incoming params are
     * dropped.
     */
    protected GridLayoutParams newLayoutParams(ViewGroup.LayoutParams params) {
        return new GridLayoutParams(params.width, params.height);
    }

}
