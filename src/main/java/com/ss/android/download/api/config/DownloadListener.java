package com.ss.android.download.api.config;

/**
 * The host app's listener for downloads it starts.
 */
public interface DownloadListener {
}
