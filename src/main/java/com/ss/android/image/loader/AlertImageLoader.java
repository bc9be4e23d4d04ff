/*
 * Binds images to ImageViews through three tiers: an LRU of decoded bitmaps, image files at
 * BaseImageManager's paths, and a download into those paths. Binding records in a weak map the key
 * each view now wants, shows a memory hit at once, and otherwise blanks the view and queues the
 * key with AsyncLoader. The loader's background step finds or downloads the file and decodes it.
 * Its callback caches the bitmap and paints only the views whose recorded key still equals it.
 */
package com.ss.android.image.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bytedance.common.utility.DigestUtils;
import com.bytedance.common.utility.NetworkUtils;
import com.bytedance.frameworks.baselib.network.http.util.TaskInfo;
import com.ss.android.common.load.AsyncLoader;
import com.ss.android.image.BaseImageManager;
import com.ss.android.image.model.ImageInfo;
import com.ss.android.newmedia.transfer.AppDownloadUtils;

import java.io.File;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Binds images to ImageViews: a bitmap kept in memory is shown at once, otherwise the file is
 * read from BaseImageManager's cache (downloaded first when missing) on worker threads and
 * decoded to about maxWidth x maxHeight.
 */
public class AlertImageLoader {
    private final Context mContext;
    private final TaskInfo mTaskInfo;
    private final BaseImageManager mImageManager;
    private final int mMaxWidth;
    private final int mMaxHeight;
    private final LruCache<String, Bitmap> mMemoryCache;
    /**
     * Holds the latest key wanted by each bound view, and rebinding replaces it. Weak keys let
     * discarded views drop out without an unbind.
     */
    private final Map<ImageView, String> mViewKeys = new WeakHashMap<>();
    private final AsyncLoader<String, String[], Boolean, Void, Bitmap> mLoader;

    public AlertImageLoader(Context context, TaskInfo taskInfo, int memoryCacheCount, int maxQueue, int threadCount,
                            BaseImageManager imageManager, int maxWidth, int maxHeight) {
        mContext = context;
        mTaskInfo = taskInfo;
        mImageManager = imageManager;
        mMaxWidth = maxWidth;
        mMaxHeight = maxHeight;
        // LruCache rejects a maximum of zero or less, so a non-positive count still yields a
        // one-entry cache, counted in entries since sizeOf is not overridden.
        mMemoryCache = new LruCache<>(Math.max(1, memoryCacheCount));
        mLoader = new AsyncLoader<>(maxQueue, threadCount,
                new AsyncLoader.LoaderProxy<String, String[], Boolean, Void, Bitmap>() {
                    @Override
                    public Bitmap doInBackground(String key, String[] urls, Boolean cacheOnly) {
                        // bind packs uri and url list at indices 0 and 1, because the loader
                        // carries a single request value.
                        return loadBitmap(key, urls[0], urls[1], cacheOnly);
                    }

                    @Override
                    public void onLoaded(String key, String[] urls, Boolean cacheOnly, Void extra, Bitmap bitmap) {
                        if (bitmap == null) {
                            return;
                        }
                        mMemoryCache.put(key, bitmap);
                        // Several views may share a key, so every match is painted. A view rebound
                        // to another key since the request was queued no longer matches and keeps
                        // its newer image.
                        for (Map.Entry<ImageView, String> entry : mViewKeys.entrySet()) {
                            if (key.equals(entry.getValue())) {
                                entry.getKey().setImageBitmap(bitmap);
                            }
                        }
                    }
                });
    }

    /**
     * With cacheOnly the image is shown only when it is already downloaded.
     */
    public void bindImage(ImageView imageView, ImageInfo imageInfo, boolean cacheOnly) {
        if (imageView == null) {
            return;
        }
        // Dropping the view's entry keeps a still-pending load for its earlier image from painting
        // over the placeholder.
        if (imageInfo == null || TextUtils.isEmpty(imageInfo.mKey)) {
            mViewKeys.remove(imageView);
            showPlaceholder(imageView);
            return;
        }
        bind(imageView, imageInfo.mKey, imageInfo.mUri, imageInfo.mUrlList, cacheOnly);
    }

