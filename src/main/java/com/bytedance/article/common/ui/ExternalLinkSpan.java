/*
 * Sizes and draws an icon inside a line of text, with marginLeft before it and marginRight after
 * it, both in pixels. getSize widens the line's font metrics so an icon taller than the text still
 * fits, centred on the text's middle, and draw places it at that same centre.
 */
package com.bytedance.article.common.ui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * The icon in front of a link, with space on both sides, centred on the text. State 0 (the icon
 * opens a line) drops the left space.
 */
public class ExternalLinkSpan extends ImageSpan {
    public int marginLeft;
    public int marginRight;
    public int state = 1;

    public ExternalLinkSpan(Drawable drawable) {
        super(drawable);
    }

    private int leftSpace() {
        return state == 0 ? 0 : marginLeft;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Rect bounds = getDrawable().getBounds();
        if (fm != null) {
            Paint.FontMetricsInt textFm = paint.getFontMetricsInt();
            int textHeight = textFm.descent - textFm.ascent;
            int center = textFm.ascent + textHeight / 2;
            // Example: text ascent -20 and descent 5 give a height of 25 and a centre of -20 + 12
            // = -8; a 40 px icon then needs ascent min(-20, -28) = -28 and descent max(5, 12) =
            // 12.
            fm.ascent = Math.min(textFm.ascent, center - bounds.height() / 2);
            fm.descent = Math.max(textFm.descent, center + bounds.height() / 2);
            fm.top = fm.ascent;
            fm.bottom = fm.descent;
        }
        // Width taken in the line; bounds.right is the icon width when its bounds start at 0, and
        // the right margin is only empty space.
        return leftSpace() + bounds.right + marginRight;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y,
                     int bottom, Paint paint) {
        Drawable drawable = getDrawable();
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        // The centre is found from the baseline y, the same way as in getSize, so the drawn icon
        // lines up with the space reserved there.
        int center = y + (fm.descent + fm.ascent) / 2;
        int transY = center - drawable.getBounds().height() / 2;
        canvas.save();
        canvas.translate(x + leftSpace(), transY);
        drawable.draw(canvas);
        canvas.restore();
    }
}
