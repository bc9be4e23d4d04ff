/*
 * Contract for attaching a span built from a model object T onto a range of a Spannable.
 */
package com.bytedance.article.common.ui.richtext.spandealer;

import android.text.Spannable;

import com.bytedance.article.common.ui.richtext.model.RichContentOptions;

public interface ISpandealer<T> {
    void deal(Spannable spannable, T span);
    void deal(Spannable spannable, T span, RichContentOptions options);
}
