/*
 * Reserves horizontal room for the drawable's bounds plus every padding and margin. When the
 * padded drawable is taller than the text, it grows the line's ascent and descent evenly. draw
 * then centres the drawable on the middle of the text's ascent and descent. The drawable's bounds
 * must be set before layout, because both methods read their width and height and the span never
 * sets them.
 */
package com.bytedance.article.common.ui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ReplacementSpan;

/**
 * An inline picture centred on the text line, with space around it: horizontalPadding on both
 * sides plus leftPadding/marginLeft and rightPadding/marginRight, and verticalPadding above and below.
 */
public class VerticalImageSpan extends ReplacementSpan {
    public int horizontalPadding;
    public int verticalPadding;
    public int marginLeft;
    public int marginRight;
    public int leftPadding;
    public int rightPadding;
    private final Drawable drawable;

    public VerticalImageSpan(Drawable drawable) {
        this.drawable = drawable;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        int height = drawable.getBounds().height() + 2 * verticalPadding;
        if (fm != null) {
            Paint.FontMetricsInt textMetrics = paint.getFontMetricsInt();
            int textHeight = textMetrics.descent - textMetrics.ascent;
            // Example: drawable height 40 with verticalPadding 4 gives 48. With ascent -30 and
            // descent 8, text height is 38 and extra is 10, so ascent becomes -35 and descent 13.
            // An odd extra puts its leftover pixel below.
            int extra = Math.max(0, height - textHeight);
            fm.ascent = textMetrics.ascent - extra / 2;
            fm.descent = textMetrics.descent + (extra - extra / 2);
            fm.top = fm.ascent;
            fm.bottom = fm.descent;
        }
        return marginLeft + leftPadding + horizontalPadding + drawable.getBounds().width() + horizontalPadding
                + rightPadding + marginRight;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom,
                     Paint paint) {
        Paint.FontMetricsInt textMetrics = paint.getFontMetricsInt();
        float lineCenter = y + (textMetrics.descent + textMetrics.ascent) / 2f;
        canvas.save();
        canvas.translate(x + marginLeft + leftPadding + horizontalPadding, lineCenter - drawable.getBounds().height() / 2f);
        drawable.draw(canvas);
        canvas.restore();
    }
}
