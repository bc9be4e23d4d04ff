/*
 * Supplies the confirmation dialogs of the download engine. The host app's settings, read from
 * DownloadGlobals, are asked first for a builder. Only when no settings are registered, or they
 * return null, does AlertBuilder wrap a platform AlertDialog.Builder. Callers chain the setters
 * and then call show, whichever builder they get.
 */
package com.ss.android.downloadlib.core.download;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.ss.android.download.api.config.DownloadDialogBuilder;
import com.ss.android.download.api.config.DownloadSettings;
import com.ss.android.downloadlib.addownload.DownloadGlobals;

/**
 * The download engine's dialogs: built by the host app's settings when it supplies a builder, else
 * plain alert dialogs.
 */
public class DownloadDialogs {

    public static DownloadDialogBuilder createDialogBuilder(Context context) {
        DownloadSettings settings = DownloadGlobals.getDownloadSettings();
        if (settings != null) {
            DownloadDialogBuilder builder = settings.createDialogBuilder(context);
            if (builder != null) {
                return builder;
            }
        }
        // Without a host builder and without a context there is no dialog, so callers must handle
        // null.
        return context == null ? null : new AlertBuilder(context);
    }

    /**
     * Forwards each call to AlertDialog.Builder and returns itself so calls can be chained.
     */
    private static class AlertBuilder implements DownloadDialogBuilder {
        private final AlertDialog.Builder mBuilder;

        AlertBuilder(Context context) {
            // show needs a context that can host a window, such as an Activity, for the dialog to
            // appear.
            mBuilder = new AlertDialog.Builder(context);
        }

        @Override
        public DownloadDialogBuilder setTitle(int titleId) {
            mBuilder.setTitle(titleId);
            return this;
        }

        @Override
        public DownloadDialogBuilder setMessage(String message) {
            mBuilder.setMessage(message);
            return this;
        }

        @Override
        public DownloadDialogBuilder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            mBuilder.setPositiveButton(textId, listener);
            return this;
        }

        @Override
        public DownloadDialogBuilder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            mBuilder.setNegativeButton(textId, listener);
            return this;
        }

        @Override
        public DownloadDialogBuilder setOnCancelListener(DialogInterface.OnCancelListener listener) {
            mBuilder.setOnCancelListener(listener);
            return this;
        }

        @Override
        public void show() {
            // Builds the dialog from everything set so far and shows it.
            mBuilder.show();
        }
    }
}
