/*
 * Captures a TextView's text size, typeface and line spacing at the moment of creation, together
 * with a given width, so that one key can stand for one measured layout in a hash-based lookup.
 * create and from build identical keys. equals and hashCode compare the same five values, so keys
 * built from differently styled views never match.
 */
package com.bytedance.article.common.ui;

import android.graphics.Typeface;
import android.widget.TextView;

/**
 * What a text layout measured for a TextView depends on: width, text size, typeface and line
 * spacing. Equal keys give equal layouts of the same text.
 */
public class TextLayoutKey {
    private final int mWidth;
    private final float mTextSize;
    private final Typeface mTypeface;
    private final float mSpacingMultiplier;
    private final float mSpacingExtra;

    /**
     * The view's attributes are read once here, so restyling the view afterwards leaves an
     * existing key unchanged; a fresh key must be built after any style change.
     */
    private TextLayoutKey(TextView textView, int width) {
        mWidth = width;
        mTextSize = textView.getTextSize();
        mTypeface = textView.getTypeface();
        mSpacingMultiplier = textView.getLineSpacingMultiplier();
        mSpacingExtra = textView.getLineSpacingExtra();
    }

    public static TextLayoutKey create(TextView textView, int width) {
        return new TextLayoutKey(textView, width);
    }

    public static TextLayoutKey from(TextView textView, int width) {
        return create(textView, width);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TextLayoutKey)) {
            return false;
        }
        TextLayoutKey other = (TextLayoutKey) o;
        // Float.compare treats two NaN values as equal and 0.0 and -0.0 as different, which
        // matches Float.floatToIntBits in hashCode, so equal keys always hash alike.
        return mWidth == other.mWidth
                && Float.compare(mTextSize, other.mTextSize) == 0
                && Float.compare(mSpacingMultiplier, other.mSpacingMultiplier) == 0
                && Float.compare(mSpacingExtra, other.mSpacingExtra) == 0
                && (mTypeface == null ? other.mTypeface == null : mTypeface.equals(other.mTypeface));
    }

    @Override
    public int hashCode() {
        int result = mWidth;
        result = 31 * result + Float.floatToIntBits(mTextSize);
        // A null typeface contributes 0 here, matching the null-safe typeface check in equals.
        result = 31 * result + (mTypeface != null ? mTypeface.hashCode() : 0);
        result = 31 * result + Float.floatToIntBits(mSpacingMultiplier);
        result = 31 * result + Float.floatToIntBits(mSpacingExtra);
        return result;
    }
}
