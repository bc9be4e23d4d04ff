/*
 * Exposes one "account_share" SQLite table through five content authorities, so other processes
 * can insert and read shared account rows. Every authority with the path account_share gets its
 * own match code, but insert and query treat all five alike and use the same table from the
 * AccountDbHelper made in onCreate. Insert replaces a conflicting row and notifies observers of
 * the incoming URI. Query registers the returned cursor on that same URI, so its observers are
 * told of writes made through the same authority. Delete and update change nothing and report zero
 * rows.
 */
package com.ss.android.account.share.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.util.Log;

import com.bytedance.common.utility.Logger;
import com.ss.android.account.share.db.AccountDbHelper;

public class AccountShareProvider extends ContentProvider {
    private static final String TAG = AccountShareProvider.class.getName();
    /**
     * The matcher returns NO_MATCH (-1) for any URI not registered below, and that sends the
     * request to the default branches.
     */
    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // Each authority maps to its own code, and the codes must agree with the constants below
        // and with the case labels in getType.
        URI_MATCHER.addURI("com.ss.android.account.share.provider.tt", "account_share", 1);
        URI_MATCHER.addURI("com.ss.android.article.local.share.provider.tt", "account_share", 5);
        URI_MATCHER.addURI("com.ss.android.account.share.provider.lite", "account_share", 2);
        URI_MATCHER.addURI("com.ss.android.account.share.provider.video", "account_share", 3);
        URI_MATCHER.addURI("com.ss.android.account.share.provider.wenda", "account_share", 4);
    }

    private static final int The_Account = 1;
    private static final int LITE_Account = 2;
    private static final int VIDEO_Account = 3;
    private static final int WENDA_Account = 4;
    private static final int The_Account_LOCAL = 5;

    /**
     * Assigned once in onCreate; insert and query depend on it being set before they run.
     */
    private AccountDbHelper dbHelper;

    @Override
    public boolean onCreate() {
        dbHelper = new AccountDbHelper(getContext());
        return true;
    }

    @Override
    public synchronized Uri insert(@NonNull Uri uri, ContentValues values) {
        switch (URI_MATCHER.match(uri)) {
            case The_Account:
            case LITE_Account:
            case VIDEO_Account:
            case WENDA_Account:
            case The_Account_LOCAL:
                if (Logger.debug()) {
                    Logger.e(TAG, "insert uri: " + uri);
                }
                Uri mUri = null;
                try {
                    final SQLiteDatabase db = dbHelper.getWritableDatabase();
                    // CONFLICT_REPLACE removes any row that clashes on a unique or primary key and
                    // inserts the new values, so inserting the same account again updates it
                    // instead of failing. The long row id is narrowed to int.
                    int rowId = (int) db.insertWithOnConflict("account_share", null,
                            values, SQLiteDatabase.CONFLICT_REPLACE);
                    // insertWithOnConflict returns -1 when no row was written, and the caller then
                    // gets null instead of a URI.
                    if (rowId == -1) return null;
                    mUri = ContentUris.withAppendedId(uri, rowId);
                    if (getContext().getContentResolver() == null) return mUri;
                    // Observers of the base URI are notified, not observers of the per-row URI.
                    getContext().getContentResolver().notifyChange(uri, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return mUri;
            default:
                Log.e(TAG, "insert Unknown uri: " + uri + URI_MATCHER.match(uri));
        }
        return null;
    }

    @Override
    public synchronized Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        switch (URI_MATCHER.match(uri)) {
            case The_Account:
            case LITE_Account:
            case VIDEO_Account:
            case WENDA_Account:
            case The_Account_LOCAL:
                if (Logger.debug()) {
                    Logger.e(TAG, "tt query uri: " + uri);
                }
                Cursor mCursor = null;
                try {
                    SQLiteDatabase db = dbHelper.getReadableDatabase();
                    // The columns always come from AccountDbHelper.PROJECTION. Selection, its
                    // arguments and the sort order come from the caller.
                    mCursor = db.query("account_share", AccountDbHelper.PROJECTION,
                            selection, selectionArgs, null, null, sortOrder);
                    if (getContext().getContentResolver() == null) return mCursor;
                    // Ties the cursor to the request URI, so a later notifyChange from insert on
                    // that URI tells the cursor's observers to query again.
                    mCursor.setNotificationUri(getContext().getContentResolver(), uri);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return mCursor;
            default:
                if (Logger.debug()) {
                    Logger.e(TAG, "tt query Unknown uri: " + uri + URI_MATCHER.match(uri));
                }
        }
        return null;
    }

    @Override
    public String getType(@NonNull Uri uri) {
        switch (URI_MATCHER.match(uri)) {
            case 1:
                return "com.ss.android.account.share.provider.tt";
            case 2:
                return "com.ss.android.account.share.provider.lite";
            case 3:
                return "com.ss.android.account.share.provider.video";
            case 4:
                return "com.ss.android.account.share.provider.wenda";
            case 5:
                return "com.ss.android.article.local.share.provider.tt";
            default:
                throw new IllegalArgumentException("Unknown uri: " + uri);
        }
    }

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
