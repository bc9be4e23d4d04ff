/*
 * Keeps process-wide plugin runtime state in one shared instance. init stores the application and
 * settings, and start then loads each installed plugin package and notifies the registered
 * listeners for every plugin that loaded. start does nothing until init has supplied an
 * application, and it does its loading only the first time it gets past that check.
 */
package com.bytedance.mira.core;

import android.app.Application;

import com.bytedance.frameworks.plugin.ActivityThreadHInterceptor;
import com.bytedance.frameworks.plugin.ErrorReporter;
import com.bytedance.frameworks.plugin.PluginEventListener;
import com.bytedance.frameworks.plugin.pm.PluginPackageManager;
import com.bytedance.frameworks.plugin.refactor.PluginLoader;
import com.bytedance.mira.MiraParam;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the runtime's settings and listeners; start loads every installed plugin and tells the
 * listeners of each one loaded.
 */
public class MiraManager {
    private static final MiraManager sInstance = new MiraManager();

    private Application mApplication;
    private MiraParam mParam;
    private ActivityThreadHInterceptor mInterceptor;
    private ErrorReporter mErrorReporter;
    private final List<PluginEventListener> mListeners = new CopyOnWriteArrayList<>();
    private boolean mStarted;

    public static MiraManager getInstance() {
        return sInstance;
    }

    public synchronized void init(Application application, MiraParam param) {
        mApplication = application;
        mParam = param != null ? param : new MiraParam();
    }

    public void start() {
        synchronized (this) {
            // Returning before mStarted is set when init hasn't run lets a later start, after
            // init, still do the loading.
            if (mStarted || mApplication == null) {
                return;
            }
            mStarted = true;
        }
        // Loading runs outside the lock, so a second caller returns at once instead of waiting for
        // the plugins.
        for (String packageName : PluginPackageManager.getInstalledPackageNames()) {
            if (PluginLoader.getInstance().loadPlugin(packageName)) {
                for (PluginEventListener listener : mListeners) {
                    listener.onPluginLoaded(packageName);
                }
            }
        }
    }

    public void setActivityThreadHInterceptor(ActivityThreadHInterceptor interceptor) {
        mInterceptor = interceptor;
    }

    public void registerPluginEventListener(PluginEventListener listener) {
        // The copy-on-write list lets listeners be added or removed while start iterates over it;
        // null and duplicate listeners are not added.
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void unregisterPluginEventListener(PluginEventListener listener) {
        mListeners.remove(listener);
    }

    public void setErrorReporter(ErrorReporter reporter) {
        mErrorReporter = reporter;
    }
}
