/*
 * Stores one row per cache key, holding the content type and length, in a SQLite table. get and
 * put keep a map of each row read or written, so repeat lookups skip the database. Both are
 * synchronized, so the map and the database calls share one lock per instance. Database errors are
 * printed and swallowed: get then returns null or what the map holds, and put keeps the in-memory
 * row even when the write fails.
 */
package com.ralvotix.proxyserver.b;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * The video-info table of the proxy cache (key, content type, length), kept in SQLite with an
 * in-memory copy of what was read or written.
 */
public class VideoInfoDatabase extends SQLiteOpenHelper {
    private static final String DB_NAME = "video_proxy_info.db";
    private static final String TABLE = "video_info";

    private final Map<String, VideoInfo2> memoryCache = new HashMap<>();

    public VideoInfoDatabase(Context context) {
        super(context, DB_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // key is the primary key, so put's replace-on-conflict overwrites an existing row for the
        // same key.
        db.execSQL("CREATE TABLE " + TABLE + " (key TEXT PRIMARY KEY, mime TEXT, length INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade drops every stored row and recreates the table empty.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    public synchronized VideoInfo2 get(String key) {
        if (key == null) {
            return null;
        }
        VideoInfo2 info = memoryCache.get(key);
        if (info != null) {
            return info;
        }
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().query(TABLE, new String[]{"mime", "length"}, "key=?",
                    new String[]{key}, null, null, null);
            if (cursor.moveToFirst()) {
                info = new VideoInfo2(key, cursor.getString(0), cursor.getInt(1));
                // Only a row that is found is kept in memory, so a miss queries the database again
                // next time.
                memoryCache.put(key, info);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return info;
    }

    public synchronized void put(VideoInfo2 info) {
        if (info == null || info.url == null) {
            return;
        }
        memoryCache.put(info.url, info);
        ContentValues values = new ContentValues();
        values.put("key", info.url);
        values.put("mime", info.mime);
        values.put("length", info.length);
        try {
            getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
