/*
 * Holds one play URL, its parsed host and flags for caching, preloading and HTTP-DNS use, plus a
 * JSON result whose "vt" and "et" longs give the start and end times that DnsCache subtracts.
 */
package com.ss.android.video.dns2;

import android.net.Uri;
import android.text.TextUtils;

import org.json.JSONObject;

public class PlayUrlInfo {
    private String url;
    private String host;
    public JSONObject json;
    public boolean isCached = false;
    public boolean preloaded = false;
    public boolean usedHttpDns = false;

    public PlayUrlInfo(String url) {
        setUrl(url);
    }

    /**
     * An empty URL leaves both url and host null, so DnsCache.recordPlayResult skips this object.
     */
    private void setUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        this.url = url;
        Uri uri = Uri.parse(url);
        if (uri != null) {
            host = uri.getHost();
        }
    }

    public String getUrl() {
        return url;
    }

    public String getHost() {
        return host;
    }

    /**
     * Gives 0 when json is null or the key is absent.
     */
    public long getStartTime() {
        return (json != null ? json.optLong("vt", 0) : 0);
    }

    public long getEndTime() {
        return (json != null ? json.optLong("et", 0) : 0);
    }
}
