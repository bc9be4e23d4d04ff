/*
 * Turns user actions on the profile, "mine" tab and settings screens into analytics events. Each
 * public method builds a JSONObject of parameters and passes it, with a fixed event name, to
 * AppLogNewUtils.onEventV3. Parameters are added through small append helpers that accept a null
 * object, put one key and return that same object, so their calls can nest.
 * logAnswerTabFilterChoose, for example, feeds appendProfileId's result into appendFilterType. A
 * failed put is logged through Logger, and the event is still sent with whatever fields were
 * already set; no state is kept between calls.
 */
package com.ss.android.wenda.mine.analytics;

import com.bytedance.article.common.utils.StringParseUtils;
import com.bytedance.common.utility.Logger;
import com.ss.android.common.lib.AppLogNewUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class MineEventLogger {

    /**
     * 用户主页点击头像
     * @param profileId 用户id
     */
    public static void logProfileAvatarClick(long profileId) {
        AppLogNewUtils.onEventV3("user_profile_click_avatar", appendProfileId(new JSONObject(), profileId));
    }

    /**
     * 用户主页进入
     * @param profileSource 用户主页源
     */
    public static void logProfileEnter(String profileSource, long profileId) {
        // profileSource is parsed as JSON so its fields travel with the event. If parsing yields
        // null, appendProfileId starts an empty object, and the event then carries only
        // profile_id.
        AppLogNewUtils.onEventV3("user_profile_enter", appendProfileId(StringParseUtils.parseJsonObject(profileSource),
                profileId));
    }

    /**
     * 我的页登录点击更多
     */
    public static void logLoginClickMore() {
        // The only event here sent with a null parameter object rather than an empty or filled
        // one.
        AppLogNewUtils.onEventV3("mine_login_click_more", null);
    }

    /**
     * 刷新
     * @param refreshMethod 刷新的方式
     */
    public static void logMineRefresh(String refreshMethod) {
        AppLogNewUtils.onEventV3("mine_refresh", appendRefreshMethod(new JSONObject(), refreshMethod));
    }

    /**
     * 屏蔽用户
     * @param profileId 用户id
     */
    public static void logProfileBlock(long profileId) {
        AppLogNewUtils.onEventV3("user_profile_block", appendProfileId(new JSONObject(), profileId));
    }

    /**
     * 用户解除屏蔽
     * @param profileId 用户id
     */
    public static void logProfileUnblock(long profileId) {
        AppLogNewUtils.onEventV3("user_profile_unblock", appendProfileId(new JSONObject(), profileId));
    }

    /**
     * 用户主页点击用户的动作
     */
    public static void logProfileClickAction(String action) {
        logProfileClick(0, action);
    }

    /**
     * A profileId of 0 means no profile, and profile_id is left out. So
     * logProfileClickAction("share") sends {"action":"share"}, while logProfileClick(42, "share")
     * sends {"profile_id":42,"action":"share"}.
     */
    public static void logProfileClick(long profileId, String action) {
        JSONObject jsonObject = new JSONObject();
        if (profileId != 0) {
            jsonObject = appendProfileId(jsonObject, profileId);
        }
        try {
            jsonObject.put("action", action);
        } catch (JSONException e) {
            Logger.e(e.getMessage());
        }
        AppLogNewUtils.onEventV3("user_profile_click", jsonObject);
    }

    /**
     * 添加朋友点击
     */
    public static void logAddFriendsClick() {
        AppLogNewUtils.onEventV3("add_friends_click", new JSONObject());
    }

    /**
     * 用户主页更多点击
     */
    public static void logProfileMoreClick(long profileId) {
        AppLogNewUtils.onEventV3("profile_click_more", appendProfileId(new JSONObject(), profileId));
    }

    /**
     *  编辑个人信息
     */
    public static void logEditProfile() {
        AppLogNewUtils.onEventV3("edit_profile", appendPosition(new JSONObject(), "user_profile"));
    }

    /**
     * Shares the rt_follow/rt_unfollow event names with logRecommendFollowChange; the two are told
     * apart only by source and follow_type, here profile_from_others and others. isFollow picks
     * the name: true gives rt_follow, false gives rt_unfollow.
     */
    public static void logFollowChange(boolean isFollow, long otherUserId, long profileId) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("to_user_id", otherUserId);
            obj.put("source", "profile_from_others");
            obj.put("follow_type", "others");
            obj.put("category_name", "profile");
            obj.put("profile_id", profileId);
        } catch (JSONException e) {
            Logger.e(e.getMessage());
        }
        AppLogNewUtils.onEventV3(isFollow ? "rt_follow" : "rt_unfollow", obj);
    }

    /**
     * isFold maps to arrow_status, true giving "fold" and false "unfold"; the userId argument is
     * reported under the profile_id key.
     */
    public static void logFollowArrowClick(long userId, boolean isFold) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("arrow_position", "user_profile");
            obj.put("arrow_click", "user_click");
            obj.put("arrow_status", isFold ? "fold" : "unfold");
            obj.put("profile_id", userId);
        } catch (JSONException e) {
            Logger.e(e.getMessage());
        }
        AppLogNewUtils.onEventV3("follow_arrow_click", obj);
    }

    /**
     * Recommendation-card variant of logFollowChange: same event names and category_name, but
     * source profile_follow_card, follow_type from_recommend, plus the card's order.
     */
    public static void logRecommendFollowChange(boolean isFollow, long otherUserId, long profileId, int order) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("to_user_id", otherUserId);
            obj.put("source", "profile_follow_card");
            obj.put("follow_type", "from_recommend");
            obj.put("category_name", "profile");
            obj.put("profile_id", profileId);
            obj.put("order", order);
        } catch (JSONException e) {
            Logger.e(e.getMessage());
        }
        AppLogNewUtils.onEventV3(isFollow ? "rt_follow" : "rt_unfollow", obj);
    }

    /**
     * 我的tab点击事件
     * @param action 点击的名称
     */
    public static void logMineTabClick(String action) {
        AppLogNewUtils.onEventV3("mine_tab_click", appendClickName(new JSONObject(), action));
    }

    /**
     * 进入我的tab
     */
    public static void logMineTabEnter(String action, String tab_name, long profileId) {
        // Unlike logMineTabClick, this builds its object inline with three keys: action, tab_name
        // and profile_id.
        JSONObject obj = new JSONObject();
        try {
            obj.put("action", action);
            obj.put("tab_name", tab_name);
            obj.put("profile_id", profileId);
        } catch (JSONException e) {
            Logger.e(e.getMessage());
        }
        AppLogNewUtils.onEventV3("mine_tab_enter_tab", obj);
    }

    /**
     * 点击答案筛选
     */
    public static void logAnswerTabFilter(long profileId) {
        AppLogNewUtils.onEventV3("answer_tab_filter", appendProfileId(new JSONObject(), profileId));
    }

    /**
     * 点击答案筛选的类型
     */
    public static void logAnswerTabFilterChoose(long profileId, String type) {
        // The nesting runs inside out: profile_id is added first, then filter_type goes into the
        // same object, giving {"profile_id":profileId,"filter_type":type}.
        AppLogNewUtils.onEventV3("answer_tab_filter_choose", appendFilterType
                (appendProfileId(new JSONObject(), profileId), type));
    }

    /**
     * Public, unlike the other helpers, so callers outside this class can add profile_id to their
     * own parameters. A null json is replaced by a new object; otherwise the given object is
     * changed in place and returned, so the caller's own object is the one sent.
     */
    public static JSONObject appendProfileId(JSONObject json, long profile_id) {
        if (null == json) {
            json = new JSONObject();
        }
        try {
            json.put("profile_id", profile_id);
        } catch (JSONException e) {
            Logger.e(e.getMessage());
        }
        return json;
    }

    /**
     * Same pattern as appendProfileId but for refresh_method; the remaining private helpers differ
     * only in their key: position, click_name and filter_type.
     */
    private static JSONObject appendRefreshMethod(JSONObject json, String refreshMethod) {
        if (null == json) {
            json = new JSONObject();
        }
        try {
            json.put("refresh_method", refreshMethod);
        } catch (JSONException e) {
            Logger.e(e.getMessage());
        }
        return json;
    }

    private static JSONObject appendPosition(JSONObject json, String position) {
        if (null == json) {
            json = new JSONObject();
        }
        try {
            json.put("position", position);
        } catch (JSONException e) {
            Logger.e(e.getMessage());
        }
        return json;
    }

    private static JSONObject appendClickName(JSONObject json, String clickName) {
        if (null == json) {
            json = new JSONObject();
        }
        try {
            json.put("click_name", clickName);
        } catch (JSONException e) {
            Logger.e(e.getMessage());
        }
        return json;
    }

    private static JSONObject appendFilterType(JSONObject json, String filterType) {
        if (null == json) {
            json = new JSONObject();
        }
        try {
            json.put("filter_type", filterType);
        } catch (JSONException e) {
            Logger.e(e.getMessage());
        }
        return json;
    }
}
