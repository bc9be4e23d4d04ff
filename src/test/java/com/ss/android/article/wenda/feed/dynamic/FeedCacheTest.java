/*
 * Fills the feed content provider with two categories, calls FeedCache.trimOverflowCache, and
 * waits until the 600-row category has been cut to its 300 newest rows by behot_time while the
 * 599-row one keeps all of its rows. Both store and count go through the ContentResolver on
 * FeedContract's URI, and both tolerate the trim closing the shared database while they run.
 */
package com.ss.android.article.wenda.feed.dynamic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Looper;

import com.ss.android.article.wenda.ArticleApplication;
import com.ss.android.article.wenda.feed.db.FeedContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = ArticleApplication.class)
public class FeedCacheTest {

    /**
     * Keys run from keyBase to keyBase+count-1 and behot_time from 1000 upward, so a larger i is
     * newer; with bases 1 and 10000 the two categories' keys (1..600 and 10000..10598) never meet.
     * If all three attempts throw, it returns quietly and the counts below fail.
     */
    private static void store(String category, int count, int keyBase) {
        ContentValues[] rows = new ContentValues[count];
        for (int i = 0; i < count; i++) {
            ContentValues row = new ContentValues();
            row.put("key", keyBase + i);
            row.put("content", "{}");
            row.put("category", category);
            row.put("behot_time", 1000 + i);
            row.put("read_time", 0L);
            rows[i] = row;
        }
        // the start-up trim may close the shared database midway; a row stored twice keeps one copy
        for (int attempt = 0; attempt < 3; attempt++) {
            try {
                RuntimeEnvironment.getApplication().getContentResolver().bulkInsert(FeedContract.FeedColumns.CONTENT_URI, rows);
                return;
            } catch (IllegalStateException closed) {
                // tried again
            }
        }
    }

    /**
     * Counts the rows that match the selection, closing the cursor before returning.
     */
    private static int count(String selection, String... args) {
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
                FeedContract.FeedColumns.CONTENT_URI, new String[]{"key"}, selection, args, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    // the trim closes the shared database while it works; a read that meets it closed is tried again
    private static int countWhenOpen(String category) {
        try {
            return count("category=?", category);
        } catch (IllegalStateException closed) {
            // -1 can never equal the awaited 300, so the polling loop keeps waiting.
            return -1;
        }
    }

    @Test
    public void aCategoryOf600RowsLosesItsOldest300AndASmallerOneStays() throws Exception {
        store("full", 600, 1);
        store("small", 599, 10000);

        FeedCache.trimOverflowCache();
        // Up to 200 rounds of idling plus 25 ms, about five seconds, ending once full holds 300
        // rows.
        for (int i = 0; i < 200 && countWhenOpen("full") != 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }

        assertEquals(300, count("category=?", "full"));
        // behot_time runs 1000..1599, so the oldest 300 are 1000..1299 and none below 1300 may
        // remain.
        assertEquals(0, count("category=? AND behot_time<?", "full", "1300"));
        assertEquals(599, count("category=?", "small"));
    }
}
