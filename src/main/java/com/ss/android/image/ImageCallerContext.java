package com.ss.android.image;

/**
 * Passed with an image request to tell where the image is shown: 0 an ordinary image, 1 a large
 * (detail) image. Fetch results are reported by that kind.
 */
public class ImageCallerContext {
    private final int mSourceType;

    public ImageCallerContext(int sourceType) {
        mSourceType = sourceType;
    }

    public int getSourceType(String url) {
        return mSourceType;
    }
}
