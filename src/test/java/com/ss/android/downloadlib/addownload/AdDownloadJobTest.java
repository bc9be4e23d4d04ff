/*
 * Drives a whole download through MultiThreadDownloader against a local test server, whose URL is
 * put into wenda.server for each test. The test then deletes the download through the Delete
 * action on its finished notification. waitForEnd and idleUntil poll and drain the main looper
 * between sleeps, because the download completes off the main thread while callbacks and dialogs
 * run on it. The second test checks that AdDownloadDeleteActivity shows no dialog when its intent
 * carries no data.
 */
package com.ss.android.downloadlib.addownload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.ss.android.account.helper.TestClicks;
import com.ss.android.download.api.model.DownloadShortInfo;
import com.ss.android.downloadlib.R;
import com.ss.android.downloadlib.core.download.SsDownloadManager;
import com.ss.android.newmedia.download.MultiThreadDownloader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AdDownloadJobTest {
    private StandInServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0);
        System.setProperty("wenda.server", server.url());
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("wenda.server");
    }

    /**
     * Polls up to 200 times: it idles the main looper, queries the manager, then sleeps 50 ms, so
     * it gives up after about ten seconds of sleeping. A null info, or any status other than
     * successful or failed, keeps it waiting.
     */
    private DownloadShortInfo waitForEnd(SsDownloadManager manager, long id) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            DownloadShortInfo info = manager.queryShortInfo(id);
            if (info != null && (info.status == SsDownloadManager.STATUS_SUCCESSFUL || info.status == SsDownloadManager.STATUS_FAILED)) {
                return info;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("download did not end");
    }

    /**
     * Checks done before each round, so it returns at once if the condition already holds. Unlike
     * waitForEnd, it simply stops after 200 rounds of 20 ms without failing, and the caller's
     * assertions report the problem.
     */
    private void idleUntil(java.util.concurrent.Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void downloadsTheFileAndTheNotificationsDeleteActionRemovesIt() throws Exception {
        // The size in the URL is the byte count the finished file is checked against below.
        long id = MultiThreadDownloader.download("http://api.example/download/app.apk?size=100000", "Demo App", false,
                context, null, null, true, true, false, true, "");
        assertTrue(id >= 0);
        SsDownloadManager manager = SsDownloadManager.getInstance(context);
        DownloadShortInfo info = waitForEnd(manager, id);
        assertEquals(SsDownloadManager.STATUS_SUCCESSFUL, info.status);
        File file = new File(manager.getFilePath(id));
        assertEquals(100000, file.length());
        // another app whose package has the same name, as a page's download_app starts it (overwrite)
        long other = MultiThreadDownloader.download("http://api.example/download/app.apk?size=50000", "Other App", true,
                context, null, null, true, true, false, true, "");
        // The path is read before this download ends. The file must still hold 50000 bytes after
        // the first download is deleted, which shows that deleting one download leaves another's
        // file alone.
        File otherFile = new File(manager.getFilePath(other));
        assertEquals(SsDownloadManager.STATUS_SUCCESSFUL, waitForEnd(manager, other).status);

        // the finished download's notification action, as it reads
        Notification.Action action = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification("ss_download", (int) id).actions[0];
        // The notification is looked up by the tag ss_download and the download id cast to int,
        // and its first action has to carry the delete label.
        assertEquals(context.getString(R.string.delete), action.title.toString());
        // The saved intent is the one the notification would deliver, so the activity is built
        // from exactly what the action carries.
        Intent delete = shadowOf(action.actionIntent).getSavedIntent();
        ActivityController<AdDownloadDeleteActivity> controller =
                Robolectric.buildActivity(AdDownloadDeleteActivity.class, delete).setup();
        // The dialog can appear only after work queued on the looper, so the test idles until one
        // exists.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        TestClicks.tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        shadowOf(Looper.getMainLooper()).idle();

        // Confirming the dialog has to remove the download record and its file, and finish the
        // activity.
        assertNull(manager.queryShortInfo(id));
        assertFalse(file.exists());
        assertEquals(50000, otherFile.length());
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void aDeleteIntentWithoutDataIsDropped() throws Exception {
        Robolectric.buildActivity(AdDownloadDeleteActivity.class,
                new Intent(context, AdDownloadDeleteActivity.class)).setup();
        // The sleep and the idle give any delayed work a chance to show a dialog before the test
        // checks that none appeared.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
    }
}
