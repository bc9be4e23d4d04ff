package com.bytedance.router;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmartRouterTest {

    @Test
    public void openStartsMappedActivityWithQueryAndParams() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        SmartRouter.buildRoute(activity, "sslocal://router_test/page?uid=42&title=from_url")
                .withParam("title", "from_param")
                .withParam("show_title", true)
                .open();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull(started);
        assertEquals("com.bytedance.router.RouterTestTarget", started.getComponent().getClassName());
        assertEquals("42", started.getStringExtra("uid"));
        assertEquals("from_param", started.getStringExtra("title"));
        assertTrue(started.getBooleanExtra("show_title", false));
        assertEquals(42L, SmartRouter.smartBundle(started.getExtras()).getLong("uid"));
    }

    @Test
    public void schemeLessRouteResolvesAndUnknownRouteGivesNoIntent() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        Intent intent = SmartRouter.buildRoute(activity, "//router_test/page").buildIntent();
        assertNotNull(intent);
        assertEquals("com.bytedance.router.RouterTestTarget", intent.getComponent().getClassName());

        assertNull(SmartRouter.buildRoute(activity, "sslocal://no_such_page").buildIntent());
    }
}
