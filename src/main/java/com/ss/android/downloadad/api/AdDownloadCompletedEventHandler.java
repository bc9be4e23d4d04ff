package com.ss.android.downloadad.api;

/**
 * Reports an ad's app download that has finished.
 */
public interface AdDownloadCompletedEventHandler {
    void onDownloadCompleted(long adId, String logExtra);
}
