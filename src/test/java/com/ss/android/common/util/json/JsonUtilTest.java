/*
 * Checks JsonUtil on JSON object text: addOrUpdateValue replaces one key and keeps the others, and
 * parseValueByName gives null for an absent key. Text that is not JSON comes back unchanged from
 * an update and gives null when parsed.
 */
package com.ss.android.common.util.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonUtilTest {
    @Test
    public void updatesOneKeyAndKeepsTheOthers() {
        String json = JsonUtil.addOrUpdateValue("{\"enter_from\":\"feed\",\"qid\":\"7\"}", "enter_from", "question");

        assertEquals("question", JsonUtil.parseValueByName(json, "enter_from"));
        assertEquals("7", JsonUtil.parseValueByName(json, "qid"));
        assertNull(JsonUtil.parseValueByName(json, "parent_enterfrom"));
    }

    @Test
    public void leavesTextThatIsNotJsonUnchanged() {
        assertEquals("not json", JsonUtil.addOrUpdateValue("not json", "enter_from", "question"));
        assertNull(JsonUtil.parseValueByName("not json", "enter_from"));
    }
}
