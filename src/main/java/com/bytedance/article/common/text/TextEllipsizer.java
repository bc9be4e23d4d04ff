package com.bytedance.article.common.text;

import android.text.StaticLayout;
import android.widget.TextView;

import com.ss.android.article.base.util.TextViewUtils;

/**
 * Lays a text out for a text view at a given width, so the caller can cut it to a number of lines.
 */
public class TextEllipsizer {

    public static class Result {
        public final StaticLayout layout;
        public final int lineCount;

        Result(StaticLayout layout) {
            this.layout = layout;
            this.lineCount = layout.getLineCount();
        }
    }

    public Result ellipsize(CharSequence text, TextView textView, int width) {
        return new Result(TextViewUtils.createStaticLayout(text, textView, width));
    }
}
