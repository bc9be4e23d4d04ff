/*
 * Exposes the feed cache table through content URIs. The bare table path supports query, insert,
 * update and delete, while a numeric item path supports only update and delete, keyed by the
 * primary-key column. Each data call goes through the shared helper's database, and writes that
 * touch rows notify observers, so cursors returned by query, which register on their URI, can
 * reload. Unknown URIs throw only in debug builds; otherwise the call does nothing and returns
 * null, 0 or a URI ending in 0.
 */
package com.ss.android.article.wenda.feed.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.bytedance.common.utility.Logger;
import com.ss.android.article.wenda.feed.db.FeedContract.FeedColumns;

/**
 * 信息流缓存数据库的ContentProvider，数据变化时通知对应的uri。
 */
public class FeedProvider extends ContentProvider {

    private static final String TAG = "FeedProvider";

    /**
     * Maps the table path to 1 and a path with one numeric segment to 2; "#" rejects non-digit
     * segments, which then fall to the default branches.
     */
    private static final UriMatcher URI_MATCHER;

    private FeedDatabaseHelper dbHelper;

    static {
        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
        final String authority = FeedContract.CONTENT_URI.getAuthority();
        URI_MATCHER.addURI(authority, "feed", 1);
        URI_MATCHER.addURI(authority, "feed/#", 2);
    }

    @Override
    public boolean onCreate() {
        // Returning true reports the provider as loaded; the database itself opens lazily on the
        // first getReadableDatabase or getWritableDatabase call.
        dbHelper = FeedDatabaseHelper.getInstance(getContext());
        return true;
    }

    @Override
    public
    @Nullable
    Cursor query(
            @NonNull Uri uri,
            @Nullable String[] projection,
            @Nullable String
                    selection,
            @Nullable String[] selectionArgs,
            @Nullable String sortOrder
    ) {
        Cursor cursor = null;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        int match = URI_MATCHER.match(uri);
        switch (match) {
            // Only the table URI is queryable; an item URI falls to the default branch and yields
            // null.
            case 1:
                cursor = db.query(
                        FeedDatabaseHelper.Tables.FEED,
                        projection,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        sortOrder
                );
                break;
            default:
                if (Logger.debug()) {
                    throw new IllegalArgumentException("Unknown URI " + uri);
                }
        }
        if (cursor != null) {
            // Registers the cursor on the request URI so the change notifications sent by the
            // write methods mark it stale.
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return cursor;
    }

    @Override
    public
    @Nullable
    Uri insert(
            @NonNull Uri uri,
            @Nullable ContentValues values
    ) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        long id = 0;
        int match = URI_MATCHER.match(uri);
        switch (match) {
            case 1:
                id = db.insert(FeedDatabaseHelper.Tables.FEED, null, values);
                break;
            default:
                if (Logger.debug()) {
                    throw new IllegalArgumentException("Unknown URI " + uri);
                }
        }
        // SQLiteDatabase.insert returns -1 on failure, so only a real row id triggers the change
        // notification on the row URI, e.g. .../feed/7.
        if (id > 0) {
            Uri newUri = ContentUris.withAppendedId(uri, id);
            getContext().getContentResolver().notifyChange(newUri, null);
            Logger.d(TAG, "Insert values with uri " + uri.toString());
        }
        // Returned whatever the outcome, so a failed insert yields a URI ending in -1 and an
        // unmatched URI one ending in 0.
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(
            @NonNull Uri uri,
            @Nullable String selection,
            @Nullable String[] selectionArgs
    ) {
        int count = 0;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int match = URI_MATCHER.match(uri);
        switch (match) {
            case 1:
                count = db.delete(FeedDatabaseHelper.Tables.FEED, selection, selectionArgs);
                break;
            case 2:
                // Item form: for .../feed/42 with selection "user_id=?" the clause becomes "key=42
                // AND (user_id=?)", and selectionArgs bind only to the caller's part.
                count = db.delete(FeedDatabaseHelper.Tables.FEED,
                        FeedColumns.KEY + "=" + uri.getPathSegments().get(1) + buildSelection(selection), selectionArgs);
                break;
            default:
                if (Logger.debug()) {
                    throw new IllegalArgumentException("Unknown URI " + uri);
                }
        }
        // Observers are told only when rows actually changed.
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
            Logger.d(TAG, "Delete " + count + " rows with uri " + uri.toString());
        }
        return count;
    }

    private String buildSelection(String selection) {
        // Wraps the caller's selection in parentheses so an OR inside it cannot escape the key
        // condition; a null or empty selection adds nothing.
        return TextUtils.isEmpty(selection) ? "" : " AND (" + selection + ")";
    }

    @Override
    public int update(
            @NonNull Uri uri,
            @Nullable ContentValues values,
            @Nullable String selection,
            @Nullable String[] selectionArgs
    ) {
        int count = 0;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int match = URI_MATCHER.match(uri);
        switch (match) {
            case 1:
                count = db.update(FeedDatabaseHelper.Tables.FEED, values, selection, selectionArgs);
                break;
            case 2:
                // Uses the same key-plus-selection clause as the item case of delete.
                count = db.update(FeedDatabaseHelper.Tables.FEED, values,
                        FeedColumns.KEY + "=" + uri.getPathSegments().get(1) + buildSelection(selection), selectionArgs);
                break;
            default:
                if (Logger.debug()) {
                    throw new IllegalArgumentException("Unknown URI " + uri);
                }
        }
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
            Logger.d(TAG, "Update " + count + " rows with uri " + uri.toString());
        }
        return count;
    }

    @Override
    public
    @Nullable
    String getType(@NonNull Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }

}
