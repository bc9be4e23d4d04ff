/*
 * Holds the provider authority URI and the feed table's column names. They are shared by the
 * database helper that creates the table and by the provider that matches and queries it.
 */
package com.ss.android.article.wenda.feed.db;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * 信息流相关的契约类，提供基本的资源uri，表列等关键信息。
 */
public class FeedContract {

    public static final Uri CONTENT_URI = Uri.parse("content://com.ss.android.article.wenda.feed");

    public static final class FeedColumns implements BaseColumns {

        public static final String KEY = "key";
        public static final String CONTENT = "content";
        public static final String USER_ID = "user_id";
        public static final String CATEGORY = "category";
        public static final String BEHOT_TIME = "behot_time";
        public static final String READ_TIME = "read_time";
        public static final String CREATE_TIME = "create_time";

        /**
         * Resolves to the authority URI plus "/feed", which is the path the provider matches as
         * the whole table.
         */
        public static final Uri CONTENT_URI = Uri.withAppendedPath(FeedContract.CONTENT_URI, "feed");
    }
}
