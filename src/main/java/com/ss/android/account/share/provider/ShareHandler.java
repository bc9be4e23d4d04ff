/*
 * Base of a handler chain. Each handler holds its successor in mNext, which ShareDispatcher sets,
 * and subclasses forward the queries or inserts they do not serve. It also gives subclasses cursor
 * helpers. parseAccount picks one row from an account_share cursor by the caller's login type and
 * copies it into a ShareAccount. closeCursor closes a cursor and ignores errors.
 */
package com.ss.android.account.share.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.ss.android.account.share.model.ShareAccount;

public abstract class ShareHandler {

    private static final String TAG = "com.ss.android.account.share.provider.a";

    /**
     * Null marks the end of the chain, so subclasses check getNext before forwarding.
     */
    protected ShareHandler mNext;

    public ShareHandler() {

    }

    public ShareHandler getNext() {
        return mNext;
    }

    public void setNext(ShareHandler next) {
        mNext = next;
    }

    public abstract void queryData(String uri, ContentResolver resolver, int accountShareType);

    public abstract void insertOrUpdateData(String uri, ContentValues values, ContentResolver resolver, int accountShareType);


    // Picks the online account row that matches the login type; unknown types yield an empty account.
    public ShareAccount parseAccount(Cursor cursor, int loginType) {
        // Starts as an empty account, so the result is never null. The cursor is read from its
        // current position onward and left where the loop stopped; the caller closes it.
        ShareAccount account = new ShareAccount();
        switch (loginType) {
            // Types -13 and 13 each accept only an online row of their own type, and the first
            // such row wins.
            case -13:
                while (cursor.moveToNext()) {
                    int accountType = cursor.getInt(cursor.getColumnIndex("account_type"));
                    int accountOnline = cursor.getInt(cursor.getColumnIndex("account_online"));
                    if (accountType == -13 && accountOnline == 1) {
                        account = fillAccount(account, cursor);
                        break;
                    }
                }
                break;
            case 13:
                while (cursor.moveToNext()) {
                    int accountType = cursor.getInt(cursor.getColumnIndex("account_type"));
                    int accountOnline = cursor.getInt(cursor.getColumnIndex("account_online"));
                    if (accountType == 13 && accountOnline == 1) {
                        account = fillAccount(account, cursor);
                        break;
                    }
                }
                break;
            case 32:
            case 1165:
                // An online type 13 row wins; otherwise the last online type 35 row is kept.
                while (cursor.moveToNext()) {
                    int accountType = cursor.getInt(cursor.getColumnIndex("account_type"));
                    int accountOnline = cursor.getInt(cursor.getColumnIndex("account_online"));
                    if (accountType == 13 && accountOnline == 1) {
                        account = fillAccount(account, cursor);
                        break;
                    } else if (accountType == 35 && accountOnline == 1) {
                        // There is no break here, so a later online type 35 row overwrites an
                        // earlier one. For example, rows (35, online), (35, online) keep the
                        // second row, while (35, online), (13, online) end with the 13 row.
                        account = fillAccount(account, cursor);
                    }
                }
                break;
            // Login type 35 never takes a type 35 row; it accepts only an online type 13 row.
            case 35:
                while (cursor.moveToNext()) {
                    int accountType = cursor.getInt(cursor.getColumnIndex("account_type"));
                    int accountOnline = cursor.getInt(cursor.getColumnIndex("account_online"));
                    if (accountType == 13 && accountOnline == 1) {
                        account = fillAccount(account, cursor);
                        break;
                    }
                }
                break;
            default:
                break;
        }
        Log.e(TAG, "base=================query value: " + account.describe());
        return account;
    }

    /**
     * Overwrites every field of the same object from the current row, so the last row copied wins
     * in full. parseAccount always passes a new object, so the null check does not apply to those
     * calls.
     */
    private ShareAccount fillAccount(ShareAccount account, Cursor cursor) {
        if (account != null) {
            account.setUserId(cursor.getString(cursor.getColumnIndex("user_id")));
            account.setUserName(cursor.getString(cursor.getColumnIndex("user_name")));
            account.setUserAvatar(cursor.getString(cursor.getColumnIndex("user_avatar")));
            account.setUserSession(cursor.getString(cursor.getColumnIndex("user_session")));
            account.setAccountType(cursor.getInt(cursor.getColumnIndex("account_type")));
            account.setAccountOnline(cursor.getInt(cursor.getColumnIndex("account_online")));
            account.setFromInstallId(cursor.getString(cursor.getColumnIndex("from_install_id")));
        }
        return account;
    }


    /**
     * A null or already closed cursor is skipped, and any exception from close is dropped. This
     * lets finally blocks and callbacks call it without further checks.
     */
    public void closeCursor(Cursor cursor) {
        try {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception ignored) {
        }
    }

}
