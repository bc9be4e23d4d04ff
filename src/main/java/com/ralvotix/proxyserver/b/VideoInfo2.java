package com.ralvotix.proxyserver.b;

/**
 * What the cache knows of one video: its key, content type and full length in bytes.
 */
public class VideoInfo2 {
    public final String url;
    public final String mime;
    public final int length;

    public VideoInfo2(String url, String mime, int length) {
        this.url = url;
        this.mime = mime;
        this.length = length;
    }
}
