/*
 * Base class for installing plugins through an adapter found lazily from the service manager.
 * Subclasses implement doPlugInstall and may call tryResolveImpl to fill mThirdLibAdapter.
 */
package com.ss.android.common.shrink;

import android.content.Context;

import com.bytedance.frameworks.runtime.decouplingframework.ServiceManager;

public abstract class CoreThirdLibManager {

    public interface ThirdLibAdapter {
        void doPlugInstall(Context context, Object newPlugin);
    }

    private static CoreThirdLibManager sInstance;

    protected ThirdLibAdapter mThirdLibAdapter;

    public static void setInstance(CoreThirdLibManager instance) {
        sInstance = instance;
    }

    protected void tryResolveImpl() {
        // The lookup is repeated on each call while the adapter is still null, and skipped once
        // one is found.
        if (mThirdLibAdapter == null) {
            mThirdLibAdapter = ServiceManager.getService(ThirdLibAdapter.class);
        }
    }

    public abstract void doPlugInstall(Context context, Object newPlugin);
}
