/*
 * Builds styled text by appending strings to a SpannableStringBuilder. Open spans are kept on a
 * stack. Each one is applied from its recorded start to the current end of the text when closed.
 */
package com.ss.android.account.helper;

import android.text.Spannable;
import android.text.SpannableStringBuilder;

import java.util.LinkedList;

public class RichTextBuilder {

    private final SpannableStringBuilder text = new SpannableStringBuilder();
    private final LinkedList<SpanMark> spanStack = new LinkedList<SpanMark>();

    public RichTextBuilder append(String content) {
        text.append(content);
        return this;
    }

    /**
     * removeLast throws NoSuchElementException if no span is open. SPAN_INCLUSIVE_EXCLUSIVE makes
     * text inserted at the span's start join the span.
     */
    public RichTextBuilder closeSpan() {
        SpanMark mark = spanStack.removeLast();
        text.setSpan(mark.span, mark.start, text.length(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return this;
    }

    public CharSequence build() {
        // Closes every span still open, innermost first, so each ends at the final text length.
        while (!spanStack.isEmpty()) {
            closeSpan();
        }

        return text;
    }

    private static final class SpanMark {
        Object span;
        int start;
    }
}
