package com.ss.android.newmedia.download;

import android.content.Context;

import com.ss.android.downloadlib.addownload.AdDownloadInitializer;

/**
 * Sets up the download engine for the app's own and ad downloads.
 */
public class DownloadInstaller {

    public static void install(Context context) {
        if (context == null) {
            return;
        }
        AdDownloadInitializer.init(context.getApplicationContext());
    }
}
