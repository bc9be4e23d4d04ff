/*
 * Handles the video and wenda account-share URLs as a final step that never calls getNext(),
 * reporting through the AccountShareCallback from AccountShareManager. Both URLs share one path,
 * and the provider actually used is picked by fromType rather than by the URL: 32 selects video
 * and 1165 selects wenda. Inserts report true for a returned Uri and false otherwise. Queries
 * deliver the parsed account when the cursor has rows and null in every other outcome. queryData
 * answers null at once for fromType 35 or 13, before the URL is examined.
 */
package com.ss.android.account.share.provider.videowenda;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.ss.android.account.share.AccountShareCallback;
import com.ss.android.account.share.AccountShareManager;
import com.ss.android.account.share.db.AccountDbHelper;
import com.ss.android.account.share.executor.ShareAction2;
import com.ss.android.account.share.executor.ShareCallback;
import com.ss.android.account.share.executor.ShareExecutor;
import com.ss.android.account.share.provider.ShareHandler;

public class VideoWendaShareProvider extends ShareHandler {

    private static final String CLASS_NAME = "com.ss.android.account.share.provider.d.a";

    @Override
    public void insertOrUpdateData(String url, final ContentValues values, final ContentResolver resolver, final int fromType) {
        switch (url) {
            case "content://com.ss.android.account.share.provider.video/account_share":

            case "content://com.ss.android.account.share.provider.wenda/account_share":
                // Either URL takes this branch, and the target comes from fromType alone; for
                // example, a video URL with fromType 1165 writes to the wenda provider.
                ShareExecutor.execute(
                        new ShareAction2() {
                            @Override
                            public Object call() {
                                try {
                                    if (fromType == 32) {
                                        return resolver.insert(Uri.parse("content://com.ss.android.account.share.provider.video/account_share"), values);
                                    } else if (fromType == 1165) {
                                        return resolver.insert(Uri.parse("content://com.ss.android.account.share.provider.wenda/account_share"), values);
                                    }
                                } catch (Exception ignore) {
                                    // ignore
                                }
                                // Reached for any fromType other than 32 or 1165 and after any
                                // insert exception, so both cases report false.
                                return new Integer(0);
                            }
                        },
                        new ShareCallback() {

                            @Override
                            public void onResult(Object result) {
                                // A null result from insert is neither a Uri nor an Integer, so
                                // nothing is reported for it.
                                if (result instanceof Uri) {
                                    AccountShareManager.getCallback(AccountShareCallback.class).onResult(true);
                                } else if (result instanceof Integer && (Integer) result == 0) {
                                    AccountShareManager.getCallback(AccountShareCallback.class).onResult(false);
                                }
                            }
                        });
                break;
            // These URLs belong to other handlers in the chain; here they cause no write and no
            // callback.
            case "content://com.ss.android.account.share.provider.tt/account_share":
            case "content://com.ss.android.article.local.share.provider.tt/account_share":
            case "content://com.ss.android.account.share.provider.lite/account_share":
            default:
                break;

        }
    }

    @Override
    public void queryData(String url, final ContentResolver resolver, final int fromType) {
        // This check runs before the URL switch, so fromType 35 or 13 gets null for every URL,
        // including ones the switch would ignore.
        if (fromType == 35
                || fromType == 13
                ) {
            AccountShareManager.getCallback(AccountShareCallback.class).onResult(null);
            return;
        }

        switch (url) {
            case "content://com.ss.android.account.share.provider.video/account_share":
            case "content://com.ss.android.account.share.provider.wenda/account_share":
                try {
                    ShareExecutor.execute(
                            new ShareAction2() {
                                @Override
                                public Object call() {
                                    // As with inserts, fromType alone decides the provider; any
                                    // other value returns Integer 0, which onResult treats as no
                                    // account found.
                                    if (fromType == 32) {
                                        return resolver.query(Uri.parse("content://com.ss.android.account.share.provider.video/account_share"), AccountDbHelper.PROJECTION, null, null, null);
                                    } else if (fromType == 1165) {
                                        return resolver.query(Uri.parse("content://com.ss.android.account.share.provider.wenda/account_share"), AccountDbHelper.PROJECTION, null, null, null);
                                    }
                                    return new Integer(0);
                                }
                            }, new ShareCallback() {

                                @Override
                                public void onResult(Object result) {
                                    if (result instanceof Cursor) {
                                        Cursor cursor = (Cursor) result;
                                        try {
                                            // Returning inside try still runs the finally block,
                                            // so the cursor is closed after parseAccount reads it.
                                            if (cursor.getCount() > 0) {
                                                AccountShareManager.getCallback(AccountShareCallback.class).onResult(parseAccount(cursor, fromType));
                                                return;
                                            }
                                        } finally {
                                            closeCursor(cursor);
                                        }
                                    }
                                    // An empty cursor, a null query result or the Integer 0 above
                                    // all end here; no next handler is consulted, so null is the
                                    // final answer.
                                    AccountShareManager.getCallback(AccountShareCallback.class).onResult(null);
                                }
                            });

                } catch (Exception e) {
                    // Only an exception thrown while handing the work to ShareExecutor reaches
                    // this point, and the caller receives null.
                    e.printStackTrace();
                    AccountShareManager.getCallback(AccountShareCallback.class).onResult(null);
                } finally {
                    closeCursor(null);
                }
                break;
            case "content://com.ss.android.account.share.provider.tt/account_share":
            case "content://com.ss.android.article.local.share.provider.tt/account_share":
            case "content://com.ss.android.account.share.provider.lite/account_share":
            default:
                break;
        }
    }
}
