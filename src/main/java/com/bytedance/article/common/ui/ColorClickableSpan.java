package com.bytedance.article.common.ui;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

/**
 * A clickable span drawn in the given color, without underline.
 */
public abstract class ColorClickableSpan extends ClickableSpan {
    private final int mColor;

    public ColorClickableSpan(int color) {
        mColor = color;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(mColor);
        ds.setUnderlineText(false);
    }
}
