/*
 * Static helpers that send search analytics events through AppLogNewUtils.onEventV3. The
 * click-search and related-ask events first pass their payload through appendRelatedResult, which
 * adds a with_related_result flag. The search-box click and cancel events send their object
 * unchanged.
 */
package com.ss.android.wenda.search;

import com.bytedance.common.utility.Logger;
import com.ss.android.common.lib.AppLogNewUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchEvents {

    //click_search_box
    public static void onSearchBoxClick(JSONObject object) {
        AppLogNewUtils.onEventV3("click_search_box", object);
    }

    //click_search
    public static void logSearchClick(boolean isAggregated, JSONObject logPb) {
        AppLogNewUtils.onEventV3("click_search", appendRelatedResult(isAggregated, logPb));
    }

    //click_cancel_search
    public static void onCancelSearchClick(JSONObject logPb) {
        AppLogNewUtils.onEventV3("click_cancel_search", logPb);
    }

    //search_related_ask_show
    public static void logRelatedAskShow(boolean isAggregated, JSONObject logPb) {
        AppLogNewUtils.onEventV3("search_related_ask_show", appendRelatedResult(isAggregated, logPb));
    }

    //click_search_related_ask
    public static void logRelatedAskClick(boolean isAggregated, JSONObject logPb) {
        AppLogNewUtils.onEventV3("click_search_related_ask", appendRelatedResult(isAggregated, logPb));
    }

    /**
     * The caller's object is modified in place and returned, and a null payload is replaced by a
     * new object. For example, isAggregated true on {} yields {"with_related_result":1}. A
     * JSONException is printed only in debug builds, and the payload is still returned.
     */
    private static JSONObject appendRelatedResult(boolean isAggregated, JSONObject logPb) {
        if (logPb == null) {
            logPb = new JSONObject();
        }
        try {
            logPb.put("with_related_result", isAggregated ? 1 : 0);
        } catch (JSONException e) {
            if (Logger.debug()) {
                e.printStackTrace();
            }
        }
        return logPb;
    }

}
