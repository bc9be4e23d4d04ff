package com.ss.android.downloadlib;

import com.ss.android.download.api.DownloadListener;
import com.ss.android.download.api.download.listener.DownloadStatusListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The process-wide list of download status listeners, for events that concern every download
 * screen, such as a download deleted from its notification.
 */
public class DownloadListenerRegistry implements DownloadListener {
    private static final DownloadListenerRegistry sInstance = new DownloadListenerRegistry();

    private final List<DownloadStatusListener> mListeners = new CopyOnWriteArrayList<>();

    public static DownloadListenerRegistry getInstance() {
        return sInstance;
    }

    public void addListener(DownloadStatusListener listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeListener(DownloadStatusListener listener) {
        mListeners.remove(listener);
    }

    /**
     * A snapshot-safe view: listeners added or removed while it is iterated do not disturb it.
     */
    public List<DownloadStatusListener> getListeners() {
        return mListeners;
    }
}
