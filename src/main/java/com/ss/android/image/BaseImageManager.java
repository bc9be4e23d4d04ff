/*
 * Maps image keys to file paths under two cache roots and measures and empties both: an images
 * folder in the external cache dir and one in the internal cache dir. With no external cache dir
 * both roots are the same folder, and getCacheSize checks for this so nothing is counted twice.
 * Paths are only computed; no method here creates folders or writes image files. getInstance keeps
 * one shared instance, although the constructor is also public.
 */
package com.ss.android.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Environment;

import java.io.File;

/**
 * Files of downloaded images, named by key (the MD5 of the image url) under an images folder
 * on the sd card and another in the app's internal cache. Keys are spread over sub folders
 * named after their first two characters.
 */
public class BaseImageManager {
    /**
     * 100 × 1024 × 1024 bytes, compared with the total of both roots in tryClearCache.
     */
    private static final long MAX_CACHE_SIZE = 100L * 1024 * 1024;

    public static String downloadDirName;

    private static BaseImageManager sInstance;

    private final Context mContext;
    private final File mImageRoot;
    private final File mInternalImageRoot;

    public BaseImageManager(Context context) {
        // The application context is kept so the shared instance does not hold an Activity. The
        // given context is used only when no application context exists.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        File external = mContext.getExternalCacheDir();
        mInternalImageRoot = new File(mContext.getCacheDir(), "images");
        // getExternalCacheDir is null when external storage is unavailable, and then both roots
        // point to the internal folder.
        mImageRoot = external != null ? new File(external, "images") : mInternalImageRoot;
    }

    /**
     * Only the first caller's context is used; later contexts are ignored.
     */
    public static synchronized BaseImageManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new BaseImageManager(context);
        }
        return sInstance;
    }

    /**
     * Example: key "ab12" goes in sub folder "ab". A null or one-character key falls back to "00".
     */
    private static String subDir(String key) {
        return key != null && key.length() >= 2 ? key.substring(0, 2) : "00";
    }

    public String getImageDir(String key) {
        return new File(mImageRoot, subDir(key)).getPath();
    }

    public String getInternalImageDir(String key) {
        return new File(mInternalImageRoot, subDir(key)).getPath();
    }

    public String getImageName(String key) {
        return key;
    }

    /**
     * Example: key "ab12" gives <external cache>/images/ab/ab12.
     */
    public String getImagePath(String key) {
        return new File(getImageDir(key), getImageName(key)).getPath();
    }

    public String getInternalImagePath(String key) {
        return new File(getInternalImageDir(key), getImageName(key)).getPath();
    }

    /**
     * True when a file exists at the path in either root; a folder with that name does not count.
     */
    public boolean isImageDownloaded(String key) {
        return new File(getImagePath(key)).isFile() || new File(getInternalImagePath(key)).isFile();
    }

    public boolean isSdcardWritable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                && mContext.getExternalCacheDir() != null;
    }

    public long getCacheSize() {
        long size = sizeOf(mImageRoot);
        if (!mInternalImageRoot.equals(mImageRoot)) {
            size += sizeOf(mInternalImageRoot);
        }
        return size;
    }

    public void clearAllCache() {
        delete(mImageRoot);
        delete(mInternalImageRoot);
    }

    /**
     * Run on exit: the image files are removed once they take more than 100 MB.
     */
    public void tryClearCache() {
        // Every image file in both roots is removed, not only the oldest ones.
        if (getCacheSize() > MAX_CACHE_SIZE) {
            clearAllCache();
        }
    }

    /**
     * Sums file lengths recursively. For a missing folder listFiles returns null, which counts as
     * 0.
     */
    private static long sizeOf(File file) {
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }

    /**
     * Children go first because File.delete fails on a non-empty folder. The root folder itself is
     * removed too.
     */
    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    /**
     * The bitmap scaled to cover a size x size square, cut to the circle inside it.
     */
    public static Bitmap makeCircularBitmap(Bitmap bitmap, int size) {
        // Invalid input returns the given bitmap itself, not a copy.
        if (bitmap == null || size <= 0) {
            return bitmap;
        }
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        // The larger ratio makes the shorter side fill the square. Example: a 200 x 100 bitmap
        // with size 50 scales by 0.5 to 100 x 50 and shifts 25 left, so the circle covers its
        // middle.
        float scale = Math.max((float) size / bitmap.getWidth(), (float) size / bitmap.getHeight());
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate((size - bitmap.getWidth() * scale) / 2f, (size - bitmap.getHeight() * scale) / 2f);
        shader.setLocalMatrix(matrix);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(shader);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        return output;
    }
}
