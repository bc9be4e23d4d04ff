/*
 * Holds only a URL and has a private no-argument constructor.
 */
package com.bytedance.article.common.model.detail;

public class GalleryItem {
    public String url;

    private GalleryItem() {
    }
}
