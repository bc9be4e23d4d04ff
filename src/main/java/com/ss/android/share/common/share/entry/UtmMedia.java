/*
 * Builds the UTM query parameters attached to shared links. Both constructors set utm_medium and
 * utm_campaign; only the platform constructor also sets utm_source, mapped through
 * ShareBaseActivity. getMap returns the live map, so callers' edits and later addMap or
 * addKeyValue calls all land in the same instance.
 */
package com.ss.android.share.common.share.entry;

import android.text.TextUtils;

import com.ss.android.article.share.activity.ShareBaseActivity;

import java.io.Serializable;
import java.util.HashMap;

public class UtmMedia implements Serializable {

    private HashMap<String, String> map = new HashMap<String, String>();

    public UtmMedia(String platform) {
        // A null or empty platform yields an empty utm_source instead of calling the mapper.
        String mediaSource = TextUtils.isEmpty(platform) ? "" : ShareBaseActivity.mapPlatformToSource(platform);
        map.put("utm_source", mediaSource);
        map.put("utm_medium", "toutiao_android");
        map.put("utm_campaign", "client_share");
    }

    /**
     * utm_source is left absent rather than empty here.
     */
    public UtmMedia() {
        map.put("utm_medium", "toutiao_android");
        map.put("utm_campaign", "client_share");
    }

    public HashMap<String, String> getMap() {
        return map;
    }

    /**
     * A null argument merges nothing; keys already present, including the defaults, are
     * overwritten by the incoming values.
     */
    public void addMap(HashMap<String, String> mapFiled) {
        if (mapFiled == null) {
            mapFiled = new HashMap<String, String>();
        }
        map.putAll(mapFiled);
    }

    /**
     * The map can only be null after setMap(null); it is recreated here, which drops nothing since
     * there was nothing to keep.
     */
    public void addKeyValue(String key, String value) {
        if (map == null) {
            map = new HashMap<String, String>();
        }
        map.put(key, value);
    }

    /**
     * Replaces the whole map, so the utm_medium and utm_campaign defaults are gone unless the new
     * map has them.
     */
    public void setMap(HashMap<String, String> map) {
        this.map = map;
    }
}
