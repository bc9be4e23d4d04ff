/*
 * An abstract activity base that adds app-wide bookkeeping on top of the MVP activity. It installs
 * an immersed status bar helper before the superclass onCreate, records itself in the activity
 * stack under a key that survives state saves, and finishes itself when a local exit-app broadcast
 * arrives. onStart and onStop keep shared foreground and available activity counts in AppHooks and
 * report a background switch when the foreground count passes through zero. Resume, pause, stop
 * and destroy are passed on to weakly held lifecycle monitors. onDestroy releases the receiver,
 * the night-mode listener, the strong references and the stack record.
 */
package com.bytedance.article.baseapp.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.bytedance.common.utility.collection.WeakContainer;
import com.bytedance.components.baseapp.R;
import com.bytedance.frameworks.app.activity.AbsActivity;
import com.bytedance.frameworks.base.mvp.MvpPresenter;
import com.bytedance.router.SmartRouter;
import com.ss.android.common.app.ActivityStackManager;
import com.ss.android.common.app.AppHooks;
import com.ss.android.common.app.IComponent;
import com.ss.android.common.app.IStrongRefContainer;
import com.ss.android.common.app.LifeCycleInvoker;
import com.ss.android.common.app.LifeCycleMonitor;
import com.ss.android.common.app.permission.ActivityCompatApi23;
import com.ss.android.common.app.permission.PermissionActivityCompat;
import com.ss.android.common.app.permission.PermissionsManager;
import com.ss.android.common.lib.MobClickCombiner;
import com.ss.android.common.util.DeviceUtils;
import com.ss.android.common.util.ImmersedStatusBarHelper;
import com.ss.android.newmedia.app.ActivityTransUtils;
import com.ss.android.newmedia.app.InputMethodLeakFixer;
import com.ss.android.night.NightModeManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class AbsActivity2<P extends MvpPresenter> extends AbsActivity<P>
        implements ActivityStackManager.StackRecorder, IComponent, IStrongRefContainer,
        LifeCycleInvoker,
        ActivityCompatApi23.RequestPermissionsRequestCodeValidator,
        PermissionActivityCompat.OnRequestPermissionsResultCallback,
        NightModeManager.Listener {
    /**
     * Local broadcast action: every instance registers for it in onCreate and unregisters in
     * onDestroy, so each one still alive finishes itself when this is sent through
     * LocalBroadcastManager.
     */
    public static final String ACTION_EXIT_APP = "com.ss.android.common.app.action.exit_app";
    /**
     * Intent extra with the transition animation type; onCreate reads it only while
     * mActivityAnimType is still 0.
     */
    public static final String ACTIVITY_TRANS_TYPE = "activity_trans_type";
    /**
     * Intent extra that, when true, skips the transition animations in both onCreate and finish.
     */
    public static final String OVERRIDE_ACTIVITY_TRANS = "delay_override_activity_trans";
    /**
     * Bundle key under which mKey is written in onSaveInstanceState and read back in onCreate and
     * onRestoreInstanceState.
     */
    private static final String KEY = "abs_Activity_Key";
    protected int mActivityAnimType = 0;
    protected boolean mIsOverrideAnimation = false;

    /**
     * Set by requestDisableOptimizeViewHierarchy and read in onContentChanged, so it only takes
     * effect if set before the content view is set.
     */
    private boolean mDisableOptimizeViewHierarchy;

    private ImmersedStatusBarHelper mImmersedStatusBarHelper;

    /**
     * True until the first onStart, so AppHooks.mAvailableActivityNum goes up once per instance
     * however often it restarts; onStop takes it back down only when finishing.
     */
    private boolean mFirstEnter = true;
    private String mKey;
    /**
     * True from onResume until onPause or onStop; isActive reports it.
     */
    protected boolean mStatusActive = false;
    protected boolean mStatusDestroyed = false;
    protected boolean mStatusStopped = false;
    /**
     * Created lazily by putToStrongRefContainer and cleared in onDestroy, so entries live as long
     * as the activity.
     */
    private List<Object> mStrongRefContainer;
    /**
     * Monitors are held weakly, so null entries are skipped when iterating.
     */
    private WeakContainer<LifeCycleMonitor> mMonitors =
            new WeakContainer<LifeCycleMonitor>();

    public AbsActivity2() {
    }

    public ImmersedStatusBarHelper getImmersedStatusBarHelper() {
        return mImmersedStatusBarHelper;
    }

    /**
     * Hook for subclasses; onCreate calls it once, before super.onCreate, to configure the helper.
     */
    protected ImmersedStatusBarHelper.ImmersedStatusBarConfig getImmersedStatusBarConfig() {
        return new ImmersedStatusBarHelper.ImmersedStatusBarConfig();
    }

    protected void requestDisableOptimizeViewHierarchy() {
        mDisableOptimizeViewHierarchy = true;
    }

    public View getFakeStatusBar() {
        return mImmersedStatusBarHelper != null ? mImmersedStatusBarHelper.getFakeStatusBar() : null;
    }

    /**
     * Relies on onCreate having built the helper. With a fake status bar, it stacks the bar
     * (status bar height) above the content, which fills the rest, in a vertical LinearLayout;
     * otherwise the superclass decides.
     */
    @Override
    protected View onCreateContentView(View contentView) {
        View fakeStatusBar = getImmersedStatusBarHelper().getFakeStatusBar();
        if (fakeStatusBar != null) {
            LinearLayout container = new LinearLayout(this);
            container.setOrientation(LinearLayout.VERTICAL);
            container.addView(fakeStatusBar,
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            DeviceUtils.getStatusBarHeight(this)));
            container.addView(contentView,
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));
            return container;
        } else
            return super.onCreateContentView(contentView);
    }

    /**
     * The intent is wrapped once and stored back through setIntent, so later calls find it already
     * wrapped and return the same instance.
     */
    @Override
    public Intent getIntent() {
        Intent intent = super.getIntent();
        if (!SmartRouter.isSmartIntent(intent)) {
            intent = SmartRouter.smartIntent(intent);
            setIntent(intent);
        }
        return intent;
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        if (mImmersedStatusBarHelper != null) mImmersedStatusBarHelper.onContentChanged();
        if (mDisableOptimizeViewHierarchy) {
            return;
        }
        // Move the single content child into the action bar root's parent to flatten the hierarchy
        View actionBarRoot = findViewById(R.id.action_bar_root);
        // The move below runs only when the action bar root's parent is a FrameLayout and the
        // content frame is a FrameLayout with exactly one child; any other layout is left as it
        // is.
        if (actionBarRoot == null
                || !FrameLayout.class.isInstance(actionBarRoot.getParent())) {
            return;
        }
        View content = findViewById(android.R.id.content);
        if (!FrameLayout.class.isInstance(content)
                || ((ViewGroup) content).getChildCount() != 1) {
            return;
        }
        // The child is removed before it is added, because a view can have only one parent. The
        // old frame then loses its id and the new holder takes android.R.id.content, so later
        // lookups of the content id find the moved view's parent.
        View actualContent = ((ViewGroup) content).getChildAt(0);
        ((ViewGroup) content).removeAllViews();
        ((ViewGroup) actionBarRoot.getParent()).addView(actualContent);
        content.setId(View.NO_ID);
        ((ViewGroup) actionBarRoot.getParent()).setId(android.R.id.content);
    }

    @Override
    public void registerLifeCycleMonitor(LifeCycleMonitor monitor) {
        mMonitors.add(monitor);
    }

    @Override
    public void unregisterLifeCycleMonitor(LifeCycleMonitor monitor) {
        mMonitors.remove(monitor);
    }

    @Override
    public String getRecorderKey() {
        return mKey;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Built before super.onCreate, so content views set during or after it already find the
        // helper for onCreateContentView and onContentChanged.
        mImmersedStatusBarHelper = new ImmersedStatusBarHelper(this, getImmersedStatusBarConfig());
        mImmersedStatusBarHelper.setup();

        super.onCreate(savedInstanceState);
        // A restored key keeps the same stack-recorder identity across recreation; only a fresh
        // start builds a new key.
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY)) {
            mKey = savedInstanceState.getString(KEY);
        } else {
            mKey = ActivityStackManager.buildKey(this);
        }

        NightModeManager.registerListener(this);

        AppHooks.InitHook hook = AppHooks.getInitHook();
        if (hook != null && enableInitHook()) {
            hook.tryInit(this);
        }
        mExitAppReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (!isFinishing()) {
                    finish();
                }
            }
        };
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(mExitAppReceiver, new IntentFilter(ACTION_EXIT_APP));
        ActivityStackManager.addRecorder(this);
        mIsOverrideAnimation = getIntent().getBooleanExtra(OVERRIDE_ACTIVITY_TRANS, false);
        // A subclass can preset mActivityAnimType before onCreate; only the value 0 falls back to
        // the intent extra.
        if (mActivityAnimType == 0) {
            mActivityAnimType = getIntent().getIntExtra(ACTIVITY_TRANS_TYPE, 0);
        }
        if (!mIsOverrideAnimation) {
            ActivityTransUtils.startActivityAnim(this, mActivityAnimType);
        }
    }

    @Override
    public void finish() {
        // The exit animation runs after super.finish, with the same type chosen in onCreate.
        super.finish();
        if (!mIsOverrideAnimation) {
            ActivityTransUtils.finishActivityAnim(this, mActivityAnimType);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            outState.putString(KEY, mKey);
            outState.putBoolean("WORKAROUND_FOR_BUG_19917_KEY", true);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY)) {
            mKey = savedInstanceState.getString(KEY);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mStatusActive = true;
        if (enableMobClick()) {
            MobClickCombiner.onResume(this);
        }
        AppHooks.ActivityLifeCycleHook hook = AppHooks.getActivityHook();
        if (hook != null) {
            hook.onActivityResumed(this);
        }
        if (!mMonitors.isEmpty()) {
            for (LifeCycleMonitor monitor : mMonitors) {
                if (monitor != null) monitor.onResume();
            }
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        mStatusStopped = false;
        // A count of 0 means no activity was in the foreground, so the app is coming back. The
        // launch flag passed to the hook is true if any of these holds: a notification extra, a
        // splash annotation on this class, a quick-launch extra or the splash bundle extra.
        if (AppHooks.mForegroundActivityNum == 0) {
            AppHooks.AppBackgroundHook hook = AppHooks.getAppBackgroundHook();
            if (hook != null) {
                Intent intent = getIntent();
                boolean isNotificationLaunch = false;
                if (intent != null) {
                    isNotificationLaunch = intent.getBooleanExtra("from_notification",
                            false);
                    boolean isSplashActivity =
                            AbsActivity2.this.getClass().getAnnotation(SplashActivity.class) != null;

                    boolean isQuickLaunch = intent.getBooleanExtra("quick_launch", false);
                    boolean isLogoShowed =
                            intent.getBooleanExtra("bundle_from_splash_activity", false);
                    isNotificationLaunch =
                            isNotificationLaunch || isSplashActivity || isQuickLaunch
                                    || isLogoShowed;

                    // Removing the splash extra from the stored intent means a later return to the
                    // foreground through this same activity does not count it again.
                    intent.removeExtra("bundle_from_splash_activity");
                }
                hook.onAppBackgroundSwitch(false, isNotificationLaunch);
            }
        }
        ++AppHooks.mForegroundActivityNum;
        if (mFirstEnter) {
            mFirstEnter = false;
            AppHooks.mAvailableActivityNum++;
        }

    }

    private BroadcastReceiver mExitAppReceiver;

    @Override
    protected void onStop() {
        super.onStop();

        mStatusStopped = true;
        // Decremented on every stop to pair with the increment in onStart. When it reaches 0, the
        // hook hears that the app went to the background, always with a false launch flag.
        --AppHooks.mForegroundActivityNum;
        if (isFinishing()) {
            AppHooks.mAvailableActivityNum--;
        }
        if (AppHooks.mForegroundActivityNum == 0) {
            AppHooks.AppBackgroundHook hook = AppHooks.getAppBackgroundHook();
            if (hook != null) {
                hook.onAppBackgroundSwitch(true, false);
            }
        }
        mStatusActive = false;
        if (!mMonitors.isEmpty()) {
            for (LifeCycleMonitor monitor : mMonitors) {
                if (monitor != null) monitor.onStop();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mStatusActive = false;
        if (enableMobClick()) {
            MobClickCombiner.onPause(this);
        }

        AppHooks.ActivityLifeCycleHook hook = AppHooks.getActivityHook();
        if (hook != null) {
            hook.onActivityPaused(this);
        }

        if (!mMonitors.isEmpty()) {
            for (LifeCycleMonitor monitor : mMonitors) {
                if (monitor != null) monitor.onPause();
            }
        }
    }

    @Override
    protected void onDestroy() {

        // The receiver is unregistered first, so an exit broadcast cannot call finish during
        // teardown. Monitors get onDestroy once and are then cleared, and the recorder is removed
        // last.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mExitAppReceiver);

        super.onDestroy();
        InputMethodLeakFixer.fixLeak(this);

        NightModeManager.unregisterListener(this);

        mStatusDestroyed = true;
        if (!mMonitors.isEmpty()) {
            for (LifeCycleMonitor monitor : mMonitors) {
                if (monitor != null) monitor.onDestroy();
            }
            mMonitors.clear();
        }
        if (mStrongRefContainer != null) mStrongRefContainer.clear();
        ActivityStackManager.removeRecorder(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The hook gets the result first; the superclass handles it only when there is no hook or
        // the hook returns false.
        AppHooks.ActivityResultHook hook = AppHooks.getActivityResultHook();
        if (hook == null || !hook.onActivityResult(this, requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean isActive() {
        return mStatusActive;
    }

    @Override
    public boolean isViewValid() {
        return !mStatusDestroyed;
    }

    @Override
    public boolean isDestroyed() {
        // Activity.isDestroyed exists only from API 17; below that, or if the framework call
        // throws, the local flag set in onDestroy answers.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return mStatusDestroyed;
        } else {
            try {
                return super.isDestroyed();
            } catch (Throwable e) {
                return mStatusDestroyed;
            }
        }
    }

    public boolean enableMobClick() {
        return true;
    }

    protected boolean enableInitHook() {
        return true;
    }

    public Map<String, String> getLeaveEventContext() {
        return null;
    }

    public Map<String, String> getEnterEventContext() {
        return null;
    }

    @Override
    public void onNightModeChanged(boolean changeConfig) {
        // A failure to update the configuration is swallowed, so the status bar helper is still
        // told about the mode change.
        try {
            NightModeManager.updateConfiguration(this);
        } catch (Exception ex) {
            // ignored
        }
        mImmersedStatusBarHelper.onNightModeChanged(changeConfig);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request codes whose bits 8 to 15 are all zero reach PermissionsManager: 0x0005
        // gives 0 and is forwarded, 0x0105 gives 1 and is not.
        if (((requestCode >> 8) & 0xFF) == 0)
            PermissionsManager.getInstance()
                    .notifyPermissionsChange(this, permissions, grantResults);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T putToStrongRefContainer(T entity) {
        // Null is returned unchanged and not stored. Adding the same object twice stores two
        // entries, and each remove call drops only one of them.
        if (entity == null) return entity;
        if (mStrongRefContainer == null) mStrongRefContainer = new ArrayList<Object>();
        mStrongRefContainer.add(entity);
        return entity;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> void removeFromStrongRefContainer(T entity) {
        if (entity == null || mStrongRefContainer == null) return;
        mStrongRefContainer.remove(entity);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Menu key events, both down and up, are consumed here and never reach the superclass
        // dispatch.
        if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
