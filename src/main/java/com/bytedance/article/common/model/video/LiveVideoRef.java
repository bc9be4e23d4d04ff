package com.bytedance.article.common.model.video;

/**
 * A live video: its state (0 not started, 1 live, 2 ended) and the streams it can be watched on;
 * each stream is a LiveVideoRef of its own carrying the url.
 */
public class LiveVideoRef {
    public int status;
    public String url;
    public LiveVideoRef mainStream;
    public LiveVideoRef backupStream;
}
