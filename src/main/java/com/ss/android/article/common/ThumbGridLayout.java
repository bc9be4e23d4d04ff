/*
 * A ViewGroup that does all its placement work in onMeasure: it sizes each child and stores the
 * child's top-left corner in its LayoutParams x and y. onLayout then only places each child at
 * those coordinates with its measured size. A lone child, once setSingleSize has been given a
 * positive width and height, is sized through ImageMeasure according to the single-image UI type.
 * Otherwise the children fill a row-major grid of equal cells separated by hSpacing and vSpacing.
 * Spacing and column count come from XML attributes. Children must carry this class's
 * LayoutParams, which checkLayoutParams and the generateLayoutParams overrides enforce.
 */
package com.ss.android.article.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.common.utility.UIUtils;
import com.ss.android.article.base.R;
import com.ss.android.article.common.utils.ImageMeasure;

/**
 * 如果只有一张图片，根据其宽高布局。如果有多张，按照n列的形式布局
 */
public class ThumbGridLayout extends ViewGroup {
    /** 新规范的单图 */
    public static final int SINGLE_IMAGE_UI_TYPE_NEW = 0;
    /** 老规范的单图 */
    public static final int SINGLE_IMAGE_UI_TYPE_OLD = 1;
    /** 问答*/
    public static final int SINGLE_IMAGE_UI_TYPE_WENDA = 2;
    /** 轻社区 */
    public static final int SINGLE_IMAGE_UI_TYPE_LIGHT = 3;
    public static final int DEFAULT_COLUMN = 3;

    private int vSpacing = 0;
    private int hSpacing = 0;
    private int column = 0;
    private int singleWidth = 0;
    private int singleHeight = 0;
    private int singleUiType = SINGLE_IMAGE_UI_TYPE_OLD;
    /**
     * A value of 0 or less keeps grid cells square, with height equal to the computed item width.
     */
    private int itemHeight = -1;
    private boolean useNewFourImageStyle = false;

    public ThumbGridLayout(final Context context) {
        this(context, null);
    }

    public ThumbGridLayout(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ThumbGridLayout(final Context context, final AttributeSet attrs,
            final int defStyle) {
        super(context, attrs, defStyle);

        final TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.ThumbGridLayout, defStyle, 0);
        vSpacing = a.getDimensionPixelOffset(
                R.styleable.ThumbGridLayout_thumbVSpacing, 0);
        hSpacing = a.getDimensionPixelOffset(
                R.styleable.ThumbGridLayout_thumbHSpacing, 0);
        column = a.getInt(R.styleable.ThumbGridLayout_thumbColumn, DEFAULT_COLUMN);
        a.recycle();

        // Negative spacing is clamped to 0, and a negative column count falls back to
        // DEFAULT_COLUMN.
        if (vSpacing < 0) {
            vSpacing = 0;
        }

        if (hSpacing < 0) {
            hSpacing = 0;
        }

        if (column < 0) {
            column = DEFAULT_COLUMN;
        }
    }

    /**
     * Only takes effect when there is exactly one child and setSingleSize has been given positive
     * values.
     */
    public void setSingleImageUiType(final int type) {
        singleUiType = type;
    }

    public void setSingleSize(final int width, final int height) {
        singleWidth = width;
        singleHeight = height;
    }

    public void setItemHeight(final int height) {
        itemHeight = height;
    }

    public void setUseNewFourImageStyle(final boolean useNewStyle) {
        useNewFourImageStyle = useNewStyle;
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec,
            final int heightMeasureSpec) {
        int measuredWidth = 0;
        int measuredHeight = 0;

        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);

        final int paddingTop = getPaddingTop();
        final int paddingLeft = getPaddingLeft();

