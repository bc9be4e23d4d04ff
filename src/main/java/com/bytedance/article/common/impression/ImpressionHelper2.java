/*
 * Decides whether a host view is on screen and reports changes to the bound ImpressionTracker.
 * Scroll events, attach and visibility callbacks all run checkVisibility, which compares the
 * view's global visible rect with the screen size, the root view bounds and the tracker's minimum
 * area ratio. A visible report is held back by minVisibleDuration on a main-looper Handler; an
 * invisible report goes at once and makes the tracker record the finished impression. Detaches
 * flagged by markDetachPending are reported 300 ms later, and a reattach in between cancels the
 * report.
 */
package com.bytedance.article.common.impression;

import android.annotation.TargetApi;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewTreeObserver;

@TargetApi(3)
class ImpressionHelper2 {
    private ImpressionTracker tracker;

    /* View */
    private View view;
    /**
     * Screen bounds in pixels from the display metrics; refreshed on each size change.
     */
    private int screenWidth;
    private int screenHeight;
    private View rootView;
    private ViewTreeObserver.OnScrollChangedListener scrollListener;
    /**
     * Guards against adding the scroll listener twice or removing it when it was never added.
     */
    private boolean listening = false;

    private Handler handler;

    private boolean visible;
    private boolean attached;

    private boolean detachPending;
    private boolean delayedCheckPending;

