/*
 * An abstract MVP fragment base that keeps its own active, view-valid and destroyed flags and
 * passes resume, pause, stop and destroy on to weakly held lifecycle monitors. It also drives a
 * Screen record: a Screen is created and entered on resume, or when the fragment becomes visible
 * to the user, if a subclass supplies a screen name. The Screen is left and dropped on pause or
 * when the fragment is hidden. Enter context, and events queued before a Screen exists, are
 * flushed into the Screen when it is entered; leave context is sent when it is left. Each is then
 * cleared.
 */
package com.bytedance.article.baseapp.app;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.bytedance.common.utility.collection.WeakContainer;
import com.bytedance.frameworks.base.mvp.MvpPresenter;
import com.bytedance.frameworks.core.screen.EventParams;
import com.bytedance.frameworks.core.screen.Screen;
import com.bytedance.frameworks.core.screen.ScreenRecord;
import com.ss.android.common.app.IComponent;
import com.ss.android.common.app.IStrongRefContainer;
import com.ss.android.common.app.LifeCycleInvoker;
import com.ss.android.common.app.LifeCycleMonitor;
import com.ss.android.common.app.UIScreenContext;
import com.ss.android.common.app.permission.PermissionsManager;
import com.ss.android.night.NightModeManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public abstract class AbsFragment2<P extends MvpPresenter> extends com.bytedance.frameworks.app.fragment.AbsFragment<P>
        implements IComponent,IStrongRefContainer, LifeCycleInvoker,
        UIScreenContext {
    private List<Object> mStrongRefContainer;
    protected boolean mStatusActive;
    protected boolean mStatusViewValid;
    protected boolean mStatusDestroyed;
    /**
     * The open Screen, or null when none is open. onCreateScreen sets it and screenDestroyAndLeave
     * clears it, and the event methods drop their events while it is null.
     */
    protected Screen mUIScreen;

    // 临时保存未创建Screen前的事件，在Screen创建后发送
    private List<EventParams> mPreListEvent;
    // 子类的屏事件参数
    private Map<String, String> mScreenEnterContext;
    private Map<String, String> mScreenLeaveContext;

    private WeakContainer<LifeCycleMonitor> mMonitors =
            new WeakContainer<LifeCycleMonitor>();

    /**
     * Created in the constructor, so context and queued events can be added before onCreate or
     * before any Screen exists.
     */
    public AbsFragment2() {
        mPreListEvent = new ArrayList<EventParams>();
        mScreenEnterContext = new HashMap<String, String>();
        mScreenLeaveContext = new HashMap<String, String>();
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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mStatusActive = false;
        mStatusViewValid = false;
        mStatusDestroyed = false;
    }

    /**
     * 设置屏创建的参数
     */
    protected ScreenRecord.ScreenRecordBuilder createScreenRecordBuilder() {
        String screenName = getScreenName();
        // A null or empty name yields no builder, so onCreateScreen creates no Screen.
        if (screenName == null || screenName.length() <= 0) {
            return null;
        }
        return new ScreenRecord.ScreenRecordBuilder()
                .setScreenName(screenName);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mStatusViewValid = true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (outState != null) {
            outState.putBoolean("WORKAROUND_FOR_BUG_19917_KEY", true);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        mStatusActive = true;

        if (!mMonitors.isEmpty()) {
            for (LifeCycleMonitor monitor : mMonitors) {
                if (monitor != null) monitor.onResume();
            }
        }
        // Opens a Screen only if none is open, the name is non-null and does not end in "null" (so
        // "feed_null" is suppressed), and the fragment is visible to the user.
        if (mUIScreen == null && getScreenName() != null && !getScreenName().endsWith("null")
            && getUserVisibleHint()) {
            screenCreateAndEnter();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mStatusActive = false;
        if (!mMonitors.isEmpty()) {
            for (LifeCycleMonitor monitor : mMonitors) {
                if (monitor != null) monitor.onPause();
            }
        }

        // Every pause leaves and drops the Screen, so a later resume creates a fresh one.
        screenDestroyAndLeave();
    }

    @Override
    public void onStop() {
        super.onStop();
        mStatusActive = false;
        if (!mMonitors.isEmpty()) {
            for (LifeCycleMonitor monitor : mMonitors) {
                if (monitor != null) monitor.onStop();
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Unregisters only when a subclass implements the night-mode listener.
        if (this instanceof NightModeManager.Listener) {
            NightModeManager.unregisterListener(
                    (NightModeManager.Listener) this);
        }
        super.onDestroyView();
        mStatusViewValid = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        mStatusViewValid = false;
        // Monitors get onDestroy once and are then cleared, so none are called after destruction.
        mStatusDestroyed = true;
        if (!mMonitors.isEmpty()) {
            for (LifeCycleMonitor monitor : mMonitors) {
                if (monitor != null) monitor.onDestroy();
            }
            mMonitors.clear();
        }
        if (mStrongRefContainer != null) mStrongRefContainer.clear();
    }

    @Override
    public boolean isActive() {
        return mStatusActive;
    }

    @Override
    public boolean isViewValid() {
        return mStatusViewValid;
    }

    @Override
    public boolean isDestroyed() {
        return mStatusDestroyed;
    }

    /**
     * True when the fragment's activity is gone or finishing, or the fragment is being removed.
     */
    public boolean isFinishing() {
        android.app.Activity activity = getActivity();
        // Also true once onDestroy has run, even while the activity is still attached.
        return activity == null || activity.isFinishing() || isRemoving() || mStatusDestroyed;
    }

    public String getScreenName() {
        // With this default there is no screen name, so no Screen is ever recorded unless a
        // subclass overrides it.
        return null;
    }

    public void createScreen() {
        // Also opens a new Screen when the current one reports it is finished; in that case the
        // finished one is replaced without a leave call.
        if (mUIScreen == null) {
            screenCreateAndEnter();
        } else if (mUIScreen.isFinished()) {
            screenCreateAndEnter();
        }
    }

    private void onCreateScreen() {
        ScreenRecord screenRecord = null;
        ScreenRecord.ScreenRecordBuilder builder = createScreenRecordBuilder();
        // A Screen exists only when both the builder and its build result are non-null, and it is
        // started as soon as it is constructed.
        if (builder != null) {
            screenRecord = builder.build();

        }
        if (screenRecord != null) {
            mUIScreen = new Screen(screenRecord);
            mUIScreen.start();
        }
    }

    public void onScreenEvent(String eventName) {
        if (mUIScreen != null) {
            mUIScreen.sendEvent(EventParams.screenEvent(eventName));
        }
    }

    public void onScreenEvent(EventParams eventParams) {
        if (mUIScreen != null) {
            mUIScreen.sendEvent(eventParams);
        }
    }
    /**
     * 其他事件
     */
    public void onOtherEvent(String eventName) {
        if (mUIScreen != null) {
            mUIScreen.sendEvent(EventParams.otherEvent(eventName));
        }
    }

    /**
     * 屏未创建前，保存相关事件参数，在屏创建时一并发出
     */
    public void addEventToList(EventParams eventParams) {
        // Queued events are sent in insertion order when the next Screen is entered, right after
        // its enter event.
        if (mPreListEvent != null) {
            mPreListEvent.add(eventParams);
        }
    }

    /**
     * 页面进入参数
     */
    @Override
    public void setEnterContext(Map<String, String> context) {
        // Entries are merged, so a repeated key keeps the latest value. Null or empty maps are
        // ignored, and the merged map lasts until the next Screen entry clears it.
        if (context != null && !context.isEmpty()) {
            Set<Entry<String, String>> entrys = context.entrySet();
            for (Entry<String, String> entry : entrys) {
                mScreenEnterContext.put(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * Same merge rule as the enter context; the merged map is sent when the Screen is left and
     * then cleared.
     */
    public void setLeaveContext(Map<String, String> context) {
        if (context != null && !context.isEmpty()) {
            Set<Entry<String, String>> entrys = context.entrySet();
            for (Entry<String, String> entry : entrys) {
                mScreenLeaveContext.put(entry.getKey(), entry.getValue());
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Becoming visible opens a Screen if none is open. Becoming hidden leaves the current one;
        // with none open, that does nothing.
        if (isVisibleToUser) {
            if (mUIScreen == null) {
                screenCreateAndEnter();
            }
        } else {
            screenDestroyAndLeave();
        }
    }

    private void screenCreateAndEnter() {
        // The enter event goes first, carrying the merged context. The context is then cleared so
        // it is not reused, and after that the queued events are sent and the queue emptied.
        onCreateScreen();
        if (mUIScreen != null) {
            // 发送进入事件, 带上页面参数
            mUIScreen.enter(mScreenEnterContext);
            // 清除页面参数
            if (mScreenEnterContext != null) {
                mScreenEnterContext.clear();
            }
            //开始发送非页面事件
            if (mPreListEvent != null && !mPreListEvent.isEmpty()) {
                for (EventParams eventParams : mPreListEvent) {
                    mUIScreen.sendEvent(eventParams);
                }
                mPreListEvent.clear();
            }
        }
    }

    private void screenDestroyAndLeave() {
        // The leave context is cleared after it is sent, and nulling mUIScreen lets the next
        // resume or visible hint open a fresh Screen.
        if (mUIScreen != null) {
            // 带上页面参数发送离开屏事件
            mUIScreen.leave(mScreenLeaveContext);
            // 清除页面参数
            if (mScreenLeaveContext != null) {
                mScreenLeaveContext.clear();
            }
            mUIScreen = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        // Every request code is forwarded to PermissionsManager with the host activity.
        PermissionsManager.getInstance()
                  .notifyPermissionsChange(getActivity(), permissions, grantResults);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T putToStrongRefContainer(T entity) {
        // Null is returned unchanged and not stored. The list is cleared in onDestroy, and each
        // remove call drops one matching entry.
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
}
