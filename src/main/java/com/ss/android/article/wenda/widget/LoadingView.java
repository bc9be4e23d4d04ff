/*
 * A FrameLayout that covers a page with a centered spinner, with a centered hint under an icon, or
 * with nothing. showLoading and showEmpty each make the cover visible and switch which child
 * shows, while hideLoading hides the whole cover. showRetry is showEmpty with a default network
 * error hint.
 */
package com.ss.android.article.wenda.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ss.android.article.base.R;

/**
 * A page state cover: a spinner while loading, or an icon with a hint that retries on tap.
 * hideLoading takes the whole cover away.
 */
public class LoadingView extends FrameLayout {
    private final ProgressBar mProgressBar;
    private final TextView mStatusView;

    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mProgressBar = new ProgressBar(context);
        // The spinner and the hint text are both centered on top of each other, and the show
        // methods keep just one of them visible.
        addView(mProgressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        mStatusView = new TextView(context);
        mStatusView.setGravity(Gravity.CENTER);
        mStatusView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        // 12dp gap between the icon above and the hint text.
        mStatusView.setCompoundDrawablePadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                getResources().getDisplayMetrics()));
        addView(mStatusView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // Starts with the spinner showing and the text gone.
        mStatusView.setVisibility(GONE);
    }

    public void showLoading() {
        setVisibility(VISIBLE);
        mStatusView.setVisibility(GONE);
        mProgressBar.setVisibility(VISIBLE);
    }

    public void hideLoading() {
        // Only the container is hidden. Both show methods set each child's visibility, so the last
        // state does not carry over.
        setVisibility(GONE);
    }

    /**
     * Shows the icon and hint; a tap calls the listener when there is one.
     */
    public void showEmpty(Drawable icon, String hint, View.OnClickListener listener) {
        setVisibility(VISIBLE);
        mProgressBar.setVisibility(GONE);
        // The icon goes in the top slot, so it draws above the hint; a null icon shows none.
        mStatusView.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
        mStatusView.setText(hint);
        mStatusView.setVisibility(VISIBLE);
        mStatusView.setOnClickListener(listener);
        // Must follow setOnClickListener, which turns clickable on even for a null listener;
        // without this line a hint with no listener would still take taps.
        mStatusView.setClickable(listener != null);
    }

    public void showRetry(Drawable icon, String hint, View.OnClickListener listener) {
        // A null or empty hint falls back to the network error string; for example,
        // showRetry(listener) shows that string with no icon.
        showEmpty(icon, TextUtils.isEmpty(hint) ? getResources().getString(R.string.network_error_text) : hint, listener);
    }

    public void showRetry(View.OnClickListener listener) {
        showRetry(null, null, listener);
    }
}
