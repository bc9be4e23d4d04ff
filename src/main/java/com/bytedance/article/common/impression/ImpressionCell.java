package com.bytedance.article.common.impression;

import org.json.JSONObject;

/**
 * One item whose showing on screen is recorded: its type and id, the extras sent with it, and the
 * thresholds a showing must pass to count.
 */
public interface ImpressionCell {
    int getImpressionType();

    String getImpressionId();

    JSONObject getImpressionExtras();

    long getMinValidDuration();

    long getMinViewablityDuration();

    float getMinViewabilityPercentage();
}
