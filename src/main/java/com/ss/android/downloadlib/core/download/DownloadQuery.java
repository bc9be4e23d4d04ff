/*
 * Runs a query against the download table on a new thread and posts the result back to the main
 * thread. The token is returned unchanged, so one callback can tell its queries apart. The
 * callback owns the cursor and must close it.
 */
package com.ss.android.downloadlib.core.download;

import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

/**
 * Queries the download table off the main thread and hands the cursor to the callback on the main
 * thread; the callback closes it.
 */
public class DownloadQuery {

    public interface QueryCallback {
        void onQueryComplete(int token, Cursor cursor);
    }

    private final SsDownloadManager mManager;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    DownloadQuery(SsDownloadManager manager) {
        mManager = manager;
    }

    public void startQuery(final int token, final QueryCallback callback, final Uri uri, final String[] projection,
                           final String selection, final String[] selectionArgs, final String orderBy) {
        // Each query starts its own thread rather than using a shared pool.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Cursor cursor = null;
                try {
                    cursor = mManager.query(uri, projection, selection, selectionArgs, orderBy);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final Cursor result = cursor;
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onQueryComplete(token, result);
                        } else if (result != null) {
                            result.close();
                        }
                    }
                });
            }
        }, "DownloadQuery").start();
    }
}
