package com.ss.android.newmedia.track;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The track URLs of one ad event still to be sent, with how often sending failed. It is kept as a
 * JSON string while it waits.
 */
public class AdsStatsRecord {
    private final List<String> trackUrls;
    private final long adId;
    private final String logExtra;
    private final int retryCount;

    public AdsStatsRecord(List<String> trackUrls, long adId, String logExtra, int retryCount) {
        this.trackUrls = trackUrls;
        this.adId = adId;
        this.logExtra = logExtra;
        this.retryCount = retryCount;
    }

    public List<String> getTrackUrls() {
        return trackUrls;
    }

    public long getAdId() {
        return adId;
    }

    public String getLogExtra() {
        return logExtra;
    }

    public int getRetryCount() {
        return retryCount;
    }

    /**
     * Events of a real ad carry its id; others are plain track events.
     */
    public boolean isAdEvent() {
        return adId > 0;
    }

    public static String toJson(AdsStatsRecord record) {
        JSONObject json = new JSONObject();
        try {
            JSONArray urls = new JSONArray();
            if (record.trackUrls != null) {
                for (String url : record.trackUrls) {
                    urls.put(url);
                }
            }
            json.put("track_urls", urls);
            json.put("ad_id", record.adId);
            json.put("log_extra", record.logExtra);
            json.put("retry_count", record.retryCount);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * Bad JSON throws JSONException, as the caller expects.
     */
    public static AdsStatsRecord fromJson(String jsonString) throws JSONException {
        JSONObject json = new JSONObject(jsonString);
        List<String> urls = new ArrayList<>();
        JSONArray array = json.optJSONArray("track_urls");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                urls.add(array.optString(i));
            }
        }
        return new AdsStatsRecord(urls, json.optLong("ad_id"), json.optString("log_extra", null), json.optInt("retry_count"));
    }
}
