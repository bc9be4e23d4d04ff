package com.ss.android.article.share.image;

import android.content.Context;

import com.ss.android.image.BaseImageManager;

/**
 * The image cache the share panel loads its icons from.
 */
public class ShareImageProvider extends BaseImageManager {

    public ShareImageProvider(Context context) {
        super(context);
    }
}
