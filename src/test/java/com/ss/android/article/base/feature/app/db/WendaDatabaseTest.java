/*
 * Exercises WendaDatabase on Robolectric's SQLite. The first test saves impression batches by
 * session id and key name, then loads and removes them by session. The second queues dislike
 * actions, which stay until they are removed. Each test opens a new database on the application
 * and closes it afterwards. data and item build the batches and their JSON rows.
 */
package com.ss.android.article.base.feature.app.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ss.android.action.impression.ImpressionSaveData;
import com.ss.android.model.DislikeEvent;
import com.ss.android.model.ItemIdInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WendaDatabaseTest {
    private WendaDatabase db;

    @Before
    public void setUp() {
        db = new WendaDatabase(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        db.close();
    }

    @Test
    public void impressionsMergePerListAndLeaveWithTheirSessionBatch() throws Exception {
        // The key contains a quote and SQL text and is used unchanged in both session-7 saves, so
        // the expected merge depends on the key being matched exactly as given.
        db.saveImpressionData(Collections.singletonList(data(7, "answer_feed'; DROP TABLE impression; --", item("a", 100), item("b", 50))));
        // This second session-7 batch has only "a", with 300. The test expects two items with "a"
        // first and 300, so the merge keeps "b" and takes the newer duration.
        db.saveImpressionData(Collections.singletonList(data(7, "answer_feed'; DROP TABLE impression; --", item("a", 300))));
        db.saveImpressionData(Collections.singletonList(data(9, "later", item("c", 10))));

        List<ImpressionSaveData> loaded = new ArrayList<>();
        // With 8, the test expects the session-7 batch to be returned but not the session-9 one.
        db.loadImpressions(8, loaded);

        assertEquals(1, loaded.size());
        JSONArray items = loaded.get(0).impression_array;
        assertEquals(2, items.length());
        assertEquals("a", items.getJSONObject(0).getString("id"));
        assertEquals(300, items.getJSONObject(0).getLong("duration"));

        List<ImpressionSaveData> again = new ArrayList<>();
        // A second load with the same bound finds nothing, so loading removes the batches it
        // returns.
        db.loadImpressions(8, again);
        assertTrue(again.isEmpty());
        db.loadImpressions(9, again);
        assertEquals("later", again.get(0).key_name);
    }

    @Test
    public void queuedActionStaysUntilRemoved() {
        DislikeEvent event = new DislikeEvent("dislike", new ItemIdInfo(42, 42, 1), 1, 1000L,
                "{\"filter_words\":[\"w1\"]}");
        db.addAction(event);

        List<DislikeEvent> pending = db.queryReadItems(0, 10);
        assertEquals(1, pending.size());
        assertEquals(42, pending.get(0).item.mGroupId);
        assertTrue(pending.get(0).hasFilterWords());

        db.removeAction(pending.get(0));
        assertTrue(db.queryReadItems(0, 10).isEmpty());
    }

    private static ImpressionSaveData data(long session, String key, JSONObject... items) {
        ImpressionSaveData data = new ImpressionSaveData();
        data.session_id = session;
        data.key_name = key;
        // list_type is 1 for every batch, so only the session and key tell batches apart.
        data.list_type = 1;
        data.impression_array = new JSONArray();
        for (JSONObject item : items) {
            data.impression_array.put(item);
        }
        return data;
    }

    private static JSONObject item(String id, long duration) {
        // JSONObject.put declares the checked JSONException; wrapping it in an AssertionError lets
        // the helper be called inline inside varargs.
        try {
            return new JSONObject().put("id", id).put("type", 2).put("duration", duration);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
