/*
 * Static helpers that send message-center analytics events through AppLogNewUtils.onEventV3, each
 * under a fixed event name. Most helpers take a caller's JSON extras object and add their own keys
 * to it. When they do, null is swapped for a fresh object. The setters only store the latest
 * response of each list in static fields.
 */
package com.ss.android.wenda.message;

import com.bytedance.common.utility.Logger;
import com.ss.android.common.lib.AppLogNewUtils;

import com.ss.android.wenda.api.entity.message.MsgFollowerResponse;
import com.ss.android.wenda.api.entity.message.MsgInvitedListResponse;
import com.ss.android.wenda.api.entity.message.MsgListResponse;
import com.ss.android.wenda.api.entity.message.NotificationListResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageLogger {
    // the latest page of each message list, kept for the events
    private static MsgListResponse sCommentData;
    private static MsgListResponse sDiggData;
    private static MsgFollowerResponse sFollowerData;
    private static MsgInvitedListResponse sInvitedData;
    private static NotificationListResponse sNotificationData;

    public static void setCommentData(MsgListResponse data) {
        sCommentData = data;
    }

    public static void setDiggData(MsgListResponse data) {
        sDiggData = data;
    }

    public static void setFollowerData(MsgFollowerResponse data) {
        sFollowerData = data;
    }

    public static void setInvitedData(MsgInvitedListResponse data) {
        sInvitedData = data;
    }

    public static void setNotificationData(NotificationListResponse data) {
        sNotificationData = data;
    }

    // events begin

    public static void logMessageRefresh(int refreshMethod, JSONObject extJsonObject) {
        // Refresh events share addRefreshMethod. For example, refreshMethod 0 adds refresh_method
        // "pull", while -1 leaves the extras as given, which may be null.
        AppLogNewUtils.onEventV3("message_refresh", addRefreshMethod(refreshMethod, extJsonObject));
    }

    public static void logMessageLoadmore(JSONObject extJsonObject) {
        // Load-more events pass the extras through unchanged, with no refresh_method key.
        AppLogNewUtils.onEventV3("message_loadmore", extJsonObject);
    }

    public static void logNotifRefresh(int refreshMethod, JSONObject extJsonObject) {
        AppLogNewUtils.onEventV3("notif_refresh", addRefreshMethod(refreshMethod, extJsonObject));
    }

    public static void logNotifLoadmore(JSONObject extJsonObject) {
        AppLogNewUtils.onEventV3("notif_loadmore", extJsonObject);
    }

    public static void logMessageClickDiggs(boolean hasTips, JSONObject extInfoObject) {
        if (extInfoObject == null) {
            extInfoObject = new JSONObject();
        }
        try {
            // tips is a 0/1 flag here. The caller's object is changed in place, so reusing it
            // carries the key into later events.
            extInfoObject.put("tips", hasTips ? 1 : 0);
        } catch (JSONException e) {
            if (Logger.debug()) {
                e.printStackTrace();
            }
        }
        AppLogNewUtils.onEventV3("message_click_diggs_cell", extInfoObject);
    }

    public static void logDiggsRefresh(int refreshMethod, JSONObject extJsonObject) {
        AppLogNewUtils.onEventV3("diggs_refresh", addRefreshMethod(refreshMethod, extJsonObject));
    }

    public static void logDiggsLoadmore(JSONObject extJsonObject) {
        AppLogNewUtils.onEventV3("diggs_loadmore", extJsonObject);
    }

    public static void logMessageClickFollowers(boolean hasTips, JSONObject extInfoObject) {
        if (extInfoObject == null) {
            extInfoObject = new JSONObject();
        }
        try {
            extInfoObject.put("tips", hasTips ? 1 : 0);
        } catch (JSONException e) {
            if (Logger.debug()) {
                e.printStackTrace();
            }
        }
        AppLogNewUtils.onEventV3("message_click_followers_cell", extInfoObject);
    }

    public static void logFollowersRefresh(int refreshMethod, JSONObject extJsonObject) {
        AppLogNewUtils.onEventV3("followers_refresh", addRefreshMethod(refreshMethod, extJsonObject));
    }

    public static void logFollowersLoadmore(JSONObject extJsonObject) {
        AppLogNewUtils.onEventV3("followers_loadmore", extJsonObject);
    }

    public static void logFollowAction(boolean doFollow, String toUserId, JSONObject extJsonObject) {
        if (extJsonObject == null) {
            extJsonObject = new JSONObject();
        }
        try {
            extJsonObject.put("to_user_id", toUserId);
            // follow_type and source are fixed, so these follow events are always attributed to
            // the followers list.
            extJsonObject.put("follow_type", "others");
            extJsonObject.put("source", "my_followers");
        } catch (JSONException e) {
            if (Logger.debug()) {
                e.printStackTrace();
            }
        }
        // The same extras feed either rt_follow or rt_unfollow, picked by doFollow.
        if (doFollow) {
            AppLogNewUtils.onEventV3("rt_follow", extJsonObject);
        } else {
            AppLogNewUtils.onEventV3("rt_unfollow", extJsonObject);
        }
    }

    public static void logMessageClickInvite(int invitedCount, JSONObject extJsonObject) {
        if (extJsonObject == null) {
            extJsonObject = new JSONObject();
        }
        try {
            // Unlike the diggs and followers cells, tips carries the invite count itself, for
            // example 3, not a 0/1 flag.
            extJsonObject.put("tips", invitedCount);
        } catch (JSONException e) {
            if (Logger.debug()) {
                e.printStackTrace();
            }
        }
        AppLogNewUtils.onEventV3("message_click_invite_cell", extJsonObject);
    }

    public static void logInviteRefresh(int refreshMethod, JSONObject extJsonObject) {
        AppLogNewUtils.onEventV3("invite_refresh", addRefreshMethod(refreshMethod, extJsonObject));
    }

    public static void logInviteLoadmore(JSONObject extJsonObject) {
        AppLogNewUtils.onEventV3("invite_loadmore", extJsonObject);
    }

    public static void logMessageClickNotif(int newNotificationCount, JSONObject extJsonObject) {
        if (extJsonObject == null) {
            extJsonObject = new JSONObject();
        }
        try {
            // tips is the count of new notifications, passed through as is.
            extJsonObject.put("tips", newNotificationCount);
        } catch (JSONException e) {
            if (Logger.debug()) {
                e.printStackTrace();
            }
        }
        AppLogNewUtils.onEventV3("message_click_notif_cell", extJsonObject);
    }

    public static void logNoticeClick(JSONObject extJsonObject) {
        // Sent with the caller's extras untouched, so null goes through as null.
        AppLogNewUtils.onEventV3("notice_click", extJsonObject);
    }
    // events end

    /**
     * 如果refreshMethod为-1,
     * 不增加参数值,反之,增加refresh_method key的,值为 {@link #refreshMethodName(int)}(refreshMethod)
     */
    private static JSONObject addRefreshMethod(int refreshMethod, JSONObject extJsonObject) {
        // With -1 nothing is added. A null extras object then stays null and is what gets
        // returned.
        if (refreshMethod != -1) {
            if (extJsonObject == null) {
                extJsonObject = new JSONObject();
            }
            try {
                extJsonObject.put("refresh_method", refreshMethodName(refreshMethod));
            } catch (JSONException e) {
                if (Logger.debug()) {
                    e.printStackTrace();
                }
            }
        }
        return extJsonObject;
    }

    /**
     * refresh_method值的映射表
     */
    private static String refreshMethodName(int refreshMethod) {
        // Codes 0–3 map to pull, channel, auto and tab. Any other code, for example 7, maps to an
        // empty string that is still put under refresh_method.
        switch (refreshMethod) {
            case 0:
                return "pull";
            case 1:
                return "channel";
            case 2:
                return "auto";
            case 3:
                return "tab";
            default:
                return "";
        }
    }

}
