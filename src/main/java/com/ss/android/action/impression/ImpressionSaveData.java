/*
 * One packed batch of impressions for a list and session. isValid requires a non-empty key name
 * and at least one impression.
 */
package com.ss.android.action.impression;

import com.bytedance.common.utility.StringUtils;

import org.json.JSONArray;

public class ImpressionSaveData {
    public String key_name;
    public int list_type;
    public long session_id;
    public JSONArray impression_array;
    public String extraJson;

    public boolean isValid() {
        return !StringUtils.isEmpty(key_name) && impression_array != null && impression_array.length() > 0;
    }
}