    public ImpressionHelper2(@NonNull View view) {
        this.scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                checkVisibility();
            }
        };
        this.view = view;
        handler = new Handler(Looper.getMainLooper());
        screenWidth = view.getResources().getDisplayMetrics().widthPixels;
        screenHeight = view.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Check whether the view is on screen.
     * Notify tracker when the visibility changed.
     *
     * Precondition: view.getVisibility() == View.VISIBLE && view.getParent() != null
     */
    private void checkVisibility() {
        // Returns without changing the stored state; hiding is reported by onVisibilityChanged or
        // the detach path instead.
        if (view.getVisibility() != View.VISIBLE
                || view.getParent() == null
                || !view.isShown()) {
            return;
        }
        if (!canTrack()) {
            return;
        }
        boolean visible = false;
        Rect screenRect = new Rect();
        // When getGlobalVisibleRect returns false, the local visible stays false and any stored
        // visible state is reported as lost below.
        if (view.getGlobalVisibleRect(screenRect)) {
            int top = screenRect.top;
            int bottom = screenRect.bottom;
            int left = screenRect.left;
            int right = screenRect.right;
            // Cleared so getRootView fetches the root again; after a reattach the view may have a
            // different root.
            rootView = null;
            if (bottom > 0 && bottom > getRootView().getTop() && top < screenHeight &&
                    top < getRootView().getBottom() && right > 0 &&
                    right > getRootView().getLeft() && left < screenWidth && left <= getRootView().getRight()) {
                // 检查卡片可见面积
                final float minVisibleRatio = tracker != null ? tracker.minVisibleRatio : 0;
                if (minVisibleRatio > 0) {
                    final int h = screenRect.height();
                    final int w = screenRect.width();
                    final int viewH = view.getHeight();
                    final int viewW = view.getWidth();
                    // The smaller of the width and height fractions. Example: a 400x200 view
                    // showing 400x100 gives min(1.0, 0.5) = 0.5, which must be strictly greater
                    // than minVisibleRatio, so a ratio of 0.5 fails.
                    final float ratio = Math.min((float) w / viewW, (float) h / viewH);
                    if (ratio > minVisibleRatio) {
                        visible = true;
                    } else {
                        visible = false;
                    }
                } else {
                    visible = true;
                }
            } else {
                visible = false;
            }
        }
        // Only a change is reported, so repeated scroll events on a still-visible view do not
        // repeat callbacks.
        if (this.visible != visible) {
            this.visible = visible;
            // 卡片可见性变化
            notifyVisibility(visible);
        }
    }

    private boolean canTrack() {
        // With no tracker bound the check proceeds; a tracker blocks it when disabled or paused.
        return tracker != null ? tracker.isEnabled() : true;
    }

    private View getRootView() {
        if (rootView == null) {
            rootView = view.getRootView();
        }
        return rootView;
    }

    void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Screen size can change, for example on rotation, so the bounds used by checkVisibility
        // are reread here; the view's own w and h are not used.
        screenWidth = view.getResources().getDisplayMetrics().widthPixels;
        screenHeight = view.getResources().getDisplayMetrics().heightPixels;
    }

    private void registerScrollListener() {
        if (!listening) {
            listening = true;
            view.getViewTreeObserver().addOnScrollChangedListener(scrollListener);
        }
    }

    private void unregisterScrollListener() {
        if (listening) {
            listening = false;
            view.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
        }
    }

    void onAttach() {
        registerScrollListener();
        // resetState cancels any delayed detach check, then runs a fresh check if the view is not
        // already visible.
        resetState();
    }

    void onDetach() {
        unregisterScrollListener();
        // sliding off-window
        scheduleDelayedCheck();
    }

    void onTemporaryDetachStart() {
        unregisterScrollListener();
        scheduleDelayedCheck();
    }

    void onTemporaryDetachFinish() {
        registerScrollListener();
        resetState();
    }


    private void resetState() {
        attached = true;
        // Removing the pending task is what lets a quick reattach after a marked temporary detach
        // skip the invisible report.
        handler.removeCallbacks(delayedCheckTask);
        delayedCheckPending = false;
        detachPending = false;
        if (!visible) {
            checkVisibility();
        }
    }

    private Runnable delayedCheckTask = new Runnable() {
        @Override
        public void run() {
            // Clears the flag so the second call to scheduleDelayedCheck is not skipped;
            // detachPending is false by then, so that call reports invisible.
            delayedCheckPending = false;
            scheduleDelayedCheck();
        }
    };

    /**
     *  View is detached from window or removed from its parent, the recorder should be stopped.
     */
    private void scheduleDelayedCheck() {
        // Example: markDetachPending then a detach posts the task for 300 ms and sets
        // delayedCheckPending. If resetState runs within that time it removes the task; otherwise
        // the task calls back here and, if visible, reports false. An unmarked detach reports
        // false at once.
        attached = false;
        // A second detach while a check is already posted does not restart the 300 ms wait.
        if (delayedCheckPending) {
            return;
        }
        handler.removeCallbacks(delayedCheckTask);
        if (detachPending) {
            // A temporary detach was marked: check again after a short delay
            handler.postDelayed(delayedCheckTask, 300L);
            detachPending = false;
            delayedCheckPending = true;
            return;
        }
        if (visible) {
            visible = false;
            notifyVisibility(false);
        }
    }

    void onVisibilityChanged(int visibility) {
        // isShown also needs every ancestor to be visible, so a visible view inside a hidden
        // parent is handled as hidden.
        if (visibility == View.VISIBLE && view.isShown()) {
            registerScrollListener();
            // sliding on-window
            if (!visible) {
                checkVisibility();
            }
        } else {
            unregisterScrollListener();
            // sliding off-window
            if (visible) {
                visible = false;
                notifyVisibility(false);
            }
        }
    }

    /**
     * The view's visibility changed and dispatch these events to visibility listener
     * @param visible
     */
    private void notifyVisibility(boolean visible) {
        if (!canTrack()) {
            return;
        }
        // Cancels a pending delayed visible report, so hiding before minVisibleDuration has passed
        // means no visible callback for that showing.
        handler.removeCallbacks(visibilityCheckTask);

        // 是否设定了卡片最小可见时长
        if (tracker != null && visible) {
            final long minVisibleDuration = tracker.minVisibleDuration;
            if (minVisibleDuration == 0) {
                reportVisible();
            } else {
                // reportVisible fires only if the view stays visible this long; any later
                // notifyVisibility call cancels it first.
                handler.postDelayed(visibilityCheckTask, minVisibleDuration);
            }
        } else {
            // call back when the impression visibility be changed.
            // 不可见时，可见回调立刻触发
            if (tracker != null && tracker.visibilityListener != null) {
                // Invisible changes reach the tracker's listener at once, then the internal
                // notifier, which records the impression.
                tracker.visibilityListener.onVisibilityChanged(visible);
            }
            if (visibilityNotifier != null) {
                visibilityNotifier.onVisibilityChanged(visible);
            }
        }
    }

    /**
     * 可见时长达到后上报
     */
    private Runnable visibilityCheckTask = new Runnable() {
        @Override
        public void run() {
            reportVisible();
        }
    };

    /**
     * 可见性变化监听器
     */
    private VisibilityCallback visibilityNotifier = new VisibilityCallback() {
        // Acts only when the tracker's allowed flag (isImpressed) is set: visible starts or pauses
        // the timer, and invisible records the duration.
        @Override
        public void onVisibilityChanged(boolean visibility) {
            // 在此订阅卡片可见状态，并在满足可见准则后，通知外部
            if (tracker != null && tracker.isImpressed()) {
                if (visibility) {
                    tracker.startTracking();
                } else {
                    // 卡片不可见时记录本次展现
                    tracker.recordImpression();
                }
            }
        }
    };

    /**
     * 卡片可见并满足可见时长后触发
     */
    private void reportVisible() {
        // Runs when the view became visible with a zero minVisibleDuration or once that duration
        // has passed.
        if (tracker != null) {
            // call back when the impression visibility be changed
            if (tracker.visibilityListener != null) {
                tracker.visibilityListener.onVisibilityChanged(true);
            }
            // 当展现上报准则生效，通知外部
            if (tracker.callback != null) {
                // The argument is true only on the first impression for this tracker; impressed is
                // set right after, so later reports pass false.
                tracker.callback.onImpression(!tracker.impressed);
                tracker.impressed = true;
            }
            if (visibilityNotifier != null) {
                visibilityNotifier.onVisibilityChanged(true);
            }
            // A tracker that is not allowed and has no callback or listener is disabled, so
            // canTrack then stops all further checks for it.
            if (!tracker.isImpressed() && tracker.callback == null && tracker.visibilityListener == null) {
                tracker.setEnabled(false);
                visible = false;
            }
        }
    }

    /**
     * Binds a new tracker, e.g. when the view is rebound.
     * @param tracker
     */
    public void setTracker(ImpressionTracker tracker) {
        // Rebinding the same tracker skips the swap but still rechecks visibility below.
        if (this.tracker != tracker) {
            // 已可见状态时的重绑
            if (visible) {
                if (this.tracker != null && this.tracker.visibilityListener != null) {
                    this.tracker.visibilityListener.onVisibilityChanged(false);
                }
                // Runs before the field is replaced, so the old tracker records the impression
                // that is ending.
                visibilityNotifier.onVisibilityChanged(false);
                visible = false;
            }
            this.tracker = tracker;
        }
        checkVisibility();
    }

    public void onResume() {
        if (tracker != null) {
            tracker.setPaused(false);
        }
        // Unpausing comes first because a paused tracker makes checkVisibility return early.
        checkVisibility();
    }

    public void onPause() {
        if (visible) {
            // Notified before the tracker is paused, because notifyVisibility returns early once
            // canTrack is false.
            notifyVisibility(false);
            visible = false;
        }
        if (tracker != null) {
            tracker.setPaused(true);
        }
    }

    void markDetachPending() {
        // Read by the next scheduleDelayedCheck, which clears it again.
        detachPending = true;
    }

    boolean isVisibleNow() {
        return visible;
    }
}
