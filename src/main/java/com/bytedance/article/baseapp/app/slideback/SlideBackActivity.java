/*
 * Wraps the activity's content in a SlideFrameLayout, so a swipe drags the page away over a
 * snapshot of the activity below and then finishes the activity. onCreateContentView always builds
 * the wrapper, turns sliding off when no previous activity is found, and sets a transition scale
 * proportion of 0.98. Drag progress reaches onPanelSlide and continueSettling, which move the
 * snapshot and post mFinishTask. The previous activity is cached and watched through a lifecycle
 * monitor, so its destruction triggers a new lookup or disables sliding.
 */
package com.bytedance.article.baseapp.app.slideback;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.v4.util.Pair;
import android.util.DisplayMetrics;
import android.view.View;

import com.bytedance.common.utility.Logger;
import com.bytedance.components.baseapp.R;
import com.bytedance.article.baseapp.app.AbsActivity2;
import com.ss.android.common.app.LifeCycleInvoker;
import com.ss.android.common.app.LifeCycleMonitor;

public abstract class SlideBackActivity extends AbsActivity2 implements ISlideContext, SlideFrameLayout.SlidingListener {
    // 总开关
    public final static boolean ENABLE = true;
    private static final String TAG = "SlideActivity";

    private static final float ACTIVITY_TRANSITION_SCALE_PROPORTION = 0.98f;
    private boolean mSlideable = true;
    private SlideFrameLayout mSlideFrameLayout;
    private float mBackPreviewViewInitOffset;
    private boolean mPreviousActivitySlideFollow = false;
    private SlideFinishInterceptor mOnSlideFinishListener;
    private Activity mPreviousActivity;
    /**
     * Stays true until a lookup finds no previous activity; after that no further search is made.
     */
    private boolean mNeedFindActivityFlag = true;
    /**
     * True once the drag reaches offset 1 or more; continueSettling uses it to re-post the finish
     * task, and mFinishTask clears it.
     */
    private boolean mNeedFinishActivityFlag = false;
    private LifeCycleMonitor mActivityLifecycleCallbacks = new LifeCycleMonitor.Stub() {
        @Override
        public void onDestroy() {
            SlideBackActivity.this.onPreviousActivityDestroyed();
        }
    };
    /**
     * Runs after a completed drag. It returns early if the interceptor claims the finish or the
     * activity is stopped; otherwise it goes back with empty transition animations via the base
     * class directly.
     */
    private Runnable mFinishTask = new Runnable() {

        @Override
        public void run() {
            if (Logger.debug()) {
                Logger.d(TAG, "SlideActivity mFinishTask.run()   finish activity.");
            }
            SlideBackActivity.this.mNeedFinishActivityFlag = false;
            if (mOnSlideFinishListener != null && mOnSlideFinishListener.intercept()) {
                return;
            }
            if (mStatusStopped) {
                return;
            }
            // 应该结束并且不能做undo
            onBackPressed();
            SlideBackActivity.super.overridePendingTransition(R.anim.none, R.anim.none);
        }
    };

    /**
     * The wrapper is created even without a previous activity, so mSlideFrameLayout is non-null
     * afterwards and setSlideable can enable sliding later.
     */
    @Override
    protected View onCreateContentView(View previousView) {
        if (mSlideable) {
            Pair<View, Activity> previousActivityInfo = getPreviousActivityInfo();
            if (previousActivityInfo == null) {
                mSlideable = false;
            }
        }

        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Minus one third of the screen width: on a 1080 px screen the snapshot starts at -360 px.
        mBackPreviewViewInitOffset = -0.33333334f * dm.widthPixels;
        mSlideFrameLayout = new SlideFrameLayout(this);
        mSlideFrameLayout.setSlideable(mSlideable);
        mSlideFrameLayout.addSlidingListener(this);
        mSlideFrameLayout.addView(super.onCreateContentView(previousView));
        mSlideFrameLayout.setActivityTransitionScaleProportion(ACTIVITY_TRANSITION_SCALE_PROPORTION);
        return mSlideFrameLayout;
    }

    @Override
    public void onSlideStateChanged(int state) {
        if (state == 1) {
            this.getSlideFrameLayout().clearFocus();
        }
    }

    /**
     * At offset 0 or below the snapshot is reset; between 0 and 1 it moves toward 0; at 1 or
     * above, extra children after the content at index 0 are removed and the finish task is
     * posted. Example: on a 1080 px screen at slideOffset 0.25, the offset is -360 * 0.75 = -270
     * px.
     */
    @Override
    public void onPanelSlide(View view, float slideOffset) {
        // 先判断是否需要结束Activity
        mNeedFinishActivityFlag = slideOffset >= 1.0f;
        if (slideOffset <= 0) {
            // init state. (slide fully back)
            offsetPreviousSnapshot(null, 0f);
        } else if (slideOffset < 1) {
            // normal : sliding to previous.
            offsetPreviousSnapshot(getPreviousActivityInfo(), mBackPreviewViewInitOffset * (1.0f - slideOffset));
        } else {
            // sliding to current.
            offsetPreviousSnapshot(getPreviousActivityInfo(), 0.0f);
            // remove other sibling views.
            int childCount = mSlideFrameLayout.getChildCount();
            if (childCount >= 2) {
                mSlideFrameLayout.removeViews(1, childCount - 1);
            }
            mSlideFrameLayout.post(mFinishTask);
        }
    }

