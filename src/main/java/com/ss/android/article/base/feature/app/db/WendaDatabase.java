package com.ss.android.article.base.feature.app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bytedance.common.utility.Logger;
import com.ss.android.action.impression.ImpressionSaveData;
import com.ss.android.common.app.AbsApplication;
import com.ss.android.db.BaseDatabase;
import com.ss.android.model.DislikeEvent;
import com.ss.android.model.FeedItem;
import com.ss.android.model.ItemIdInfo;
import com.ss.android.model.ItemType;
import com.ss.android.model.SpipeItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's local store for what still has to reach the server: list impressions until they go
 * out with an app-log batch, queued batch actions (dislikes) and item actions until they are
 * uploaded, and the follow changes made by a user or a logged-out device.
 */
public class WendaDatabase extends BaseDatabase {
    private static final String TAG = "WendaDatabase";
    private static final String DB_NAME = "wenda_data.db";
    private static final int DB_VERSION = 1;

    private static final String TABLE_IMPRESSION = "impression";
    private static final String TABLE_BATCH_ACTION = "batch_action";
    private static final String TABLE_ITEM_ACTION = "item_action";
    private static final String TABLE_FOLLOW = "follow_update";

    private static WendaDatabase sInstance;

    /**
     * @return the database, or null while the application is not created yet
     */
    public static synchronized WendaDatabase getInstance() {
        if (sInstance == null) {
            Context context = AbsApplication.getInst();
            if (context == null) {
                return null;
            }
            sInstance = new WendaDatabase(context);
        }
        return sInstance;
    }

    /**
     * Closes the database when the app quits; the next getInstance opens it again.
     */
    public static synchronized void releaseInstance() {
        if (sInstance != null) {
            sInstance.close();
            sInstance = null;
        }
    }

