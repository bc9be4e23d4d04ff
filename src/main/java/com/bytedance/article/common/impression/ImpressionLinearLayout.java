/*
 * A LinearLayout that reports impressions by passing each window, size and visibility callback to
 * an ImpressionHelper2. The ImpressionView calls set the tracker, start and stop tracking, mark
 * temporary detaches and read the current visible state.
 */
package com.bytedance.article.common.impression;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class ImpressionLinearLayout extends LinearLayout implements ImpressionView {

    private ImpressionHelper2 impressionHelper;

    public ImpressionLinearLayout(Context context) {
        super(context);
        initHelper();
    }

    public ImpressionLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHelper();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public ImpressionLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initHelper();
    }

    private void initHelper() {
        // Created in all three constructors, so every callback below can use the helper without a
        // null check.
        impressionHelper = new ImpressionHelper2(this);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The helper ignores the new view size and rereads the display metrics used as screen
        // bounds.
        impressionHelper.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Attaching cancels a delayed detach check, so a quick reattach after markTemporaryDetach
        // reports no invisibility.
        impressionHelper.onAttach();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unless markTemporaryDetach was called first, the helper reports invisible immediately
        // here.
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
        // The helper registers or removes its scroll listener here and reports a change when the
        // view becomes shown or hidden.
        impressionHelper.onVisibilityChanged(visibility);
    }

    @Override
    public void setImpressionParams(ImpressionTracker helper) {
        // Rebinding while visible first ends the old tracker's impression, then rechecks
        // visibility for the new one.
        impressionHelper.setTracker(helper);
    }

    @Override
    public void startImpression() {
        impressionHelper.onResume();
    }

    @Override
    public void stopImpression() {
        // Invisible is reported before the tracker is paused, since a paused tracker blocks
        // notifications.
        impressionHelper.onPause();
    }

    @Override
    public void markTemporaryDetach() {
        impressionHelper.markDetachPending();
    }

    @Override
    public boolean isImpressionVisible() {
        // Reflects the last reported state, not a fresh on-screen check.
        return impressionHelper.isVisibleNow();
    }
}
