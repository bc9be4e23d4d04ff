/*
 * Adds profile data to the relation model: parseUser builds a user from a server JSON object,
 * reading each key with a default, and updateFields merges a newer parsed user into an existing
 * one. Because relation flags live in the status shared per user id, parsing a user also changes
 * those flags on every other relation for that id and marks the id as parsed. The merge rules
 * depend on the parse defaults, so the two methods must be changed together.
 */
package com.ss.android.account.model;

import com.bytedance.common.utility.StringUtils;
import com.ss.android.common.AbsApiThread;
import com.ss.android.image.model.ImageInfo;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SpipeUser extends BaseUserRelation implements Serializable {

    public long mCreateTime = -1;
    public String mName;
    public String mScreenName;
    public String mSpringFestivalScheme;
    public boolean mUserVerified = false;
    public String mDescription;
    public String mVerifiedContent;
    public String mAvatarUrl;
    public String mLastUpdate;
    public String mPlatform;
    public String mPlatformScreenName;
    /**
     * Set to -1 here, then 0 by the constructor; parseUser stores is_newer or -1, and updateFields
     * accepts only values of 0 or more.
     */
    public int mIsNew = -1;

    public String mReason;
    public String mMobileHash;
    public int mSubscribeCount = 0;
    public int mLikeCount = 0;

    public String mVerifiedAgency;

    public boolean mShowSpringFestivalIcon;
    public int mFollowingCount = 0;
    public int mFollowersCount = 0;
    public int mVisitorsCount = 0;
    public String mUserAuthInfo;
    public String mBgImgUrl;
    public long mLastVisitTime = 0;
    public int mDisplayOcrEntrance = 0;


    public List<ImageInfo> mAuthorBadges;
    /**
     * Boxed so updateFields can treat null as "no value"; parseUser sets it only when the type key
     * is present.
     */
    public Boolean mIsSnsFriend = false;

    public SpipeUser(long userId) {
        super(userId);
        mIsNew = 0;
    }

    /**
     * 根据json解析user
     *
     * @return SpipeUser，user_id 无效时返回 null
     * @throws JSONException
     */
    public static SpipeUser parseUser(JSONObject entry) throws JSONException {
        if (entry == null) {
            return null;
        }

        // optLong gives 0 for a missing or non-numeric user_id, so such entries and all
        // non-positive ids return null.
        long id = entry.optLong("user_id", 0);
        if (id <= 0) { // 有可能id是字符型或其它无效值
            return null;
        }
        SpipeUser user = new SpipeUser(id);

        user.mShowSpringFestivalIcon = AbsApiThread.optBoolean(entry, "show_spring_festival_icon", false);

        user.mAuthorBadges = ImageInfo.optImageList(entry, "author_badge", true);

        // Without a fallback optString returns "" rather than null when the key is missing, unlike
        // most other strings here.
        user.mSpringFestivalScheme = entry.optString("spring_festival_scheme");

        user.mCreateTime = entry.optLong("create_time", -1);

        user.mName = entry.optString("name", null);
        user.mScreenName = entry.optString("screen_name", null);

        user.mDescription = entry.optString("description", null);

        user.mAvatarUrl = entry.optString("avatar_url", null);
        // Example: avatar_url "" and user_profile_image_url "u" gives mAvatarUrl "u".
        if (StringUtils.isEmpty(user.mAvatarUrl)) {
            // avatar_url 为空时取 user_profile_image_url
            user.mAvatarUrl = entry.optString("user_profile_image_url", null);
        }

        user.extractIsFollowing(entry);
        user.extractIsFollowed(entry);
        if (entry.has("type")) {
            // Only type 1 marks an SNS friend; without the key the field keeps its initial false.
            user.mIsSnsFriend = entry.optInt("type") == 1;
        }

        user.mLastUpdate = entry.optString("last_update", null);
        // When display_info is present it replaces the value read from last_update.
        if (entry.has("display_info")) {
            user.mLastUpdate = entry.optString("display_info", null);
        }

        if (entry.has("user_verified")) {
            user.mUserVerified = entry.optBoolean("user_verified");
        }

        user.mVerifiedContent = entry.optString("verified_content", null);

        user.mPlatform = entry.optString("platform", null);
        user.mPlatformScreenName = entry.optString("platform_screen_name", null);

        // Defaults to -1 rather than the base class's 0 when reason_type is missing.
        user.mReasonType = entry.optInt("reason_type", -1);

        user.mReason = entry.optString("recommend_reason", null);

        user.mIsNew = entry.optInt("is_newer", -1);

        user.mMobileHash = entry.optString("mobile_hash", null);

        user.extractIsBlocked(entry);
        user.extractIsBlocking(entry);

        user.extractMessageUserId(entry);

        user.mSubscribeCount = entry.optInt("pgc_like_count", 0);
        user.mLikeCount = entry.optInt("entity_like_count", 0);
        user.mVerifiedAgency = entry.optString("verified_agency", null);

        // Sets parsed in the shared status, so every relation for this id now reports parsed.
        user.setIsParsed(true);

        user.mFollowingCount = entry.optInt("followings_count", 0);
        user.mFollowersCount = entry.optInt("followers_count", 0);
        user.mVisitorsCount = entry.optInt("visit_count", 0);
        user.mUserAuthInfo = entry.optString("user_auth_info", null);
        user.mMediaId = entry.optLong("media_id", 0);
        // Defaults to "" rather than null, so updateFields always takes a parsed user's background
        // URL, even an empty one.
        user.mBgImgUrl = entry.optString("bg_img_url", "");
        user.mLastVisitTime = entry.optLong("last_visit_time", 0);
        user.mDisplayOcrEntrance = entry.optInt("display_app_ocr_entrance", 0);
        return user;
    }


    /**
     * 用 newUser 中的有效值覆盖当前字段
     */
    public void updateFields(SpipeUser newUser) {
        super.updateFields(newUser);

        // Strings merge by "null means absent": old name "A" and new null keeps "A", while a new
        // "" replaces it.
        mAvatarUrl = newUser.mAvatarUrl != null ? newUser.mAvatarUrl : mAvatarUrl;
        mScreenName = newUser.mScreenName != null ? newUser.mScreenName : mScreenName;
        mName = newUser.mName != null ? newUser.mName : mName;

        // parseUser's default of -1 for a missing create_time fails this test, so the old time is
        // kept.
        mCreateTime = newUser.mCreateTime > 0 ? newUser.mCreateTime : mCreateTime;
        // Copied as-is, so a newer user parsed without user_verified sets this back to false.
        mUserVerified = newUser.mUserVerified;
        mDescription = newUser.mDescription != null ? newUser.mDescription : mDescription;
        mVerifiedContent = newUser.mVerifiedContent != null ? newUser.mVerifiedContent : mVerifiedContent;
        mIsSnsFriend = newUser.mIsSnsFriend != null ? newUser.mIsSnsFriend : mIsSnsFriend;
        mLastUpdate = newUser.mLastUpdate != null ? newUser.mLastUpdate : mLastUpdate;
        mPlatform = newUser.mPlatform != null ? newUser.mPlatform : mPlatform;
        mPlatformScreenName =
                newUser.mPlatformScreenName != null ? newUser.mPlatformScreenName : mPlatformScreenName;
        // Ints keep the old value only when the new one is negative. Because parseUser defaults
        // the counts to 0, a missing followers_count turns an old 10 into 0; only mIsNew, which
        // defaults to -1, is protected.
        mIsNew = 0 <= newUser.mIsNew ? newUser.mIsNew : mIsNew;

        mReason = newUser.mReason != null ? newUser.mReason : mReason;
        mMobileHash = newUser.mMobileHash != null ? newUser.mMobileHash : mMobileHash;
        mSubscribeCount = 0 <= newUser.mSubscribeCount ? newUser.mSubscribeCount : mSubscribeCount;
        mLikeCount = 0 <= newUser.mLikeCount ? newUser.mLikeCount : mLikeCount;
        mVerifiedAgency = newUser.mVerifiedAgency != null ? newUser.mVerifiedAgency : mVerifiedAgency;
        mShowSpringFestivalIcon = newUser.mShowSpringFestivalIcon;
        // Badges, scheme, auth info and OCR entrance are copied as-is, including null or empty
        // values.
        mAuthorBadges = newUser.mAuthorBadges;
        mSpringFestivalScheme = newUser.mSpringFestivalScheme;
        mFollowingCount = 0 <= newUser.mFollowingCount ? newUser.mFollowingCount : mFollowingCount;
        mFollowersCount = 0 <= newUser.mFollowersCount ? newUser.mFollowersCount : mFollowersCount;
        mVisitorsCount = 0 <= newUser.mVisitorsCount ? newUser.mVisitorsCount : mVisitorsCount;
        mUserAuthInfo = newUser.mUserAuthInfo;
        // Media id and last visit time are replaced only by positive values, matching their parse
        // default of 0.
        mMediaId = newUser.mMediaId > 0 ? newUser.mMediaId : mMediaId;
        mBgImgUrl = newUser.mBgImgUrl != null ? newUser.mBgImgUrl : mBgImgUrl;
        mLastVisitTime = newUser.mLastVisitTime > 0 ? newUser.mLastVisitTime : mLastVisitTime;
        mDisplayOcrEntrance = newUser.mDisplayOcrEntrance;
    }

}
