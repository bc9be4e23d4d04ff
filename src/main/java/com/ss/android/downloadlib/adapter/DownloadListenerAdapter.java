/*
 * Adapts a plain download event logger to the ad event logger interface; the wrapped logger is
 * stored, but any ad event passed in is discarded.
 */
package com.ss.android.downloadlib.adapter;

import android.support.annotation.NonNull;

public class DownloadListenerAdapter implements com.ss.android.downloadad.api.config.AdDownloadEventLogger {

    private com.ss.android.download.api.config.DownloadEventLogger delegate;

    public DownloadListenerAdapter(com.ss.android.download.api.config.DownloadEventLogger delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onAdEvent(@NonNull com.ss.android.downloadad.api.model.AdEvent ev) {
        // Ad events are ignored.
    }
}
