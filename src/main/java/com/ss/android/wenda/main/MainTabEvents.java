/*
 * Sends tab-click and entrance-show analytics events. reportTabClick names the event after the
 * clicked position and, when the previous position has a page name, records it under
 * "current_page". Position 2 has an event name but no page name, so leaving it adds no
 * "current_page".
 */
package com.ss.android.wenda.main;

import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.StringUtils;
import com.ss.android.common.lib.AppLogNewUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class MainTabEvents {
    /**
     * The caller's extra object is changed in place when a previous page name exists; a null extra
     * stays null if there is no page name.
     */
    public static void reportTabClick(int position, int prevPosition, JSONObject extra) {
        String prevTab = tabPageName(prevPosition);
        if (!StringUtils.isEmpty(prevTab)) {
            if (extra == null) {
                extra = new JSONObject();
            }
            try {
                extra.put("current_page", prevTab);
            } catch (JSONException e) {
                if (Logger.debug()) {
                    e.printStackTrace();
                }
            }
        }
        AppLogNewUtils.onEventV3(tabClickEventName(position), extra);
    }

    /**
     * Only positions 0, 1, 3 and 4 have page names; 2 and any other value give "", which skips the
     * "current_page" field.
     */
    private static String tabPageName(int position) {
        switch (position) {
            case 0:
                return "feed";
            case 1:
                return "follow";
            case 3:
                return "notice";
            case 4:
                return "mine";
        }
        return "";
    }

    /**
     * An unknown position gives an empty event name, and reportTabClick still sends it.
     */
    private static String tabClickEventName(int position) {
        switch (position) {
            case 0:
                return "click_feed_tab";
            case 1:
                return "click_follow_tab";
            case 2:
                return "click_million_pound_tab";
            case 3:
                return "click_notice_tab";
            case 4:
                return "click_mine_tab";
        }
        return "";
    }

    public static void reportMillionPoundEntrance(JSONObject extra) {
        AppLogNewUtils.onEventV3("million_pound_entrance_show", extra);
    }
}
