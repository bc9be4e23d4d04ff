/*
 * Plain data holder for one share: text, media, target URL and, in nested classes, ids and event
 * data. ShareContentBuilder fills it and IShareService.share takes it. No field is checked here,
 * so any of them may be null.
 */
package com.ss.android.common.businessinterface.share;

import android.graphics.Bitmap;
import android.net.Uri;

import com.bytedance.article.common.callback.ScreenEventCallback;

import java.util.HashMap;

import org.json.JSONObject;

public class ShareContent
{
    public static class ShareItemIds
    {

        public long mAdId;
        public int mAggrType;
        public long mGroupId;
        public long mItemId;
        public int mShareType;

        /**
         * The shorter constructors chain to the five-argument one, filling omitted ids with 0,
         * aggrType with 0 and shareType with 1; for example new ShareItemIds(7) gives groupId 7,
         * itemId 0, aggrType 0, shareType 1, adId 0.
         */
        public ShareItemIds(long groupId)
        {
            this(groupId, 0L);
        }

        public ShareItemIds(long groupId, long itemId)
        {
            this(groupId, itemId, 0);
        }

        public ShareItemIds(long groupId, long itemId, int aggrType)
        {
            this(groupId, itemId, aggrType, 0L);
        }

        public ShareItemIds(long groupId, long itemId, int aggrType, long adId)
        {
            this(groupId, itemId, aggrType, 1, adId);
        }

        public ShareItemIds(long groupId, long itemId, int aggrType, int shareType, long adId)
        {
            mGroupId = groupId;
            mItemId = itemId;
            mAggrType = aggrType;
            mShareType = shareType;
            mAdId = adId;
        }
    }

    public static class Event
    {

        public long mExtVaoue;
        public JSONObject extJon;
        public String mEventName;
        public long mValue;

        public Event()
        {
            mEventName = "";
            mValue = 0L;
            mExtVaoue = 0L;
            extJon = null;
        }
    }

    public static class RespEntry
    {

        /**
         * Static, so one value is shared by every RespEntry rather than stored per share.
         */
        public static int refer;
        public long adId;
        public long aggrType;
        public long answerId;
        public long concerId;
        /**
         * ShareContentBuilder.build overwrites this with the Event name when both objects are set
         * and that name is non-empty.
         */
        public String eventName;
        public JSONObject extJsonObj;
        public long forumId;
        public long groupId;
        public int gtype;
        public ScreenEventCallback iScreenEventCallBack;
        public long itemId;
        public long liveChatId;
        public long pgcId;
        public int position;
        public long questionId;
        public int shareSource;
        public int shareType;
        public String title;
        public String transcation;
        public long updateId;

        public RespEntry()
        {
            // Title starts as the literal text "NULL", not a null reference.
            title = "NULL";
            shareSource = 0;
            shareType = 0;
        }
    }


    public Class mEditActivity;
    public Event mEvent;
    public String mExtraString;
    public Uri mExtraUri;
    public Bitmap mImage;
    public String mImageUrl;
    public boolean mIsVideo;
    public RespEntry mRepEntry;
    public ShareItemIds mShareItemIds;
    public String mTargetUrl;
    public String mText;
    public String mTitle;
    public HashMap<String, String> mUtiMedia;
    public String mVideoUrl;

    public ShareContent()
    {
    }
}
