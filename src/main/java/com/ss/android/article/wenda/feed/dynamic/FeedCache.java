/*
 * Stores feed cells as JSON rows in the feed table, keyed by cell id and tagged with category,
 * behot_time and, for some cells, a user id. saveFeeds writes on the caller's thread as one batch
 * through the content provider, while the other methods hand their work to TTExecutor as a
 * PriorityTask. trimOverflowCache caps each category by deleting its oldest rows, and updateCell,
 * deleteFeed, removeUserFeeds and clearAll change rows by key, by user id or all at once.
 */
package com.ss.android.article.wenda.feed.dynamic;

import android.app.Application;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.RemoteException;
import android.text.TextUtils;

import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.collection.CollectionUtils;
import com.bytedance.frameworks.core.thread.TTExecutor;
import com.google.gson.Gson;
import com.ss.android.article.wenda.feed.db.FeedContract.FeedColumns;
import com.ss.android.article.wenda.feed.db.FeedDatabaseHelper;
import com.ss.android.newmedia.NewMediaApplication;
import com.ss.android.wenda.api.entity.feed.FeedCell;
import com.ss.android.wenda.api.network.PriorityTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Feed cache manager
 */
public class FeedCache {
    // max feed count per category in db
    private static final int MAX_FEED_COUNT = 600;
    // feeds to remove from db on overflow
    private static final int FEED_REMOVE_COUNT = MAX_FEED_COUNT / 2;

    private static final String TAG = "d";

    /**
     * Counts rows per category with a GROUP BY query; each category holding MAX_FEED_COUNT or more
     * rows loses the FEED_REMOVE_COUNT rows with the smallest behot_time, so 650 rows drop to 350
     * while 599 rows are left alone.
     */
    public static void trimOverflowCache() {
        TTExecutor.getTTExecutor().executeDefaultTask(new PriorityTask() {
            @Override
            public void runTask() {
                Application app = NewMediaApplication.getInst();
                if (app == null) {
                    return;
                }
                SQLiteDatabase db = FeedDatabaseHelper.getInstance(app).getReadableDatabase();
                // Column 0 is the category and column 1 its row count, which the loop reads by
                // index.
                Cursor cursor = db.query("feed", new String [] {"category", "count(*) AS count"}, null, null, "category", null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    ArrayList<String> categories = new ArrayList<>(cursor.getCount());
                    try {
                        do {
                            int count = cursor.getInt(1);
                            Logger.e(TAG, "count:" + count);
                            if (count >= MAX_FEED_COUNT) {
                                categories.add(cursor.getString(0));
                            }
                        } while (cursor.moveToNext());
                    } catch (Exception e) {
                        // On a read error no deletions are made; the finally block still closes
                        // the database and cursor.
                        Logger.e(TAG, "check db count: failed:" + e.getMessage());
                        if (Logger.debug()) {
                            e.printStackTrace();
                        }
                        return;
                    } finally {
                        // Database and cursor are closed once the loop ends, before the deletes,
                        // which go through the content resolver rather than this handle.
                        db.close();
                        cursor.close();
                    }
                    // already closed above
                    cursor = null;
                    // No category reached the limit, so nothing is deleted.
                    if (CollectionUtils.isEmpty(categories)) {
                        return;
                    }
                    for(String category : categories) {
                        // An empty category name stops the loop, so categories after it are not
                        // trimmed.
                        if (TextUtils.isEmpty(category)) {
                            break;
                        }
                        // The subquery picks the oldest keys of one category, with the limit
                        // passed as a string argument.
                        app.getContentResolver().delete(FeedColumns.CONTENT_URI, "key IN (SELECT key FROM feed WHERE category=? ORDER BY behot_time ASC LIMIT ?)", new String [] {category, String.valueOf(FEED_REMOVE_COUNT)});
                        Logger.i(TAG, "clearCache：" + category);
                    }
                }
                // Reached with an open cursor only when the query returned no rows, because the
                // read path sets cursor to null after closing it.
                if (cursor != null) {
                    cursor.close();
                    db.close();
                }
            }
        });
    }

    /**
     * Cell Updater
     */
    public static void updateCell(final FeedCell cell) {
        if (cell == null) {
            return;
        }
        // Only the content column is rewritten; key, category, behot_time and user_id keep their
        // saved values, and no row changes when the cell id is not stored.
        final Gson gson = new Gson();
        TTExecutor.getTTExecutor().executeDefaultTask(new PriorityTask() {
            @Override
            public void runTask() {
                ContentResolver r = NewMediaApplication.getInst().getContentResolver();
                ContentValues values = new ContentValues();
                values.put("content", gson.toJson(cell));
                r.update(FeedColumns.CONTENT_URI, values, "key=?", new String [] {String.valueOf(cell.cell_id)});
                Logger.i(TAG, "updateFeed：" + cell.cell_id);
            }
        });
    }