    WendaDatabase(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_IMPRESSION + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "session_id INTEGER NOT NULL, key_name TEXT NOT NULL, list_type INTEGER NOT NULL, "
                + "extra TEXT, impression TEXT NOT NULL, UNIQUE (session_id, key_name, list_type))");
        db.execSQL("CREATE TABLE " + TABLE_BATCH_ACTION + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "action TEXT NOT NULL, type INTEGER, group_id INTEGER NOT NULL, item_id INTEGER, "
                + "aggr_type INTEGER, timestamp INTEGER NOT NULL, extra_data TEXT, "
                + "UNIQUE (action, group_id, item_id, timestamp))");
        db.execSQL("CREATE TABLE " + TABLE_ITEM_ACTION + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "action INTEGER NOT NULL, group_id INTEGER NOT NULL, item_id INTEGER, aggr_type INTEGER, "
                + "timestamp INTEGER NOT NULL, UNIQUE (action, group_id, item_id))");
        db.execSQL("CREATE TABLE " + TABLE_FOLLOW + " (owner TEXT NOT NULL, user_id INTEGER NOT NULL, "
                + "update_time INTEGER NOT NULL, PRIMARY KEY (owner, user_id))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    // ---------------------------------------------------------------- impressions

    /**
     * Stores impressions, merged into what is already stored for the same session and list.
     */
    public void saveImpressionData(List<ImpressionSaveData> dataList) {
        saveImpressions(dataList, false, false);
    }

    /**
     * Stores each entry under its session, key name and list type. With replace the entry takes
     * the place of what is stored for that list; otherwise its impressions are merged in, an item
     * (type and id) already stored being replaced by the entry's newer record of it. With
     * clearSession the list is emptied once stored, so that a following loadImpressions refills it
     * from the store without doubles.
     */
    public synchronized void saveImpressions(List<ImpressionSaveData> impressions, boolean replace, boolean clearSession) {
        if (impressions == null || impressions.isEmpty()) {
            return;
        }
        try {
            SQLiteDatabase db = getWritableDatabase();
            db.beginTransaction();
            try {
                for (ImpressionSaveData data : impressions) {
                    if (data == null || data.key_name == null || data.impression_array == null) {
                        continue;
                    }
                    JSONArray array = data.impression_array;
                    if (!replace) {
                        array = merge(queryImpressionArray(db, data), array);
                    }
                    ContentValues values = new ContentValues();
                    values.put("session_id", data.session_id);
                    values.put("key_name", data.key_name);
                    values.put("list_type", data.list_type);
                    values.put("extra", data.extraJson);
                    values.put("impression", array.toString());
                    db.insertWithOnConflict(TABLE_IMPRESSION, null, values, SQLiteDatabase.CONFLICT_REPLACE);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } catch (Exception e) {
            Logger.w(TAG, "save impressions failed: " + e);
        }
        if (clearSession) {
            impressions.clear();
        }
    }

    /**
     * Adds to out every stored entry of this session and of earlier sessions that never went out,
     * and removes them from the store, since they now go out with this session's batch.
     */
    public synchronized void loadImpressions(long sessionId, List<ImpressionSaveData> out) {
        if (out == null) {
            return;
        }
        String[] args = {String.valueOf(sessionId)};
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getWritableDatabase();
            cursor = db.query(TABLE_IMPRESSION, new String[]{"session_id", "key_name", "list_type", "extra", "impression"},
                    "session_id <= ?", args, null, null, "_id");
            List<ImpressionSaveData> loaded = new ArrayList<>();
            while (cursor.moveToNext()) {
                ImpressionSaveData data = new ImpressionSaveData();
                data.session_id = cursor.getLong(0);
                data.key_name = cursor.getString(1);
                data.list_type = cursor.getInt(2);
                data.extraJson = cursor.getString(3);
                try {
                    data.impression_array = new JSONArray(cursor.getString(4));
                } catch (JSONException e) {
                    continue;
                }
                loaded.add(data);
            }
            db.delete(TABLE_IMPRESSION, "session_id <= ?", args);
            out.addAll(loaded);
        } catch (Exception e) {
            Logger.w(TAG, "load impressions failed: " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private static JSONArray queryImpressionArray(SQLiteDatabase db, ImpressionSaveData data) {
        Cursor cursor = db.query(TABLE_IMPRESSION, new String[]{"impression"},
                "session_id = ? AND key_name = ? AND list_type = ?",
                new String[]{String.valueOf(data.session_id), data.key_name, String.valueOf(data.list_type)},
                null, null, null);
        try {
            if (cursor.moveToFirst()) {
                return new JSONArray(cursor.getString(0));
            }
        } catch (JSONException e) {
            // a broken stored row is replaced by the new one
        } finally {
            cursor.close();
        }
        return null;
    }

    private static JSONArray merge(JSONArray stored, JSONArray added) {
        if (stored == null || stored.length() == 0) {
            return added;
        }
        Map<String, Object> items = new LinkedHashMap<>();
        putItems(items, stored);
        putItems(items, added);
        JSONArray result = new JSONArray();
        for (Object item : items.values()) {
            result.put(item);
        }
        return result;
    }

    private static void putItems(Map<String, Object> items, JSONArray array) {
        for (int i = 0; i < array.length(); i++) {
            Object item = array.opt(i);
            String key = item instanceof JSONObject
                    ? ((JSONObject) item).optInt("type") + "_" + ((JSONObject) item).optString("id")
                    : "#" + items.size();
            items.put(key, item);
        }
    }

    // ---------------------------------------------------------------- batch actions

    /**
     * Queues an action (such as a dislike) until it has been sent.
     */
    public synchronized void addAction(DislikeEvent event) {
        if (event == null || !event.isValid()) {
            return;
        }
        try {
            ContentValues values = new ContentValues();
            values.put("action", event.action);
            values.put("type", event.type);
            values.put("group_id", event.item.mGroupId);
            values.put("item_id", event.item.mItemId);
            values.put("aggr_type", event.item.mAggrType);
            values.put("timestamp", event.timestamp);
            values.put("extra_data", event.extraData);
            getWritableDatabase().insertWithOnConflict(TABLE_BATCH_ACTION, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
            Logger.w(TAG, "add action failed: " + e);
        }
    }

    /**
     * Drops a queued action once it has been sent.
     */
    public synchronized void removeAction(DislikeEvent event) {
        if (event == null || event.item == null) {
            return;
        }
        try {
            deleteAction(getWritableDatabase(), event);
        } catch (Exception e) {
            Logger.w(TAG, "remove action failed: " + e);
        }
    }

    public synchronized void removeActions(List<DislikeEvent> events) {
        if (events == null || events.isEmpty()) {
            return;
        }
        try {
            SQLiteDatabase db = getWritableDatabase();
            db.beginTransaction();
            try {
                for (DislikeEvent event : events) {
                    if (event != null && event.item != null) {
                        deleteAction(db, event);
                    }
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } catch (Exception e) {
            Logger.w(TAG, "remove actions failed: " + e);
        }
    }

    /**
     * The queued actions newer than the given time, oldest first, at most count of them.
     */
    public synchronized List<DislikeEvent> queryReadItems(long limit, int count) {
        List<DislikeEvent> events = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().query(TABLE_BATCH_ACTION,
                    new String[]{"action", "type", "group_id", "item_id", "aggr_type", "timestamp", "extra_data"},
                    "timestamp > ?", new String[]{String.valueOf(limit)}, null, null, "timestamp ASC",
                    String.valueOf(Math.max(count, 0)));
            while (cursor.moveToNext()) {
                ItemIdInfo item = new ItemIdInfo(cursor.getLong(2), cursor.getLong(3), cursor.getInt(4));
                events.add(new DislikeEvent(cursor.getString(0), item, cursor.getInt(1), cursor.getLong(5),
                        cursor.getString(6)));
            }
        } catch (Exception e) {
            Logger.w(TAG, "query actions failed: " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return events;
    }

    public void deleteItems(List<DislikeEvent> items) {
        removeActions(items);
    }

    private static void deleteAction(SQLiteDatabase db, DislikeEvent event) {
        db.delete(TABLE_BATCH_ACTION, "action = ? AND group_id = ? AND item_id = ? AND timestamp = ?",
                new String[]{String.valueOf(event.action), String.valueOf(event.item.mGroupId),
                        String.valueOf(event.item.mItemId), String.valueOf(event.timestamp)});
    }

    // ---------------------------------------------------------------- item actions

    /**
     * Queues an action on an item (a digg, bury, repin, share ...) taken at the given time, so that
     * it is uploaded even when its own request does not get through.
     */
    public synchronized void sendItemAction(int action, long time, SpipeItem item) {
        if (item == null || item.mGroupId <= 0) {
            return;
        }
        try {
            getWritableDatabase().insertWithOnConflict(TABLE_ITEM_ACTION, null,
                    itemActionValues(action, item, time > 0 ? time : System.currentTimeMillis()),
                    SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
            Logger.w(TAG, "send item action failed: " + e);
        }
    }

    /**
     * The result of an item action's own request: once the server has taken it (synced) it leaves
     * the queue; otherwise it stays queued (or is queued now) for the batch upload.
     */
    public synchronized void sendItemActionWithFlag(int action, long id, SpipeItem item, boolean synced) {
        if (item == null || item.mGroupId <= 0) {
            return;
        }
        try {
            SQLiteDatabase db = getWritableDatabase();
            if (synced) {
                db.delete(TABLE_ITEM_ACTION, "action = ? AND group_id = ? AND item_id = ?",
                        new String[]{String.valueOf(action), String.valueOf(item.mGroupId), String.valueOf(item.mItemId)});
            } else {
                db.insertWithOnConflict(TABLE_ITEM_ACTION, null,
                        itemActionValues(action, item, System.currentTimeMillis()), SQLiteDatabase.CONFLICT_IGNORE);
            }
        } catch (Exception e) {
            Logger.w(TAG, "update item action failed: " + e);
        }
    }

    /**
     * The queued item actions newer than the given time, oldest first, at most count of them; the
     * action is also the platform its name is sent under.
     */
    @Override
    public synchronized List<FeedItem> queryItems(long lastItemId, int count) {
        List<FeedItem> items = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().query(TABLE_ITEM_ACTION,
                    new String[]{"action", "group_id", "item_id", "aggr_type", "timestamp"},
                    "timestamp > ?", new String[]{String.valueOf(lastItemId)}, null, null, "timestamp ASC",
                    String.valueOf(Math.max(count, 0)));
            while (cursor.moveToNext()) {
                SpipeItem item = new SpipeItem(ItemType.ARTICLE, cursor.getLong(1), cursor.getLong(2), cursor.getInt(3));
                items.add(new FeedItem(cursor.getInt(0), item, cursor.getInt(0), cursor.getLong(4)));
            }
        } catch (Exception e) {
            Logger.w(TAG, "query item actions failed: " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return items;
    }

    @Override
    public synchronized void deleteItemActions(List<FeedItem> items) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            db.beginTransaction();
            try {
                for (FeedItem feedItem : items) {
                    db.delete(TABLE_ITEM_ACTION, "action = ? AND group_id = ? AND item_id = ?",
                            new String[]{String.valueOf(feedItem.action), String.valueOf(feedItem.item.mGroupId),
                                    String.valueOf(feedItem.item.mItemId)});
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } catch (Exception e) {
            Logger.w(TAG, "delete item actions failed: " + e);
        }
    }

    private static ContentValues itemActionValues(int action, SpipeItem item, long time) {
        ContentValues values = new ContentValues();
        values.put("action", action);
        values.put("group_id", item.mGroupId);
        values.put("item_id", item.mItemId);
        values.put("aggr_type", item.mAggrType);
        values.put("timestamp", time);
        return values;
    }

    // ---------------------------------------------------------------- follows

    /**
     * Records that the logged-in user changed whether they follow userId.
     */
    public void updateUserFollow(long loginUserId, long userId) {
        updateFollow("user_" + loginUserId, userId);
    }

    /**
     * Records that a logged-out device changed whether it follows userId.
     */
    public void updateDeviceFollow(String deviceId, long userId) {
        updateFollow("device_" + deviceId, userId);
    }

    private synchronized void updateFollow(String owner, long userId) {
        try {
            ContentValues values = new ContentValues();
            values.put("owner", owner);
            values.put("user_id", userId);
            values.put("update_time", System.currentTimeMillis());
            getWritableDatabase().insertWithOnConflict(TABLE_FOLLOW, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
            Logger.w(TAG, "update follow failed: " + e);
        }
    }
}
