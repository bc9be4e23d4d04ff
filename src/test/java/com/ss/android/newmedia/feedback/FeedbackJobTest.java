/*
 * Robolectric tests of the feedback screen against a server whose URL is put in the "wenda.server"
 * system property. openFeedback builds FeedbackActivity and gives its startup a second of looper
 * time; send types the content, taps send and idles; pickPhoto writes a small JPEG, lists it
 * through a fake media provider, picks it in MediaChooserActivity and hands the chooser's result
 * back. waitFor polls a condition while draining the main looper. The tests cover sent feedback
 * being listed afterwards, content that is too short, and sending with no network.
 */
package com.ss.android.newmedia.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.ss.android.account.helper.TestClicks;
import com.ss.android.article.wenda.ArticleApplication;
import com.ss.android.feedback.R;
import com.ss.android.media.image.MediaChooserActivity;
import com.ss.android.media.image.MediaChooserActivityTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;

import javax.imageio.ImageIO;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = ArticleApplication.class)
public class FeedbackJobTest {
    private StandInServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0);
        System.setProperty("wenda.server", server.url());
        context = RuntimeEnvironment.getApplication();
        TestClicks.allow();
    }

    @After
    public void tearDown() {
        server.stop();
        // Clearing the property keeps this server's URL from reaching later tests in the same
        // process.
        System.clearProperty("wenda.server");
    }

    // what the //feedback route opens
    private FeedbackActivity openFeedback() {
        Intent intent = new Intent(context, FeedbackActivity.class).putExtra("key_appkey", "wenda-android");
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class, intent).setup().get();
        // One second of looper time lets the screen's startup work, such as loading earlier
        // feedback, run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return activity;
    }

    private void send(FeedbackActivity activity, String content) {
        ((EditText) activity.findViewById(R.id.content)).setText(content);
        // right_btn is the send button; the second of idling afterwards lets the send and its
        // toast happen.
        TestClicks.tap(activity.findViewById(R.id.right_btn));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    // a photo from the phone's gallery, picked in the chooser that the image button opens
    private void pickPhoto(FeedbackActivity activity) throws Exception {
        // A 40x30 RGB image, all black since a new BufferedImage starts at zero, written as a real
        // JPEG to a temp file.
        File photo = File.createTempFile("photo", ".jpg");
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        // sImages is a static list shared with MediaChooserActivityTest; clearing it first leaves
        // this photo as its only entry.
        MediaChooserActivityTest.sImages.clear();
        MediaChooserActivityTest.sImages.add(photo.getPath());
        // The fake provider is registered under MediaStore.AUTHORITY so the chooser's media
        // queries reach it.
        Robolectric.buildContentProvider(MediaChooserActivityTest.FakeMediaProvider.class).create(MediaStore.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        TestClicks.tap(activity.findViewById(R.id.image_btn));
        // The image button starts the chooser for a result; the recorded intent is reused both to
        // build the chooser and to match its result.
        ShadowActivity.IntentForResult toChooser = shadowOf(activity).getNextStartedActivityForResult();
        MediaChooserActivity chooser = Robolectric.buildActivity(MediaChooserActivity.class, toChooser.intent).setup().get();
        GridView grid = (GridView) chooser.findViewById(R.id.image_gridview);
        // The checkbox of the cell at index 1 is tapped only once the adapter holds two cells.
        waitFor(() -> grid.getAdapter().getCount() == 2);
        TestClicks.tap(grid.getChildAt(1).findViewById(R.id.image_checkbox));
        TestClicks.tap(chooser.findViewById(R.id.ok_btn));
        // Hands the chooser's result code and data back to the feedback screen, as the system does
        // when a started-for-result activity returns.
        shadowOf(activity).receiveResult(toChooser.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
    }

    /**
     * Up to 150 polls 30 ms apart, about 4.5 s, draining the main looper between them; returns
     * quietly on timeout.
     */
    private void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 150 && !done.call(); i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void sentFeedbackIsListedOnTheFeedbackScreen() throws Exception {
        // the screen as a finger leaves it
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        FeedbackActivity activity = openFeedback();
        ((EditText) activity.findViewById(R.id.contact)).setText("reader@example.com");
        send(activity, "The home feed does not refresh");
        // A successful send finishes the screen, so waiting for isFinishing waits for the server's
        // answer.
        waitFor(activity::isFinishing);
        assertTrue(activity.isFinishing());
        assertEquals(context.getString(R.string.toast_send_success), ShadowToast.getTextOfLatestToast());

        // a second one with a photo, sent from the screen that now lists the first
        FeedbackActivity second = openFeedback();
        ListView secondList = (ListView) second.findViewById(R.id.listview);
        // Waits until the first feedback is listed, so the second send starts from a loaded list.
        waitFor(() -> secondList.getAdapter() != null && secondList.getAdapter().getCount() == 1);
        pickPhoto(second);
        send(second, "Images load slowly");
        waitFor(second::isFinishing);

        FeedbackActivity again = openFeedback();
        ListView list = (ListView) again.findViewById(R.id.listview);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertEquals(2, list.getAdapter().getCount());
        // getView(0, null, list) builds the row for position 0 directly, which holds the first
        // feedback's text.
        TextView content = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.feedback_content);
        assertEquals("The home feed does not refresh", content.getText().toString());
        // A non-empty imageUrl on item 1 shows the photo went with the second feedback.
        assertTrue(((FeedbackItem) list.getAdapter().getItem(1)).imageUrl.length() > 0);
    }

    @Test
    public void contentShorterThanTwoCharactersIsNotSent() {
        FeedbackActivity activity = openFeedback();
        // One character is below the two-character minimum.
        send(activity, "x");
        assertEquals(context.getString(R.string.info_too_less), ShadowToast.getTextOfLatestToast());
        // A rejected send leaves the screen open.
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void withoutNetworkNothingIsSent() {
        FeedbackActivity activity = openFeedback();
        // A null active network makes the device look offline before the send.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        send(activity, "The home feed does not refresh");
        assertEquals(context.getString(R.string.ss_error_no_connections), ShadowToast.getTextOfLatestToast());
    }
}
