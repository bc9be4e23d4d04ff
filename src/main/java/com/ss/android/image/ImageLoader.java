package com.ss.android.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bytedance.common.utility.DigestUtils;
import com.bytedance.frameworks.baselib.network.http.util.TaskInfo;
import com.ss.android.common.load.AsyncLoader;
import com.ss.android.newmedia.transfer.AppDownloadUtils;

import java.io.File;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Shows images from urls in ImageViews: the file is taken from the image manager's cache (and
 * downloaded into it first unless cacheOnly), decoded to about maxSize, passed through the
 * processor and kept in memory. Until then the view shows the placeholder resource.
 */
public class ImageLoader {

    public static abstract class Processor {
        protected final int size;
        protected final boolean enabled;

        public Processor(int size, boolean enabled) {
            this.size = size;
            this.enabled = enabled;
        }

        public abstract Bitmap process(Bitmap bitmap);
    }

    private final int mPlaceholderResId;
    private final TaskInfo mTaskInfo;
    private final BaseImageManager mImageManager;
    private final int mMaxSize;
    private final boolean mCacheOnly;
    private final Processor mProcessor;
    private final LruCache<String, Bitmap> mMemoryCache = new LruCache<>(32);
    private final Map<ImageView, String> mViewKeys = new WeakHashMap<>();
    private final AsyncLoader<String, String, Void, Void, Bitmap> mLoader;

    public ImageLoader(int placeholderResId, TaskInfo taskInfo, BaseImageManager imageManager, int maxSize,
                       boolean cacheOnly, Processor processor) {
        mPlaceholderResId = placeholderResId;
        mTaskInfo = taskInfo;
        mImageManager = imageManager;
        mMaxSize = maxSize;
        mCacheOnly = cacheOnly;
        mProcessor = processor;
        mLoader = new AsyncLoader<>(16, 2, new AsyncLoader.LoaderProxy<String, String, Void, Void, Bitmap>() {
            @Override
            public Bitmap doInBackground(String key, String url, Void unused) {
                return loadBitmap(key, url);
            }

            @Override
            public void onLoaded(String key, String url, Void unused, Void extra, Bitmap bitmap) {
                if (bitmap == null) {
                    return;
                }
                mMemoryCache.put(key, bitmap);
                for (Map.Entry<ImageView, String> entry : mViewKeys.entrySet()) {
                    if (key.equals(entry.getValue())) {
                        entry.getKey().setImageBitmap(bitmap);
                    }
                }
            }
        });
    }

    public void loadImage(ImageView imageView, String url) {
        if (imageView == null) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            mViewKeys.remove(imageView);
            showPlaceholder(imageView);
            return;
        }
        String key = DigestUtils.md5Hex(url);
        mViewKeys.put(imageView, key);
        Bitmap bitmap = mMemoryCache.get(key);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            return;
        }
        showPlaceholder(imageView);
        mLoader.loadData(key, url, null, null);
    }

    private void showPlaceholder(ImageView imageView) {
        if (mPlaceholderResId != 0) {
            imageView.setImageResource(mPlaceholderResId);
        }
    }

    private Bitmap loadBitmap(String key, String url) {
        File file = cachedFile(key);
        if (file == null && !mCacheOnly && (mTaskInfo == null || !mTaskInfo.isCanceled())) {
            try {
                AppDownloadUtils.downloadImages(null, -1, url, url, mImageManager.getImageDir(key),
                        mImageManager.getInternalImageDir(key), mImageManager.getImageName(key), null, mTaskInfo);
            } catch (Throwable ignored) {
            }
            file = cachedFile(key);
        }
        if (file == null) {
            return null;
        }
        Bitmap bitmap = decode(file.getPath());
        if (bitmap != null && mProcessor != null && mProcessor.enabled) {
            bitmap = mProcessor.process(bitmap);
        }
        return bitmap;
    }

    private File cachedFile(String key) {
        File file = new File(mImageManager.getImagePath(key));
        if (file.isFile()) {
            return file;
        }
        file = new File(mImageManager.getInternalImagePath(key));
        return file.isFile() ? file : null;
    }

    private Bitmap decode(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        if (mMaxSize > 0) {
            while (options.outWidth / (sampleSize * 2) >= mMaxSize && options.outHeight / (sampleSize * 2) >= mMaxSize) {
                sampleSize *= 2;
            }
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Drops the waiting requests and stops loading.
     */
    public void stop() {
        mLoader.pause();
        mLoader.clearQueue();
    }

    /**
     * Drops the waiting requests; no loaded image reaches a view any more.
     */
    public void cancel() {
        mLoader.clearQueue();
        mViewKeys.clear();
    }
}
