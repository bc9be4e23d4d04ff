/*
 * Robolectric tests of MediaPlayerActivity, each started with play_url and group_id extras built
 * by playIntent. An empty URL must toast media_data_error and finish. A URL answered by a local
 * HttpServer must end up prepared and started on the shadow MediaPlayer.
 * ShadowMediaPlayer.addMediaInfo registers each URL with a clip length and a preparation delay.
 * The tests then poll the main looper, reading the activity's prepared and mediaPlayer fields.
 */
package com.ss.android.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.net.InetSocketAddress;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MediaPlayerActivityTest {

    // a CDN on this machine that answers the clip's address
    private static HttpServer startCdn() throws Exception {
        // Port 0 lets the system pick a free port, which the tests read back through getAddress; a
        // backlog of 0 means the system default.
        HttpServer cdn = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        cdn.createContext("/v.mp4", exchange -> {
            // Length -1 sends the 200 with no body, so the server only answers the address; the
            // clip's length and delay come from the shadow's MediaInfo.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        cdn.start();
        return cdn;
    }

    private static Intent playIntent(String playUrl) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MediaPlayerActivity.class);
        intent.putExtra("play_url", playUrl);
        // 7L makes group_id a long extra rather than an int.
        intent.putExtra("group_id", 7L);
        return intent;
    }

    @Test
    public void emptyPlayUrlShowsDataErrorAndFinishes() {
        MediaPlayerActivity activity = Robolectric.buildActivity(MediaPlayerActivity.class, playIntent("")).create().get();
        // idle() runs everything already queued on the main looper, so work posted during create()
        // has happened before the asserts.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.isFinishing());
        assertEquals(activity.getString(R.string.media_data_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void playUrlIsResolvedPreparedAndStarted() throws Exception {
        HttpServer cdn = startCdn();
        try {
            String url = "http://127.0.0.1:" + cdn.getAddress().getPort() + "/v.mp4";
            // MediaInfo(5000, 0) describes a 5000 ms clip that prepares with no delay, keyed by
            // the exact URL string the activity will hand the player.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(5000, 0));

            MediaPlayerActivity activity = Robolectric.buildActivity(MediaPlayerActivity.class, playIntent(url))
                    .create().start().resume().get();
            // Polls up to 200 times, 20 ms apiece (about 4 s). The real sleep gives other threads
            // time to reach the local server, and each round idles the main looper so their posted
            // callbacks run.
            for (int i = 0; i < 200 && !activity.prepared; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }

            assertTrue(activity.prepared);
            // STARTED in the shadow's state machine means start() was called on a prepared player.
            assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(activity.mediaPlayer).getState());
            assertEquals(View.GONE, activity.findViewById(R.id.player_progress).getVisibility());
        } finally {
            // stop(0) closes the server at once, even after a failed assertion, freeing its port.
            cdn.stop(0);
        }
    }

    @Test
    public void leavingAndComingBackWhileTheClipPreparesStillPlaysIt() throws Exception {
        HttpServer cdn = startCdn();
        try {
            String url = "http://127.0.0.1:" + cdn.getAddress().getPort() + "/v.mp4";
            // a clip the player takes a second to prepare
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(5000, 1000));
            ActivityController<MediaPlayerActivity> screen = Robolectric.buildActivity(MediaPlayerActivity.class, playIntent(url)).create();
            MediaPlayerActivity activity = screen.get();
            // as on a device, a call the player's state does not allow puts it in its error state
            shadowOf(activity.mediaPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
            screen.start().resume();
            // Waits for PREPARING, when prepareAsync has run but the 1000 ms delay has not passed,
            // so the pause and restart below land mid-preparation.
            for (int i = 0; i < 200 && shadowOf(activity.mediaPlayer).getState() != ShadowMediaPlayer.State.PREPARING; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }

            // the user leaves the screen and comes back while the clip prepares
            screen.pause().stop().restart().start().resume();
            // idleFor moves the looper clock 2 s ahead, past the 1000 ms preparation delay, so the
            // prepared callback and anything it schedules run before the asserts.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

            assertFalse(activity.isFinishing());
            assertTrue(activity.prepared);
            assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(activity.mediaPlayer).getState());
        } finally {
            cdn.stop(0);
        }
    }
}
