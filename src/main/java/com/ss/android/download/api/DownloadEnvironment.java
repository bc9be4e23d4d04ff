package com.ss.android.download.api;

import android.content.Context;

/**
 * Where the download engine runs: the application context it works in.
 */
public interface DownloadEnvironment {
    Context getContext();
}
