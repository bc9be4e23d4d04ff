package com.ss.android.article.share.entity;

import android.support.annotation.Nullable;

public interface ShareImageCallback {
    /**
     * callback when image bytes have been retrieved
     */
    void onImageBytes(@Nullable byte[] imageBytes, String url);
}
