package com.bytedance.article.common.impression;

import org.json.JSONObject;

/**
 * The list a group of impressions belongs to: its list type, key name and extra JSON. Screens
 * implement these under different names; getListType, getKeyName and getExtra are the ones to read,
 * and each falls back to the other names it is known by.
 */
public interface ImpressionCallback {
    default int getListType() {
        return getImpressionType();
    }

    default String getKeyName() {
        String name = getImpressionId();
        if (name == null) {
            name = getImpressionKey();
        }
        if (name == null) {
            name = getImpressionName();
        }
        return name;
    }

    default JSONObject getExtra() {
        JSONObject extra = getImpressionExtras();
        if (extra == null) {
            extra = getImpressionExtra();
        }
        if (extra == null) {
            extra = getExtraJson();
        }
        return extra;
    }

    default int getImpressionType() {
        return 0;
    }

    default String getImpressionId() {
        return null;
    }

    default String getImpressionKey() {
        return null;
    }

    default String getImpressionName() {
        return null;
    }

    default JSONObject getImpressionExtras() {
        return null;
    }

    default JSONObject getImpressionExtra() {
        return null;
    }

    default JSONObject getExtraJson() {
        return null;
    }
}
