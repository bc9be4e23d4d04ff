package com.ss.android.downloadlib;

import com.ss.android.download.api.DownloadService;

/**
 * The download engine's service entry.
 */
public class DownloadServiceImpl implements DownloadService {
}
