/*
 * Full-area overlay that shows a loading animation, an empty or network-error message with an
 * icon, or a caller-supplied error view. showLoading schedules the loading flash 250 ms later
 * instead of starting it, so a load that ends through hideLoading or showEmptyState before then
 * never shows it. Those two paths and detaching from the window cancel the pending runnable. The
 * empty text and flash views come from the inflated layout; the error view exists only after
 * setErrorView.
 */
package com.ss.android.article.wenda.widget2;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.common.utility.UIUtils;
import com.nineoldandroids.animation.Animator;
import com.ss.android.account.helper.ThrottledClickListener;
import com.ss.android.account.helper.ViewAnimators;
import com.ss.android.article.base.R;

public class LoadingView extends RelativeLayout {

    private TextView emptyView;
    private ImageView loadingFlashView;
    private View errorView;

    public LoadingView(@NonNull Context context) {
        super(context);
        initView(context, null);
    }

    public LoadingView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        setBackgroundColor(getResources().getColor(R.color.c6));
        // Inflating with attachToRoot true adds the layout's children to this view, so
        // findViewById finds them immediately.
        LayoutInflater.from(context).inflate(R.layout.loading_view, this, true);
        emptyView = (TextView) findViewById(R.id.empty_view);
        loadingFlashView = (ImageView) findViewById(R.id.loading_flash_view);
    }

    public void showLoading() {
        UIUtils.setViewVisibility(this, VISIBLE);
        UIUtils.setViewVisibility(emptyView, GONE);
        // This hides the empty text and any error view but leaves the flash view's current
        // visibility alone.
        UIUtils.setViewVisibility(errorView, GONE);
        // Calling again before the delay posts another copy of the runnable. removeCallbacks
        // clears every queued copy at once.
        postDelayed(delayedShowFlash, 250);
    }

    public void hideLoading() {
        // The pending flash is cancelled only while this view is visible.
        if (UIUtils.isViewVisible(this)) {
            removeCallbacks(delayedShowFlash);
            UIUtils.setViewVisibility(this, GONE);
        }
    }

    public void showNetworkError(Handler.Callback retryCallback) {
        showEmptyState(getResources().getDrawable(R.drawable.common_five_emptypage),
                getResources().getString(R.string.network_error_text),
                retryCallback);
    }

    /**
     * Skips when the empty text is visible, because an empty state has replaced the loading state
     * in the meantime. Otherwise it fades the flash view in, making it visible and starting its
     * frame animation when the fade begins. The flash view's drawable must be an AnimationDrawable
     * or the cast fails.
     */
    private Runnable delayedShowFlash = new Runnable() {
        @Override
        public void run() {
            if (loadingFlashView != null && !UIUtils.isViewVisible(emptyView)) {
                ViewAnimators.animateAlpha(loadingFlashView, 0, 1, 100, new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        UIUtils.setViewVisibility(loadingFlashView, VISIBLE);
                        ((AnimationDrawable) loadingFlashView.getDrawable()).start();
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {

                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                }).start();
            }
        }
    };


    public void showEmptyState(Drawable icon, String emptyText, final Handler.Callback callback) {
        // Cancelling first stops a still-pending loading flash from appearing over the empty text.
        removeCallbacks(delayedShowFlash);
        UIUtils.setViewVisibility(this, VISIBLE);
        UIUtils.setViewVisibility(loadingFlashView, GONE);
        UIUtils.setViewVisibility(emptyView, VISIBLE);
        // Null or empty text keeps whatever text the empty view already shows. A null icon falls
        // back to the default empty-page drawable, which is drawn above the text.
        if (!TextUtils.isEmpty(emptyText)) {
            emptyView.setText(emptyText);
        }
        if (icon == null) {
            icon = getResources().getDrawable(R.drawable.common_five_emptypage);
        }
        emptyView.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
        // The empty text is clickable only when a callback is given, and the handler receives a
        // null message. A null callback clears any earlier retry listener.
        if (callback != null) {
            emptyView.setOnClickListener(new ThrottledClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    callback.handleMessage(null);
                }
            });
        } else {
            emptyView.setOnClickListener(null);
        }
    }

    /**
     * Each call adds the view as another child. Two calls with different views keep both, while
     * errorView refers only to the last. The view must not already have a parent, or addView
     * throws.
     */
    public void setErrorView(View view) {
        if (view == null) {
            return;
        }

        errorView = view;
        UIUtils.setViewVisibility(loadingFlashView, GONE);
        UIUtils.setViewVisibility(emptyView, GONE);

        this.addView(errorView);
        UIUtils.setViewVisibility(errorView, VISIBLE);
        UIUtils.setViewVisibility(this, VISIBLE);
    }

    public void setEmptyViewTopMargin(int topMargin) {
        // The cast requires the empty view's layout params to support margins.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) emptyView.getLayoutParams();
        params.topMargin = topMargin;
        emptyView.setLayoutParams(params);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // This keeps a queued flash from running after the view has left the window.
        removeCallbacks(delayedShowFlash);
    }
}
