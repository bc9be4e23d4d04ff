package com.bytedance.common.utility.collection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ExpiringCacheTest {
    @Test
    public void dropsEntryOnceItHasExpired() {
        ExpiringCache<String, String> cache = new ExpiringCache<>();
        cache.put("item", "detail");

        ShadowSystemClock.advanceBy(Duration.ofMinutes(4));
        assertEquals("detail", cache.get("item"));

        ShadowSystemClock.advanceBy(Duration.ofMinutes(2));
        assertNull(cache.get("item"));
    }
}
