/*
 * Holds the title, text, target URL, image and extra data for one share, plus a WeChat share mode,
 * a key list and a starting Context. It is a plain mutable bean: callers fill it through setters,
 * and the reader and builder classes in this package wrap it and read the fields back when
 * building a platform message. No setter checks or copies its argument, so a list or Uri passed in
 * stays shared with the caller.
 */
package com.ss.android.article.share.entity;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.ss.android.article.share.crypto.WxShareKey;

import java.io.Serializable;
import java.util.List;

public class BaseShareContent implements Serializable {
    private String mTargetUrl;
    private String mText;
    private String mTitle;
    private ShareImageBean mMedia;
    private String mExtraString;
    private Uri mExtraUri;
    /**
     * Defaults to NORMAL, so content that never calls setShareType still has a mode; setShareType
     * is annotated NonNull to keep this field non-null.
     */
    private WXShareType shareType = WXShareType.NORMAL;
    /**
     * Defaults to true; in this class only the getter and setter touch it.
     */
    private boolean shrinkLength = true;
    private List<WxShareKey> keys;
    private Context startContext;

    public boolean isShrinkLength() {
        return shrinkLength;
    }

    public void setShrinkLength(boolean shrinkLength) {
        this.shrinkLength = shrinkLength;
    }

    public List<WxShareKey> getWxShareKeys() {
        return keys;
    }

    public void setWxShareKeys(List<WxShareKey> keys) {
        this.keys = keys;
    }

    /**
     * 分享出去之后显示的标题
     */
    public String getTitle() {
        return mTitle;
    }

    /**
     * 标题，分享出去之后显示的标题
     */
    public void setTitle(String title) {
        this.mTitle = title;
    }

    public String getTargetUrl() {
        return mTargetUrl;
    }

    public void setTargetUrl(String targetUrl) {
        this.mTargetUrl = targetUrl;
    }

    public String getText() {
        return mText;
    }

    public void setText(String text) {
        this.mText = text;
    }

    public ShareImageBean getMedia() {
        return mMedia;
    }

    public void setMedia(ShareImageBean media) {
        this.mMedia = media;
    }

    public String getExtraString() {
        return mExtraString;
    }

    public void setExtraString(String extraString) {
        this.mExtraString = extraString;
    }

    public Uri getExtraUri() {
        return mExtraUri;
    }

    public void setExtraUri(Uri extraUri) {
        this.mExtraUri = extraUri;
    }

    public Context getStartContext() {
        return startContext;
    }

    public void setStartContext(Context startContext) {
        this.startContext = startContext;
    }

    public WXShareType getShareType() {
        return shareType;
    }

    public void setShareType(@NonNull WXShareType shareType) {
        this.shareType = shareType;
    }

    public enum WXShareType {
        NORMAL(0),
        SHARE_WITH_OTHER_KEY(1),
        SHARE_WITH_COMPONENT(2);
        private final int mType;

        WXShareType(int i) {
            mType = i;
        }

        /**
         * Maps a stored int back to a mode: 1 and 2 give their own constants, while 0 and any
         * other value, for example 7 or -1, fall back to NORMAL.
         */
        public static WXShareType getTypeById(int i) {
            switch (i) {
                case 1:
                    return SHARE_WITH_OTHER_KEY;
                case 2:
                    return SHARE_WITH_COMPONENT;
                case 0:
                default:
                    return NORMAL;
            }
        }

        public int getType() {
            return mType;
        }
    }
}
