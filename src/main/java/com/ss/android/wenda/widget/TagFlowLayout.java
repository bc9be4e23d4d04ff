/*
 * Arranges child tag views in rows, left to right, starting a new row when the next tag would pass
 * the right padding edge. onMeasure runs the row-breaking pass to find the widest row and the sum
 * of row heights. onLayout repeats the same pass with the same margin arithmetic to place each
 * child. The two passes must keep identical break rules, or children would be placed outside the
 * measured area. Every child must carry TagLayoutParams, which the layout-params overrides ensure,
 * because both passes cast to that type to read margins.
 */
package com.ss.android.wenda.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its tag views out left to right and wraps to a new row when a tag no longer fits.
 */
public class TagFlowLayout extends ViewGroup {

    public TagFlowLayout(Context context) {
        super(context);
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // With an UNSPECIFIED width there is no limit, so every visible child stays on one row;
        // otherwise the limit is the spec size less horizontal padding.
        int maxWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int lineWidth = 0;
        int lineHeight = 0;
        int usedWidth = 0;
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // Each child is measured against the parent's full specs with nothing counted as used,
            // so a single tag can be as wide as the whole content area.
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            TagLayoutParams lp = (TagLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // A row breaks only if it already holds something, so a tag wider than maxWidth still
            // gets a row of its own instead of looping on empty rows. Example: maxWidth 300 and
            // three 120-wide tags give 240 on the first row; the third would reach 360, so it
            // starts row two.
            if (lineWidth > 0 && lineWidth + childWidth > maxWidth) {
                usedWidth = Math.max(usedWidth, lineWidth);
                height += lineHeight;
                lineWidth = 0;
                lineHeight = 0;
            }
            lineWidth += childWidth;
            lineHeight = Math.max(lineHeight, childHeight);
        }
        // The last row never meets the break condition inside the loop, so its width and height
        // are folded in here; with no visible children both stay 0.
        usedWidth = Math.max(usedWidth, lineWidth);
        height += lineHeight;
        // resolveSize keeps the content size within an AT_MOST limit and replaces it with the spec
        // size under EXACTLY.
        setMeasuredDimension(
                resolveSize(usedWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Bounds are converted to the view's own coordinates, so the right limit is the width less
        // right padding, matching maxWidth from onMeasure.
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            TagLayoutParams lp = (TagLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            if (x > getPaddingLeft() && x + childWidth > maxRight) {
                x = getPaddingLeft();
                y += lineHeight;
                lineHeight = 0;
            }
            // The margins are applied here, but the row advance below uses the full
            // margin-inclusive width, so neighbouring margins add up rather than overlap.
            int left = x + lp.leftMargin;
            int top = y + lp.topMargin;
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            x += childWidth;
            lineHeight = Math.max(lineHeight, childHeight);
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof TagLayoutParams;
    }

    @Override
    protected TagLayoutParams generateDefaultLayoutParams() {
        return new TagLayoutParams(TagLayoutParams.WRAP_CONTENT, TagLayoutParams.WRAP_CONTENT);
    }

    @Override
    public TagLayoutParams generateLayoutParams(AttributeSet attrs) {
        return new TagLayoutParams(getContext(), attrs);
    }

    @Override
    protected TagLayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        // Margins from a MarginLayoutParams source are kept; any other params bring only width and
        // height, with zero margins.
        return p instanceof MarginLayoutParams ? new TagLayoutParams((MarginLayoutParams) p) : new TagLayoutParams(p);
    }

    public static class TagLayoutParams extends ViewGroup.MarginLayoutParams {

        public TagLayoutParams(int width, int height) {
            super(width, height);
        }

        public TagLayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public TagLayoutParams(MarginLayoutParams source) {
            super(source);
        }

        public TagLayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }
}
