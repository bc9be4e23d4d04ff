package com.ss.android.newmedia.config;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * What a partner page (domain + client id) may use of the JS bridge, as the server grants it: the
 * calls it may make, the info it may read and the events it may get. updateTime is when it was
 * loaded.
 */
public class JsConfigItem {
    public final String key;
    public final String partnerDomain;
    public final String clientId;
    public final List<String> callList = new ArrayList<>();
    public final List<String> infoList = new ArrayList<>();
    public final List<String> eventList = new ArrayList<>();
    public long updateTime;

    public JsConfigItem(String key, String partnerDomain, String clientId) {
        this.key = key;
        this.partnerDomain = partnerDomain;
        this.clientId = clientId;
    }

    /**
     * "domain|clientId", or "" when either is empty.
     */
    public static String makeKey(String partnerDomain, String clientId) {
        if (TextUtils.isEmpty(partnerDomain) || TextUtils.isEmpty(clientId)) {
            return "";
        }
        return partnerDomain + "|" + clientId;
    }
}
