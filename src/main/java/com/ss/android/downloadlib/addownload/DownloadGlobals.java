/*
 * Holds process-wide download configuration in static fields: the application context, the event
 * logger and the settings. Ad-facing callers get the ad versions through lazy getters, which reuse
 * the plain object when it already implements the ad interface and otherwise wrap it in an
 * adapter. The setters must run before the first call to an ad getter, because the chosen ad
 * object is cached and a later setter does not replace it.
 */
package com.ss.android.downloadlib.addownload;

import android.content.Context;
import android.support.annotation.NonNull;

import com.ss.android.download.api.config.DownloadEventLogger;
import com.ss.android.download.api.config.DownloadListener;
import com.ss.android.download.api.config.DownloadSettings;
import com.ss.android.downloadlib.adapter.DownloadListenerAdapter;
import com.ss.android.downloadlib.adapter.DownloadSettingsAdapter;

public class DownloadGlobals {
    private static Context context;
    /**
     * The plain logger passed to setDownloadApi; getAdDownloadApi reads it once to build the
     * cached ad logger.
     */
    private static DownloadEventLogger downloadApi;
    private static DownloadListener downloadListener;
    private static DownloadSettings downloadSettings;
    private static com.ss.android.downloadad.api.config.AdDownloadEventLogger adDownloadApi;
    private static com.ss.android.downloadad.api.config.AdDownloadListener adDownloadListener;
    private static com.ss.android.downloadad.api.config.AdDownloadSettings adDownloadSettings;

    public static void setContext(@NonNull Context ctx) {
        // Keeps only the application context, so an activity passed in is not held by this field.
        context = ctx.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    public static void setDownloadApi(@NonNull DownloadEventLogger api) {
        downloadApi = api;
    }

    public static void setDownloadSettings(@NonNull DownloadSettings settings) {
        downloadSettings = settings;
    }

    public static DownloadListener getDownloadListener() {
        return downloadListener;
    }

    public static DownloadSettings getDownloadSettings() {
        return downloadSettings;
    }

    // Wraps the plain logger when it does not handle ad events itself.
    public static com.ss.android.downloadad.api.config.AdDownloadEventLogger getAdDownloadApi() {
        // If downloadApi is still null at this point, the adapter wraps null and stays cached; its
        // onAdEvent ignores events in any case.
        if (adDownloadApi == null) {
            if (downloadApi instanceof com.ss.android.downloadad.api.config.AdDownloadEventLogger) {
                adDownloadApi = (com.ss.android.downloadad.api.config.AdDownloadEventLogger) downloadApi;
            } else {
                adDownloadApi = new DownloadListenerAdapter(downloadApi);
            }
        }
        return adDownloadApi;
    }

    public static com.ss.android.downloadad.api.config.AdDownloadSettings getAdDownloadSettings() {
        // Makes the same lazy choice as the ad logger; a null downloadSettings gives an adapter
        // whose forwarding calls throw NullPointerException.
        if (adDownloadSettings == null) {
            if (downloadSettings instanceof com.ss.android.downloadad.api.config.AdDownloadSettings) {
                adDownloadSettings = (com.ss.android.downloadad.api.config.AdDownloadSettings) downloadSettings;
            } else {
                adDownloadSettings = new DownloadSettingsAdapter(downloadSettings);
            }
        }
        return adDownloadSettings;
    }
}
