package com.ss.android.socialbase.downloader.model;

/**
 * A byte range of a download: from startOffset up to endOffset (inclusive, -1 for the end of the
 * file); currentOffset is the next byte to write.
 */
public class DownloadChunk {
    private final int id;
    private final long startOffset;
    private final long endOffset;
    private volatile long currentOffset;

    public DownloadChunk(int id, long startOffset, long endOffset) {
        this.id = id;
        this.startOffset = startOffset;
        this.endOffset = endOffset;
        this.currentOffset = startOffset;
    }

    public int getId() {
        return id;
    }

    public long getStartOffset() {
        return startOffset;
    }

    public long getEndOffset() {
        return endOffset;
    }

    public long getCurrentOffset() {
        return currentOffset;
    }

    public void setCurrentOffset(long currentOffset) {
        this.currentOffset = currentOffset;
    }

    public boolean isFinished() {
        return endOffset >= 0 && currentOffset > endOffset;
    }
}
