/*
 * Abstract builder that turns a source object of type T into a ShareContent for one Share value.
 * The constructor stores the target and source, then calls initProperties, where a subclass fills
 * the protected fields; build copies those fields into a new ShareContent.
 */
package com.ss.android.common.businessinterface.share;

import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;

public abstract class ShareContentBuilder<T>
{

    protected Class mEditActivity;
    protected ShareContent.Event mEvent;
    protected String mExtraString;
    protected Uri mExtraUri;
    protected Bitmap mImage;
    protected String mImageUrl;
    protected boolean mIsVideo;
    protected ShareContent.RespEntry mRespEntry;
    protected ShareContent.ShareItemIds mShareItemIds;
    private T mShareContent;
    private ShareType.Share mShareType;
    protected String mTargetUrl;
    protected String mText;
    protected String mTitle;
    protected HashMap<String, String> mUtiMedia;
    protected String mVideoUrl;

    public ShareContentBuilder(ShareType.Share share, T t)
    {
        mShareType = share;
        mShareContent = t;
        // initProperties runs inside this constructor, so a subclass override runs before the
        // subclass's own field initializers and constructor body.
        initProperties(share, t);
    }

    protected T getShareContent()
    {
        return mShareContent;
    }

    public ShareContent build()
    {
        // Except for WEIBO_XL and WEIBO_TX, a title, text or target URL is required
        if (mShareType != ShareType.Share.WEIBO_XL && mShareType != ShareType.Share.WEIBO_TX
                && TextUtils.isEmpty(mTitle) && TextUtils.isEmpty(mText)
                && TextUtils.isEmpty(mTargetUrl)) {
            return null;
        }

        // Fields are copied by reference, so the image, map, ids, event and RespEntry objects are
        // shared with this builder and with any later build call.
        ShareContent shareContent = new ShareContent();
        shareContent.mTitle = mTitle;
        shareContent.mText = mText;
        shareContent.mTargetUrl = mTargetUrl;
        shareContent.mExtraString = mExtraString;
        shareContent.mImageUrl = mImageUrl;
        shareContent.mVideoUrl = mVideoUrl;
        shareContent.mUtiMedia = mUtiMedia;
        shareContent.mShareItemIds = mShareItemIds;
        shareContent.mEvent = mEvent;
        shareContent.mRepEntry = mRespEntry;
        shareContent.mIsVideo = mIsVideo;
        shareContent.mImage = mImage;
        shareContent.mExtraUri = mExtraUri;
        shareContent.mEditActivity = mEditActivity;

        // Copies the Event name into RespEntry so both carry the same name; an empty name leaves
        // the RespEntry's own value untouched.
        if (shareContent.mRepEntry != null && shareContent.mEvent != null
                && !TextUtils.isEmpty(mEvent.mEventName)) {
            shareContent.mRepEntry.eventName = mEvent.mEventName;
        }

        return shareContent;
    }

    protected abstract void initProperties(ShareType.Share share, T t);
}
