package com.ss.android.download.api.config;

import android.content.Context;

/**
 * What the host app supplies to the download engine: its dialogs, its views, and the chance to
 * handle a download URL itself.
 */
public interface DownloadSettings {
    DownloadDialogBuilder createDialogBuilder(Context context);

    DownloadUiProvider getUiProvider(Context context);

    /**
     * True when the app handled the URL, so the engine does not download it.
     */
    boolean handleDownloadUrl(Context context, String downloadUrl);
}
