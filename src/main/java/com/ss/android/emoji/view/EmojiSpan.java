/*
 * ReplacementSpan that takes the width of the drawable's bounds and paints the drawable there, so
 * the drawable needs its bounds set before layout. getSize enlarges the line's font metrics when
 * the drawable is taller than the text, adding space above and below. draw then places the
 * drawable vertically according to verticalAlignment, within the line's top and bottom.
 */
package com.ss.android.emoji.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ReplacementSpan;

/**
 * Draws an emoji drawable in place of its code text. Alignments: 0 start/top, 1 baseline (vertical
 * only), 2 centre, 3 end/bottom.
 */
public class EmojiSpan extends ReplacementSpan {
    public int verticalAlignment;
    public int horizontalAlignment;
    private final Drawable drawable;

    public EmojiSpan(Drawable drawable) {
        this.drawable = drawable;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        int width = drawable.getBounds().width();
        int height = drawable.getBounds().height();
        if (fm != null) {
            Paint.FontMetricsInt textMetrics = paint.getFontMetricsInt();
            int textHeight = textMetrics.descent - textMetrics.ascent;
            // Example: a drawable 41 px tall with text ascent -30 and descent 8 (height 38) gives
            // extra = 1. Ascent becomes -31 and descent 10, exactly 41 px, so the odd pixel goes
            // below.
            if (height > textHeight) {
                int extra = (height - textHeight) / 2;
                fm.ascent = textMetrics.ascent - extra;
                fm.descent = textMetrics.descent + (height - textHeight - extra);
            } else {
                fm.ascent = textMetrics.ascent;
                fm.descent = textMetrics.descent;
            }
            fm.top = fm.ascent;
            fm.bottom = fm.descent;
        }
        return width;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom,
                     Paint paint) {
        int height = drawable.getBounds().height();
        float transY;
        // Case 1 rests the drawable's bottom on baseline y. Any value other than 0, 1 or 3 centres
        // it between top and bottom.
        switch (verticalAlignment) {
            case 0:
                transY = top;
                break;
            case 1:
                transY = y - height;
                break;
            case 3:
                transY = bottom - height;
                break;
            default:
                transY = top + (bottom - top - height) / 2f;
                break;
        }
        // restore undoes the translate so the rest of the line draws at its own position. The
        // drawable paints at its bounds relative to the new origin.
        canvas.save();
        canvas.translate(x, transY);
        drawable.draw(canvas);
        canvas.restore();
    }
}
