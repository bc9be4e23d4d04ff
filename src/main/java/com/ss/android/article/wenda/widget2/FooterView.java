/*
 * List footer that shows a message, optionally with a progress spinner, and can make itself a
 * click target that runs a callback. Every show variant funnels into showMessageWithProgress,
 * which makes the footer visible, sets the text, color and size, and replaces any earlier click
 * listener. The text and progress children are looked up in onFinishInflate, so the footer must be
 * inflated from XML holding footer_text and footer_loading_bar before any show method runs.
 */
package com.ss.android.article.wenda.widget2;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bytedance.common.utility.UIUtils;
import com.ss.android.account.helper.ThrottledClickListener;
import com.ss.android.article.base.R;

public class FooterView extends LinearLayout {

    private TextView textView;
    private ProgressBar progressBar;

    /**
     * Only the XML inflation constructor is provided.
     */
    public FooterView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        textView = (TextView) findViewById(R.id.footer_text);
        progressBar = (ProgressBar) findViewById(R.id.footer_loading_bar);
    }

    public void hide() {
        UIUtils.setViewVisibility(this, GONE);
    }

    public void showMessageRes(int stringRes, Handler.Callback callback) {
        // A resource id of 0 or less shows nothing and leaves the footer as it was.
        if (stringRes > 0) {
            showMessage(getResources().getString(stringRes), R.color.c7, R.dimen.small_text_size_14, callback);
        }
    }

    public void showNoMoreData() {
        showMessage(getResources().getString(R.string.no_more_data),
                R.color.c3,
                R.dimen.small_text_size_12, // 文字大小
                null);
    }

    public void showAllCommentsHint() {
        showMessage(getResources().getString(R.string.all_comment_toast),
                R.color.c3,
                R.dimen.small_text_size_12, // 文字大小
                null);
    }

    public void showMessage(String message, int color,
            int sizeRes, Handler.Callback callback) {
        // Plain messages always hide the progress bar.
        showMessageWithProgress(message, color, sizeRes, true, callback);
    }

    public void showMessageWithProgress(String message, int color,
            int sizeRes, boolean progressGone, final Handler.Callback callback) {

        UIUtils.setViewVisibility(this, VISIBLE);
        UIUtils.setViewVisibility(progressBar, progressGone ? GONE : VISIBLE);
        UIUtils.setViewVisibility(textView, VISIBLE);
        textView.setText(message);
        // color and sizeRes are resource ids, not values. A value of 0 or less keeps the current
        // text color or size.
        if (color > 0) {
            textView.setTextColor(getResources().getColor(color));
        }
        if (sizeRes > 0) {
            // The dimension is resolved to whole pixels and applied in px units, so no further
            // scaling is added on top of the resource value.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelOffset(sizeRes));
        }
        // Each call either sets or clears the listener, so a retry action from an earlier state
        // does not stay attached to a later one such as "no more data". The callback receives a
        // null message.
        if (callback != null) {
            setOnClickListener(new ThrottledClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    callback.handleMessage(null);
                }
            });
        } else {
            setOnClickListener(null);
        }

    }

    public void showLoading() {
        // Loading is the only state here that shows the spinner, because progressGone is false.
        showMessageWithProgress(getResources().getString(R.string.ss_loading), R.color.c1, R.dimen.small_text_size_12, false, null);
    }
}
