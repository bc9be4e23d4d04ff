/*
 * One download candidate url, with a header list that starts out null.
 */
package com.ss.android.image.model;

import com.ss.android.http.legacy.message.HttpHeaderItem;

import java.util.List;

public class ImageUrlInfo {
    public final String url;
    public List<HttpHeaderItem> headers;

    public ImageUrlInfo(String url) {
        this.url = url;
    }
}
