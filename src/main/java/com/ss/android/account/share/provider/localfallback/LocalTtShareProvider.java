/*
 * Acts as one link in a chain of ShareHandler objects that writes and reads a shared account
 * record through content providers. It handles only the local tt provider URL itself and passes
 * the other known URLs to the handler returned by getNext(). Writes run resolver.insert through
 * ShareExecutor and report true or false to the AccountShareCallback held by AccountShareManager.
 * A failed insert whose message mentions an unknown URL is redirected to the lite URL on the next
 * handler instead. Reads deliver the parsed account when the cursor has rows; otherwise they ask
 * the next handler to query the lite URL, or report null at the end of the chain.
 */
package com.ss.android.account.share.provider.localfallback;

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
import com.ss.android.account.share.provider.legacy.LiteHandler;

public class LocalTtShareProvider extends ShareHandler {

    private static final String CLASS_NAME = LiteHandler.class.getName();

    /**
     * Dispatches on the exact URL string, so a URL that differs in any character falls to default
     * and is dropped with no callback at all.
     */
    @Override
    public void insertOrUpdateData(String url, final ContentValues values, final ContentResolver resolver, final int fromType) {

        switch (url) {
            case "content://com.ss.android.article.local.share.provider.tt/account_share":
                final Uri uri = Uri.parse(url);
                // The action's return value is what onResult below receives: a Uri from a
                // successful insert, Integer 1 when the write was handed to the next handler, or
                // Integer 0 for any other failure or when no next handler exists.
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
                                            getNext().insertOrUpdateData("content://com.ss.android.account.share.provider.lite/account_share", values, resolver, fromType);
                                            // Returning 1 rather than 0 keeps the callback below
                                            // silent, leaving the outcome to the handed-over call
                                            // on the next handler.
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
                                // Integer 1 matches neither branch, so a redirected write reports
                                // nothing here; a null returned by insert is neither a Uri nor an
                                // Integer and also reports nothing.
                                if (result instanceof Uri) {
                                    AccountShareManager.getCallback(AccountShareCallback.class).onResult(true);
                                } else if (result instanceof Integer && (Integer) result == 0) {
                                    AccountShareManager.getCallback(AccountShareCallback.class).onResult(false);
                                }
                            }
                        });
                break;

            case "content://com.ss.android.account.share.provider.tt/account_share":
            // Both the tt and lite URLs are forwarded as the lite URL, so this handler never
            // writes to either provider itself.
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

    /**
     * Only the local tt URL starts a query; every other case returns without touching the chain or
     * the callback.
     */
    @Override
    public void queryData(String url, final ContentResolver resolver, final int fromType) {
        switch (url) {
            case "content://com.ss.android.article.local.share.provider.tt/account_share":
                final Uri uri = Uri.parse(url);
                try {
                    ShareExecutor.execute(
                            new ShareAction2() {
                                @Override
                                public Object call() {
                                    // The Cursor, or null, becomes the result passed to onResult;
                                    // unlike the insert path, an exception here is not caught
                                    // inside the action.
                                    return resolver.query(uri, AccountDbHelper.PROJECTION, null, null, null);
                                }
                            }, new ShareCallback() {

                                @Override
                                public void onResult(Object result) {
                                    if (result instanceof Cursor) {
                                        Cursor cursor = (Cursor) result;
                                        try {
                                            // Because the return sits inside try, the finally
                                            // block still closes the cursor after parseAccount has
                                            // read it; an empty cursor is closed and then falls
                                            // through to the chain, the same as a null result.
                                            if (cursor.getCount() > 0) {
                                                AccountShareManager.getCallback(AccountShareCallback.class).onResult(parseAccount(cursor, fromType));
                                                return;
                                            }
                                        } finally {
                                            closeCursor(cursor);
                                        }
                                    }
                                    // Any outcome without rows moves on to the lite URL, so the
                                    // caller hears null only when no next handler exists.
                                    if (getNext() != null) {
                                        getNext().queryData("content://com.ss.android.account.share.provider.lite/account_share", resolver, fromType);
                                    } else {
                                        AccountShareManager.getCallback(AccountShareCallback.class).onResult(null);
                                    }
                                }
                            });

                } catch (Exception e) {
                    // Reached only when an exception escapes ShareExecutor.execute itself; the
                    // caller is then told null.
                    e.printStackTrace();
                    AccountShareManager.getCallback(AccountShareCallback.class).onResult(null);
                } finally {
                    closeCursor(null);
                }
                break;
            case "content://com.ss.android.account.share.provider.tt/account_share":
            case "content://com.ss.android.account.share.provider.lite/account_share":
            case "content://com.ss.android.account.share.provider.video/account_share":
            case "content://com.ss.android.account.share.provider.wenda/account_share":
            default:
                break;
        }
    }
}