    @Override
    public void continueSettling(View view, boolean slideFromRight) {
        if (mNeedFinishActivityFlag && !slideFromRight) {
            mNeedFinishActivityFlag = false;
            // Removing the task before posting it keeps at most one copy queued.
            mSlideFrameLayout.removeCallbacks(mFinishTask);
            mSlideFrameLayout.post(mFinishTask);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        release();
    }

    public boolean isSlideable() {
        return mSlideable;
    }

    public void setSlideable(boolean slideable) {
        mSlideable = slideable;
        if (mSlideFrameLayout != null) {
            mSlideFrameLayout.setSlideable(slideable);
        }
    }

    public void setOnSlideFinishListener(SlideFinishInterceptor OnSlideFinishListener) {
        mOnSlideFinishListener = OnSlideFinishListener;
    }

    @Override
    public SlideFrameLayout getSlideFrameLayout() {
        return mSlideFrameLayout;
    }

    /**
     * 设置前一个activity是否滚动跟随。
     */
    public void setPreviousActivitySlideFollow(boolean follow) {
        mPreviousActivitySlideFollow = follow;
    }

    public void resetSlideState() {
        if (null != mSlideFrameLayout) {
            mSlideFrameLayout.reset();
        }
    }

    /**
     * Pairs the previous activity with the view to snapshot: its getSnapshotView() for a
     * CustomSnapshotActivity, otherwise android.R.id.content. Returns null when no previous
     * activity is known.
     */
    private Pair<View, Activity> getPreviousActivityInfo() {
        Activity previousActivity = getPreviousPreviewActivity();
        if (previousActivity != null) {
            if (previousActivity instanceof CustomSnapshotActivity) {
                return Pair.create(((CustomSnapshotActivity) previousActivity).getSnapshotView(), previousActivity);
            } else {
                return Pair.create(previousActivity.findViewById(android.R.id.content), previousActivity);
            }
        }
        return null;
    }

    /**
     * Returns the cached previous activity. A finishing one is discarded and ActivityStack is
     * searched again while mNeedFindActivityFlag allows; a search that finds nothing stops all
     * later searches.
     */
    private Activity getPreviousPreviewActivity() {
        Activity activity = mPreviousActivity;
        if (activity != null && activity.isFinishing()) {
            // try to find previous activity again.
            mPreviousActivity = null;
            activity = null;
        }

        if (activity == null && mNeedFindActivityFlag) {
            // find the previous activity.
            mPreviousActivity = ActivityStack.getPreviousActivity(this);
            activity = mPreviousActivity;

            if (mPreviousActivity == null) {
                // no previous activity, so don't need to check again.
                mNeedFindActivityFlag = false;
            }

            // Watching the found activity lets its destruction call onPreviousActivityDestroyed.
            if (mPreviousActivity instanceof LifeCycleInvoker) {
                ((LifeCycleInvoker) mPreviousActivity).registerLifeCycleMonitor(mActivityLifecycleCallbacks);
            }
        }
        return activity;
    }

    /**
     * When following is off, the offset is forced to 0 so the snapshot stays still. A
     * SnapshotPreparer is asked to prepare before its view is used, and the previous window's
     * background is passed along.
     */
    private void offsetPreviousSnapshot(Pair<View, Activity> previousPair, float offset) {
        if (mSlideFrameLayout == null) {
            return;
        }

        if (!mPreviousActivitySlideFollow) {
            offset = 0.f;
        }

        View view = null;
        Drawable background = null;
        if (previousPair != null) {
            view = previousPair.first;
            Activity activity = previousPair.second;
            if (view != null && activity instanceof SnapshotPreparer) {
                ((SnapshotPreparer) activity).prepare();
            }

            if (activity != null) {
                background = activity.getWindow().getDecorView().getBackground();
            }
        }

        mSlideFrameLayout.offsetPreviousSnapshot(view, offset, background);
    }

    /**
     * Unregisters from the destroyed activity, then searches again while searching is allowed. If
     * no replacement exists, searching stops and sliding is always disabled.
     */
    private void onPreviousActivityDestroyed() {
        if (Logger.debug()) {
            Logger.d(TAG, "onPreviousActivityDestroyed(), previous activity destroy. " +
                    "Current activity = " + getLocalClassName() +
                    " Previous activity = " + (mPreviousActivity != null ? mPreviousActivity.getLocalClassName() : ""));
        }
        release();

        mPreviousActivity = getPreviousPreviewActivity();
        if (Logger.debug()) {
            Logger.d(TAG, "try to find previous activity = " + (mPreviousActivity != null ? mPreviousActivity.getLocalClassName() : "null"));
        }
        if (mPreviousActivity == null) {
            mNeedFindActivityFlag = false;
            // deny to slideable
            setSlideable(false);
        }
    }

    /**
     * Unregisters the monitor before dropping the reference, so the old activity no longer calls
     * back into this one.
     */
    private void release() {
        if (mPreviousActivity instanceof LifeCycleInvoker) {
            ((LifeCycleInvoker) mPreviousActivity).unregisterLifeCycleMonitor(mActivityLifecycleCallbacks);
        }
        mPreviousActivity = null;
    }

    public interface SlideFinishInterceptor {
        boolean intercept();
    }

    public interface SnapshotPreparer {
        void prepare();
    }
}
