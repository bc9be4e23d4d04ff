/*
 * Builds an ad event from the given fields and passes it to the ad event logger held by
 * DownloadGlobals. The three overloads differ only in whether a log extra string, an extra JSON
 * object, or both are set; fields not passed stay at the builder's defaults.
 */
package com.ss.android.downloadlib.addownload;

import com.ss.android.downloadad.api.model.AdEvent;

import org.json.JSONObject;

public class AdEventSender {
    public static void sendAdEvent(String tag, String label, boolean isAd, long adId, String logExtra, long extValue, int eventSource) {
        DownloadGlobals.getAdDownloadApi().onAdEvent(new AdEvent.Builder().setTag(tag).setLabel(label).setIsAd(isAd).setAdId(adId).setLogExtra(logExtra).setExtValue(extValue).setEventSource(eventSource).build());
    }

    public static void sendAdEvent(String tag, String label, boolean isAd, long adId, String logExtra, long extValue, JSONObject extJson, int eventSource) {
        DownloadGlobals.getAdDownloadApi().onAdEvent(new AdEvent.Builder().setTag(tag).setLabel(label).setIsAd(isAd).setAdId(adId).setLogExtra(logExtra).setExtValue(extValue).setExtJson(extJson).setEventSource(eventSource).build());
    }

    /**
     * The parameter order differs from the second overload, because here the JSON object comes
     * before extValue.
     */
    public static void sendAdEvent(String tag, String label, boolean isAd, long adId, JSONObject extJson, long extValue, int eventSource) {
        DownloadGlobals.getAdDownloadApi().onAdEvent(new AdEvent.Builder().setTag(tag).setLabel(label).setIsAd(isAd).setAdId(adId).setExtJson(extJson).setExtValue(extValue).setEventSource(eventSource).build());
    }
}
