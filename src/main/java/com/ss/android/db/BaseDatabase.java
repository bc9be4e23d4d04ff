package com.ss.android.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ss.android.model.FeedItem;
import com.ss.android.model.SingleFeedItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's SQLite store behind DbHelper. This app keeps its feed in the feed provider, not here,
 * so the feed item calls find no items and store none; subclasses keep the actions and
 * impressions.
 */
public abstract class BaseDatabase extends SQLiteOpenHelper implements DbHelper {

    protected BaseDatabase(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public List<FeedItem> queryItems(long lastItemId, int count) {
        return new ArrayList<>();
    }

    @Override
    public SingleFeedItem queryItem(long id) {
        return null;
    }

    @Override
    public void insertItem(SingleFeedItem item) {
    }

    @Override
    public void deleteItem(SingleFeedItem item) {
    }

    @Override
    public void insertItems(List<FeedItem> items) {
    }

    @Override
    public void deleteItemActions(List<FeedItem> items) {
    }
}
