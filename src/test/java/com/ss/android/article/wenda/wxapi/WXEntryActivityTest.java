/*
 * Builds the share callback activity with the extras of a cancelled share reply and checks that it
 * rebroadcasts the error code under the app's share response action and then finishes.
 */
package com.ss.android.article.wenda.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    @Test
    public void weChatShareResultIsBroadcastToTheApp() {
        // what WeChat sends back after a share the user cancelled (errCode -2)
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class);
        intent.putExtra("_wxapi_command_type", 2);
        intent.putExtra("_wxapi_baseresp_errcode", -2);

        WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();

        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Only the last broadcast is checked, since others may have been sent while the app was
        // set up.
        Intent result = broadcasts.get(broadcasts.size() - 1);
        assertEquals("com.ss.android.article.wenda.SHARE_RESPONSE_CALLBACK", result.getAction());
        // The default of 0 means a broadcast without the extra fails the check instead of matching
        // by chance.
        assertEquals(-2, result.getIntExtra("errorCode", 0));
        assertTrue(activity.isFinishing());
    }
}
