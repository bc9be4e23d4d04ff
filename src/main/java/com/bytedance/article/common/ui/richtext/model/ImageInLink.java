package com.bytedance.article.common.ui.richtext.model;

import com.bytedance.utils.commonutils.keep.SerializableCompat;

/**
 * An image a link points to, by its key in RichContent's large image map.
 */
public class ImageInLink implements SerializableCompat {
    public String u;

    public String getU() {
        return u;
    }
}
