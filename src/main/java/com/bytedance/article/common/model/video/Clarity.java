/*
 * parse builds an instance from one clarity's JSON object and fills every field, and isSupported
 * then decides whether the result can be played. The public fields can be set freely after
 * parsing. socketBuffer and decodeType are set only by parse and are read through their getters.
 */
package com.bytedance.article.common.model.video;

import org.json.JSONObject;

/**
 * One clarity of a video: its definition (such as "360p"), size and base64-encoded urls. The
 * definition is also what key, label and clarityKey hold, and backupUrl is the first backup url.
 */
public class Clarity {
    public String definition;
    public String key;
    public String label;
    public String clarityKey;
    public String mainUrl;
    public String backupUrl;
    public String backupUrl1;
    public String backupUrl2;
    public String backupUrl3;
    public int width;
    public int height;
    public long size;
    public int preloadSize;
    public String loaderInfo;
    public int bitrate;
    public int videoMin;
    public int videoMax;
    public int maxCacheSeconds;
    private int socketBuffer;
    private int decodeType;

    public int getSocketBuffer() {
        return socketBuffer;
    }

    /**
     * A clarity can be played only when it has a main url.
     */
    public boolean isSupported() {
        // An empty string counts as missing as well. This matters because optString gives "" for
        // an absent key, so JSON without "main_url" yields an unsupported clarity.
        return mainUrl != null && mainUrl.length() > 0;
    }

    public int getDecodeType() {
        return decodeType;
    }

    /**
     * Returns null for a null object, which is what optJSONObject gives for a missing "video_n"
     * entry, so callers must check the result. Absent keys do not throw: strings become "" and
     * numbers become 0.
     */
    public static Clarity parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        Clarity clarity = new Clarity();
        clarity.definition = json.optString("definition");
        clarity.key = clarity.definition;
        clarity.label = clarity.definition;
        clarity.clarityKey = clarity.definition;
        clarity.mainUrl = json.optString("main_url");
        clarity.backupUrl1 = json.optString("backup_url_1");
        clarity.backupUrl2 = json.optString("backup_url_2");
        clarity.backupUrl3 = json.optString("backup_url_3");
        // backupUrl copies backupUrl1 only at parse time, so setting either field later leaves the
        // other unchanged.
        clarity.backupUrl = clarity.backupUrl1;
        clarity.width = json.optInt("vwidth");
        clarity.height = json.optInt("vheight");
        clarity.size = json.optLong("size");
        clarity.preloadSize = json.optInt("preload_size");
        clarity.loaderInfo = json.optString("loader_info");
        clarity.decodeType = json.optInt("decode_type");
        clarity.bitrate = json.optInt("bitrate");
        clarity.videoMin = json.optInt("vmin");
        clarity.videoMax = json.optInt("vmax");
        clarity.maxCacheSeconds = json.optInt("max_cache_seconds");
        clarity.socketBuffer = json.optInt("socket_buffer");
        return clarity;
    }
}
