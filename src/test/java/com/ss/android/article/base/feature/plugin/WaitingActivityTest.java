/*
 * Starts WaitingActivity with an apk path and an intent to open afterwards, with the real
 * PluginInstallerImpl registered. The test expects this install to fail. It polls until the
 * activity finishes and then checks that the failure toast was shown and that no activity was
 * started.
 */
package com.ss.android.article.base.feature.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.bytedance.frameworks.runtime.decouplingframework.ServiceManager;
import com.bytedance.services.plugin.api.PluginInstaller;
import com.bytedance.services.plugin.impl.PluginInstallerImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WaitingActivityTest {

    @Test
    public void failedPluginInstallShowsToastAndFinishes() throws Exception {
        // what the application registers at start-up
        ServiceManager.registerService(PluginInstaller.class, new PluginInstallerImpl());
        // The intent the activity would open after a successful install; the final assertion
        // checks that it was not started.
        Intent pending = new Intent(Intent.ACTION_VIEW);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WaitingActivity.class)
                .putExtra("apkPath", "/sdcard/plugins/live.apk")
                .putExtra("pendingIntent", pending);

        WaitingActivity activity = Robolectric.buildActivity(WaitingActivity.class, intent).setup().get();
        // Up to 100 polls 20 ms apart, about 2 s, idling the main looper, since the install result
        // arrives after setup returns.
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertTrue(activity.isFinishing());
        // The text must match the activity's failure toast character for character.
        assertEquals("插件安装失败", ShadowToast.getTextOfLatestToast());
        // the feature the plugin was needed for is not opened
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }
}
