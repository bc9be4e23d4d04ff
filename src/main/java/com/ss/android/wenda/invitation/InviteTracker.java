/*
 * Static helpers that send the invite screens' analytics events through AppLogNewUtils. Each
 * method builds a JSONObject from its arguments under fixed keys and sends it under one fixed
 * event name. The top-card dislike and click events carry no parameters.
 */
package com.ss.android.wenda.invitation;

import com.bytedance.common.utility.JsonUtils;
import com.ss.android.common.lib.AppLogNewUtils;

import org.json.JSONObject;

public class InviteTracker {

    public static void trackTabSwitch(String tabName, String method) {
        JSONObject params = new JSONObject();
        JsonUtils.put(params, "tab_name", tabName);
        JsonUtils.put(params, "enter_type", method);
        AppLogNewUtils.onEventV3("invite_tab_switch", params);
    }

    public static void trackInviteSearch(String enterFrom) {
        JSONObject params = new JSONObject();
        JsonUtils.put(params, "enter_from", enterFrom);
        AppLogNewUtils.onEventV3("invite_search_click", params);
    }

    public static void trackDislike() {
        // These events go out with null in place of a parameter object.
        AppLogNewUtils.onEventV3("invite_top_card_dislike", null);
    }

    public static void trackTopCardClick() {
        AppLogNewUtils.onEventV3("invite_top_card_click", null);
    }

    public static void trackFriendClick(int friendCount) {
        JSONObject params = new JSONObject();
        JsonUtils.put(params, "friend_count", friendCount);
        AppLogNewUtils.onEventV3("invite_friend_click", params);
    }
}
