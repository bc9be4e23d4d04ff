/*
 * Builds and sends analytics events for the add-friends screen through AppLogNewUtils.onEventV3.
 * Each event's JSON is assembled by nesting the private put helpers. Each helper adds one key to
 * the object it is given, creating the object if it is null, and returns it, so the innermost call
 * writes first. A JSONException is swallowed and printed only when debug logging is on, so a
 * failed put just leaves that key out. logFriendItemClick works out the count and red-point flag
 * from the entry's BadgeInfo and then delegates to logAddFriendsClick.
 */
package com.ss.android.wenda.friends;

import com.bytedance.common.utility.Logger;
import com.ss.android.article.base.app.AppData;
import com.ss.android.common.lib.AppLogNewUtils;
import com.ss.android.wenda.api.entity.badges.BadgeInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendsTracker {
    /**
     * Writes the raw count, then "point" (0 or 1), then "friend_from" into one object, and sends
     * it as click_add_friends.
     */
    public static void logAddFriendsClick(int count, int isRedPoint, String jumpType) {
        AppLogNewUtils.onEventV3("click_add_friends",
                putFriendFrom(
                        putPoint(
                                putRawInt(new JSONObject(), count),
                                isRedPoint
                        ), jumpType
                ));
    }

    public static void logFriendItemClick(FriendEntry entry) {
        // When no BadgeInfo exists for the badge type, the count stays 0 and the point flag stays
        // 0.
        BadgeInfo badgeInfo = AppData.getInstance().getCommentHelper().getBadgeInfo(entry.badgeType);
        int count = 0;
        boolean isRedPoint = false;
        if (badgeInfo != null) {
            // show_type 1 logs a red point with a count of 0. show_type 2 logs the badge count
            // with point 0; for example, a count of 5 gives count=5 and point=0. Any other type
            // leaves both at zero.
            switch (badgeInfo.show_type) {
                case 1:
                    isRedPoint = true;
                    break;
                case 2:
                    count = badgeInfo.count;
                    break;
            }
        }
        String jumpType = null;
        // For any other badge type jumpType stays null. JSONObject.put with a null value removes
        // the key, so "friend_from" is then left out.
        switch (entry.badgeType) {
            case 68:
                jumpType = "";
                break;
            case 69:
                jumpType = "";
                break;
        }
        logAddFriendsClick(count, isRedPoint ? 1 : 0, jumpType);
    }

    /**
     * The position argument is written under "order", while "position" always holds "list". The
     * other fields are fixed: source, follow_type and category_name.
     */
    public static void logFollow(String toUserId, int position) {
        AppLogNewUtils.onEventV3("rt_follow", putCategoryName(
                        putOrder(
                                putFollowType(
                                        putToUserId(
                                                putPosition(
                                                        putSource(new JSONObject(), "add_friends_recom"),
                                                        "list"
                                                ), toUserId
                                        ), "from_recommend"), position), "add_friends"
                )
        );
    }

    /**
     * Same payload as logFollow, sent as rt_unfollow.
     */
    public static void logUnfollow(String toUserId, int position) {
        AppLogNewUtils.onEventV3("rt_unfollow", putCategoryName(
                        putOrder(
                                putFollowType(
                                        putToUserId(
                                                putPosition(
                                                        putSource(new JSONObject(), "add_friends_recom"),
                                                        "list"
                                                ), toUserId
                                        ), "from_recommend"), position), "add_friends"
                )
        );
    }

    /**
     * Stores the count under this helper's constant key.
     */
    private static JSONObject putRawInt(JSONObject eventJson, int count) {
        if (eventJson == null) {
            eventJson = new JSONObject();
        }
        try {
            eventJson.put("", count);
        } catch (JSONException e) {
            if (Logger.debug()) {
                e.printStackTrace();
            }
        }
        return eventJson;
    }

    private static JSONObject putPoint(JSONObject eventJson, int isRedPoint) {
        if (eventJson == null) {
            eventJson = new JSONObject();
        }
        try {
            eventJson.put("point", isRedPoint);
        } catch (JSONException e) {
            if (Logger.debug()) {
                e.printStackTrace();
            }
        }
        return eventJson;
    }

    private static JSONObject putFriendFrom(JSONObject eventJson, String jumpType) {
        if (eventJson == null) {
            eventJson = new JSONObject();
        }
        try {
            eventJson.put("friend_from", jumpType);
        } catch (JSONException e) {
            if (Logger.debug()) {
                e.printStackTrace();
            }
        }
        return eventJson;
    }

    private static JSONObject putSource(JSONObject eventJson, String source) {
        if (eventJson == null) {
            eventJson = new JSONObject();
        }
        try {
            eventJson.put("source", source);
        } catch (JSONException e) {
            if (Logger.debug()) {
                e.printStackTrace();
            }
        }
        return eventJson;
    }

    /**
     * The pageType argument is stored under the "position" key.
     */
    private static JSONObject putPosition(JSONObject eventJson, String pageType) {
        if (eventJson == null) {
            eventJson = new JSONObject();
        }
        try {
            eventJson.put("position", pageType);
        } catch (JSONException e) {
            if (Logger.debug()) {
                e.printStackTrace();
            }
        }
        return eventJson;
    }

    private static JSONObject putToUserId(JSONObject eventJson, String userId) {
        if (eventJson == null) {
            eventJson = new JSONObject();
        }
        try {
            eventJson.put("to_user_id", userId);
        } catch (JSONException e) {
            if (Logger.debug()) {
                e.printStackTrace();
            }
        }
        return eventJson;
    }

    private static JSONObject putFollowType(JSONObject eventJson, String followType) {
        if (eventJson == null) {
            eventJson = new JSONObject();
        }
        try {
            eventJson.put("follow_type", followType);
        } catch (JSONException e) {
            if (Logger.debug()) {
                e.printStackTrace();
            }
        }
        return eventJson;
    }

    /**
     * Stores an int, unlike the string-valued helpers around it.
     */
    private static JSONObject putOrder(JSONObject eventJson, int order) {
        if (eventJson == null) {
            eventJson = new JSONObject();
        }
        try {
            eventJson.put("order", order);
        } catch (JSONException e) {
            if (Logger.debug()) {
                e.printStackTrace();
            }
        }
        return eventJson;
    }

    private static JSONObject putCategoryName(JSONObject eventJson, String categoryName) {
        if (eventJson == null) {
            eventJson = new JSONObject();
        }
        try {
            eventJson.put("category_name", categoryName);
        } catch (JSONException e) {
            if (Logger.debug()) {
                e.printStackTrace();
            }
        }
        return eventJson;
    }
}
