package com.ss.android.downloadlib;

import android.content.Context;

import com.ss.android.common.app.AbsApplication;
import com.ss.android.download.api.DownloadController;
import com.ss.android.download.api.download.listener.DownloadStatusListener;
import com.ss.android.download.api.model.DownloadShortInfo;
import com.ss.android.downloadlib.core.download.SsDownloadManager;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * The download service's controller over the engine: looks downloads up, pauses and resumes them,
 * and tells bound listeners each change through onStatusChanged.
 */
public class DownloadControllerImpl implements DownloadController {
    private final Map<DownloadStatusListener, Binding> mBindings = new WeakHashMap<>();

    private SsDownloadManager manager() {
        return SsDownloadManager.getInstance(AbsApplication.getInst());
    }

    @Override
    public DownloadShortInfo getDownloadInfo(String url) {
        return manager().queryShortInfo(url);
    }

    @Override
    public void changeDownloadStatus(Context context, int status, long id) {
        if (status == SsDownloadManager.STATUS_PENDING || status == SsDownloadManager.STATUS_RUNNING) {
            manager().pause(id);
        } else if (status == SsDownloadManager.STATUS_PAUSED || status == SsDownloadManager.STATUS_FAILED) {
            manager().resume(id);
        }
    }

    @Override
    public synchronized void bind(long id, DownloadStatusListener listener, String packageName, int source, String extra) {
        if (listener == null) {
            return;
        }
        unbind(id, listener);
        Binding binding = new Binding(id, listener);
        mBindings.put(listener, binding);
        manager().addStatusObserver(id, binding);
        listener.onDownloadEvent(id);
    }

    @Override
    public synchronized void unbind(long id, DownloadStatusListener listener) {
        Binding binding = listener == null ? null : mBindings.remove(listener);
        if (binding != null) {
            manager().removeStatusObserver(binding.id, binding);
        }
    }

    @Override
    public String getDownloadExtra(long id) {
        return manager().getExtra(id);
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
            listener.onStatusChanged(info, eventType, info.currentBytes, info.totalBytes, System.currentTimeMillis());
        }
    }
}
