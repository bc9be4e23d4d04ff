package com.ss.android.download.api.model;

/**
 * The state of one download. status uses the system download manager's values: 1 pending,
 * 2 running, 4 paused, 8 successful, 16 failed.
 */
public class DownloadShortInfo {
    public long id;
    public int status;
    public long totalBytes;
    public long currentBytes;
}
