/*
 * Maps the download service's controller calls onto SsDownloadManager, which it fetches on each
 * call from the application instance. bind wraps a listener in an observer that adds byte counts
 * and the current time. The controller tracks that observer per listener, so one listener follows
 * at most one download at a time. bind and unbind are synchronized, which keeps the two maps in
 * step.
 */
package com.ss.android.downloadlib;

import android.content.Context;

import com.ss.android.common.app.AbsApplication;
import com.ss.android.download.api.DownloadController;
import com.ss.android.download.api.download.listener.DownloadStatusListener;
import com.ss.android.download.api.model.DownloadShortInfo;
import com.ss.android.downloadlib.core.download.SsDownloadManager;

import java.util.HashMap;
import java.util.Map;

/**
 * The download service's controller, on top of the app's download manager. A bound listener is
 * told each status change of its download through onStatusChanged.
 */
public class DownloadControllerImpl implements DownloadController {
    /**
     * Each listener's current observer; the HashMap holds the listener until unbind removes it.
     */
    private final Map<DownloadStatusListener, SsDownloadManager.StatusObserver> mObservers = new HashMap<>();
    /**
     * The id each listener was bound to, so a rebind can detach the old observer from the download
     * it really watches.
     */
    private final Map<DownloadStatusListener, Long> mObserverIds = new HashMap<>();

    private SsDownloadManager manager() {
        return SsDownloadManager.getInstance(AbsApplication.getInst());
    }

    @Override
    public DownloadShortInfo getDownloadInfo(String url) {
        return manager().queryShortInfo(url);
    }

    @Override
    public void changeDownloadStatus(Context context, int status, long id) {
        // Pending or running downloads pause, and paused or failed ones resume. A successful
        // download, or any other status value, is left alone.
        if (status == SsDownloadManager.STATUS_PENDING || status == SsDownloadManager.STATUS_RUNNING) {
            manager().pause(id);
        } else if (status == SsDownloadManager.STATUS_PAUSED || status == SsDownloadManager.STATUS_FAILED) {
            manager().resume(id);
        }
    }

    @Override
    public synchronized void bind(long id, final DownloadStatusListener listener, String packageName, int source,
                                  String extra) {
        // A null listener or a negative id binds nothing.
        if (listener == null || id < 0) {
            return;
        }
        listener.setDownloadId(id);
        SsDownloadManager.StatusObserver observer = new SsDownloadManager.StatusObserver() {
            @Override
            public void onStatusChanged(DownloadShortInfo info, int eventType, long bytesPerSecond) {
                // A null info is reported as 0 of 0 bytes.
                long current = info != null ? info.currentBytes : 0;
                long total = info != null ? info.totalBytes : 0;
                listener.onStatusChanged(info, eventType, current, total, System.currentTimeMillis());
            }
        };
        // Rebinding a listener replaces its observer. If it was bound to download 5 and is now
        // bound to 7, the old observer is taken off 5's list before the new one is added to 7.
        SsDownloadManager.StatusObserver old = mObservers.put(listener, observer);
        Long oldId = mObserverIds.put(listener, id);
        if (old != null) {
            manager().removeStatusObserver(oldId != null ? oldId : id, old);
        }
        manager().addStatusObserver(id, observer);
    }

    @Override
    public synchronized void unbind(long id, DownloadStatusListener listener) {
        SsDownloadManager.StatusObserver observer = mObservers.remove(listener);
        mObserverIds.remove(listener);
        if (observer != null) {
            manager().removeStatusObserver(id, observer);
        }
    }

    @Override
    public String getDownloadExtra(long id) {
        return manager().getExtra(id);
    }
}
