package com.ss.android.download.api.config;

/**
 * The host app's views for download screens.
 */
public interface DownloadUiProvider {
}
