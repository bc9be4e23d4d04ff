/*
 * Checks how DislikeEvent reads its inputs. An extra holding a filter_words array fills
 * filterWords and does not count as a separate extra. An ItemIdInfo whose first id is 0 makes the
 * event invalid and gives it no filter words.
 */
package com.ss.android.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DislikeEventTest {
    @Test
    public void carriesTheReasonsTheFeedPicked() throws Exception {
        // Built the way the feed builds a dislike: the extra data holds the picked filter words.
        JSONObject extra = new JSONObject().put("filter_words", new JSONArray().put("w1").put("w2"));
        DislikeEvent event = new DislikeEvent("dislike", new ItemIdInfo(42, 42, 1), 1,
                System.currentTimeMillis(), extra.toString());

        // The words keep their order, so index 1 is w2.
        assertTrue(event.isValid());
        assertTrue(event.hasFilterWords());
        assertEquals("w2", event.filterWords.getString(1));
        assertFalse(event.hasExtra());
    }

    @Test
    public void anItemWithoutGroupIdIsNotSent() {
        // The null extra leaves nothing to read filter words from.
        DislikeEvent event = new DislikeEvent("dislike", new ItemIdInfo(0, 5, 1), 1, 0L, null);

        assertFalse(event.isValid());
        assertFalse(event.hasFilterWords());
    }
}
