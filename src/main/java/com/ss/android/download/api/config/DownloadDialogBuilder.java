package com.ss.android.download.api.config;

import android.content.DialogInterface;

/**
 * Builds the confirmation dialogs of the download engine in the host app's style.
 */
public interface DownloadDialogBuilder {
    DownloadDialogBuilder setTitle(int titleId);

    DownloadDialogBuilder setMessage(String message);

    DownloadDialogBuilder setPositiveButton(int textId, DialogInterface.OnClickListener listener);

    DownloadDialogBuilder setNegativeButton(int textId, DialogInterface.OnClickListener listener);

    DownloadDialogBuilder setOnCancelListener(DialogInterface.OnCancelListener listener);

    void show();
}
