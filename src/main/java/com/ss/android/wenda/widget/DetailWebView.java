package com.ss.android.wenda.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.ss.android.newmedia.webview.SSWebView;

/**
 * The answer page's WebView. It remembers how far down the reader scrolled, for the read-progress
 * fields of the stay event.
 */
public class DetailWebView extends SSWebView {
    private int mMaxScrollY;

    public DetailWebView(Context context) {
        super(context);
    }

    public DetailWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DetailWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        mMaxScrollY = Math.max(mMaxScrollY, t);
    }

    private int getContentHeightPx() {
        return (int) (getContentHeight() * getResources().getDisplayMetrics().density);
    }

    /**
     * Percent of the content that has been on screen, 0 to 100.
     */
    public int getReadPct() {
        int contentHeight = getContentHeightPx();
        if (contentHeight <= 0) {
            return 0;
        }
        return Math.min(100, (mMaxScrollY + getHeight()) * 100 / contentHeight);
    }

    /**
     * Number of screens the content fills.
     */
    public int getPageCount() {
        int height = getHeight();
        if (height <= 0) {
            return 0;
        }
        return (getContentHeightPx() + height - 1) / height;
    }
}
