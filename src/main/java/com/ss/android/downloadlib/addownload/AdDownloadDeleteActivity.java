/*
 * Asks the user to confirm deleting one download, identified by the intent's data URI, and removes
 * it if they agree. onResume takes the pending intent and clears it so that a later resume does
 * not query again, then starts an asynchronous query on the download manager. The query callback
 * reads the title, id and URL from the first row and builds a dialog. Confirming removes the
 * download by id and reports its URL to every registered status listener; confirming, cancelling
 * or dismissing all finish the activity.
 */
package com.ss.android.downloadlib.addownload;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.ss.android.download.api.config.DownloadDialogBuilder;
import com.ss.android.download.api.download.listener.DownloadStatusListener;
import com.ss.android.downloadlib.DownloadListenerRegistry;
import com.ss.android.downloadlib.R;
import com.ss.android.downloadlib.core.download.DownloadDialogs;
import com.ss.android.downloadlib.core.download.DownloadQuery;
import com.ss.android.downloadlib.core.download.SsDownloadManager;

public class AdDownloadDeleteActivity extends Activity {

    /**
     * When set but not showing, onResume shows it again; while it is set, queryDownload starts no
     * new query.
     */
    private Dialog dialog;

    /**
     * The id and URL are read from the queried row and kept for the confirm button's click
     * handler.
     */
    private long downloadId;

    private String downloadUrl;

    /**
     * Intent taken over in onResume, after which getIntent is nulled so that the same intent is
     * handled only once.
     */
    private Intent currentIntent = null;

    private Uri downloadUri = null;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so that the next onResume picks it up and queries again.
        setIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (getIntent() != null) {
            this.currentIntent = getIntent();
            // Clearing stops the query from re-running every time the activity resumes with the
            // same intent.
            setIntent(null);
            queryDownload();
        }
        Dialog dialog = this.dialog;
        if (dialog == null || dialog.isShowing()) {
            return;
        }
        this.dialog.show();
    }

    private void queryDownload() {
        if (this.dialog == null && this.currentIntent != null) {
            // The data URI names the download row to query; without one, nothing is shown and the
            // activity stays open.
            this.downloadUri = this.currentIntent.getData();
            if (this.downloadUri == null) {
                return;
            }
            SsDownloadManager.getInstance(this).getQueryHandler().startQuery(0, new DownloadQuery.QueryCallback() {
                @Override
                public void onQueryComplete(int token, Cursor cursor) {
                    try {
                        // A non-empty cursor goes to the dialog and an empty one is only logged; a
                        // null cursor, or a dialog that could not be shown, finishes the activity.
                        if (cursor != null && !cursor.moveToFirst()) {
                            Log.e("SsDownloadManager", "Empty cursor for URI " + AdDownloadDeleteActivity.this.downloadUri);
                        } else if (cursor == null || !AdDownloadDeleteActivity.this.showDeleteDialog(cursor)) {
                            AdDownloadDeleteActivity.this.finish();
                        }
                    } catch (Exception ignored) {
                        // The cursor is still closed below.
                    } finally {
                        // showDeleteDialog closes the cursor itself, so this close covers the
                        // empty-cursor and exception paths.
                        if (cursor != null) {
                            try {
                                cursor.close();
                            } catch (Exception ignored) {
                            }
                        }
                    }
                }
            }, this.downloadUri, null, null, null, null);
        }
    }

    private boolean showDeleteDialog(Cursor cursor) {
        String title;
        try {
            // The finally block closes the cursor whether or not the row was read, so callers need
            // not close it.
            if (!cursor.moveToFirst()) {
                return false;
            }
            title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
            this.downloadId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
            this.downloadUrl = cursor.getString(cursor.getColumnIndexOrThrow("uri"));
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception ignored) {
                }
            }
        }
        // A row without a title gets no dialog; returning false makes the query callback finish
        // the activity.
        if (TextUtils.isEmpty(title)) {
            Log.w("DownloadDeleteActivity", "Missing appName; skipping handle");
            return false;
        }
        String message = String.format(getString(R.string.notification_download_delete), title);
        DownloadDialogBuilder builder = DownloadDialogs.createDialogBuilder(this);
        // No dialog builder is available, so failure is reported and the caller finishes the
        // activity.
        if (builder == null) {
            return false;
        }
        builder.setTitle(R.string.tip).setMessage(message).setPositiveButton(R.string.label_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // Removal uses the row id, while the listeners receive the URL string.
                SsDownloadManager.getInstance(AdDownloadDeleteActivity.this).remove(AdDownloadDeleteActivity.this.downloadId);
                for (DownloadStatusListener listener : DownloadListenerRegistry.getInstance().getListeners()) {
                    listener.onDownloadDeleted(AdDownloadDeleteActivity.this.downloadUrl);
                }
                AdDownloadDeleteActivity.this.finish();
            }
        }).setNegativeButton(R.string.label_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                AdDownloadDeleteActivity.this.finish();
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                AdDownloadDeleteActivity.this.finish();
            }
        });
        builder.show();
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
