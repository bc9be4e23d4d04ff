package com.ss.android.model;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A queued user action on an item (such as "dislike") sent in a batch to the server. The extra
 * data is a JSON object; its "filter_words" array holds the reasons picked and its "extra" object
 * is sent along as is.
 */
public class DislikeEvent {
    public final String action;
    public final ItemIdInfo item;
    public final int type;
    public final long timestamp;
    public final String extraData;
    public JSONArray filterWords;
    public JSONObject extra;
    public int dislikeSource;
    public long adId;
    public int clicked;
    public String logExtra;
    public int luX;
    public int luY;
    public int rdX;
    public int rdY;

    public DislikeEvent(String action, ItemIdInfo item, int type, long timestamp, String extraData) {
        this.action = action;
        this.item = item;
        this.type = type;
        this.timestamp = timestamp;
        this.extraData = extraData;
        if (!TextUtils.isEmpty(extraData)) {
            try {
                JSONObject json = new JSONObject(extraData);
                filterWords = json.optJSONArray("filter_words");
                extra = json.optJSONObject("extra");
            } catch (JSONException ignored) {
            }
        }
    }

    public boolean isValid() {
        return !TextUtils.isEmpty(action) && item != null && item.mGroupId > 0;
    }

    public boolean hasFilterWords() {
        return filterWords != null && filterWords.length() > 0;
    }

    public boolean hasExtra() {
        return extra != null && extra.length() > 0;
    }
}
