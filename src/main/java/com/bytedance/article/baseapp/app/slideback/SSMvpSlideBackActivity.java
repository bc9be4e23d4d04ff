/*
 * Wraps the activity's content in a SlideFrameLayout, so a swipe drags the page away over a
 * snapshot of the activity below and then finishes the activity. onCreateContentView looks up the
 * previous activity. If there is none and isNeedCheckPreviousActivity() holds, it returns the
 * plain content with no wrapper; otherwise it builds the sliding wrapper. The layout reports drag
 * progress to onPanelSlide and continueSettling, which move the snapshot and post mFinishTask. The
 * previous activity is cached and watched through a lifecycle monitor, so its destruction triggers
 * a new lookup or turns sliding off.
 */
package com.bytedance.article.baseapp.app.slideback;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Interpolator;

import com.bytedance.article.baseapp.app.AbsActivity2;
import com.bytedance.common.utility.Logger;
import com.bytedance.components.baseapp.R;
import com.bytedance.frameworks.base.mvp.MvpPresenter;
import com.ss.android.common.app.LifeCycleInvoker;
import com.ss.android.common.app.LifeCycleMonitor;
import com.ss.android.newmedia.app.ActivityTransUtils;

public abstract class SSMvpSlideBackActivity<P extends MvpPresenter> extends AbsActivity2<P> implements ISlideContext, SlideFrameLayout.SlidingListener {

    // 总开关
    public final static boolean ENABLE = true;
    private static final String TAG = "SlideActivity";
    private boolean mSlideable = true;
    private SlideFrameLayout mSlideFrameLayout;
    /**
     * Horizontal offset of the previous snapshot when a drag starts; it shrinks toward 0 as the
     * drag completes.
     */
    private float mBackPreviewViewInitOffset;
    private boolean mPreviousActivitySlideFollow = false;
    private SlideFinishInterceptor mOnSlideFinishListener;
    private Activity mPreviousActivity;
    /**
     * Stays true until a lookup finds no previous activity; after that getPreviousPreviewActivity
     * never searches again.
     */
    private boolean mNeedFindActivityFlag = true;
    /**
     * True once the drag reaches offset 1 or more, so continueSettling can re-post the finish
     * task; mFinishTask clears it.
     */
    private boolean mNeedFinishActivityFlag = false;
    private Drawable mCustomPreviousDrawable;
    /**
     * Records that sliding was turned off for lack of a previous activity, so
     * setCustomPreviousDrawable can turn it back on.
     */
    private boolean mIsPreviousActivityDisableFlag = false;
    /**
     * Registered on a previous activity that implements LifeCycleInvoker; its onDestroy leads to
     * onPreviousActivityDestroyed.
     */
    private LifeCycleMonitor mActivityLifecycleCallbacks = new LifeCycleMonitor.Stub() {
        @Override
        public void onDestroy() {
            SSMvpSlideBackActivity.this.onPreviousActivityDestroyed();
        }
    };
    /**
     * Runs after a completed drag: it does nothing if the interceptor claims the finish or the
     * activity is stopped; otherwise it goes back with empty transition animations.
     */
    private Runnable mFinishTask = new Runnable() {

        @Override
        public void run() {
            if (Logger.debug()) {
                Logger.d(TAG, "SlideActivity mFinishTask.run()   finish activity.");
            }
            // Cleared first so continueSettling cannot queue the task again after it has run.
            SSMvpSlideBackActivity.this.mNeedFinishActivityFlag = false;
            if (mOnSlideFinishListener != null && mOnSlideFinishListener.intercept()) {
                return;
            }
            if (mStatusStopped) {
                return;
            }
            // 应该结束并且不能做undo
            onBackPressed();
            // Called on the base class directly, so overrides of overridePendingTransition in this
            // class's subclasses are bypassed.
            SSMvpSlideBackActivity.super.overridePendingTransition(R.anim.none, R.anim.none);
        }
    };

