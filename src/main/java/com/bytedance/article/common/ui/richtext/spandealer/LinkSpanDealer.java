/*
 * Makes a range of text clickable. deal wraps a Link model in a ClickableLinkSpan with resolved
 * normal and pressed colors, and registers this dealer as the click listener unless the options
 * turn clicks off. On a click, onSpanClick lower-cases the URL scheme, appends three query
 * parameters, and passes the result to AppDownloadUtils.openAdsApp with the top activity from
 * ActivityStack.
 */
package com.bytedance.article.common.ui.richtext.spandealer;

import android.net.Uri;
import android.text.Spannable;

import com.bytedance.article.baseapp.app.slideback.ActivityStack;
import com.bytedance.article.common.ui.richtext.model.Link;
import com.bytedance.article.common.ui.richtext.model.RichContentOptions;
import com.bytedance.common.utility.StringUtils;
import com.bytedance.frameworks.baselib.network.http.util.UrlBuilder;
import com.ss.android.article.base.R;
import com.ss.android.article.base.richtext.ClickableLinkSpan;
import com.ss.android.common.app.AbsApplication;
import com.ss.android.newmedia.transfer.AppDownloadUtils;

public class LinkSpanDealer implements ISpandealer<Link> , ClickableLinkSpan.OnSpanClickListener {
    @Override
    public void deal(Spannable spannable, Link span) {
        // Delegates with null options, so the default colors apply and clicks stay enabled.
        deal(spannable, span, null);
    }

    @Override
    public void deal(Spannable spannable, Link span, RichContentOptions options) {
        // Rejects null inputs and ranges that fall outside the text.
        if (spannable == null || span == null || span.start < 0 || span.length + span.start > spannable.length())
            return;

        int normalColor = AbsApplication.getInst().getContext().getResources().getColor(R.color.ssxinzi5);
        int pressColor = AbsApplication.getInst().getContext().getResources().getColor(R.color.ssxinzi5_press);

        boolean enable = true;

        try {
            // Option colors are resource ids, and a value of 0 or less keeps the default. A failed
            // lookup is swallowed, leaving that color, and any not yet resolved, at its default.
            if (options != null && options.normalColor > 0) {
                normalColor = AbsApplication.getInst().getContext().getResources().getColor(options.normalColor);
            }

            if (options != null && options.pressColor > 0) {
                pressColor = AbsApplication.getInst().getContext().getResources().getColor(options.pressColor);
            }
        } catch (Throwable thr){}

        // A null listener below makes the span unclickable when enableClick is false.
        if (options != null){
            enable = options.enableClick;
        }

        // the span gets the resolved normal and press colors
        ClickableLinkSpan clickableLinkSpan = new ClickableLinkSpan(span.link, enable ? this : null, normalColor, pressColor, span.sendClickEvent,options);
        spannable.setSpan(clickableLinkSpan, span.start, span.length + span.start, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

    }

    @Override
    public void onSpanClick(String targetUrl) {
        // An empty URL does nothing.
        if(!StringUtils.isEmpty(targetUrl)){
            String scheme = Uri.parse(targetUrl).getScheme();
            if (!StringUtils.isEmpty(scheme)) {
                targetUrl = scheme.toLowerCase() + targetUrl.substring(scheme.length());
            }
            UrlBuilder urlBuilder = new UrlBuilder(targetUrl);
            urlBuilder.addParam("from_external_link", 1);
            urlBuilder.addParam("back_button_icon", "back_arrow");
            urlBuilder.addParam("back_button_position", "top_left");
            AppDownloadUtils.openAdsApp(ActivityStack.getTopActivity(), urlBuilder.build());
        }

    }
}
