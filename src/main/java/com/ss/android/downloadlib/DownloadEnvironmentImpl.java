/*
 * Keeps the application context of the context passed to create, so the engine never holds an
 * Activity. Each create call builds a new instance.
 */
package com.ss.android.downloadlib;

import android.content.Context;

import com.ss.android.download.api.DownloadEnvironment;

public class DownloadEnvironmentImpl implements DownloadEnvironment {
    private final Context mContext;

    private DownloadEnvironmentImpl(Context context) {
        mContext = context.getApplicationContext();
    }

    public static DownloadEnvironment create(Context context) {
        return new DownloadEnvironmentImpl(context);
    }

    @Override
    public Context getContext() {
        return mContext;
    }
}
