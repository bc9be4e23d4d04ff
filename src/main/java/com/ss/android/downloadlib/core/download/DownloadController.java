/*
 * Lets screens follow downloads of the single SsDownloadManager. bindListener hands the listener
 * the download id and registers a Binding as that download's observer. The manager then calls the
 * Binding on the main thread, and it forwards each change to onDownloadStatusChanged. Each
 * listener has at most one Binding, and bindListener and unbindListener are synchronized with each
 * other.
 */
package com.ss.android.downloadlib.core.download;

import android.content.Context;

import com.ss.android.download.api.download.listener.DownloadStatusListener;
import com.ss.android.download.api.model.DownloadShortInfo;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Binds screens' status listeners to downloads of the engine: a bound listener gets the download's
 * id and then every change through onDownloadStatusChanged.
 */
public class DownloadController {
    private static volatile DownloadController sInstance;

    private final SsDownloadManager mManager;
    private final Map<DownloadStatusListener, Binding> mBindings = new WeakHashMap<>();

    private DownloadController(Context context) {
        mManager = SsDownloadManager.getInstance(context);
    }

    /**
     * Only the first caller's context is used to reach the manager.
     */
    public static DownloadController getInstance(Context context) {
        if (sInstance == null) {
            synchronized (DownloadController.class) {
                if (sInstance == null) {
                    sInstance = new DownloadController(context);
                }
            }
        }
        return sInstance;
    }

    public synchronized void bindListener(long id, DownloadStatusListener listener) {
        if (listener == null || id < 0) {
            return;
        }
        // Drops any earlier binding first, so a listener moved from download A to B stops getting
        // A's events. The -1 does not matter, because unbinding uses the id stored in the Binding.
        unbindListener(-1, listener);
        listener.setDownloadId(id);
        Binding binding = new Binding(id, listener);
        mBindings.put(listener, binding);
        mManager.addStatusObserver(id, binding);
    }

    /**
     * Unbinds the listener from whatever download it is bound to.
     */
    public synchronized void unbindListener(long id, DownloadStatusListener listener) {
        // The id argument is not used; the observer is removed from the download the Binding
        // recorded.
        Binding binding = listener == null ? null : mBindings.remove(listener);
        if (binding != null) {
            mManager.removeStatusObserver(binding.id, binding);
        }
    }

    private static class Binding implements SsDownloadManager.StatusObserver {
        final long id;
        final DownloadStatusListener listener;

        Binding(long id, DownloadStatusListener listener) {
            this.id = id;
            this.listener = listener;
        }

        @Override
        public void onStatusChanged(DownloadShortInfo info, int eventType, long bytesPerSecond) {
            // Total bytes come before current bytes, as onDownloadStatusChanged declares them.
            // info is never null here, because the manager does not notify when the download's row
            // is gone.
            listener.onDownloadStatusChanged(info, eventType, info.totalBytes, info.currentBytes, bytesPerSecond);
        }
    }
}
