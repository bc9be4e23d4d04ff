/*
 * Static helpers that classify images by aspect ratio and resize a mutable Spec in place against
 * the screen width. The box variants scale both sides by one factor to fit a square sized from the
 * screen width. The width variants set the width and keep height over width between 9/16 and 4/3.
 * Zero or negative sizes leave the spec untouched.
 */
package com.ss.android.article.common.utils;

import android.content.res.Resources;

import com.ss.android.image.Image;

public class ImageMeasure {
    private static final float LONG_IMAGE_RATIO = 3f;
    private static final float MIN_HEIGHT_RATIO = 9f / 16f;
    private static final float MAX_HEIGHT_RATIO = 4f / 3f;

    public static class Spec {
        public int mWidth;
        public int mHeight;

        public Spec(int width, int height) {
            mWidth = width;
            mHeight = height;
        }
    }

    public static boolean isLongImage(Image image) {
        // Long means more than three times taller than wide: 100x301 counts, 100x300 does not. A
        // zero width is never long.
        return image != null && image.width > 0 && image.height > image.width * LONG_IMAGE_RATIO;
    }

    public static boolean isHorizontalLongImage(Image image) {
        return image != null && image.height > 0 && image.width > image.height * LONG_IMAGE_RATIO;
    }

    public static void updateSingleImageSpec(Spec spec) {
        // On a 1080 px wide screen, this box is 720 px square.
        int maxSide = getScreenWidth() * 2 / 3;
        fitInBox(spec, maxSide, maxSide);
    }

    public static void updateSingleImageSpecForLight(Spec spec) {
        int maxSide = getScreenWidth() / 2;
        fitInBox(spec, maxSide, maxSide);
    }

    public static void updateSingleImageSpec(Spec spec, int diff) {
        int width = (getScreenWidth() - diff) * 2 / 3;
        fixWidth(spec, width);
    }

    public static void updateSingleImageSpecForWD(Spec spec, int diff) {
        int width = getScreenWidth() - diff;
        fixWidth(spec, width);
    }

    private static void fitInBox(Spec spec, int maxWidth, int maxHeight) {
        if (spec.mWidth <= 0 || spec.mHeight <= 0 || maxWidth <= 0 || maxHeight <= 0) {
            return;
        }
        // The smaller factor wins so both sides fit. For example, 2000x1000 in a 720 box scales by
        // 0.36 to 720x360. Small images are scaled up the same way.
        float scale = Math.min((float) maxWidth / spec.mWidth, (float) maxHeight / spec.mHeight);
        spec.mWidth = Math.max(1, Math.round(spec.mWidth * scale));
        spec.mHeight = Math.max(1, Math.round(spec.mHeight * scale));
    }

    private static void fixWidth(Spec spec, int width) {
        if (spec.mWidth <= 0 || spec.mHeight <= 0 || width <= 0) {
            return;
        }
        float ratio = (float) spec.mHeight / spec.mWidth;
        // A 1000x4000 image has a ratio of 4, which is clamped to 4/3, so a width of 600 gets a
        // height of 800.
        ratio = Math.max(MIN_HEIGHT_RATIO, Math.min(MAX_HEIGHT_RATIO, ratio));
        spec.mWidth = width;
        spec.mHeight = Math.round(width * ratio);
    }

    private static int getScreenWidth() {
        // Uses system resources, so the width is the whole display's, not that of any window.
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }
}
