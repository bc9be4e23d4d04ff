/*
 * Measures text with a TextView's own paint. A StaticLayout built to a given width gives line
 * counts, and getCutCount works out how many trailing characters must go so that a suffix fits
 * after the text. getLineCount builds its layout through createStaticLayout, so both follow the
 * same spacing rules.
 */
package com.ss.android.article.base.util;

import android.os.Build;
import android.support.annotation.NonNull;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;

public class TextViewUtils {
    private static final String lineSeparator = System.getProperty("line.separator", "\n");

    public static int getLineCount(CharSequence text, @NonNull TextView textView, int textWidth) {
        if (text == null) {
            return 0;
        }
        // Null text counts as zero lines without building a layout.
        return createStaticLayout(text, textView, textWidth).getLineCount();
    }

    public static StaticLayout createStaticLayout(@NonNull CharSequence text, @NonNull TextView textView, int textWidth) {
        final TextPaint paint = textView.getPaint();
        final int widthLimit = textWidth;
        CharSequence textForStaticLayout = text;

        StaticLayout staticLayout;
        // The TextView line spacing getters exist only from API 16, so older versions fall back to
        // no extra spacing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            staticLayout = new StaticLayout(textForStaticLayout, paint, widthLimit, Layout.Alignment.ALIGN_NORMAL,
                    textView.getLineSpacingMultiplier(), textView.getLineSpacingExtra(), true);
        } else {
            staticLayout = new StaticLayout(textForStaticLayout, paint, widthLimit, Layout.Alignment.ALIGN_NORMAL,
                    1.0f, 0, true);
        }
        return staticLayout;
    }

    /**
     * Same as the full overload with no extra space.
     */
    public static int getCutCount(TextPaint paint, CharSequence suffix, CharSequence text, int start, int end, int maxWidth) {
        return getCutCount(paint, suffix, text, start, end, maxWidth, 0.0f);
    }

    /**
     * Number of characters to drop from the end of text[start, end) so that the suffix
     * (plus extraSpace) fits into maxWidth.
     */
    public static int getCutCount(TextPaint paint, CharSequence suffix, CharSequence text, int start, int end, int maxWidth, float extraSpace) {
        boolean empty = TextUtils.isEmpty(suffix);
        int count = 0;
        if (empty) {
            return 0;
        }
        // With no paint nothing can be measured, so the suffix length is returned as a character
        // count.
        if (paint == null) {
            return suffix.length();
        }
        // Out-of-range indices are clamped and logged rather than thrown; a range that is empty
        // after clamping needs no cut.
        if (start < 0) {
            Log.w("TextViewUtils", "start Index is less than 0");
            start = 0;
        }
        if (end > text.length()) {
            Log.w("TextViewUtils", "end Index is more than length");
            end = text.length();
        }
        if (end <= start) {
            Log.w("TextViewUtils", "end Index is less than or equal to startIndex");
            return 0;
        }
        float spaceNeeded = Layout.getDesiredWidth(suffix, paint) + extraSpace;
        float textWidth = Layout.getDesiredWidth(text, start, end, paint);
        // There is already enough room: e.g. maxWidth 300, text 200 and suffix 50 leave 100, which
        // is more than 50, so nothing is cut.
        if (maxWidth - textWidth - extraSpace > spaceNeeded) {
            return 0;
        }
        // If the suffix is at least as wide as the whole range, the entire range is dropped.
        if (spaceNeeded >= textWidth) {
            Log.w("TextViewUtils", "spaceNeeded is more than all Space");
            return end - start;
        }
        // The removed width starts at zero.
        float removedWidth = textWidth - textWidth;
        if (text.subSequence(start, end).toString().endsWith(lineSeparator)) {
            lineSeparator.length();
        }
        // Drops characters from the end, adding each one's width truncated to int, until the
        // removed width covers the whole suffix plus extraSpace. With a suffix of 30 and last
        // characters 12, 10 and 11 wide, the totals go 12, 22, 33, and 3 is returned. Free space
        // already left after the text is not counted.
        for (; removedWidth < spaceNeeded && count < end - start; removedWidth += (float) (int) paint.measureText(Character.valueOf(text.charAt(end - count)).toString())) {
            count++;
        }
        return count;
    }
}
