/*
 * Redraws the characters it covers with the paint handed to the span, shifted right by a gap of
 * one tenth of the text size; getSize reserves that gap plus the measured width of the covered
 * text.
 */
package com.bytedance.article.common.ui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.ReplacementSpan;

/**
 * The smaller text after a number: drawn on the number's baseline, a little apart from it.
 */
public class TrailingTextSpan extends ReplacementSpan {
    private static final float GAP_RATIO = 0.1f;

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        if (fm != null) {
            paint.getFontMetricsInt(fm);
        }
        // Example: at 30px text size and 50px of measured text, the width is round(3 + 50) = 53.
        return Math.round(paint.getTextSize() * GAP_RATIO + paint.measureText(text, start, end));
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y,
                     int bottom, Paint paint) {
        canvas.drawText(text, start, end, x + paint.getTextSize() * GAP_RATIO, y, paint);
    }
}
