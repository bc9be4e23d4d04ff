/*
 * Turns a finished ad download into a "download_finish" event tagged "embeded_ad" and sends it
 * through AdEventSender. One shared instance serves every caller. Ad ids of zero or below are
 * dropped without sending anything.
 */
package com.ss.android.downloadlib;

import com.ss.android.downloadad.api.AdDownloadCompletedEventHandler;
import com.ss.android.downloadlib.addownload.AdEventSender;

/**
 * Sends the "download_finish" ad event of a finished ad download.
 */
public class AdDownloadCompletedEventHandlerImpl implements AdDownloadCompletedEventHandler {
    private static final AdDownloadCompletedEventHandlerImpl sInstance = new AdDownloadCompletedEventHandlerImpl();

    public static AdDownloadCompletedEventHandlerImpl getInstance() {
        return sInstance;
    }

    @Override
    public void onDownloadCompleted(long adId, String logExtra) {
        if (adId <= 0) {
            return;
        }
        AdEventSender.sendAdEvent("embeded_ad", "download_finish", true, adId, logExtra, 0, 0);
    }
}
