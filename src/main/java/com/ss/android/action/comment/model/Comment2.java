/*
 * Holds one comment as read from server JSON: its author, counters, the caller's digg and bury
 * state, nested replies, the comment it replies to, media details and image lists. parseFromJson
 * fills the public fields in one pass. The id and the two text fields are required, and everything
 * else falls back to 0, false or an empty string. Nested objects are handed to CommentReplyTo,
 * ImageInfo, SpipeUser and Gson. Replies are parsed by calling parseFromJson recursively on new
 * Comment2 instances.
 */
package com.ss.android.action.comment.model;

import com.bytedance.common.utility.StringUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ss.android.account.model.SpipeUser;
import com.ss.android.common.AbsApiThread;
import com.ss.android.image.Image;
import com.ss.android.image.model.ImageInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Comment2 {
    /**
     * Shared by every instance. It formats in the device's default locale and time zone, so the
     * same createTime can show differently on different devices.
     */
    private static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("MM-dd HH:mm");

    public long commentId;
    public long groupId;
    public long itemId;
    public int aggrType;
    public long createTime;
    public String createTimeText;
    public String formattedTime = "";
    public String text;
    public String richSpan;
    public String extraInfo;
    public String extraData;
    public String extraText;
    public String repostSchema;
    public String additionalInfo;
    public int replyCount;
    public int diggCount;
    public int buryCount;
    public String openUrl;

    public String avatarUrl;
    public String platform;
    public boolean userVerified;
    public String verifiedReason;
    public int isPgcAuthor;
    public long userId;
    public String userName;
    public String userProfileUrl;
    public int userRelation;
    public boolean isFollowed;
    public boolean isFollowing;
    public boolean fromFriend;

    public boolean userDigg;
    public boolean userBury;
    public boolean expanded = false;

    public String mediaInfo;
    public String mediaId;
    public String mediaName;
    public String mediaUrl;

    public int index = 0;
    public List<Comment2> replyList;
    public List<ImageInfo> authorBadge;
    public CommentReplyTo replyTo;
    public boolean hasReplyTo;

    public String userAuthInfo;
    public String authInfo;
    public String authType;

    public String userDecoration;
    public boolean marked;
    public SpipeUser user;
    public List<Image> thumbImages;
    public List<Image> largeImages;

    public void parseFromJson(JSONObject obj) throws JSONException {
        Gson gson;
        // id wins over comment_id when both exist. With neither, parsing stops before any other
        // field is set.
        if (obj.has("id")) {
            commentId = obj.getLong("id");
        } else if (obj.has("comment_id")) {
            commentId = obj.getLong("comment_id");
        } else {
            throw new JSONException("must have comment id");
        }

        groupId = obj.optLong("group_id");
        itemId = obj.optLong("item_id");
        aggrType = obj.optInt("aggr_type");
        createTime = obj.optLong("create_time");
        userDecoration = obj.optString("user_decoration");

        userName = obj.optString("user_name");
        if (StringUtils.isEmpty(userName)) {
            userName = obj.optString("screen_name");
        }

        isPgcAuthor = obj.optInt("is_pgc_author", 0);
        // getString throws when text or content_rich_span is missing, so those two keys are
        // required as well as the id. A missing one aborts parsing with the earlier fields already
        // set.
        text = obj.getString("text");
        richSpan = obj.getString("content_rich_span");
        avatarUrl = obj.optString("user_profile_image_url");
        repostSchema = obj.optString("comment_repost_schema");
        if (StringUtils.isEmpty(avatarUrl)) {
            avatarUrl = obj.optString("avatar_url");
        }

        platform = obj.optString("platform");
        userVerified = obj.optBoolean("user_verified");
        verifiedReason = obj.optString("verified_reason");
        userId = obj.optLong("user_id");
        userProfileUrl = obj.optString("user_profile_url");
        replyCount = obj.optInt("reply_count");
        diggCount = obj.optInt("digg_count");
        buryCount = obj.optInt("bury_count");
        openUrl = obj.optString("open_url");

        // Any positive number counts as set: user_digg 1 or 2 gives true, while 0 or a missing key
        // gives false.
        userDigg = obj.optInt("user_digg") > 0;
        userBury = obj.optInt("user_bury") > 0;

        additionalInfo = obj.optString("additional_info");

        // create_time is in seconds, so it is multiplied by 1000 for Date. For example, 86400
        // becomes 86,400,000 ms, one day after the epoch. A missing create_time formats the epoch
        // itself.
        formattedTime = DATE_FORMAT.format(new Date(createTime * 1000));

        user = new SpipeUser(userId);
        // The block flags are only set when their keys are present; otherwise the new SpipeUser
        // keeps its own defaults.
        if (obj.has("is_blocked")) {
            user.setIsBlocked(AbsApiThread.optBoolean(obj, "is_blocked", false));
        }
        if (obj.has("is_blocking")) {
            user.setIsBlocking(AbsApiThread.optBoolean(obj, "is_blocking", false));
        }

        try {
            // user_auth_info is itself a JSON string. If it does not parse, the error is printed
            // and authInfo and authType keep whatever values they had, while userAuthInfo still
            // holds the raw string.
            if (obj.has("user_auth_info")) {
                userAuthInfo = obj.optString("user_auth_info");
                if (!StringUtils.isEmpty(userAuthInfo)) {
                    JSONObject authObj = new JSONObject(userAuthInfo);
                    authInfo = authObj.optString("auth_info");
                    authType = authObj.optString("auth_type");
                }
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        if (obj.has("reply_list")) {
            JSONArray replyArray = obj.optJSONArray("reply_list");
            if (replyArray != null) {
                int size = replyArray.length();
                replyList = new ArrayList<>(size);
                // A reply that throws JSONException, for example one with no id, is dropped, so
                // replyList can be shorter than the server array.
                for (int i = 0; i < size; ++i) {
                    JSONObject replyObj = replyArray.optJSONObject(i);
                    Comment2 reply = new Comment2();
                    try {
                        reply.parseFromJson(replyObj);
                        replyList.add(reply);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        JSONObject mediaObj = obj.optJSONObject("media_info");
        if (mediaObj != null) {
            mediaInfo = mediaObj.toString();
            mediaName = mediaObj.optString("name");
            mediaId = mediaObj.optString("media_id");
            // mediaUrl is only built for a non-empty media_id; otherwise it keeps its previous
            // value.
            if (!StringUtils.isEmpty(mediaId)) {
                mediaUrl = "http://www.media.example/m" + mediaId + "/";
            }
        }

        authorBadge = ImageInfo.optImageList(obj, "author_badge", true);
        userRelation = obj.optInt("user_relation");
        isFollowed = AbsApiThread.optBoolean(obj, "is_followed", false);
        isFollowing = AbsApiThread.optBoolean(obj, "is_following", false);

        if (obj.has("reply_to_comment")) {
            // hasReplyTo follows the presence of the key, not its type. A non-object value gives a
            // null JSON object, which CommentReplyTo.parse ignores, leaving a replyTo with default
            // fields.
            hasReplyTo = true;
            JSONObject replyToJson = obj.optJSONObject("reply_to_comment");
            replyTo = new CommentReplyTo();
            replyTo.parse(replyToJson);
        } else {
            hasReplyTo = false;
        }

        gson = new Gson();
        JSONArray tmpArr = obj.optJSONArray("thumb_image_list");
        // Missing image arrays leave thumbImages and largeImages unchanged, so they stay null on a
        // freshly created instance.
        if (tmpArr != null) {
            thumbImages = gson.fromJson(tmpArr.toString(), new TypeToken<ArrayList<Image>>() {
            }.getType());
        }
        tmpArr = obj.optJSONArray("large_image_list");
        if (tmpArr != null) {
            largeImages = gson.fromJson(tmpArr.toString(), new TypeToken<ArrayList<Image>>() {
            }.getType());
        }
    }
}
