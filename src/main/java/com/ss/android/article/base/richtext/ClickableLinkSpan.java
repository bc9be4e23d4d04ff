/*
 * Makes a run of text clickable and styled. A touch handler flips its pressed state to switch
 * between the two colors, and a click passes the span's URL to every registered span listener.
 * When no span listener is registered and default handling is on, the URL has its scheme
 * lowercased, gets three fixed query parameters and is opened through AppDownloadUtils.openAdsApp.
 * Listeners can be given at construction or added later, and null listeners are dropped at both
 * points.
 */
package com.ss.android.article.base.richtext;

import android.content.Context;
import android.net.Uri;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;

import com.bytedance.article.common.ui.richtext.model.Link;
import com.bytedance.article.common.ui.richtext.model.RichContentOptions;
import com.bytedance.common.utility.StringUtils;
import com.bytedance.frameworks.baselib.network.http.util.UrlBuilder;
import com.ss.android.newmedia.transfer.AppDownloadUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 图文排版span。点击时先回调 View.OnClickListener，再回调 OnSpanClickListener；
 * 没有 OnSpanClickListener 时，若 handleDefault 为 true 则打开链接。
 */
public class ClickableLinkSpan extends ClickableSpan {

    /**
     * Receives the URL the span was built with, once per registered listener on each click.
     */
    public interface OnSpanClickListener {
        void onSpanClick(String url);
    }

    private String url;
    private int normalColor;
    private int pressedColor;
    private boolean boldText;
    /**
     * Set by the touch handler while a finger is on the span; it only decides which color
     * updateDrawState picks on the next draw.
     */
    private boolean pressed;

    /**
     * The constructor sets this to true; when false, a click with no span listeners does nothing.
     */
    private boolean handleDefault;

    private List<OnSpanClickListener> spanListeners = new ArrayList<>();
    private View.OnClickListener clickListener;

    private Link link;

    private RichContentOptions contentOptions;

    public ClickableLinkSpan(String url, OnSpanClickListener listener, int normalColor, int pressedColor) {
        this(url, listener, normalColor, pressedColor, false);
    }

    public ClickableLinkSpan(String url, OnSpanClickListener listener, int normalColor, int pressedColor, boolean isBlodText) {
        this(url, listener, normalColor, pressedColor, isBlodText, null);
    }

    /**
     * The shorter constructors delegate here, with bold false and options null.
     */
    public ClickableLinkSpan(String url, OnSpanClickListener listener, int normalColor, int pressedColor, boolean isBlodText, RichContentOptions options) {
        this.handleDefault = true;

        this.url = url;
        this.normalColor = normalColor;
        this.pressedColor = pressedColor;
        this.boldText = isBlodText;

        if (listener != null) {
            spanListeners.add(listener);
        }
        this.contentOptions = options;
    }

    public void setHandleDefault(boolean handleDefault) {
        this.handleDefault = handleDefault;
    }

    public void setPressed(boolean pressed) {
        this.pressed = pressed;
    }

    /**
     * A registered span listener replaces the default open action entirely: openLink runs only
     * when the list is empty, and then only if handleDefault is set.
     */
    @Override
    public void onClick(View v) {
        if (clickListener != null) {
            clickListener.onClick(v);
        }

        if (spanListeners == null || spanListeners.size() == 0) {
            if (handleDefault) {
                openLink(v);
            }
            return;
        }

        for (OnSpanClickListener listener : spanListeners) {
            if (listener != null) {
                listener.onSpanClick(url);
            }
        }
    }

    private void openLink(View v) {
        Context context = v.getContext();

        if (link != null) {
            switch (link.type) {
                case 1:
                case 2:
                    AppDownloadUtils.openAdsApp(context, lowercaseScheme(link.link));
                    break;
                case 3:
                    AppDownloadUtils.openAdsApp(context, buildUrl(link.link));
                    break;
                default:
                    AppDownloadUtils.openAdsApp(context, buildUrl(lowercaseScheme(link.link)));
                    break;
            }
            return;
        }

        // A null or empty url opens nothing; otherwise the scheme is lowercased before the fixed
        // parameters are added.
        if (!TextUtils.isEmpty(url)) {
            AppDownloadUtils.openAdsApp(context, buildUrl(lowercaseScheme(url)));
        }

    }

    private String lowercaseScheme(String url) {
        if (!StringUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            String schemeStr = uri.getScheme();
            if (!StringUtils.isEmpty(schemeStr)) {
                String lowercaseSchemeStr = schemeStr.toLowerCase();
                // The scheme is a prefix of the raw string, so its length marks where the
                // unchanged remainder starts.
                url = lowercaseSchemeStr + url.substring(schemeStr.length());
            }
        }
        return url;
    }

    /**
     * Returns an empty string for empty input rather than a URL made only of parameters; otherwise
     * adds the three fixed parameters to the given URL.
     */
    private String buildUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        UrlBuilder builder = new UrlBuilder(url);
        builder.addParam("from_external_link", 1);
        builder.addParam("back_button_icon", "back_arrow");
        builder.addParam("back_button_position", "top_left");
        return builder.toString();
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);

        // The color is chosen on each draw, so a pressed change shows once the text is redrawn.
        ds.setColor(pressed ? pressedColor : normalColor);
        ds.setUnderlineText(false);
        // Bold weight comes only from the options; with null options the text is drawn regular.
        ds.setFakeBoldText(contentOptions != null && contentOptions.fakeBoldText);
    }

    /**
     * Listeners run in insertion order after any constructor listener, and adding one turns off
     * the default open action.
     */
    public void addSpanClickListener(OnSpanClickListener listener) {
        if (listener != null) {
            spanListeners.add(listener);
        }
    }
}
