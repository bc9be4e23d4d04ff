/*
 * Describes the image of a share as raw bytes, a Bitmap or a URL, with flags for video, ad and
 * chat-live content and an optional overlay drawable. The three getImageBytes overloads turn
 * whichever source is set into bytes through ShareImageUtils, checking bytes first, then the
 * bitmap, then the URL; two return the bytes directly and one hands them to a callback. Each
 * constructor sets only some fields, leaving the rest null, false or 0.
 */
package com.ss.android.article.share.entity;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.DrawableRes;
import android.text.TextUtils;

import com.ss.android.article.share.image.ShareImageUtils;

import java.io.Serializable;

public class ShareImageBean implements Serializable {
    private String mUrl;
    private byte[] mBytes;
    private Bitmap mBitmap;
    private boolean mIsVideo;
    private boolean mIsAd;
    private boolean mIsChatLive;
    private
    @DrawableRes
    int mIcon = 0;

    public ShareImageBean(String url, @DrawableRes int icon, boolean isVideo, boolean isAd) {
        mUrl = url;
        mIsVideo = isVideo;
        mIcon = icon;
        mIsAd = isAd;
    }

    public ShareImageBean(String url, boolean isVideo, boolean isChatLive) {
        mUrl = url;
        mIsVideo = isVideo;
        mIsChatLive = isChatLive;
    }

    public ShareImageBean(String url, boolean isVideo) {
        this(url, 0, isVideo, false);
    }

    public ShareImageBean(byte[] bytes) {
        this.mBytes = bytes;
    }

    public ShareImageBean(String url) {
        this.mUrl = url;
    }

    public ShareImageBean(byte[] bytes, boolean isVideo) {
        mBytes = bytes;
        mIsVideo = isVideo;
    }

    public ShareImageBean(Bitmap bitmap) {
        this.mBitmap = bitmap;
    }

    /**
     * @return the original image bytes as passed in
     */
    public byte[] getOriginBytes() {
        return mBytes;
    }

    public String getUrl() {
        return mUrl;
    }

    public Bitmap getmBitmap() {
        return mBitmap;
    }

    /**
     * Builds the image bytes to share from the bytes, bitmap or url, in that order.
     * @return byte[]
     */
    public byte[] getImageBytes(Context context, boolean withFallback) {
        // An empty byte array counts as absent, so a bean built from new byte[0] falls through to
        // the bitmap and then the URL branch.
        if (mBytes != null && mBytes.length > 0) {
            return ShareImageUtils.addIconAndCompress(context, mBytes, mIcon, mIsVideo, mIsAd);
        } else if (mBitmap != null) {
            return ShareImageUtils.compressToSizeLimit(mBitmap);
        } else if (!TextUtils.isEmpty(mUrl)) {
            // Chat-live images take a separate path that passes neither the icon nor the video or
            // ad flags.
            if (mIsChatLive) {
                return ShareImageUtils.getShareImageBytesWithFallback(context, mUrl, withFallback);
            } else {
                return ShareImageUtils.buildShareImageBytes(context, mUrl, mIcon, mIsVideo, mIsAd, withFallback);
            }
        } else {
            // Reached only when there are no bytes, no bitmap and the URL is null or empty.
            return null;
        }
    }

    public byte[] getImageBytes(Context context) {
        if (mBytes != null && mBytes.length > 0) {
            return ShareImageUtils.addIconAndCompress(context, mBytes, mIcon, mIsVideo, mIsAd);
        } else if (mBitmap != null) {
            return ShareImageUtils.compressToSizeLimit(mBitmap);
        } else if (!TextUtils.isEmpty(mUrl)) {
            if (mIsChatLive) {
                return ShareImageUtils.getShareImageBytesDefault(context, mUrl);
            } else {
                return ShareImageUtils.getShareImageBytes(context, mUrl, mIcon, mIsVideo, mIsAd);
            }
        } else {
            return null;
        }
    }

    /**
     * For bytes and bitmaps the callback runs on the calling thread with mUrl, which is null for
     * beans built from bytes or a bitmap alone; every other case, including an empty URL, goes to
     * prepareShareImage together with the callback.
     */
    public void getImageBytes(Context context, ShareImageCallback callback) {
        if (mBytes != null && mBytes.length > 0) {
            byte[] imageBytes = ShareImageUtils.addIconAndCompress(context, mBytes,
                    mIcon, mIsVideo, mIsAd);
            if (callback != null) {
                callback.onImageBytes(imageBytes, mUrl);
            }
        } else if (mBitmap != null) {
            byte[] imageBytes = ShareImageUtils.compressToSizeLimit(mBitmap);
            if (callback != null) {
                callback.onImageBytes(imageBytes, mUrl);
            }
        } else {
            ShareImageUtils.prepareShareImage(context, mUrl, mIsVideo, mIsChatLive,
                    false, callback);
        }
    }

    public boolean isVideo() {
        return mIsVideo;
    }

    public boolean isAd() {
        return mIsAd;
    }
}
