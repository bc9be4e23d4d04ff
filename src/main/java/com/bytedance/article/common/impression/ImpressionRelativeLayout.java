/*
 * A RelativeLayout that reports impressions by passing each window, size and visibility callback
 * to an ImpressionHelper2. The ImpressionView calls set the tracker, start and stop tracking, mark
 * temporary detaches and read the current visible state.
 */
package com.bytedance.article.common.impression;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class ImpressionRelativeLayout extends RelativeLayout implements ImpressionView {

    private ImpressionHelper2 impressionHelper;

    public ImpressionRelativeLayout(Context context) {
        super(context);
        initHelper();
    }

    public ImpressionRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHelper();
    }

    public ImpressionRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initHelper();
    }

    private void initHelper() {
        // Created in every constructor before any callback can reach it, so the helper is never
        // null below.
        impressionHelper = new ImpressionHelper2(this);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The new size is passed but the helper only rereads the display metrics for its screen
        // bounds.
        impressionHelper.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Attaching cancels a pending delayed detach check and rechecks visibility if the view was
        // not visible.
        impressionHelper.onAttach();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Reports invisible at once unless markTemporaryDetach was called earlier, in which case
        // it waits 300 ms.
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
        // Swapping trackers while visible first closes the old tracker's impression, then checks
        // visibility again.
        impressionHelper.setTracker(helper);
    }

    @Override
    public void startImpression() {
        impressionHelper.onResume();
    }

    @Override
    public void stopImpression() {
        // Invisible is reported before the tracker is paused, since a paused tracker stops
        // notifications.
        impressionHelper.onPause();
    }

    @Override
    public void markTemporaryDetach() {
        impressionHelper.markDetachPending();
    }

    @Override
    public boolean isImpressionVisible() {
        // Returns the helper's last reported state without rechecking the screen.
        return impressionHelper.isVisibleNow();
    }
}
