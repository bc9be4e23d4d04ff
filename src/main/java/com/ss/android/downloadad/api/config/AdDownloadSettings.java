package com.ss.android.downloadad.api.config;

import com.ss.android.download.api.config.DownloadSettings;

public interface AdDownloadSettings extends DownloadSettings {
    /**
     * Extra data the host app adds to ad downloads; may be null.
     */
    String getExtra();
}
