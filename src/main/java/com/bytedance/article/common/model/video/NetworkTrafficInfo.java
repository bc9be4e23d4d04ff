package com.bytedance.article.common.model.video;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * The clarities a video can be played in, from a play-url reply:
 * {"video_id":..., "video_list":{"video_1":{...},"video_2":{...},"video_3":{...}}}, video_1 being
 * the low, video_2 the medium and video_3 the high clarity. The lowest one is selected until
 * another is chosen.
 */
public class NetworkTrafficInfo {
    public String videoId;
    public Clarity lowClarity;
    public Clarity mediumClarity;
    public Clarity highClarity;
    private Clarity selectedClarity;

    public void extractFields(JSONObject json) {
        if (json == null) {
            return;
        }
        videoId = json.optString("video_id", videoId);
        JSONObject list = json.optJSONObject("video_list");
        if (list != null) {
            lowClarity = Clarity.parse(list.optJSONObject("video_1"));
            mediumClarity = Clarity.parse(list.optJSONObject("video_2"));
            highClarity = Clarity.parse(list.optJSONObject("video_3"));
            selectedClarity = null;
            selectedClarity = getClarity();
        }
    }

    public Clarity getSelectedClarity() {
        return selectedClarity;
    }

    public void setSelectedClarity(Clarity clarity) {
        selectedClarity = clarity;
    }

    /**
     * The selected clarity, else the lowest one there is.
     */
    public Clarity getClarity() {
        if (selectedClarity != null) {
            return selectedClarity;
        }
        if (lowClarity != null) {
            return lowClarity;
        }
        return mediumClarity != null ? mediumClarity : highClarity;
    }

    public Clarity getClarity(String definition) {
        if (TextUtils.isEmpty(definition)) {
            return null;
        }
        for (Clarity clarity : new Clarity[]{lowClarity, mediumClarity, highClarity}) {
            if (clarity != null && definition.equals(clarity.definition)) {
                return clarity;
            }
        }
        return null;
    }
}
