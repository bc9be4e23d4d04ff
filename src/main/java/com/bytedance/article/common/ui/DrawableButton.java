/*
 * Measures and draws an optional drawable and an optional text in a row, without child views.
 * contentWidth and contentHeight work out the row's size; onMeasure adds the padding and the
 * minimum width to it, and onDraw places the row inside the padding by the content gravity. The
 * drawable and the text are each centred vertically within the row's height. The text is white at
 * 12sp unless changed.
 */
package com.bytedance.article.common.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;

/**
 * A light badge drawing a drawable followed by a text (such as the play arrow and the duration
 * on a video cover). The content is placed by its gravity. The boolean of each setter asks for a
 * new layout (when the size may change); otherwise the view is only redrawn. A layout may give the text
 * (android:text).
 */
public class DrawableButton extends View {
    private Drawable mDrawable;
    private String mText;
    private final TextPaint mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    /**
     * In pixels, and counted with the padding included; 0 means no minimum.
     */
    private int mMinWidth;
    private int mContentGravity = Gravity.CENTER;
    /**
     * 2dp, added only when both a drawable and a text are present.
     */
    private final int mDrawablePadding;

    public DrawableButton(Context context) {
        this(context, null);
    }

    public DrawableButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DrawableButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics()));
        mDrawablePadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
                getResources().getDisplayMetrics());
        // Reads only android:text from the layout; without that attribute the text stays null and
        // none is drawn.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        mText = a.getString(0);
        a.recycle();
    }

    public void setText(String text, boolean relayout) {
        mText = text;
        update(relayout);
    }

    public void setDrawable(Drawable drawable, boolean relayout) {
        mDrawable = drawable;
        if (drawable != null) {
            // Bounds start at 0,0 with the intrinsic size, because onDraw translates the canvas to
            // the drawable's place before drawing it.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
        update(relayout);
    }

    public void setTextSize(int sp, boolean relayout) {
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                getResources().getDisplayMetrics()));
        update(relayout);
    }

    public void setMinWidth(int minWidth, boolean relayout) {
        mMinWidth = minWidth;
        update(relayout);
    }

    public void setGravity(int gravity, boolean relayout) {
        mContentGravity = gravity;
        update(relayout);
    }

    public void setContentGravity(int gravity, boolean relayout) {
        setGravity(gravity, relayout);
    }

    /**
     * A relayout only matters when the size may change; the view is redrawn in both cases.
     */
    private void update(boolean relayout) {
        if (relayout) {
            requestLayout();
        }
        invalidate();
    }

    private boolean hasText() {
        return !TextUtils.isEmpty(mText);
    }

    /**
     * Example: a 24 px drawable, a 2dp gap of 4 px on a density-2 screen, and text measuring 40.3
     * px rounded up to 41 give 24 + 4 + 41 = 69 px.
     */
    private int contentWidth() {
        int width = 0;
        if (mDrawable != null) {
            width += mDrawable.getIntrinsicWidth();
        }
        if (hasText()) {
            if (mDrawable != null) {
                width += mDrawablePadding;
            }
            width += (int) Math.ceil(mTextPaint.measureText(mText));
        }
        return width;
    }

    /**
     * An empty text adds no height, so a drawable-only button is as tall as its drawable.
     */
    private int contentHeight() {
        Paint.FontMetricsInt fm = mTextPaint.getFontMetricsInt();
        int textHeight = hasText() ? fm.descent - fm.ascent : 0;
        return Math.max(textHeight, mDrawable != null ? mDrawable.getIntrinsicHeight() : 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The minimum width is compared with the padded content width, so it already includes the
        // padding; resolveSize then keeps the result within the parent's measure spec.
        int width = Math.max(mMinWidth, contentWidth() + getPaddingLeft() + getPaddingRight());
        int height = contentHeight() + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int contentWidth = contentWidth();
        int contentHeight = contentHeight();
        int innerWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int innerHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        int left = getPaddingLeft();
        int horizontal = mContentGravity & Gravity.HORIZONTAL_GRAVITY_MASK;
        if (horizontal == Gravity.CENTER_HORIZONTAL) {
            // When the content is wider than the space inside the padding, the offset goes
            // negative and the row overflows both edges by the same amount; any horizontal gravity
            // other than centre, right or end keeps the row at the left padding.
            left += (innerWidth - contentWidth) / 2;
        } else if (horizontal == Gravity.RIGHT || horizontal == Gravity.END) {
            left += innerWidth - contentWidth;
        }
        int top = getPaddingTop();
        int vertical = mContentGravity & Gravity.VERTICAL_GRAVITY_MASK;
        if (vertical == Gravity.CENTER_VERTICAL) {
            top += (innerHeight - contentHeight) / 2;
        } else if (vertical == Gravity.BOTTOM) {
            top += innerHeight - contentHeight;
        }
        int x = left;
        if (mDrawable != null) {
            canvas.save();
            // Centres the drawable in the row's height; the half-pixel offset of an odd difference
            // is kept by dividing by 2f.
            canvas.translate(x, top + (contentHeight - mDrawable.getIntrinsicHeight()) / 2f);
            mDrawable.draw(canvas);
            canvas.restore();
            x += mDrawable.getIntrinsicWidth() + mDrawablePadding;
        }
        if (hasText()) {
            Paint.FontMetricsInt fm = mTextPaint.getFontMetricsInt();
            // The baseline lies the font's ascent below the top of the centred text box; with a
            // row 24 high, ascent -14 and descent 4, the text box is 18 high, so the baseline is
            // top + 3 + 14 = top + 17.
            float baseline = top + (contentHeight - (fm.descent - fm.ascent)) / 2f - fm.ascent;
            canvas.drawText(mText, x, baseline, mTextPaint);
        }
    }
}
