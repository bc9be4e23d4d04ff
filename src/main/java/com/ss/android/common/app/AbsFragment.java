/*
 * Keeps three status flags that the life-cycle callbacks set and the IComponent getters read, and
 * passes resume, pause, stop and destroy on to the LifeCycleMonitor objects given to
 * registerLifeCycleMonitor. The flags all start false in onCreate; onResume sets active, onPause
 * and onStop clear it, onViewCreated and onDestroyView bracket view validity, and onDestroy marks
 * the fragment destroyed, tells the monitors a last time and empties the container. Permission
 * results go to PermissionsManager, so a request made through a fragment reaches its waiting
 * action.
 */
package com.ss.android.common.app;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.View;

import com.bytedance.common.utility.collection.WeakContainer;
import com.bytedance.frameworks.core.screen.ScreenRecord;
import com.ss.android.common.app.permission.PermissionsManager;

/**
 * Base fragment that tracks its active, view-valid and destroyed state and forwards its
 * life-cycle to the registered monitors, which it holds weakly.
 */
public abstract class AbsFragment extends Fragment implements IComponent {
    protected boolean mStatusActive;
    protected boolean mStatusViewValid;
    protected boolean mStatusDestroyed;

    /**
     * Each notifying loop below skips null entries taken from this container.
     */
    private WeakContainer<LifeCycleMonitor> mMonitors = new WeakContainer<LifeCycleMonitor>();

    /**
     * How this screen is recorded by the screen monitor: its screen name; null when it has none.
     */
    protected ScreenRecord.ScreenRecordBuilder createScreenRecordBuilder() {
        String screenName = getScreenName();
        // An empty name counts as no name, so a subclass returning an empty string is not recorded
        // either.
        if (screenName == null || screenName.length() <= 0) {
            return null;
        }
        return new ScreenRecord.ScreenRecordBuilder().setScreenName(screenName);
    }

    public void registerLifeCycleMonitor(LifeCycleMonitor monitor) {
        mMonitors.add(monitor);
    }

    public void unregisterLifeCycleMonitor(LifeCycleMonitor monitor) {
        mMonitors.remove(monitor);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All three start false here; only the later callbacks turn them on.
        mStatusActive = false;
        mStatusViewValid = false;
        mStatusDestroyed = false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mStatusViewValid = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set before the monitors run, so a monitor calling isActive() from its onResume already
        // sees true.
        mStatusActive = true;
        for (LifeCycleMonitor monitor : mMonitors) {
            if (monitor != null) monitor.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cleared before the monitors are told, so they already see the fragment as inactive.
        mStatusActive = false;
        for (LifeCycleMonitor monitor : mMonitors) {
            if (monitor != null) monitor.onPause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        mStatusActive = false;
        for (LifeCycleMonitor monitor : mMonitors) {
            if (monitor != null) monitor.onStop();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mStatusViewValid = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Also cleared here, so after onDestroy isViewValid() is false whatever onDestroyView did.
        mStatusViewValid = false;
        mStatusDestroyed = true;
        for (LifeCycleMonitor monitor : mMonitors) {
            if (monitor != null) monitor.onDestroy();
        }
        // Dropped after their final onDestroy, so a destroyed fragment keeps no monitors.
        mMonitors.clear();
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
     * Null means no screen record: createScreenRecordBuilder then returns null. Subclasses
     * override it to be recorded.
     */
    public String getScreenName() {
        return null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // The request code is not passed on; PermissionsManager matches the result against its
        // waiting requests by permission name.
        PermissionsManager.getInstance().notifyPermissionsChange(getActivity(), permissions, grantResults);
    }
}
