/*
 * Read-only view of a BaseShareContent that forwards the text fields unchanged and null-checks the
 * media, so each media getter returns null instead of throwing when no image is attached.
 */
package com.ss.android.article.share.entity;

import android.content.Context;
import android.graphics.Bitmap;

public class ShareContentReader {

    private BaseShareContent content;

    public ShareContentReader(BaseShareContent content) {
        this.content = content;
    }

    public String getTargetUrl() {
        return content.getTargetUrl();
    }

    public String getTitle() {
        return content.getTitle();
    }

    public String getText() {
        return content.getText();
    }

    public String getMediaUrl() {
        return content.getMedia() != null ? content.getMedia().getUrl() : null;
    }

    /**
     * Uses the synchronous ShareImageBean overload, so it returns only after the bytes are
     * produced on the calling thread.
     */
    public byte[] getImageBytes(Context context) {
        return (content.getMedia() != null ? content.getMedia().getImageBytes(context) : null);
    }

    public Bitmap getMediaBitmap() {
        return content.getMedia() != null ? content.getMedia().getmBitmap() : null;
    }
}
