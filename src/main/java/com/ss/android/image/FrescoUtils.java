/*
 * Static helpers around Fresco: one-time setup, disk-cache lookups, prefetching, fetching decoded
 * bitmaps, clearing disk caches and showing a resized image in a drawee view. Cache lookups build
 * a key with Fresco's default key factory from a plain request for the Uri. They check the main
 * disk cache before the small-image one. Every method except initFrescoLib and getContext needs
 * Fresco to be initialised first.
 */
package com.ss.android.image;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.facebook.binaryresource.BinaryResource;
import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.CacheKey;
import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.io.File;

public class FrescoUtils {
    /**
     * Replaced on every initFrescoLib call, even when Fresco is not initialised again; null before
     * the first call.
     */
    private static Context sContext;

    /**
     * Initializes Fresco once per process; force initializes it again.
     */
    public static synchronized void initFrescoLib(Context context, boolean force) {
        // The application context is preferred so the static field does not keep an Activity
        // alive.
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (force || !Fresco.hasBeenInitialized()) {
            Fresco.initialize(sContext);
        }
    }

    public static Context getContext() {
        return sContext;
    }

    private static CacheKey getCacheKey(Uri uri) {
        // The key comes from a plain request with no caller context, so it finds only entries
        // stored under the default factory's key for that Uri.
        return DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(ImageRequest.fromUri(uri), null);
    }

    public static boolean isImageDownloaded(Uri uri) {
        if (uri == null) {
            return false;
        }
        CacheKey key = getCacheKey(uri);
        ImagePipelineFactory factory = ImagePipelineFactory.getInstance();
        // Memory caches are not consulted, so an image held only in memory counts as not
        // downloaded.
        return factory.getMainFileCache().hasKey(key) || factory.getSmallImageFileCache().hasKey(key);
    }

    /**
     * The file of the image in Fresco's disk cache, or null when it is not cached.
     */
    public static File getCachedImageOnDisk(Uri uri) {
        if (uri == null) {
            return null;
        }
        CacheKey key = getCacheKey(uri);
        ImagePipelineFactory factory = ImagePipelineFactory.getInstance();
        BinaryResource resource = factory.getMainFileCache().getResource(key);
        if (resource == null) {
            resource = factory.getSmallImageFileCache().getResource(key);
        }
        // Only file-backed resources yield a File. Any other resource type gives null, as does a
        // miss in both caches.
        return resource instanceof FileBinaryResource ? ((FileBinaryResource) resource).getFile() : null;
    }

    public static void downLoadImage(Uri uri) {
        // The returned data source is dropped, so the caller gets no result or error.
        Fresco.getImagePipeline().prefetchToDiskCache(ImageRequest.fromUri(uri), null);
    }

    /**
     * Fetches and decodes the image; the subscriber is called on the main thread.
     */
    public static void downLoadImage(Uri uri, BaseBitmapDataSubscriber subscriber) {
        // A bitmap passed to a BaseBitmapDataSubscriber is only valid inside its callback, so a
        // subscriber that keeps it must copy it.
        Fresco.getImagePipeline().fetchDecodedImage(ImageRequest.fromUri(uri), null)
                .subscribe(subscriber, UiThreadImmediateExecutorService.getInstance());
    }

    public static void clearDiskCaches() {
        Fresco.getImagePipeline().clearDiskCaches();
    }

    /**
     * Shows the image decoded down to width x height.
     */
    public static void displayImage(SimpleDraweeView view, String url, int width, int height) {
        if (view == null || TextUtils.isEmpty(url)) {
            return;
        }
        ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url));
        // A zero or negative size skips resizing, and the image decodes at full size.
        if (width > 0 && height > 0) {
            builder.setResizeOptions(new ResizeOptions(width, height));
        }
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(builder.build())
                .setOldController(view.getController())
                .build();
        view.setController(controller);
    }
}
