package com.ss.android.account.share.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The account_share table behind AccountShareProvider: one row per app (account_type), saying
 * which user is logged in there (account_online 1) with the session and the install it came from.
 */
public class AccountDbHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "account_share.db";
    private static final int DB_VERSION = 1;

    public static final String[] PROJECTION = {"user_id", "user_name", "user_avatar", "user_session",
            "account_type", "account_online", "from_install_id"};

    public AccountDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // account_type is unique, so an insert with CONFLICT_REPLACE replaces the app's old row.
        db.execSQL("CREATE TABLE IF NOT EXISTS account_share ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "user_id TEXT, "
                + "user_name TEXT, "
                + "user_avatar TEXT, "
                + "user_session TEXT, "
                + "account_type INTEGER UNIQUE, "
                + "account_online INTEGER, "
                + "from_install_id TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS account_share");
        onCreate(db);
    }
}
