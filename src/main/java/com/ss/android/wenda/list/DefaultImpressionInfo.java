/*
 * Implements ImpressionCell with fixed empty values: type 0, null id and extras, and zero for both
 * minimum durations and the minimum viewability percentage; it keeps no state, so all instances
 * answer alike.
 */
package com.ss.android.wenda.list;

import com.bytedance.article.common.impression.ImpressionCell;

import org.json.JSONObject;

public class DefaultImpressionInfo implements ImpressionCell {
    @Override
    public int getImpressionType() {
        return 0;
    }

    @Override
    public String getImpressionId() {
        return null;
    }

    @Override
    public JSONObject getImpressionExtras() {
        return null;
    }

    @Override
    public long getMinValidDuration() {
        return 0;
    }

    @Override
    public long getMinViewablityDuration() {
        return 0;
    }

    @Override
    public float getMinViewabilityPercentage() {
        return 0.0f;
    }
}
