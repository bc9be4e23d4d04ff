/*
 * Static helpers that send named analytics events through AppLogNewUtils.onEventV3, each with a
 * fixed event name.
 */
package com.ss.android.wenda.homepage;

import com.bytedance.common.utility.Logger;
import com.ss.android.common.lib.AppLogNewUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class HomepageLogger {

    // 进入某分类
    public static void logEnterCategory(String action,
            String categoryName, JSONObject ext) {
        // When ext is null, a new object is used. Otherwise the caller's object is changed in
        // place, and any existing category_name or action keys are overwritten.
        if (ext == null) {
            ext = new JSONObject();
        }
        try {
            ext.put("category_name", categoryName);
            ext.put("action", action);
        } catch (JSONException e) {
            // A JSONException is printed only in debug builds, and the event is still sent.
            if (Logger.debug()) {
                e.printStackTrace();
            }
        }
        AppLogNewUtils.onEventV3("enter_category", ext);
    }

    // 搜索按钮
    public static void logFeedSearchClick(JSONObject ext) {
        AppLogNewUtils.onEventV3("click_feed_search_button", ext);
    }

    public static void logCategoryFlipLeft() {
        AppLogNewUtils.onEventV3("category_flip_left", null);
    }

    public static void logCategoryFlipRight() {
        AppLogNewUtils.onEventV3("category_flip_right", null);
    }

    public static void logAskClick(JSONObject ext) {
        AppLogNewUtils.onEventV3("click_ask_button", ext);
    }

}