    /**
     * clear all cell
     */
    public static void clearAll() {
        TTExecutor.getTTExecutor().executeDefaultTask(new PriorityTask() {
            @Override
            public void runTask() {
                ContentResolver r = NewMediaApplication.getInst().getContentResolver();
                // A null selection matches every row in every category.
                r.delete(FeedColumns.CONTENT_URI, null, new String[]{});
                Logger.i(TAG, "clear feed db");
            }
        });
    }
    
    /**
     * delete a feed
     */
    public static void deleteFeed(final String key) {
        // A null or empty key is ignored.
        if (TextUtils.isEmpty(key)) {
            return;
        }
        TTExecutor.getTTExecutor().executeDefaultTask(new PriorityTask() {
            @Override
            public void runTask() {
                ContentResolver r = NewMediaApplication.getInst().getContentResolver();
                r.delete(FeedColumns.CONTENT_URI, "key=?", new String [] {key});
                Logger.i(TAG, "deleteFeed：" + key);
            }
        });
    }

    /**
     * Persist feeds into db cache
     */
    public static void saveFeeds(List<FeedCell> feedCellList, String category) {
        // Nothing is written for an empty list or an empty category.
        if (CollectionUtils.isEmpty(feedCellList) || TextUtils.isEmpty(category)) {
            return;
        }
        final Gson gson = new Gson();
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        for (FeedCell cell : feedCellList) {
            // Cells with a non-positive id or behot_time are skipped, since the key and the trim
            // order depend on them.
            if (cell == null || cell.cell_id <= 0 || cell.behot_time <= 0) {
                continue;
            }
            // remove previous feed first
            ContentProviderOperation.Builder builder = ContentProviderOperation.newDelete(FeedColumns.CONTENT_URI);
            // This delete paired with the insert below replaces any earlier row for the same cell
            // id, even one saved under another category.
            builder.withSelection("key=?", new String [] {String.valueOf(cell.cell_id)});
            operations.add(builder.build());
            // insert feed cell
            ContentValues contentValues = new ContentValues();
            contentValues.put("key", cell.cell_id);
            contentValues.put("content", gson.toJson(cell));
            contentValues.put("category", category);
            contentValues.put("behot_time", cell.behot_time);
            // read_time starts at 0 and create_time is the save time in milliseconds.
            contentValues.put("read_time", 0L);
            contentValues.put("create_time", System.currentTimeMillis());
            // Only cells of type 271 that carry a user get a user_id, so only those rows can be
            // removed by removeUserFeeds.
            if (cell.cell_type == 271 && cell.dongtai_cell != null && cell.dongtai_cell.dongtai != null && cell.dongtai_cell.dongtai.user != null) {
                contentValues.put("user_id", cell.dongtai_cell.dongtai.user.user_id);
            }
            builder = ContentProviderOperation.newInsert(FeedColumns.CONTENT_URI);
            builder.withValues(contentValues);
            operations.add(builder.build());
        }
        try {
            // All operations are applied as one batch under this provider authority; the log
            // counts every cell passed in, skipped ones included.
            NewMediaApplication.getInst().getContentResolver().applyBatch("com.ss.android.article.wenda.feed", operations);
            Logger.i(TAG, "saveToCache:" + feedCellList.size());
        } catch (RemoteException e) {
            Logger.e(TAG, "saveCategoryToDB: failed");
            if (Logger.debug()) {
                e.printStackTrace();
            }
        } catch (OperationApplicationException e) {
            Logger.e(TAG, "saveCategoryToDB: failed");
            if (Logger.debug()) {
                e.printStackTrace();
            }
        }  catch (Throwable throwable) {
            // Any failure is logged and not rethrown, so the caller gets no sign that the save did
            // not happen.
            Logger.e(TAG, "saveCategoryToDB: failed");
            if (Logger.debug()) {
                throwable.printStackTrace();
            }
        }
    }

    /**
     * Deletes every row whose user_id matches; rows saved without a user_id are never removed
     * here, and errors are only logged.
     */
    public static void removeUserFeeds(final String userId) {
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        TTExecutor.getTTExecutor().executeDefaultTask(new PriorityTask() {
            @Override
            public void runTask() {
                try {
                    NewMediaApplication.getInst().getContentResolver().delete(FeedColumns.CONTENT_URI, "user_id=?", new String [] {userId});
                    Logger.i(TAG, "removeUnFollowUserInDB:" + userId);
                } catch (Exception e) {
                    Logger.e(TAG, "removeUnFollowUserInDB: failed");
                    if (Logger.debug()) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

}
