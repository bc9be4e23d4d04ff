/*
 * Wraps a BaseShareContent and splits its media URL by ShareImageUtils.isHttpUrl, so
 * getRemoteMediaUrl returns it only when it is an HTTP URL and getLocalMediaUrl only when it is
 * not; both return null without media.
 */
package com.ss.android.article.share.entity;

import com.ss.android.article.share.image.ShareImageUtils;

public class ShareUrlHelper {
    private BaseShareContent content;

    public ShareUrlHelper(BaseShareContent content) {
        this.content = content;
    }

    public String getTitle() {
        return content.getTitle();
    }

    public String getText() {
        return content.getText();
    }

    public String getRemoteMediaUrl() {
        if (content.getMedia() == null) {
            return null;
        }
        return ShareImageUtils.isHttpUrl(content.getMedia().getUrl()) ? content.getMedia().getUrl() : null;
    }

    public String getTargetUrl() {
        return content.getTargetUrl();
    }

    public String getLocalMediaUrl() {
        if (content.getMedia() == null) {
            return null;
        }
        // With a null URL on the media this returns null whichever way isHttpUrl answers.
        return  ShareImageUtils.isHttpUrl(content.getMedia().getUrl()) ? null : content.getMedia().getUrl();
    }
}
