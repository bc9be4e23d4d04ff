/*
 * Holds one download's fixed request settings (id, URL, save folder, file name, extra headers)
 * together with values set while it runs: eTag, maxBytes, and the total and current byte counts.
 * DownloadRunnable seeds curBytes from the target file's length before the transfer starts.
 */
package com.ss.android.socialbase.downloader.model;

import java.io.File;
import java.util.List;

public class DownloadInfo {
    private final int id;
    private final String url;
    private final String savePath;
    private final String name;
    private final List<HttpHeader> extraHeaders;
    private String eTag;
    private long maxBytes;
    /**
     * Stays -1 until a total is set. It is volatile, like curBytes, so a progress read on another
     * thread sees the latest write.
     */
    private volatile long totalBytes = -1;
    private volatile long curBytes;

    public DownloadInfo(int id, String url, String savePath, String name, List<HttpHeader> extraHeaders) {
        this.id = id;
        this.url = url;
        this.savePath = savePath;
        this.name = name;
        this.extraHeaders = extraHeaders;
    }

    public int getId() {
        return id;
    }

    public String getConnectionUrl() {
        return url;
    }

    public List<HttpHeader> getExtraHeaders() {
        return extraHeaders;
    }

    public String geteTag() {
        return eTag;
    }

    public void seteTag(String eTag) {
        this.eTag = eTag;
    }

    public long getMaxBytes() {
        return maxBytes;
    }

    public void setMaxBytes(long maxBytes) {
        this.maxBytes = maxBytes;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    public void setTotalBytes(long totalBytes) {
        this.totalBytes = totalBytes;
    }

    public long getCurBytes() {
        return curBytes;
    }

    public void setCurBytes(long curBytes) {
        this.curBytes = curBytes;
    }

    /**
     * Builds a new File on each call, with savePath as the folder and name as the child.
     * DownloadRunnable checks its length to decide where to resume.
     */
    public File getTargetFile() {
        return new File(savePath, name);
    }
}
