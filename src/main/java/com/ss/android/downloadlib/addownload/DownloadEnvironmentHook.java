/*
 * Gives the download engine its context: the application context of the one passed in, or that
 * context itself when it has no application context.
 */
package com.ss.android.downloadlib.addownload;

import android.content.Context;

import com.ss.android.download.api.DownloadEnvironment;

/**
 * The application the download engine works in.
 */
public class DownloadEnvironmentHook implements DownloadEnvironment {
    private final Context mContext;

    public DownloadEnvironmentHook(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    @Override
    public Context getContext() {
        return mContext;
    }
}
