/*
 * Base class for the image upload and submit tasks run by PublishManager's workers. It holds the
 * manager used for callbacks and paths, the request parameters, the post's image URLs, a map from
 * original URL to uploaded web URL shared across tasks, and a cancel flag. Static helpers add and
 * read an image id tag on a URL, and two checks decide which URLs still need an upload.
 */
package com.ss.android.wenda.base;

import com.bytedance.common.utility.StringUtils;
import com.bytedance.common.utility.collection.CollectionUtils;
import com.ss.android.common.util.HttpUtils;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 上传 / 提交 Task 基类
 */

public abstract class BaseUploadTask implements CancellableTask {

    protected PublishManager manager;
    protected Map<String, String> extraParams;
    protected List<String> imageUrls;
    protected ConcurrentHashMap<String, String> uploadedUrls;
    /**
     * Volatile because cancel() is called from a thread other than the worker that reads the flag
     * in run().
     */
    protected volatile boolean cancelled;

    BaseUploadTask(PublishManager manager, Map<String, String> extraParams, List<String> imageUrls, ConcurrentHashMap<String, String> uploadedUrls) {
        this.manager = manager;
        this.extraParams = extraParams;
        this.imageUrls = imageUrls;
        this.uploadedUrls = uploadedUrls;
    }

    @Override
    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * Appends a backslash, a dollar sign, icImage_ and then the id, so "a.jpg" with "42" gives
     * a.jpg\$icImage_42.
     */
    public static String buildImageTag(String content, String imageId) {
        StringBuilder builder = new StringBuilder(content);
        builder.append("\\$icImage_").append(imageId);
        return builder.toString();
    }

    public static String extractImageId(String content) {
        if (!StringUtils.isEmpty(content) && content.contains("\\$icImage_")) {
            // split takes a regex, so the escaped dollar matches the literal dollar of the marker;
            // the id is the text after the last marker.
            String[] strings = content.split("\\$icImage_");
            return strings[strings.length - 1];
        }
        return "";
    }

    public static boolean isUploadedImageUrl(String url) {
        return (HttpUtils.isHttpUrl(url)
                && !StringUtils.isEmpty(extractImageId(url)));
    }

    protected boolean allImagesUploaded() {
        if (CollectionUtils.isEmpty(imageUrls)) {
            return true;
        }
        // Plain web URLs without an id tag need no upload and are skipped. Local files and tagged
        // URLs must have a non-empty uploaded URL in the shared map.
        for (String url : imageUrls) {
            if (HttpUtils.isHttpUrl(url) && !isUploadedImageUrl(url)) {
                continue;
            }
            if (StringUtils.isEmpty(uploadedUrls.get(url))) {
                return false;
            }
        }
        return true;
    }

    protected boolean hasPendingImages() {
        if (CollectionUtils.isEmpty(imageUrls)) {
            return false;
        }
        for (String url : imageUrls) {
            if (HttpUtils.isHttpUrl(url) && !isUploadedImageUrl(url)) {
                continue;
            }
            // The first URL that is not a plain web URL is enough to answer true.
            return true;
        }
        return false;
    }

}
