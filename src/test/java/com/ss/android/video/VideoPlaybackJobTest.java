package com.ss.android.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bytedance.common.utility.Logger;
import com.ralvotix.sdk.AppSdk;
import com.ss.android.account.helper.TestClicks;
import com.ss.android.article.base.feature.video.IVideoController;
import com.ss.android.article.base.feature.video.IVideoControllerContext;
import com.google.gson.Gson;
import com.ss.android.module.depend.IVideoDepend;
import com.ss.android.module.manager.ModuleManager;
import com.ss.android.newmedia.activity.SSActivity;
import com.ss.android.video.renderview.SSRenderSurfaceView;
import com.ss.android.wenda.TestServer;
import com.ss.android.wenda.api.entity.feed.VideoInfo;
import com.ss.android.wenda.list.a.VideoCardController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class VideoPlaybackJobTest {
    private StandInServer server;
    private Activity activity;
    private FrameLayout videoFrame;
    private IVideoController controller;
    private FrameLayout card;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0);
        System.setProperty("wenda.server", server.url());
        activity = Robolectric.buildActivity(SSActivity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        videoFrame = new FrameLayout(activity);
        card = new FrameLayout(activity);
        root.addView(card);
        root.addView(videoFrame);
        activity.setContentView(root);
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("wenda.server");
    }

    private void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0,
                true, NetworkInfo.State.CONNECTED));
    }

    // the answer list's video card, bound to a video as the list binds it; the list lends its controller from the
    // video module
    private void bindCard(String videoId) {
        IVideoControllerContext listContext = () -> {
            if (controller == null) {
                controller = ModuleManager.getModule(IVideoDepend.class).createNew(activity, videoFrame, true);
            }
            return controller;
        };
        VideoCardController cardController = new VideoCardController(listContext, "7", "{}");
        ViewStub stub = new ViewStub(activity, com.ss.android.wenda.R.layout.answer_list_video_layout);
        card.addView(stub);
        String cover = server.url() + "/video/file/cover.jpg";
        VideoInfo videoInfo = new Gson().fromJson("{\"video_id\":\"" + videoId + "\",\"duration\":3,"
                + "\"cover_pic\":{\"url\":\"" + cover + "\",\"url_list\":[{\"url\":\"" + cover + "\"}]}}", VideoInfo.class);
        cardController.bind(videoInfo, "42", null, stub);
    }

    private static String read(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static void runUntil(long stepMillis, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMillis));
        }
    }

    // the player view on screen (a controller may keep an earlier, hidden player layout in the frame)
    private static View shown(View view, int id) {
        if (view.getId() == id && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = shown(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private View endCover() {
        View cover = shown(videoFrame, R.id.video_cover_container);
        return cover != null ? cover : shown(videoFrame, R.id.finish_info_layout);
    }

    private String text(int id) {
        View view = shown(videoFrame, id);
        return view == null ? "" : ((TextView) view).getText().toString();
    }

    @Test
    public void aTappedAnswerVideoIsResolvedPlayedThroughTheCacheProxyAndCompleted() throws Exception {
        // the server turns video preloading on and the app runs in debug mode (as its debug.flag sets at start):
        // the card's player then plays through the local cache proxy
        server.store.appSettings.addProperty("video_preloading_flag", 1);
        TestServer.launchApp();
        Logger.setLogLevel(Log.VERBOSE);
        network(ConnectivityManager.TYPE_WIFI);
        // Android's player reads the url it is given, as a device's streams it
        Map<String, String> played = new LinkedHashMap<>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            String url = ReflectionHelpers.getField(source, "dataSource");
            try {
                played.put(url, read(url));
            } catch (IOException e) {
                return null;
            }
            return new ShadowMediaPlayer.MediaInfo(3000, 0);
        });
        bindCard("v42");

        TestClicks.tap(card.getChildAt(0));
        assertNotNull(controller);
        runUntil(10, () -> find(videoFrame, SSRenderSurfaceView.class) != null);
        // the window gives the player's surface view its surface
        SSRenderSurfaceView surfaceView = find(videoFrame, SSRenderSurfaceView.class);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surfaceView).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        runUntil(10, controller::isVideoPlaying);
        assertTrue(controller.isVideoPlaying());
        // it played the local proxy's url, which served the clip from the server and cached it under the video's
        // key (its id and the clarity played)
        String url = played.keySet().iterator().next();
        assertTrue(url, url.startsWith("http://127.0.0.1:") && !url.startsWith(server.url()));
        String clip = read(server.url() + "/video/file/v42.mp4");
        assertEquals(clip, played.get(url));
        assertEquals("{\"cached_size\":" + clip.length() + ",\"video_size\":" + clip.length() + "}",
                AppSdk.getInstance().getCacheInfo("v42360p"));

        // progress: the played time moves while the length is shown
        runUntil(100, () -> text(R.id.video_time_play).equals("00:01"));
        assertEquals("00:01", text(R.id.video_time_play));
        assertEquals("00:03", text(R.id.video_time_left_time));
        assertEquals(null, endCover());

        // completion: an end cover comes over the player (the go-to-detail cover, or the replay/share one when the
        // finish-ui setting is on)
        runUntil(100, () -> endCover() != null);
        assertNotNull(endCover());
        assertFalse(controller.isVideoPlaying());
    }

    @Test
    public void onMobileDataTheCardAsksFirstAndDoesNotPlay() throws Exception {
        network(ConnectivityManager.TYPE_MOBILE);
        bindCard("v43");

        TestClicks.tap(card.getChildAt(0));
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(com.ss.android.wenda.R.string.video_mobile_play_dlg_content),
                shadowOf(dialog).getMessage().toString());
        assertTrue(controller == null || !controller.isVideoPlaying());
    }
}
