/*
 * Checks that KeepNotificationSettings reads and writes the "app_setting" preferences through
 * MultiProcessProvider. Values written straight to the preferences are read back through the
 * settings class, and the settings class's writes show up in the preferences. A query for a path
 * the provider does not know must throw IllegalArgumentException. setUp clears the provider's
 * static matcher and registers the provider again for each test.
 */
package com.ss.android.article.base.feature.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MultiProcessProviderTest {
    private static final String AUTHORITY = "com.ss.android.article.base.feature.notification.MultiProcessProvider";

    // the provider sets itself up once per process, in statics: start it again on this test's application
    @Before
    public void setUp() throws Exception {
        Field matcher = MultiProcessProvider.class.getDeclaredField("uriMatcher");
        matcher.setAccessible(true);
        matcher.set(null, null);
        // Registered under the same authority that the second test queries.
        Robolectric.setupContentProvider(MultiProcessProvider.class, AUTHORITY);
    }

    @Test
    public void settingsAreReadAndWrittenThroughTheProvidersAppSettings() {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences appSetting = context.getSharedPreferences("app_setting", Context.MODE_PRIVATE);
        // The setting is a JSON string: refresh_count 7 is read as 7, and auto_change 0 is read as
        // disabled.
        appSetting.edit().putString("keep_notification", "{\"refresh_count\":7,\"auto_change\":0}").commit();

        assertEquals(7, KeepNotificationSettings.getRefreshCount(context));
        assertFalse(KeepNotificationSettings.isAutoChangeEnabled(context));
        // "user_keep_notification" has not been written yet, and the test expects it to read as
        // enabled.
        assertTrue(KeepNotificationSettings.isUserKeepNotification(context));

        KeepNotificationSettings.disableUserKeepNotification(context);
        KeepNotificationSettings.setKeepNotificationStartTime(context, 1234L);

        // The default passed here is true, so false proves the disable call wrote the value
        // through to the preferences.
        assertFalse(appSetting.getBoolean("user_keep_notification", true));
        assertFalse(KeepNotificationSettings.isUserKeepNotification(context));
        assertEquals(1234L, KeepNotificationSettings.getKeepNotificationStartTime(context));
    }

    @Test(expected = IllegalArgumentException.class)
    public void anUnknownKeyIsRefused() {
        // The path "unknown" is not one the provider handles; the annotation expects
        // IllegalArgumentException from the query.
        RuntimeEnvironment.getApplication().getContentResolver().query(
                Uri.parse("content://" + AUTHORITY + "/unknown"), null, null, null, null);
    }
}
