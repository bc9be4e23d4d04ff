/*
 * Holds one item's counts and the user's own flags on top of the fixed ids from ItemIdInfo.
 * extractFields fills them from a server JSON object, and updateBasicField copies them from
 * another copy of the same item. getShareUrlWithFrom builds tagged share links. In extractFields
 * each key falls back to the field's current value, so a partial object changes only the keys it
 * carries.
 */
package com.ss.android.model;

import android.net.Uri;
import android.text.TextUtils;

import com.ss.android.common.AbsApiThread;

import org.json.JSONObject;

/**
 * An item the user can act on (digg, bury, repin, like, share), with its counts and the user's own
 * flags.
 */
public class SpipeItem extends ItemIdInfo {
    /**
     * Set once in the constructor, unlike the other fields, which the two update methods
     * overwrite.
     */
    public final ItemType mItemType;
    public String mTag;
    public String mShareUrl;
    public int mDiggCount;
    public int mBuryCount;
    public int mRepinCount;
    public int mLikeCount;
    public int mCommentCount;
    public boolean mUserDigg;
    public boolean mUserBury;
    public boolean mUserRepin;
    public boolean mUserLike;
    public long mUserRepinTime;
    public boolean mBanComment;
    /**
     * Filled from the "behot_time" key, not from a key of its own name.
     */
    public long sortTime;

    public SpipeItem(ItemType itemType, long groupId, long itemId, int aggrType) {
        super(groupId, itemId, aggrType);
        mItemType = itemType;
    }

    public String getTag() {
        return mTag;
    }

    /**
     * Always 0 in this class.
     */
    public long getTopCommentId() {
        return 0;
    }

    /**
     * The share URL with tt_from and utm_source added when given.
     */
    public String getShareUrlWithFrom(String ttFrom, String utmSource) {
        // A null or empty URL comes back as given rather than as a link holding only the added
        // parameters.
        if (TextUtils.isEmpty(mShareUrl)) {
            return mShareUrl;
        }
        Uri.Builder builder = Uri.parse(mShareUrl).buildUpon();
        if (!TextUtils.isEmpty(ttFrom)) {
            builder.appendQueryParameter("tt_from", ttFrom);
        }
        if (!TextUtils.isEmpty(utmSource)) {
            builder.appendQueryParameter("utm_source", utmSource);
        }
        return builder.build().toString();
    }

    /**
     * Reads the counts and the user's flags; the ids stay as constructed.
     */
    public void extractFields(JSONObject data) {
        if (data == null) {
            return;
        }
        // Passing the current value as the default keeps it when the key is absent.
        mTag = data.optString("tag", mTag);
        mShareUrl = data.optString("share_url", mShareUrl);
        mDiggCount = data.optInt("digg_count", mDiggCount);
        mBuryCount = data.optInt("bury_count", mBuryCount);
        mRepinCount = data.optInt("repin_count", mRepinCount);
        mLikeCount = data.optInt("like_count", mLikeCount);
        mCommentCount = data.optInt("comment_count", mCommentCount);
        // Boolean keys are read through AbsApiThread.optBoolean, with the current flag as the
        // default.
        mUserDigg = AbsApiThread.optBoolean(data, "user_digg", mUserDigg);
        mUserBury = AbsApiThread.optBoolean(data, "user_bury", mUserBury);
        mUserRepin = AbsApiThread.optBoolean(data, "user_repin", mUserRepin);
        mUserLike = AbsApiThread.optBoolean(data, "user_like", mUserLike);
        mUserRepinTime = data.optLong("user_repin_time", mUserRepinTime);
        mBanComment = AbsApiThread.optBoolean(data, "ban_comment", mBanComment);
        sortTime = data.optLong("behot_time", sortTime);
    }

    /**
     * Takes the counts and flags of another copy of the same item.
     */
    public void updateBasicField(SpipeItem from) {
        // Copying from itself would change nothing, so it returns early.
        if (from == null || from == this) {
            return;
        }
        mTag = from.mTag;
        mShareUrl = from.mShareUrl;
        mDiggCount = from.mDiggCount;
        mBuryCount = from.mBuryCount;
        mRepinCount = from.mRepinCount;
        mLikeCount = from.mLikeCount;
        mCommentCount = from.mCommentCount;
        mUserDigg = from.mUserDigg;
        mUserBury = from.mUserBury;
        mUserRepin = from.mUserRepin;
        mUserLike = from.mUserLike;
        mUserRepinTime = from.mUserRepinTime;
        sortTime = from.sortTime;
    }

    /**
     * An item's state sent with the item-state-changed notice.
     */
    public static class ItemState {
    }
}
