package com.ss.android.downloadlib.core.download;

import android.content.Context;
import android.content.SharedPreferences;

import com.ss.android.downloadlib.addownload.DownloadGlobals;

/**
 * Reads the download engine's settings from the named preferences: max_download_threads, how many
 * downloads run at once (2 when unset).
 */
public class DownloadConfigLoader {
    private static volatile int sMaxConcurrentDownloads = 2;

    public static void load(String prefsName) {
        Context context = DownloadGlobals.getContext();
        if (context == null) {
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        sMaxConcurrentDownloads = Math.max(1, prefs.getInt("max_download_threads", sMaxConcurrentDownloads));
    }

    static int getMaxConcurrentDownloads() {
        return sMaxConcurrentDownloads;
    }
}