    /**
     * The image of uri, with urlList the candidate urls (a JSON array, or a single url).
     */
    public void bindImage(ImageView imageView, String uri, String urlList) {
        bindUrl(imageView, uri, urlList, false);
    }

    protected void bindUrl(ImageView imageView, String uri, String urlList, boolean cacheOnly) {
        if (imageView == null) {
            return;
        }
        if (TextUtils.isEmpty(uri)) {
            mViewKeys.remove(imageView);
            showPlaceholder(imageView);
            return;
        }
        // Hashing the uri gives the same key ImageInfo computes, so both bind paths share cache
        // entries and files.
        bind(imageView, DigestUtils.md5Hex(uri), uri, urlList, cacheOnly);
    }

    private void bind(ImageView imageView, String key, String uri, String urlList, boolean cacheOnly) {
        // The key is recorded first so that this load, or one already running for the key, finds
        // the view in onLoaded.
        mViewKeys.put(imageView, key);
        Bitmap bitmap = mMemoryCache.get(key);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            return;
        }
        // Blanking keeps the previous image from showing while the new one loads.
        showPlaceholder(imageView);
        mLoader.loadData(key, new String[]{uri, urlList}, cacheOnly, null);
    }

    /**
     * What a view shows until its image is loaded: nothing.
     */
    protected void showPlaceholder(ImageView imageView) {
        imageView.setImageDrawable(null);
    }

    protected boolean canDownload() {
        return NetworkUtils.isNetworkAvailable(mContext);
    }

    /**
     * Applied in loadBitmap to each freshly decoded bitmap before caching, so memory hits are not
     * processed again.
     */
    protected Bitmap process(Bitmap bitmap) {
        return bitmap;
    }

    private Bitmap loadBitmap(String key, String uri, String urlList, boolean cacheOnly) {
        File file = cachedFile(key);
        // Downloads only when no file exists, cacheOnly is off, the network is up and the task is
        // not canceled; a null task never counts as canceled.
        if (file == null && !cacheOnly && canDownload()
                && (mTaskInfo == null || !mTaskInfo.isCanceled())) {
            try {
                // Download errors are swallowed; success shows only as a file appearing at one of
                // the two paths.
                AppDownloadUtils.downloadImages(mContext, -1, uri, urlList, mImageManager.getImageDir(key),
                        mImageManager.getInternalImageDir(key), mImageManager.getImageName(key), null, mTaskInfo);
            } catch (Throwable ignored) {
            }
            file = cachedFile(key);
        }
        if (file == null) {
            return null;
        }
        Bitmap bitmap = decode(file.getPath());
        return bitmap != null ? process(bitmap) : null;
    }

    /**
     * Tries the image-dir path, then the internal path; null when neither is a regular file.
     */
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
        // Doubles the sample while both halved sides still reach the maximum: 4000x3000 with
        // maximum 1000x700 goes to 2, then 4 (1000x750), and stops since 500 is below 1000.
        // Non-positive maximums decode full size.
        if (mMaxWidth > 0 && mMaxHeight > 0) {
            while (options.outWidth / (sampleSize * 2) >= mMaxWidth
                    && options.outHeight / (sampleSize * 2) >= mMaxHeight) {
                sampleSize *= 2;
            }
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    public void onResume() {
        mLoader.resume();
    }

    public void resume() {
        mLoader.resume();
    }

    public void onPause() {
        mLoader.pause();
    }

    /**
     * Pauses loading and drops the waiting requests; resume starts it again.
     */
    public void stop() {
        mLoader.pause();
        mLoader.clearQueue();
    }

    /**
     * Drops the waiting requests; no loaded image reaches a view any more.
     */
    public void cancel() {
        // Loads already running still fill the memory cache but paint no view until views are
        // bound again.
        mLoader.clearQueue();
        mViewKeys.clear();
    }
}
