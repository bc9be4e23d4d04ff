/*
 * A FrameLayout that reports impressions by passing each window, size and visibility callback to
 * an ImpressionHelper2. The ImpressionView calls set the tracker, start and stop tracking, and
 * mark temporary detaches.
 */
package com.bytedance.article.common.impression;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class ImpressionFrameLayout extends FrameLayout implements ImpressionView {

    private ImpressionHelper2 impressionHelper;

    public ImpressionFrameLayout(Context context) {
        super(context);
        initHelper();
    }

    public ImpressionFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHelper();
    }

    public ImpressionFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initHelper();
    }

    private void initHelper() {
        // Built in every constructor, so each callback below can use the helper without a null
        // check.
        impressionHelper = new ImpressionHelper2(this);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The helper ignores these sizes and rereads the display metrics used as screen bounds.
        impressionHelper.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registers the scroll listener and cancels any pending delayed detach check, so a quick
        // reattach reports no invisibility.
        impressionHelper.onAttach();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Called after super so the view is already detached; the helper reports invisible at once
        // unless markTemporaryDetach was called first.
        impressionHelper.onDetach();
    }

    @Override
    public void onStartTemporaryDetach() {
        super.onStartTemporaryDetach();
        impressionHelper.onTemporaryDetachStart();
    }

    @Override
    public void onFinishTemporaryDetach() {
        super.onFinishTemporaryDetach();
        impressionHelper.onTemporaryDetachFinish();
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        impressionHelper.onVisibilityChanged(visibility);
    }

    @Override
    public void setImpressionParams(ImpressionTracker helper) {
        // Swapping trackers while visible reports invisible to the old tracker before binding the
        // new one.
        impressionHelper.setTracker(helper);
    }

    @Override
    public void startImpression() {
        impressionHelper.onResume();
    }

    @Override
    public void stopImpression() {
        // Reports invisible before pausing the tracker, since a paused tracker blocks
        // notifications.
        impressionHelper.onPause();
    }

    @Override
    public void markTemporaryDetach() {
        // Call before the detach so the helper waits 300 ms before reporting invisible.
        impressionHelper.markDetachPending();
    }

    @Override
    public boolean isImpressionVisible() {
        return impressionHelper.isVisibleNow();
    }
}
