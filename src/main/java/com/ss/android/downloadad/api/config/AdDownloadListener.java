package com.ss.android.downloadad.api.config;

import com.ss.android.download.api.config.DownloadListener;

/**
 * The host app's listener for ad downloads.
 */
public interface AdDownloadListener extends DownloadListener {
}
