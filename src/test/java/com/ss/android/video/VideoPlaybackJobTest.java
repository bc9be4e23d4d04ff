package com.ss.android.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralvotix.sdk.AppSdk;
import com.ss.android.account.helper.TestClicks;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.feature.app.schema.AdsAppActivity;
import com.ss.android.article.wenda.activity.MainActivity;
import com.ss.android.video.renderview.SSRenderSurfaceView;
import com.ss.android.wenda.TestLogin;
import com.ss.android.wenda.TestServer;
import com.ss.android.wenda.TestWait;
import com.ss.android.wenda.detail.activity.NewAnswerDetailActivity;
import com.ss.android.wenda.list.AnswerListActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import standin.StandInServer;
import standin.Store;

// J30/J31: the video of an answer on the question page, played from its card, and on the answer page
@RunWith(RobolectricTestRunner.class)
public class VideoPlaybackJobTest {
    private StandInServer server;
    private ActivityController<AnswerListActivity> page;
    private ActivityController<NewAnswerDetailActivity> detail;
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
    }

    @After
    public void tearDown() throws Exception {
        if (page != null) {
            page.pause().stop().destroy();
        }
        if (detail != null) {
            detail.pause().stop().destroy();
        }
        if (main != null) {
            main.pause().stop().destroy();
            TestLogin.reset();
        }
        // the app data outlives a test: a later test starts without the user's leave to play on mobile data
        AppData.getInstance().setAllowPlayWithMobile(false);
        TestServer.stop(server);
    }

    private static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0,
                true, NetworkInfo.State.CONNECTED));
    }

    // the bread question's page, as its wenda_list link opens it; Bob's answer there holds the seeded clip
    private View openVideoCard() throws Exception {
        String qid = TestServer.question(server, "Why does bread dough need to rest").id;
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("sslocal://wenda_list?qid=" + qid));
        Intent intent = shadowOf(Robolectric.buildActivity(AdsAppActivity.class, link).create().get()).getNextStartedActivity();
        page = Robolectric.buildActivity(AnswerListActivity.class, intent).setup();
        View root = page.get().getWindow().getDecorView();
        TestWait.until(() -> shown(root, R.id.wd_video_container) != null);
        return shown(root, R.id.wd_video_container);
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

    // the view on screen (a controller may keep an earlier, hidden player layout)
    private static View shown(View view, int id) {
        if (view.getId() == id && view.isShown()) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = shown(((ViewGroup) view).getChildAt(i), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    // the player's surface on screen
    private static SSRenderSurfaceView surface(View view) {
        if (view instanceof SSRenderSurfaceView && view.isShown()) {
            return (SSRenderSurfaceView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            SSRenderSurfaceView found = surface(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    // the device turned, as the page asked
    private void turn(String orientation) {
        RuntimeEnvironment.setQualifiers(orientation);
        page.configurationChange();
        shadowOf(Looper.getMainLooper()).idle();
    }

    // a finger's tap on the view, through the window
    private void touch(View view) {
        touch(view, view.getWidth() / 2f, view.getHeight() / 2f);
    }

    private void touch(View view, float dx, float dy) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + dx;
        float y = at[1] + dy;
        long now = SystemClock.uptimeMillis();
        View window = view.getRootView();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    // how far the player on screen lies below the card it plays on (0: over it)
    private static int playerOffset(View root, View card) {
        View player = surface(root);
        while (((View) player.getParent()).getId() != R.id.video_frame) {
            player = (View) player.getParent();
        }
        int[] at = new int[2];
        int[] cardAt = new int[2];
        player.getLocationInWindow(at);
        card.getLocationInWindow(cardAt);
        return at[1] - cardAt[1];
    }

    private View endCover() {
        View root = page.get().getWindow().getDecorView();
        View cover = shown(root, R.id.video_cover_container);
        return cover != null ? cover : shown(root, R.id.finish_info_layout);
    }

    // a text of the player's, as its toolbar shows it on a touch
    private String text(int id) {
        View player = (View) surface(page.get().getWindow().getDecorView()).getParent();
        return ((TextView) player.findViewById(id)).getText().toString();
    }

    @Test
    public void anAnswersVideoPlaysFromItsCardThroughTheCacheProxyToItsEnd() throws Exception {
        // the device holds the app's debug flag file, which the app's start reads (the Application was created
        // before the test could write the file, so its start's debug step runs again); with debug on and the
        // server's video preloading setting, the card's player plays through the local cache proxy
        Application app = RuntimeEnvironment.getApplication();
        File flag = new File(Environment.getExternalStorageDirectory(), "Android/data/" + app.getPackageName() + "/cache/debug.flag");
        assertTrue(flag.getParentFile().mkdirs() && flag.createNewFile());
        ReflectionHelpers.callInstanceMethod(app, "initDebugState");
        TestServer.launchApp();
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
            return drawn(3000);
        });
        View card = openVideoCard();
        assertEquals(Math.round(200 * card.getResources().getDisplayMetrics().density), card.getHeight());

        TestClicks.tap(card);
        View root = page.get().getWindow().getDecorView();
        runUntil(10, () -> surface(root) != null);
        // while the clip loads, a circle turns in the middle of the player
        View loading = shown(root, R.id.video_loading_progress);
        assertTrue(loading instanceof ProgressBar && loading.getWidth() > 0);
        // the window gives the player's surface view its surface
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface(root)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // progress: the played time moves while the length is shown
        runUntil(100, () -> text(R.id.video_time_play).equals("00:01"));
        assertEquals("00:01", text(R.id.video_time_play));
        assertEquals("00:03", text(R.id.video_time_left_time));
        assertNull(endCover());
        // no circle turns over the playing clip: the played part is a thin bar along the player's foot
        assertNull(shown(root, R.id.video_loading_progress));
        ProgressBar bar = (ProgressBar) shown(root, R.id.video_progress);
        assertFalse(bar.isIndeterminate());
        assertEquals(((View) bar.getParent()).getWidth(), bar.getWidth());
        assertEquals(((View) bar.getParent()).getHeight(), bar.getBottom());
        // with the toolbar down, its seek bar, times and full-screen button are down with it
        for (int id : new int[] {R.id.video_seekbar, R.id.video_time_play, R.id.video_time_left_time, R.id.video_full_screen}) {
            assertNull(shown(root, id));
        }
        // a touch on the playing clip brings its toolbar and no ad's button; the pause button, big enough for a finger
        // in the player's middle, holds the clip where it is, and plays it on
        touch(surface(root));
        assertNull(shown(root, R.id.video_ad_full_screen));
        View play = shown(root, R.id.video_play);
        View player = (View) play.getParent();
        assertTrue(play.getWidth() >= 44 * play.getResources().getDisplayMetrics().density);
        assertEquals(player.getWidth(), play.getLeft() + play.getRight());
        assertEquals(player.getHeight(), play.getTop() + play.getBottom());
        touch(play);
        String pausedAt = text(R.id.video_time_play);
        for (int i = 0; i < 10; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
        assertEquals(pausedAt, text(R.id.video_time_play));
        touch(shown(root, R.id.video_play));
        // it played the local proxy's url, which served the clip from the server and cached it under the video's
        // key (its id and the clarity played)
        String url = played.keySet().iterator().next();
        assertTrue(url, url.startsWith("http://127.0.0.1:") && !url.startsWith(server.url()));
        String clip = read(server.url() + "/video/file/dough-rising.mp4");
        assertEquals(clip, played.get(url));
        assertEquals("{\"cached_size\":" + clip.length() + ",\"video_size\":" + clip.length() + "}",
                AppSdk.getInstance().getCacheInfo("dough-rising360p"));
        // the full-screen button spreads the player over the window and asks for landscape; the device turns and
        // the page, which handles the turn itself, stays with its player; and back
        TestClicks.tap(shown(root, R.id.video_full_screen));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(root.getWidth(), surface(root).getWidth());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, page.get().getRequestedOrientation());
        AnswerListActivity opened = page.get();
        turn("+land");
        assertSame(opened, page.get());
        assertEquals(root.getWidth(), surface(root).getWidth());
        assertTrue(root.getWidth() > root.getHeight());
        TestClicks.tap(shown(root, R.id.video_full_screen));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, playerOffset(root, card));
        turn("+port");
        assertSame(opened, page.get());
        assertTrue(surface(root).getWidth() < root.getWidth());
        assertEquals(0, playerOffset(root, card));
        // full screen again: a touch on the clip puts the toolbar down, the next brings the back arrow at the top-left,
        // which leaves full screen
        TestClicks.tap(shown(root, R.id.video_full_screen));
        touch(surface(root), 10, 100);
        assertNull(shown(root, R.id.video_bottom_layout));
        touch(surface(root), 10, 100);
        View back = shown(root, R.id.video_fullscreen_back);
        assertNotNull(((ImageView) back).getDrawable());
        assertTrue(back.getWidth() > 0 && back.getRight() < root.getWidth() / 4 && back.getBottom() < root.getHeight() / 4);
        touch(back);
        turn("+port");
        assertTrue(surface(root).getWidth() < root.getWidth());
        // full screen again, and the Back key leaves it: the clip plays on with no end cover over it
        TestClicks.tap(shown(root, R.id.video_full_screen));
        shadowOf(Looper.getMainLooper()).idle();
        page.get().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, playerOffset(root, card));
        turn("+port");
        assertFalse(page.get().isFinishing());
        assertNull(endCover());
        runUntil(100, () -> text(R.id.video_time_play).equals("00:02"));
        assertEquals("00:02", text(R.id.video_time_play));
        assertNull(endCover());

        // completion: an end cover comes over the player (the go-to-detail cover, or the replay/share one when the
        // finish-ui setting is on)
        runUntil(100, () -> endCover() != null);
        assertNotNull(endCover());
        // its replay button plays the clip again, to its end
        TestClicks.tap(shown(root, R.id.video_follow_complete_replay));
        assertNull(endCover());
        runUntil(100, () -> endCover() != null);
        assertNotNull(endCover());
    }

    @Test
    public void aCardScrolledOnToALaterAnswerSharesThatAnswerWhenItsVideoEnds() throws Exception {
        // the app started as a user starts it, with the server's settings (a finished clip shows replay and share)
        TestServer.launchApp();
        network(ConnectivityManager.TYPE_WIFI);
        ShadowMediaPlayer.setMediaInfoProvider(source -> drawn(3000));
        // more answers to the bread question, each with its video
        String qid = TestServer.question(server, "Why does bread dough need to rest").id;
        List<Store.Answer> later = new ArrayList<>();
        for (String name : new String[] {"Dan", "Eve", "Finn", "Gus", "Hal", "Ida"}) {
            Store.Answer answer = server.store.addAnswer(server.store.addUser(name, "").id, qid, name + " lets it rise overnight.");
            answer.videoIds.add("dough-rising");
            later.add(answer);
        }
        // Bob's video played from its card
        View card = openVideoCard();
        TestClicks.tap(card);
        View root = page.get().getWindow().getDecorView();
        runUntil(10, () -> surface(root) != null);

        // the user scrolls down the answers until the list shows a later answer in that card
        View item = card;
        while (!(item.getParent() instanceof RecyclerView)) {
            item = (View) item.getParent();
        }
        RecyclerView list = (RecyclerView) item.getParent();
        Store.Answer shown = null;
        for (int i = 0; i < 30 && shown == null; i++) {
            list.scrollBy(0, list.getHeight() / 3);
            shadowOf(Looper.getMainLooper()).idle();
            for (Store.Answer answer : later) {
                if (card.isShown() && TestClicks.shows(item, answer.content)) {
                    shown = answer;
                }
            }
        }
        assertNotNull(shown);
        // its video played to the end: the end cover's share button shares that answer
        TestClicks.tap(card);
        runUntil(10, () -> surface(root) != null);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface(root)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        runUntil(100, () -> shown(root, R.id.video_follow_complete_share) != null);
        TestClicks.tap(shown(root, R.id.video_follow_complete_share));
        shadowOf(Looper.getMainLooper()).idle();
        Dialog panel = ShadowDialog.getLatestDialog();
        RecyclerView row = (RecyclerView) panel.findViewById(com.ss.android.share.common.share.R.id.recycler_view);
        String systemShare = page.get().getString(com.ss.android.share.common.share.R.string.action_system_share);
        for (int i = 0; i < row.getChildCount(); i++) {
            if (TestClicks.shows(row.getChildAt(i), systemShare)) {
                TestClicks.tap(row.getChildAt(i));
            }
        }
        Intent sent = shadowOf(page.get()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://api.example/wendawap/answer/" + shown.id + "/", sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void onTheAnswerPageFullScreenTurnsWithItsControlsAndBackLeavesIt() throws Exception {
        network(ConnectivityManager.TYPE_WIFI);
        ShadowMediaPlayer.setMediaInfoProvider(source -> drawn(3000));
        Store.Answer answer = TestServer.answerTo(server, "Why does bread");
        // a later answer to swipe to
        server.store.addAnswer(server.store.addUser("Eve", "").id, answer.questionId, "Knead it less and wait longer.");
        // the page's script, on a tap on the answer's video, calls the app's bridge
        View root = playOnAnswerPage(answer);
        runUntil(10, () -> surface(root) != null);
        // the hint to swipe to the next answer shows on the page, and steps aside while the player is full screen
        View guide = root.findViewById(R.id.next_answer_guide);
        TestWait.until(guide::isShown);

        // full screen from the toolbar a touch on the playing clip brings, the device turned as it asks: the player's
        // controls lie in the window
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface(root)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        runUntil(100, () -> shown(root, R.id.video_loading_progress) == null);
        touch(surface(root));
        TestClicks.tap(shown(root, R.id.video_full_screen));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(guide.isShown());
        RuntimeEnvironment.setQualifiers("+land");
        detail.configurationChange();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(guide.isShown());
        View controls = shown(root, R.id.video_seekbar);
        int[] at = new int[2];
        controls.getLocationInWindow(at);
        assertTrue(at[1] + controls.getHeight() <= root.getHeight());
        // the Back key leaves full screen and keeps the page
        detail.get().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(detail.get().isFinishing());
        assertTrue(root.findViewById(R.id.title_bar).isShown());
        assertTrue(guide.isShown());
    }

    @Test
    public void onTheFollowTabThePlayerLiesOverItsCardAfterFullScreen() throws Exception {
        network(ConnectivityManager.TYPE_WIFI);
        ShadowMediaPlayer.setMediaInfoProvider(source -> drawn(30000));
        Store.User viewer = TestLogin.logIn(server, "Finn");
        Store.User dan = server.store.addUser("Dan", "");
        server.store.addAnswer(dan.id, TestServer.question(server, "Why does bread").id, "Watch it rise.").videoIds.add("dough-rising");
        server.store.followsOf(viewer.id).add(dan.id);
        TestServer.launchApp();
        main = Robolectric.buildActivity(MainActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        View root = main.get().getWindow().getDecorView();
        TestClicks.tap(root.findViewById(android.R.id.tabs).findViewWithTag("tab_follow"));
        TestWait.until(() -> shown(root, R.id.video_cover_view) != null);
        View card = (View) shown(root, R.id.video_cover_view).getParent();
        TestClicks.tap(card);
        runUntil(10, () -> surface(root) != null);
        assertEquals(0, playerOffset(root, card));
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface(root)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        runUntil(100, () -> shown(root, R.id.video_loading_progress) == null);
        // full screen from the toolbar a touch on the playing clip brings, left with its button and then with the Back key
        for (int way = 0; way < 2; way++) {
            touch(surface(root));
            TestClicks.tap(shown(root, R.id.video_full_screen));
            if (way == 0) {
                TestClicks.tap(shown(root, R.id.video_full_screen));
            } else {
                main.get().onBackPressed();
            }
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(main.get().isFinishing());
            assertEquals(0, playerOffset(root, card));
        }
    }

    @Test
    public void onMobileDataTheCardAsksFirstAndDoesNotPlay() throws Exception {
        network(ConnectivityManager.TYPE_MOBILE);
        View card = openVideoCard();

        TestClicks.tap(card);
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(page.get().getString(com.ss.android.wenda.R.string.video_mobile_play_dlg_content),
                shadowOf(dialog).getMessage().toString());
        assertNull(surface(page.get().getWindow().getDecorView()));
    }

    @Test
    public void onMobileDataACardPlaysWithoutAskingAgainOnceTheUserAllowedIt() throws Exception {
        network(ConnectivityManager.TYPE_MOBILE);
        AtomicInteger played = playedClips();
        TestClicks.tap(openVideoCard());
        shadowOf(Looper.getMainLooper()).idle();
        TestClicks.tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        runUntil(10, () -> played.get() == 1);

        // the question's page opened again: a tap on the video plays it without asking
        page.pause().stop().destroy();
        ShadowAlertDialog.reset();
        TestClicks.tap(openVideoCard());
        runUntil(10, () -> played.get() == 2);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNotNull(surface(page.get().getWindow().getDecorView()));
        assertEquals(2, played.get());
    }

    @Test
    public void onMobileDataTheAnswerPagePlaysWithoutAskingAgainOnceTheUserAllowedIt() throws Exception {
        network(ConnectivityManager.TYPE_MOBILE);
        AtomicInteger played = playedClips();
        Store.Answer answer = TestServer.answerTo(server, "Why does bread");
        playOnAnswerPage(answer);
        TestClicks.tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        runUntil(10, () -> played.get() == 1);

        // the answer opened again: its video plays without asking
        detail.pause().stop().destroy();
        ShadowAlertDialog.reset();
        View again = playOnAnswerPage(answer);
        runUntil(10, () -> played.get() == 2);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNotNull(surface(again));
        assertEquals(2, played.get());
    }

    // the answer's page, as its link opens it, after a tap on the answer's video (the page's script calls the app's bridge)
    private View playOnAnswerPage(Store.Answer answer) throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("sslocal://answer_detail?ansid=" + answer.id));
        detail = Robolectric.buildActivity(NewAnswerDetailActivity.class,
                shadowOf(Robolectric.buildActivity(AdsAppActivity.class, link).create().get()).getNextStartedActivity()).setup();
        View root = detail.get().getWindow().getDecorView();
        TestWait.idleUntil(() -> TestClicks.find(root, WebView.class) != null
                && shadowOf(TestClicks.find(root, WebView.class)).getLastLoadDataWithBaseURL() != null);
        WebView web = TestClicks.find(root, WebView.class);
        JSONObject params = new JSONObject().put("vid", answer.videoIds.get(0)).put("sp", 0)
                .put("frame", new JSONArray("[0, 0, 320, 180]")).put("status", 0);
        JSONObject msg = new JSONObject().put("__msg_type", "call").put("__callback_id", "1")
                .put("func", "playNativeVideo").put("params", params).put("JSSDK", 2);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "bytedance://private/setresult/SCENE_FETCHQUEUE&"
                + Base64.encodeToString(new JSONArray().put(msg).toString().getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
        shadowOf(Looper.getMainLooper()).idle();
        return root;
    }

    @Test
    public void inFullScreenADragUpTheRightHalfTurnsTheSoundUpAndTheClipPlaysOn() throws Exception {
        network(ConnectivityManager.TYPE_WIFI);
        ShadowMediaPlayer.setMediaInfoProvider(source -> drawn(4000));
        TestClicks.tap(openVideoCard());
        View root = page.get().getWindow().getDecorView();
        runUntil(10, () -> surface(root) != null);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface(root)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        runUntil(100, () -> text(R.id.video_time_play).equals("00:02"));
        touch(surface(root));
        TestClicks.tap(shown(root, R.id.video_full_screen));
        shadowOf(Looper.getMainLooper()).idle();
        // a finger drawn up the right half of the full-screen player
        AudioManager audio = (AudioManager) page.get().getSystemService(Context.AUDIO_SERVICE);
        int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        View player = surface(root);
        int[] at = new int[2];
        player.getLocationInWindow(at);
        float x = at[0] + player.getWidth() * 3 / 4f;
        float y = at[1] + player.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, x, y - 90, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x, y - 90, 0));
        assertTrue(audio.getStreamVolume(AudioManager.STREAM_MUSIC) > volume);
        // the clip plays on from where it was, to its end
        for (int i = 0; i < 5; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
        assertTrue(text(R.id.video_time_play).compareTo("00:02") >= 0);
        page.get().onBackPressed();
        runUntil(100, () -> endCover() != null);
        assertNotNull(endCover());
    }

    // how many clips Android's player was handed to play, each of three seconds; the player is handed its clip once the
    // video's address has come, after its surface shows
    private static AtomicInteger playedClips() {
        AtomicInteger played = new AtomicInteger();
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.incrementAndGet();
            return drawn(3000);
        });
        return played;
    }

    // a clip of the given length whose first picture is drawn as it starts playing, as a device's player reports
    private static ShadowMediaPlayer.MediaInfo drawn(int duration) {
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(duration, 0);
        info.scheduleInfoAtOffset(100, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
        return info;
    }
}
