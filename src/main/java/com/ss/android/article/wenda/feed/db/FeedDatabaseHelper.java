/*
 * Creates and versions the SQLite file that caches feed items in one table built from the
 * contract's columns. One process-wide helper is handed out through a double-checked lock. Any
 * version increase drops that table and rebuilds it empty, so cached rows do not survive an
 * upgrade.
 */
package com.ss.android.article.wenda.feed.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bytedance.common.utility.Logger;
import com.ss.android.article.wenda.feed.db.FeedContract.FeedColumns;

/**
 * 信息流缓存的数据库帮助类，以单例方式创建。
 */
public class FeedDatabaseHelper extends SQLiteOpenHelper {

    public static final class Tables {
        public static final String FEED = "feed";
    }

    /**
     * Raising this number triggers onUpgrade, which discards all cached rows.
     */
    static final int DATABASE_VERSION = 4;

    /**
     * Volatile so a thread that skips the lock still sees a fully built helper.
     */
    private static volatile FeedDatabaseHelper instance;

    private static final Object LOCK = new Object();

    public static FeedDatabaseHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    // The application context is stored, so the singleton does not hold an
                    // Activity or other shorter-lived context passed in by the caller.
                    instance = new FeedDatabaseHelper(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    private FeedDatabaseHelper(Context context) {
        super(context, "wenda.db", null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String sql = "CREATE TABLE IF NOT EXISTS " + Tables.FEED
                + "("
                + FeedColumns.KEY + " TEXT PRIMARY KEY,"
                + FeedColumns.CONTENT + " TEXT NOT NULL,"
                + FeedColumns.USER_ID + " TEXT,"
                + FeedColumns.CATEGORY + " TEXT NOT NULL,"
                + FeedColumns.BEHOT_TIME + " INTEGER NOT NULL,"
                + FeedColumns.READ_TIME + " INTEGER NOT NULL,"
                + FeedColumns.CREATE_TIME + " INTEGER"
                + ");";
        db.execSQL(sql);
    }

    /**
     * Left empty so that opening with an older version keeps the existing table instead of the
     * base class failing the open.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            db.execSQL("DROP TABLE IF EXISTS " + Tables.FEED);
            onCreate(db);
        } catch (Exception e) {
            // A failed drop or create is only logged and not rethrown.
            Logger.e("DatabaseHelper", "onUpgrade " + oldVersion + " to " + newVersion + " exception: " + e.getMessage());
        }
    }

}