        // With EXACTLY or AT_MOST, the full size from the spec is used as the width.
        if (widthMode == MeasureSpec.UNSPECIFIED) {
            throw new IllegalArgumentException(
                    "Not support UNSPECIFIED mode in width!");
        } else {
            // 指定了viewgroup的宽度
            final int childCount = getChildCount();
            measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
            if (childCount == 1 && singleWidth > 0 && singleHeight > 0) {
                // 单张图
                ImageMeasure.Spec spec = new ImageMeasure.Spec(singleWidth,
                        singleHeight);
                if (singleUiType == SINGLE_IMAGE_UI_TYPE_WENDA) {
                    final int contentWidth = UIUtils
                            .getScreenWidth(getContext());
                    // diff is how much narrower this view is than the screen. For example, screen
                    // 1080 and view 1000 give 80, which ImageMeasure uses to adjust the
                    // single-image spec.
                    final int diff = contentWidth - measuredWidth;
                    ImageMeasure.updateSingleImageSpecForWD(spec, diff);
                } else if (singleUiType == SINGLE_IMAGE_UI_TYPE_NEW) {
                    final int contentWidth = UIUtils
                            .getScreenWidth(getContext());
                    final int diff = contentWidth - measuredWidth;

                    ImageMeasure.updateSingleImageSpec(spec, diff);
                } else if (singleUiType == SINGLE_IMAGE_UI_TYPE_LIGHT) {
                    ImageMeasure.updateSingleImageSpecForLight(spec);
                } else {
                    // Covers SINGLE_IMAGE_UI_TYPE_OLD and any unrecognised type value.
                    ImageMeasure.updateSingleImageSpec(spec);
                }

                // The height is taken from the spec alone; unlike the grid path, no padding is
                // added.
                measuredHeight = spec.mHeight;
                final View child = getChildAt(0);
                final int suggestWidthSpec = MeasureSpec.makeMeasureSpec(
                        spec.mWidth, MeasureSpec.EXACTLY);
                final int suggestHeightSpec = MeasureSpec.makeMeasureSpec(
                        spec.mHeight, MeasureSpec.EXACTLY);
                child.measure(suggestWidthSpec, suggestHeightSpec);

                final LayoutParams lp = (LayoutParams) child.getLayoutParams();
                lp.x = paddingLeft;
                lp.y = paddingTop;
            } else {
                // 多张图
                // 计算单个item的宽度
                int lineColumn = column;
                // Four children are placed two per row. The cell width also uses two columns only
                // when useNewFourImageStyle is set. Example: width 900, hSpacing 15, column 3
                // gives cells (900 - 30) / 3 = 290 in the old style and (900 - 15) / 2 = 442 in
                // the new style.
                if (childCount == 4) {
                    lineColumn = 2;
                }
                int itemWidth = 0;
                if (useNewFourImageStyle) {
                    itemWidth = (measuredWidth - (lineColumn - 1) * hSpacing)
                            / lineColumn;
                } else {
                    itemWidth = (measuredWidth - (column - 1) * hSpacing)
                            / column;
                }
                int suggestWidthSpec = MeasureSpec.makeMeasureSpec(itemWidth,
                        MeasureSpec.EXACTLY);
                int suggestHeightSpec = suggestWidthSpec;
                if (itemHeight > 0) {
                    suggestHeightSpec = MeasureSpec.makeMeasureSpec(itemHeight,
                            MeasureSpec.EXACTLY);
                }
                // The real cell height, either itemHeight or the item width, is used for row
                // spacing and the final height.
                int itemHeightActual = MeasureSpec.getSize(suggestHeightSpec);

                int row = 0;
                // y starts at paddingTop so that with no children the height is still paddingTop +
                // one cell + paddingBottom.
                int x, y = paddingTop;
                for (int i = 0; i < childCount; i++) {
                    x = (i % lineColumn) * (itemWidth + hSpacing) + paddingLeft;
                    row = i / lineColumn; // 行号
                    // Example: 5 children, 3 columns, cell 290 and vSpacing 10 give child 4 row 1
                    // and y = 300.
                    y = row * (itemHeightActual + vSpacing) + paddingTop;
                    final View child = getChildAt(i);
                    child.measure(suggestWidthSpec, suggestHeightSpec);
                    final LayoutParams lp = (LayoutParams) child
                            .getLayoutParams();
                    lp.x = x;
                    lp.y = y;
                }

                // 最后一行的顶部加上一行的高度
                measuredHeight = y + itemHeightActual + getPaddingBottom();
            }
        }

        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    @Override
    protected void onLayout(final boolean changed, final int l, final int t,
            final int r, final int b) {
        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = getChildAt(i);
            final LayoutParams lp = (LayoutParams) child.getLayoutParams();
            // The l, t, r, b bounds are ignored; coordinates from onMeasure are already relative
            // to this group.
            child.layout(lp.x, lp.y, lp.x + child.getMeasuredWidth(), lp.y
                    + child.getMeasuredHeight());
        }
    }

    /**
     * 根据屏幕宽度，计算每个子view的宽度
     */
    public int getChildWidth() {
        Context context = getContext();
        // Uses the screen width rather than the measured width, and always uses the configured
        // column count, including the two-column four-child case.
        Context actContext = context.getApplicationContext();
        int widthMeasureSize = UIUtils.getScreenWidth(actContext);
        return (widthMeasureSize - (column - 1) * hSpacing) / column;
    }

    @Override
    protected boolean checkLayoutParams(final ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(final AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(
            final ViewGroup.LayoutParams p) {
        // Only width and height are copied; x and y are filled in by the next onMeasure.
        return new LayoutParams(p.width, p.height);
    }

    public static class LayoutParams extends ViewGroup.LayoutParams {
        public int x;
        public int y;

        public LayoutParams(final Context c, final AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(final int width, final int height) {
            super(width, height);
        }
    }
}