    @Override
    @NonNull
    protected View onCreateContentView(View previousView) {
        if (mSlideable) {
            Pair<View, Activity> previousActivityInfo = getPreviousActivityInfo();
            if (previousActivityInfo == null) {
                mSlideable = false;
                mIsPreviousActivityDisableFlag = true;
            }
        }
        // With no previous activity and the check enabled, no SlideFrameLayout is created;
        // mSlideFrameLayout stays null, which the null checks elsewhere allow for.
        if (!mSlideable && isNeedCheckPreviousActivity()) {
            return super.onCreateContentView(previousView);
        }

        DisplayMetrics dm = getResources().getDisplayMetrics();
        // The factor is minus one third, so on a 1080 px wide screen the snapshot starts at -360
        // px.
        mBackPreviewViewInitOffset = -0.33333334f * dm.widthPixels;
        mSlideFrameLayout = new SlideFrameLayout(this);
        mSlideFrameLayout.setSlideable(mSlideable);
        mSlideFrameLayout.addSlidingListener(this);
        mSlideFrameLayout.addView(super.onCreateContentView(previousView));
        return mSlideFrameLayout;
    }

    /**
     * 使用默认的进入动画参数，让SlideFrameLayout从右侧滑入。
     */
    protected void slideInFromRightBySlideFrameLayout(SlideFrameLayout.SlideInListener listener) {
        overridePendingTransition(R.anim.none, R.anim.none);
        if (null != mSlideFrameLayout) {
            Animation animation = ActivityTransUtils.getNormalSlideInAnimation();
            // Reuses the standard slide-in animation's timing, falling back to
            // AccelerateDecelerateInterpolator when it has none.
            Interpolator interpolator = animation.getInterpolator();
            if (interpolator == null) {
                interpolator = new AccelerateDecelerateInterpolator();
            }
            int duration = (int) animation.getDuration();
            mSlideFrameLayout.moveToRightAndSlideIn(listener, duration, interpolator);
        }
    }

    @Override
    public void onSlideStateChanged(int state) {
    }

    /**
     * At offset 0 or below the snapshot is reset; between 0 and 1 it moves from the initial offset
     * toward 0; at 1 or above the drag is complete and the activity finishes. Example: on a 1080
     * px screen at slideOffset 0.5, the offset is -360 * 0.5 = -180 px.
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
            // Posted rather than run inline, so the finish happens after this layout callback
            // returns.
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
        return false;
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
     * The snapshot view is the activity's getSnapshotView() when it implements
     * CustomSnapshotActivity, otherwise its android.R.id.content view; the result is null when no
     * previous activity is known.
     */
    protected Pair<View, Activity> getPreviousActivityInfo() {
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
     * A cached activity that is finishing is discarded and ActivityStack is searched again, but
     * only while mNeedFindActivityFlag allows.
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

            if (mPreviousActivity instanceof LifeCycleInvoker) {
                ((LifeCycleInvoker) mPreviousActivity).registerLifeCycleMonitor(mActivityLifecycleCallbacks);
            }
        }
        return activity;
    }

    /**
     * When following is off, the offset is forced to 0 so the snapshot stays still. A null pair
     * with a custom drawable shows the drawable instead of a view.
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
        } else if (mCustomPreviousDrawable != null) {
            mSlideFrameLayout.offsetPreviousSnapshot(offset, mCustomPreviousDrawable);
            return;
        }

        mSlideFrameLayout.offsetPreviousSnapshot(view, offset, background);
    }

    /**
     * 设置一个自定义的前一个"Activity"背景。
     */
    public void setCustomPreviousDrawable(Drawable drawable) {
        mCustomPreviousDrawable = drawable;

        if (drawable != null && mIsPreviousActivityDisableFlag) {
            // the custom drawable stands in for the missing previous activity.
            setSlideable(true);
        }
        if (mSlideFrameLayout != null) {
            mSlideFrameLayout.setCustomPreviewDrawable(drawable);
        }

    }

    /**
     * Drops the destroyed activity and searches for a replacement; if none is found, searching
     * stops and sliding is turned off unless a custom drawable exists.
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
            if (mCustomPreviousDrawable == null) {
                // deny to slideable
                mIsPreviousActivityDisableFlag = true;
                setSlideable(false);
            }
        }
    }

    private void release() {
        if (mPreviousActivity instanceof LifeCycleInvoker) {
            ((LifeCycleInvoker) mPreviousActivity).unregisterLifeCycleMonitor(mActivityLifecycleCallbacks);
        }
        mPreviousActivity = null;
    }

    public boolean isNeedCheckPreviousActivity() {
        return true;
    }

    /**
     * Returning true from intercept() keeps the activity open after a completed drag.
     */
    public interface SlideFinishInterceptor {
        boolean intercept();
    }

    public interface SnapshotPreparer {
        void prepare();
    }
}
