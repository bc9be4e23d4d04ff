package com.ss.android.image;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bytedance.frameworks.baselib.network.http.util.TaskInfo;
import com.ss.android.image.loader.AlertImageLoader;

/**
 * Shows images from urls in ImageViews: the file is taken from the image manager's cache (and
 * downloaded into it first unless cacheOnly), decoded to about maxSize, passed through the
 * processor and kept in memory. Until then the view shows the placeholder resource.
 */
public class ImageLoader extends AlertImageLoader {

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
    private final boolean mCacheOnly;
    private final Processor mProcessor;

    public ImageLoader(int placeholderResId, TaskInfo taskInfo, BaseImageManager imageManager, int maxSize,
                       boolean cacheOnly, Processor processor) {
        super(null, taskInfo, 32, 16, 2, imageManager, maxSize, maxSize);
        mPlaceholderResId = placeholderResId;
        mCacheOnly = cacheOnly;
        mProcessor = processor;
    }

    public void loadImage(ImageView imageView, String url) {
        bindUrl(imageView, url, url, mCacheOnly);
    }

    @Override
    protected void showPlaceholder(ImageView imageView) {
        if (mPlaceholderResId != 0) {
            imageView.setImageResource(mPlaceholderResId);
        }
    }

    @Override
    protected boolean canDownload() {
        return true;
    }

    @Override
    protected Bitmap process(Bitmap bitmap) {
        return mProcessor != null && mProcessor.enabled ? mProcessor.process(bitmap) : bitmap;
    }
}
