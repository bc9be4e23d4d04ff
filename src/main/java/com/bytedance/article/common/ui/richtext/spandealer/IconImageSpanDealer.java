/*
 * Turns an Image model into a DraweeImageSpan over the model's start to start+length range of a
 * Spannable. The span is sized at half the model's width and height, converted from dip to pixels.
 */
package com.bytedance.article.common.ui.richtext.spandealer;

import android.text.Spannable;

import com.bytedance.article.common.ui.DraweeImageSpan;
import com.bytedance.article.common.ui.richtext.model.Image;
import com.bytedance.article.common.ui.richtext.model.RichContentOptions;
import com.bytedance.common.utility.UIUtils;
import com.ss.android.common.app.AbsApplication;

public class IconImageSpanDealer implements ISpandealer<Image> {
    @Override
    public void deal(Spannable spannable, Image span) {
        // Out-of-range models are skipped; for example, start 5 with length 3 needs text of at
        // least 8 characters.
        if (spannable == null || span == null || span.start < 0 || span.start + span.length > spannable.length())
            return;

        // Integer halving happens before the dip conversion, so a width of 40 or 41 both become 20
        // dip.
        spannable.setSpan(new DraweeImageSpan.Builder(span.url, true)
                .setSize((int) UIUtils.dip2Px(AbsApplication.getInst(), span.width / 2), (int) UIUtils.dip2Px(AbsApplication.getInst(), span.height / 2)).build(), span.start, span.start + span.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
    }

    @Override
    public void deal(Spannable spannable, Image span, RichContentOptions options) {

    }
}
