package com.ss.android.model;

/**
 * A stored request waiting to be sent: method 1 posts url with params (a JSON object of headers),
 * any other method gets url. retryCount counts the failed sends.
 */
public class SingleFeedItem {
    public long id;
    public String url;
    public int method;
    public String params;
    public int retryCount;
    public long timestamp;

    public SingleFeedItem(long id, String url, int method, String params, int retryCount, long timestamp) {
        this.id = id;
        this.url = url;
        this.method = method;
        this.params = params;
        this.retryCount = retryCount;
        this.timestamp = timestamp;
    }

    @Override
    public String toString() {
        return "SingleFeedItem{id=" + id + ", url=" + url + ", method=" + method + ", retryCount=" + retryCount
                + ", timestamp=" + timestamp + "}";
    }
}
