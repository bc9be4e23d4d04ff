/*
 * Extends the engine's event logger with one call that receives built ad events.
 */
package com.ss.android.downloadad.api.config;

import com.ss.android.download.api.config.DownloadEventLogger;
import com.ss.android.downloadad.api.model.AdEvent;

public interface AdDownloadEventLogger extends DownloadEventLogger {
    void onAdEvent(AdEvent event);
}
