/*
 * Robolectric tests of the update check reached from the settings screen, run against a server
 * started by TestServer. setUp starts the server, drops any stored "update_sdk" setting, reloads
 * preferences and launches the app, so each test begins from the server's own settings. Each test
 * publishes a release on the server, taps the version row, then drains the main looper until the
 * expected dialog shows and asserts on it. tearDown publishes an empty release and checks once
 * more before stopping the server.
 */
package com.ss.android.newmedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.ss.android.account.helper.TestClicks;
import com.ss.android.article.wenda.ArticleApplication;
import com.ss.android.article.wenda.activity.WDRootActivity;
import com.ss.android.wenda.R;
import com.ss.android.wenda.TestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = ArticleApplication.class)
public class UpdateJobTest {
    private StandInServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        app = RuntimeEnvironment.getApplication();
        TestClicks.allow();
        // no server setting kept from an earlier start: the update SDK is off until the server's settings arrive
        BaseAppData.inst().getSettingsPrefs().edit().remove("update_sdk").commit();
        // Preferences are reloaded after the key is removed, so the in-memory settings are read
        // without it before the app launches.
        BaseAppData.inst().loadPreferences(app);
        TestServer.launchApp();
    }

    @After
    public void tearDown() {
        // the update answer is process-wide: later tests start with no update offered
        server.newmedia.publishRelease(0, "", "", false);
        // The check runs again while the server is still up, so the process-wide answer is
        // refreshed from the version-0 release before stop(server) shuts the server down.
        BaseAppData.inst().getUpdateChecker().checkUpdate();
        TestServer.stop(server);
    }

    /**
     * Polls done up to 150 times, sleeping 30 ms and draining the main looper between checks,
     * about 4.5 s in all. On timeout it returns quietly and leaves the failure to the caller's
     * assertion.
     */
    private void idleUntil(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 150 && !done.call(); i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * True only for an AlertDialog that is showing and whose title starts with "New version".
     * String.valueOf turns a null title into "null", so a dialog without a title gives false
     * instead of throwing.
     */
    private static boolean isUpdateDialog(Dialog dialog) {
        return dialog instanceof AlertDialog && dialog.isShowing()
                && String.valueOf(shadowOf((AlertDialog) dialog).getTitle()).startsWith("New version");
    }

    // sslocal://setting opens WDRootActivity with uri_host "setting"
    private WDRootActivity checkForUpdate() throws Exception {
        Intent intent = new Intent(app, WDRootActivity.class).putExtra("uri_host", "setting");
        WDRootActivity activity = Robolectric.buildActivity(WDRootActivity.class, intent).setup().get();
        // Draining the looper lets the activity's posted startup work finish before the version
        // row is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        // The activity is returned so the caller can read the version label it updates.
        TestClicks.tap(activity.findViewById(R.id.layout_version));
        return activity;
    }

    @Test
    public void checkForUpdateInSettingsOffersTheServersNewVersionAndInstallsIt() throws Exception {
        // Version code 999999 is far above the installed code, so this release counts as newer;
        // "9.9.9" is the name the title and the label must show.
        server.newmedia.publishRelease(999999, "9.9.9", "Faster answers", false);
        WDRootActivity activity = checkForUpdate();
        // Advances the looper clock half a second before polling, for work posted with a delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        idleUntil(() -> isUpdateDialog(ShadowDialog.getLatestDialog()));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(isUpdateDialog(dialog));
        assertEquals("New version 9.9.9", shadowOf(dialog).getTitle().toString());
        TextView version = (TextView) activity.findViewById(R.id.extra_txt_version);
        // The label is the new_version string followed directly by the name, so it ends in
        // "9.9.9".
        assertEquals(activity.getString(R.string.new_version) + "9.9.9", version.getText().toString());

        TestClicks.tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        // A one-element array lets the lambda store each intent it reads for the asserts after the
        // wait.
        Intent[] install = new Intent[1];
        // the main screen the launch opened comes first
        idleUntil(() -> (install[0] = shadowOf(app).getNextStartedActivity()) != null && install[0].getType() != null);
        assertNotNull(install[0]);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // The file named by the install intent must be 48 * 1024 = 49152 bytes long.
        assertEquals(48 * 1024, new File(install[0].getData().getPath()).length());
    }

    @Test
    public void aReleaseNoNewerThanTheAppIsNotOffered() throws Exception {
        // the release installed here (the manifest's versionCode 1)
        server.newmedia.publishRelease(1, "1.0", "The same build", false);
        checkForUpdate();
        // The message the check shows when the published release is not newer than the installed
        // one.
        String latest = app.getString(R.string.no_update_version);
        // Waits until the latest dialog is an AlertDialog whose message equals that text.
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && latest.equals(String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage())));

        assertEquals(latest, String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage()));
    }
}
