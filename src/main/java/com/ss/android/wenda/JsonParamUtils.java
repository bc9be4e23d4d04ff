/*
 * Adds or overwrites tracking keys in a JSON string passed along as a parameter. It builds a fresh
 * object when the string is empty, and otherwise edits the given string through JsonUtil.
 */
package com.ss.android.wenda;

import com.bytedance.common.utility.StringUtils;
import com.ss.android.common.util.json.JsonUtil;

import org.json.JSONObject;

public class JsonParamUtils {

    /**
     * An empty param gets a new object holding whichever values are non-empty; with both empty it
     * becomes "{}". An existing param only has its "source" key set from enterFrom, and an
     * exception leaves param as it was.
     */
    public static String addSourceParam(String param, String source, String enterFrom) {
        if (StringUtils.isEmpty(param)) {
            JSONObject jsonObject = new JSONObject();
            try {
                if (!StringUtils.isEmpty(enterFrom)) {
                    jsonObject.put("source", enterFrom);
                }
                if (!StringUtils.isEmpty(source)) {
                    jsonObject.put("enter_from", source);
                }
                param = jsonObject.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if (!StringUtils.isEmpty(enterFrom)) {
                param = JsonUtil.addOrUpdateValue(param, "source", enterFrom);
            }
        }
        return param;
    }

    /**
     * The old non-empty enter_from is copied to parent_enterfrom before being overwritten, so the
     * two updates must run in this order. An empty logExtra is returned unchanged.
     */
    public static String replaceEnterFrom(String logExtra, String enterFrom) {
        if (!StringUtils.isEmpty(logExtra)) {
            String oldEnterFrom = JsonUtil.parseValueByName(logExtra, "enter_from");
            if (!StringUtils.isEmpty(oldEnterFrom)) {
                logExtra = JsonUtil.addOrUpdateValue(logExtra, "parent_enterfrom", oldEnterFrom);
            }
            if (!StringUtils.isEmpty(enterFrom)) {
                logExtra = JsonUtil.addOrUpdateValue(logExtra, "enter_from", enterFrom);
            }
        }
        return logExtra;
    }
}
