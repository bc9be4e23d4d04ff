/*
 * Serves the "lite" authority in the share chain. A query reads that provider through
 * ShareExecutor. A non-empty cursor becomes a ShareAccount through parseAccount and goes to the
 * AccountShareCallback. A missing or empty cursor falls through to the next handler with the video
 * URI. An insert on the lite URI writes through the resolver and reports the login state. Other
 * known URIs go to the next handler, and the tt and local tt URIs are rewritten to the video URI
 * first. Results reach the callback from ShareCallback, never as return values.
 */
package com.ss.android.account.share.provider.legacy;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.ss.android.account.share.AccountShareManager;
import com.ss.android.account.share.AccountShareCallback;
import com.ss.android.account.share.db.AccountDbHelper;
import com.ss.android.account.share.model.ShareAccount;
import com.ss.android.account.share.task.ShareTask;
import com.ss.android.account.share.task.ShareCallback;
import com.ss.android.account.share.task.ShareExecutor;
import com.ss.android.account.share.provider.ShareHandler;

public class LiteHandler extends ShareHandler {

    private final static String TAG = "com.ss.android.account.share.provider.a.a";

    @Override
    public void queryData(String uri, final ContentResolver resolver, final int accountShareType) {
        // Login types 35 and 13 get no shared account.
        if (accountShareType != 35 && accountShareType != 13) {
            // Only the lite URI is handled. Any other uri string ends the method without calling
            // the callback or the next handler.
            switch (uri) {
                case "content://com.ss.android.account.share.provider.lite/account_share":
                    final Uri parsedUri = Uri.parse(uri);
                    Cursor cursor = null;
                    try {
                        // The query runs as a ShareTask and its result arrives in onResult, so
                        // this method returns before any account is delivered.
                        ShareExecutor.execute(new ShareTask() {
                            @Override
                            public Object call() {
                                return resolver.query(parsedUri, AccountDbHelper.PROJECTION, null, null, null);
                            }
                        }, new ShareCallback() {
                            @Override
                            public void onResult(Object result) {
                                Cursor mCursor = null;
                                // A null or non-Cursor result takes the same fallback path as an
                                // empty cursor.
                                if (result instanceof Cursor) {
                                    mCursor = (Cursor) result;
                                    if (mCursor.getCount() > 0) {
                                        // parseAccount reads the cursor before it is closed. The
                                        // account can still be empty if no row fits the login
                                        // type.
                                        ShareAccount account = parseAccount(mCursor, accountShareType);
                                        closeCursor(mCursor);
                                        AccountShareManager.getCallback(AccountShareCallback.class).setAccount(account);
                                        return;
                                    }
                                }
                                closeCursor(mCursor);
                                // Falls back to the video URI at the next handler. With no next
                                // handler the callback gets null, so a waiting caller still
                                // receives an answer.
                                if (getNext() != null) {
                                    getNext().queryData("content://com.ss.android.account.share.provider.video/account_share", resolver, accountShareType);
                                } else {
                                    AccountShareManager.getCallback(AccountShareCallback.class).setAccount(null);
                                }
                            }
                        });
                    } catch (Exception e) {
                        // Exceptions thrown while the task is being submitted are reported to the
                        // callback as no account.
                        e.printStackTrace();
                        AccountShareManager.getCallback(AccountShareCallback.class).setAccount(null);
                    } finally {
                        // cursor is never assigned in this method, so this close does nothing.
                        closeCursor(cursor);
                    }

                    break;
                case "content://com.ss.android.account.share.provider.video/account_share":
                case "content://com.ss.android.account.share.provider.wenda/account_share":
                case "content://com.ss.android.account.share.provider.tt/account_share":
                case "content://com.ss.android.article.local.share.provider.tt/account_share":
                default:
                    break;
            }
            return;
        }
        // Reached for login types 35 and 13; the callback is told there is no shared account.
        AccountShareManager.getCallback(AccountShareCallback.class).setAccount(null);
    }

    @Override
    public void insertOrUpdateData(String uri, final ContentValues values, final ContentResolver resolver, int accountShareType) {
        // A uri other than the five listed strings matches no case and is ignored.
        switch (uri) {
            case "content://com.ss.android.account.share.provider.lite/account_share":
                final Uri parsedUri = Uri.parse(uri);
                ShareExecutor.execute(new ShareTask() {
                    @Override
                    public Object call() {
                        try {
                            // A Uri result means the row was written, and onResult then marks the
                            // user as logged in.
                            return resolver.insert(parsedUri, values);
                        } catch (Exception e) {
                            // An insert into an authority not present on the device fails with
                            // "Unknown URL". That case goes to the next handler with the video
                            // URI, and 1 is returned so onResult leaves the login state alone. Any
                            // other failure returns 0.
                            if (e.toString().contains("Unknown URL")) {
                                if (getNext() != null) {
                                    getNext().insertOrUpdateData("content://com.ss.android.account.share.provider.video/account_share", values, resolver, accountShareType);
                                    return 1;
                                }
                                return 0;
                            }
                            return 0;
                        }
                    }
                }, new ShareCallback() {
                    @Override
                    public void onResult(Object result) {
                        if (result instanceof Uri) {
                            AccountShareManager.getCallback(AccountShareCallback.class).setLoggedIn(true);
                        } else if (result instanceof Integer) {
                            // 0 means the insert failed with nothing left to try, so the user is
                            // marked logged out. 1 means another handler took over. A null result
                            // changes nothing.
                            if ((int) result == 0) {
                                AccountShareManager.getCallback(AccountShareCallback.class).setLoggedIn(false);
                            }
                        }
                    }
                });
                break;
            case "content://com.ss.android.account.share.provider.video/account_share":
                // Video and wenda URIs are passed on unchanged to the next handler, which in the
                // dispatcher's chain is VideoWendaShareProvider.
                if (getNext() != null) {
                    getNext().insertOrUpdateData("content://com.ss.android.account.share.provider.video/account_share", values, resolver, accountShareType);
                }
                break;
            case "content://com.ss.android.account.share.provider.wenda/account_share":
                if (getNext() != null) {
                    getNext().insertOrUpdateData("content://com.ss.android.account.share.provider.wenda/account_share", values, resolver, accountShareType);
                }
                break;
            case "content://com.ss.android.account.share.provider.tt/account_share":
            case "content://com.ss.android.article.local.share.provider.tt/account_share":
                // Both tt URIs are rewritten to the video URI before forwarding.
                if (getNext() != null) {
                    getNext().insertOrUpdateData("content://com.ss.android.account.share.provider.video/account_share", values, resolver, accountShareType);
                }
                break;
        }
    }

}
