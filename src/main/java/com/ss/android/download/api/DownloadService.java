package com.ss.android.download.api;

/**
 * The download engine's service entry, registered with ServiceManager at start.
 */
public interface DownloadService {
}
