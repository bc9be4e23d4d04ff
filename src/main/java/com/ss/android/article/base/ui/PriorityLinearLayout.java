/*
 * onMeasure first measures normally. While the visible children's measured widths plus their side
 * margins exceed the given width minus padding, it hides the visible child with the largest
 * hidePriority and measures again. Hidden children stay GONE through later measures until
 * refreshPriority makes them visible and asks for a new layout. Only horizontal rows with a
 * bounded width are trimmed. The layout-param overrides give every child this class's
 * LayoutParams, which is where the priorities are kept.
 */
package com.ss.android.article.base.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * A row that, when its children do not fit, hides them one by one, the highest hidePriority first;
 * children without a priority (0) always stay.
 */
public class PriorityLinearLayout extends LinearLayout {

    public static class LayoutParams extends LinearLayout.LayoutParams {
        public int shrinkPriority;
        public int hidePriority;

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }

    public PriorityLinearLayout(Context context) {
        super(context);
    }

    public PriorityLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows every child again and lays the row out anew, hiding what does not fit.
     */
    public void refreshPriority() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Only children that can be hidden are restored, so a priority-0 child that other code
            // set to GONE stays GONE.
            if (child.getLayoutParams() instanceof LayoutParams && ((LayoutParams) child.getLayoutParams()).hidePriority > 0
                    && child.getVisibility() == GONE) {
                child.setVisibility(VISIBLE);
            }
        }
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Vertical rows and unspecified widths are left as measured, because there is no width
        // limit to fit.
        if (getOrientation() != HORIZONTAL || MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            return;
        }
        int available = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        // For example, with 300 px available and children 120, 100 and 110 px wide with
        // hidePriority 0, 2 and 1, the total of 330 is over 300. The 100 px child (priority 2) is
        // hidden, leaving 230, and the loop stops.
        while (contentWidth() > available) {
            View next = null;
            int highest = 0;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child.getVisibility() != GONE && child.getLayoutParams() instanceof LayoutParams
                        && ((LayoutParams) child.getLayoutParams()).hidePriority > highest) {
                    highest = ((LayoutParams) child.getLayoutParams()).hidePriority;
                    next = child;
                }
            }
            if (next == null) {
                // Nothing is left to hide, so the row stays wider than the space available.
                break;
            }
            next.setVisibility(GONE);
            // Measures again so that contentWidth sees the widths without the hidden child.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    private int contentWidth() {
        int width = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // checkLayoutParams lets only this class's LayoutParams through, and those extend
            // margin params, so the cast holds.
            MarginLayoutParams params = (MarginLayoutParams) child.getLayoutParams();
            width += child.getMeasuredWidth() + params.leftMargin + params.rightMargin;
        }
        return width;
    }

    @Override
    public LinearLayout.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected LinearLayout.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected LinearLayout.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }
}
