/*
 * Parses a play-info JSON object into NetworkTrafficInfo and checks how clarity slots are filled
 * and looked up. The sample holds only video_2 and video_3, so the low slot stays empty. Selection
 * then falls to the medium entry, the lowest one present. Lookups by definition name return the
 * matching entry, or null for a name not listed.
 */
package com.bytedance.article.common.model.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NetworkTrafficInfoTest {
    @Test
    public void readsPlayInfoAndSelectsLowestClarity() throws Exception {
        JSONObject playInfo = new JSONObject("{\"video_id\":\"v1\",\"video_list\":{"
                + "\"video_2\":{\"definition\":\"480p\",\"main_url\":\"bWFpbg==\",\"vwidth\":854,\"vheight\":480},"
                + "\"video_3\":{\"definition\":\"720p\",\"main_url\":\"aGln\",\"backup_url_1\":\"YmFjaw==\"}}}");
        NetworkTrafficInfo info = new NetworkTrafficInfo();

        info.extractFields(playInfo);

        assertEquals("v1", info.videoId);
        // With no video_1 entry in the sample, the low slot stays null.
        assertNull(info.lowClarity);
        assertSame(info.mediumClarity, info.getSelectedClarity());
        // The medium entry comes from video_2, whose vwidth is 854.
        assertEquals(854, info.getClarity().width);
        assertSame(info.highClarity, info.getClarity("720p"));
        assertEquals("YmFjaw==", info.getClarity("720p").backupUrl1);
        assertNull(info.getClarity("1080p"));
    }
}
