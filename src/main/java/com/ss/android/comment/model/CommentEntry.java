/*
 * Holds the article, or group, that a comment belongs to, read from a JSON object. fromJson takes
 * the ids first, preferring their string forms, and refuses objects without a positive group id.
 * It then fills the display fields through parseFields.
 */
package com.ss.android.comment.model;

import com.ss.android.common.util.MiscUtils;

import org.json.JSONObject;

public class CommentEntry {
    public int itemType;
    public String title;
    public String avatarUrl;
    public String userName;
    public String screenName;
    public long userId;
    public String thumbUrl;
    public int mediaType;
    public String openUrl;
    public boolean deleted;
    /**
     * This starts at 1, and parseFields also uses 1 when "show_origin" is absent.
     */
    public int showOrigin = 1;
    public String showTips;
    public JSONObject userJson;
    public String content;
    public String contentRichSpan;

    public final long groupId;
    public final long itemId;
    public final int aggrType;

    public CommentEntry(long groupId, long itemId, int aggrType) {
        this.groupId = groupId;
        this.itemId = itemId;
        this.aggrType = aggrType;
    }

    /**
     * Every field is read with an opt call, so missing keys give 0, an empty string or the stated
     * default, and the method always returns true. screenName and avatarUrl are updated only when
     * a "user" object is present.
     */
    public boolean parseFields(JSONObject jsonItem) {
        itemType = jsonItem.optInt("item_type");
        title = jsonItem.optString("title");
        thumbUrl = jsonItem.optString("thumb_url");
        mediaType = jsonItem.optInt("media_type");
        openUrl = jsonItem.optString("open_url");
        // Any non-zero "delete" value marks the entry as deleted.
        deleted = jsonItem.optInt("delete") != 0;
        showOrigin = jsonItem.optInt("show_origin", 1);
        showTips = jsonItem.optString("show_tips");
        userJson = jsonItem.optJSONObject("user");
        if (userJson != null) {
            screenName = userJson.optString("screen_name");
            avatarUrl = userJson.optString("avatar_url");
        }
        content = jsonItem.optString("content");
        contentRichSpan = jsonItem.optString("content_rich_span");
        userName = jsonItem.optString("user_name");
        userId = jsonItem.optLong("user_id");
        return true;
    }

    public static CommentEntry fromJson(JSONObject jsonObject) {
        if (jsonObject == null)
            return null;
        // The "_str" form is tried first, and the plain key is used only when that result is not
        // positive. itemId may remain 0, but a group id of 0 or less makes the method return null.
        long groupId = MiscUtils.parseLong(jsonObject.optString("group_id_str"), 0);
        if (groupId <= 0) {
            groupId = MiscUtils.parseLong(jsonObject.optString("group_id"), 0);
        }
        if (groupId <= 0)
            return null;
        long itemId = MiscUtils.parseLong(jsonObject.optString("item_id_str"), 0);
        if (itemId <= 0) {
            itemId = MiscUtils.parseLong(jsonObject.optString("item_id"), 0);
        }
        int aggrType = jsonObject.optInt("aggr_type");
        CommentEntry entry = new CommentEntry(groupId, itemId, aggrType);
        if (!entry.parseFields(jsonObject))
            return null;
        return entry;
    }
}
