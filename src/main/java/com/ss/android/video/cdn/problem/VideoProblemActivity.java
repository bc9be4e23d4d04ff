/*
 * Runs a video diagnosis screen. On creation it sets up the result text, a player in its container
 * and the problem reporter, then runs the checker's network, DNS, proxy, connectivity and host
 * checks in that order. onHostsResolved starts the test playback, and a callback registered under
 * CALLBACK_TYPE makes the checker play when it fires. updatePlayInfo and onProblemReported feed in
 * results, and each of these calls redraws the whole text from the checker's items, the play info
 * and the collected problems. onDestroy unhooks the callback and the reporter before it releases
 * the player and the checker.
 */
package com.ss.android.video.cdn.problem;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ss.android.article.base.feature.video.IVideoController;
import com.ss.android.article.base.feature.video.IVideoControllerContext;
import com.ss.android.common.callback.CallbackCenter;
import com.ss.android.common.callback.SSCallback;
import com.ss.android.newmedia.activity.SSActivity;
import com.ss.android.video.R;
import com.ss.android.video.VideoController;

/**
 * The video check screen: checks the network, DNS, proxy, connectivity and the video hosts, then
 * plays a test video, and lists each check's result with the problems the player reports.
 */
public class VideoProblemActivity extends SSActivity implements IVideoControllerContext {
    public static final CallbackCenter.TYPE CALLBACK_TYPE = new CallbackCenter.TYPE("video_problem_player_ready");

    static final String TEST_VIDEO_URL =
            "http://v7.static-cdn.example/fb30bb2fe1e7360a93bcf66fa5518e76/696cbb36/origin/6146/6527705470.mp4";

    private VideoProblemChecker checker;
    private IVideoController videoController;
    private TextView resultView;
    /**
     * Problem lines in arrival order, each ended by a newline; nothing clears them while the
     * screen lives.
     */
    private final StringBuilder problems = new StringBuilder();
    private long playDuration;
    private String playUrl;

    private final SSCallback playerReadyCallback = new SSCallback() {
        @Override
        public Object onCallback(Object... params) {
            if (checker != null) {
                checker.playVideo();
            }
            return null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_problem_activity);
        resultView = (TextView) findViewById(R.id.video_problem_result);
        ViewGroup container = (ViewGroup) findViewById(R.id.video_problem_player);
        videoController = new VideoController(this, container, false);
        // The reporter is attached before the checker exists, so a report can arrive while checker
        // is null; it is still appended and shows at the next redraw.
        VideoProblemReporter.attach(this);
        // Until it is removed in onDestroy, each signal under CALLBACK_TYPE makes the checker
        // play; the callback skips the call while checker is null.
        CallbackCenter.addCallback(CALLBACK_TYPE, playerReadyCallback);
        checker = new VideoProblemChecker(this);
        checker.checkNetwork();
        checker.checkDns();
        checker.checkProxy();
        checker.checkConnectivity();
        checker.resolveHosts();
        showResults();
    }

    @Override
    public IVideoController getVideoController() {
        return videoController;
    }

    /**
     * The host checks are done: the test video is played.
     */
    public void onHostsResolved() {
        showResults();
        // Host results are drawn first, then playback of the fixed test URL is started.
        checker.checkPlayback(TEST_VIDEO_URL);
    }

    public void updatePlayInfo(long playDuration, String playUrl) {
        this.playDuration = playDuration;
        this.playUrl = playUrl;
        showResults();
    }

    void onProblemReported(String problem) {
        problems.append(problem).append('\n');
        showResults();
    }

    private void showResults() {
        // A report can arrive before both fields are set; skipping the draw then loses nothing,
        // because every redraw rebuilds the text from scratch.
        if (resultView == null || checker == null) {
            return;
        }
        StringBuilder text = new StringBuilder();
        for (VideoProblemChecker.CheckItem item : checker.checkItems) {
            // Status 0 reads OK and any other value reads '!', and a null message prints as
            // nothing; e.g. title DNS, status 1, message timeout gives 'DNS: ! timeout'.
            text.append(item.title).append(": ").append(item.status == 0 ? "OK" : "!")
                    .append(' ').append(item.message == null ? "" : item.message).append('\n');
        }
        // The play line appears only once updatePlayInfo has given a non-null URL; e.g. URL u and
        // 850 give 'u 850ms'.
        if (playUrl != null) {
            text.append(playUrl).append(' ').append(playDuration).append("ms\n");
        }
        text.append(problems);
        resultView.setText(text);
    }

    @Override
    protected void onDestroy() {
        // The callback and the reporter are unhooked first, so no signal or report reaches this
        // screen while it is torn down; detach leaves a reporter that belongs to another screen in
        // place.
        CallbackCenter.removeCallback(CALLBACK_TYPE, playerReadyCallback);
        VideoProblemReporter.detach(this);
        if (videoController != null) {
            videoController.releaseMedia();
        }
        if (checker != null) {
            // The log is sent before release, while the checker still holds its results.
            checker.sendLog();
            checker.release();
        }
        super.onDestroy();
    }
}
