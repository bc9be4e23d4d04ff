package com.ss.android.download.api.config;

/**
 * Receives the download engine's events; AdDownloadEventLogger adds the ad events.
 */
public interface DownloadEventLogger {
}
