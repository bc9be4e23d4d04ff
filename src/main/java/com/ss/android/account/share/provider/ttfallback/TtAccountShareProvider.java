/*
 * Acts as a chain link that writes and reads the shared account record through the tt content
 * provider, and forwards every other known URL unchanged to the handler from getNext(). An insert
 * runs through ShareExecutor and reports true for a returned Uri or false for Integer 0 to the
 * AccountShareCallback from AccountShareManager. When the tt provider is unknown to the system,
 * the write is handed to the next handler as the local tt URL. A query returns the parsed account
 * when rows exist; otherwise it asks the next handler for the local tt URL. Exceptions are
 * fromType 13, and the end of the chain, where the caller gets null.
 */
package com.ss.android.account.share.provider.ttfallback;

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

public class TtAccountShareProvider extends ShareHandler {

    private static final String CLASS_NAME = "com.ss.android.account.share.provider.b.a";


    @Override
    public void insertOrUpdateData(String url, final ContentValues values, final ContentResolver resolver, final int fromType) {
        // Matching is on the exact URL string; anything not listed reaches default and produces
        // neither a write nor a callback.
        switch (url) {
            case "content://com.ss.android.account.share.provider.tt/account_share":
                final Uri uri = Uri.parse(url);
                // The action yields a Uri on success, Integer 1 after a hand-off to the next
                // handler, or Integer 0 for any other failure, including an unknown provider with
                // no next handler.
                ShareExecutor.execute(
                        new ShareAction2() {
                            @Override
                            public Object call() {
                                try {
                                    return resolver.insert(uri, values);
                                } catch (Exception e) {
                                    // provider not installed: hand over to the next handler
                                    if (e.toString().contains("Unknown URL")) {
                                        if (getNext() != null) {
                                            // The fallback target is the local tt URL rather than
                                            // the URL this call received, so the next handler is
                                            // asked for a different provider.
                                            getNext().insertOrUpdateData("content://com.ss.android.article.local.share.provider.tt/account_share", values, resolver, fromType);
                                            return new Integer(1);
                                        }
                                    }
                                }
                                return new Integer(0);
                            }
                        },
                        new ShareCallback() {

                            @Override
                            public void onResult(Object result) {
                                // Integer 1 and a null insert result match neither branch, so only
                                // a Uri or Integer 0 produces a report here.
                                if (result instanceof Uri) {
                                    AccountShareManager.getCallback(AccountShareCallback.class).onResult(true);
                                } else if (result instanceof Integer && (Integer) result == 0) {
                                    AccountShareManager.getCallback(AccountShareCallback.class).onResult(false);
                                }
                            }
                        });
                break;

            // Each remaining URL is forwarded as the same string it arrived with, so this handler
            // only acts on the tt provider URL.
            case "content://com.ss.android.article.local.share.provider.tt/account_share":
                if (this.getNext() != null) {
                    getNext().insertOrUpdateData("content://com.ss.android.article.local.share.provider.tt/account_share", values, resolver, fromType);
                }
                break;
            case "content://com.ss.android.account.share.provider.lite/account_share":
                if (getNext() != null) {
                    getNext().insertOrUpdateData("content://com.ss.android.account.share.provider.lite/account_share", values, resolver, fromType);
                }
                break;

            case "content://com.ss.android.account.share.provider.video/account_share":
                if (getNext() != null) {
                    getNext().insertOrUpdateData("content://com.ss.android.account.share.provider.video/account_share", values, resolver, fromType);
                }
                break;
            case "content://com.ss.android.account.share.provider.wenda/account_share":
                if (getNext() != null) {
                    getNext().insertOrUpdateData("content://com.ss.android.account.share.provider.wenda/account_share", values, resolver, fromType);
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void queryData(String url, final ContentResolver resolver, final int fromType) {
        switch (url) {
            // Only the tt provider URL runs a query; the other listed URLs and default do nothing
            // and never call back.
            case "content://com.ss.android.account.share.provider.tt/account_share":
                final Uri uri = Uri.parse(url);
                try {
                    ShareExecutor.execute(
                            new ShareAction2() {
                                @Override
                                public Object call() {
                                    return resolver.query(uri, AccountDbHelper.PROJECTION, null, null, null);
                                }
                            }, new ShareCallback() {

                                @Override
                                public void onResult(Object result) {
                                    if (result instanceof Cursor) {
                                        Cursor cursor = (Cursor) result;
                                        try {
                                            // The return inside try still runs the finally block,
                                            // so the cursor is closed after parseAccount reads it.
                                            if (cursor.getCount() > 0) {
                                                AccountShareManager.getCallback(AccountShareCallback.class).onResult(parseAccount(cursor, fromType));
                                                return;
                                            }
                                        } finally {
                                            closeCursor(cursor);
                                        }
                                    }
                                    // With fromType 13, a missing, null or empty result ends the
                                    // lookup here with null instead of consulting the next
                                    // handler.
                                    if (fromType == 13) {
                                        AccountShareManager.getCallback(AccountShareCallback.class).onResult(null);
                                        return;
                                    }

                                    if (getNext() != null) {
                                        // Any other fromType continues to the local tt URL on the
                                        // next handler, or gets null if the chain ends here.
                                        getNext().queryData("content://com.ss.android.article.local.share.provider.tt/account_share", resolver, fromType);
                                    } else {
                                        AccountShareManager.getCallback(AccountShareCallback.class).onResult(null);
                                    }
                                }
                            });

                } catch (Exception e) {
                    // Only an exception thrown by ShareExecutor.execute while scheduling lands
                    // here, and the caller receives null.
                    e.printStackTrace();
                    AccountShareManager.getCallback(AccountShareCallback.class).onResult(null);
                } finally {
                    closeCursor(null);
                }
                break;
            case "content://com.ss.android.article.local.share.provider.tt/account_share":
            case "content://com.ss.android.account.share.provider.lite/account_share":
            case "content://com.ss.android.account.share.provider.video/account_share":
            case "content://com.ss.android.account.share.provider.wenda/account_share":
            default:
                break;
        }
    }


}
