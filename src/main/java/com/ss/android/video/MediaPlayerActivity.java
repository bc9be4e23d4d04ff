/*
 * Full player screen built on VideoPlayerActivity. onCreate checks the intent's play URL, binds
 * the half-screen and full-screen control sets and starts the player. It then resolves the URL on
 * a background thread: a list thread when "play_json" is 1, otherwise a URL resolver given
 * optional Referer and User-Agent headers. The handler drives a once-per-second progress refresh
 * (message 104) and a delayed hide of the controls (message 105). Viewing time is summed between
 * onResume and onPause and reported as a "play_done" event when the activity finishes.
 */
package com.ss.android.video;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.bytedance.common.utility.StringUtils;
import com.ss.android.common.lib.MobClickCombiner;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.ToastUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MediaPlayerActivity extends VideoPlayerActivity {
    /**
     * Starts true; setFullscreen flips it, and the full-screen button reads it to pick its next
     * icon and target mode.
     */
    private boolean isHalfScreen = true;
    /**
     * Set by onCompletion. It ends the 104 refresh loop and makes the play button restart playback
     * rather than resume it.
     */
    private boolean isCompleted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent == null) {
            ToastUtils.showToast(this, R.string.media_data_error, R.drawable.close_popup_textpage);
            finish();
            return;
        }
        videoUrl = intent.getStringExtra("play_url");
        // A missing or non-numeric "play_json" leaves this at 0, which selects the URL resolver
        // path below.
        int json = 0;
        try {
            json = Integer.parseInt(intent.getStringExtra("play_json"));
        } catch (Exception ignored) {

        }
        if (StringUtils.isEmpty(videoUrl)) {
            ToastUtils.showToast(this, R.string.media_data_error, R.drawable.close_popup_textpage);
            finish();
            return;
        }

        // A group id of 0 turns off both the duration tracking and the play_done event in onPause.
        groupId = intent.getLongExtra("group_id", 0);
        itemId = intent.getLongExtra("item_id", 0);
        aggrType = intent.getIntExtra("aggr_type", 0);

        // Must come before updateVideoLayout, whose findViewById lookups need this layout
        // inflated.
        setContentView(R.layout.media_player_activity);

        updateVideoLayout();
        initPlayer();

        // Without a network, the activity finishes before any resolve thread starts.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils.showToast(this, R.string.media_network_error, R.drawable.close_popup_textpage);
            finish();
            return;
        }

        if (json == 1) {
            //得到json，启动线程
            new VideoListThread(videoUrl).start();
        } else {
            HashMap<String, String> headers = null;
            String referer = intent.getStringExtra("referer_url");
            String userAgent = intent.getStringExtra("user_agent");
            // The header map stays null when both extras are empty; a referer alone gives a
            // one-entry map.
            if (!StringUtils.isEmpty(referer) || !StringUtils.isEmpty(userAgent)) {
                headers = new HashMap<String, String>();
                if (!StringUtils.isEmpty(referer)) {
                    headers.put("Referer", referer);
                }
                if (!StringUtils.isEmpty(userAgent)) {
                    headers.put("User-Agent", userAgent);
                }
            }
            new UrlResolveThread(handler, videoUrl, headers).start();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // 104: refresh the progress UI
        handler.sendEmptyMessage(104);
        // Opens the current foreground interval; onPause adds the elapsed time to playDuration.
        resumeTimeMillis = System.currentTimeMillis();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // A resumeTimeMillis of 0 means no interval is open, so a pause without a prior resume
        // adds nothing. Negative clock differences are also ignored.
        if (resumeTimeMillis > 0 && groupId > 0) {
            long time = System.currentTimeMillis() - resumeTimeMillis;
            if (time > 0) {
                playDuration += time;
            }
        }

        // Reports only when the activity is really finishing; ordinary pauses just accumulate. For
        // example, two 30-second visits report 60000 ms.
        if (isFinishing() && groupId > 0 && playDuration > 0) {
            JSONObject extJson = new JSONObject();
            try {
                extJson.put("item_id", itemId);
                extJson.put("aggr_type", aggrType);
            } catch (JSONException ignored) {
            }
            MobClickCombiner.onEvent(this, "video", "play_done", groupId, playDuration, extJson);
        }

        // Closing the interval keeps the same time from being added twice.
        resumeTimeMillis = 0;
    }

    @Override
    protected void setFullscreen(boolean fullscreen) {
        if (fullscreen) {
            halfLayout.setVisibility(View.VISIBLE);
            fullLayout.setVisibility(View.GONE);
            isHalfScreen = true;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            halfLayout.setVisibility(View.GONE);
            fullLayout.setVisibility(View.VISIBLE);
            isHalfScreen = false;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        super.setFullscreen(fullscreen);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Taps toggle the controls only once playback is prepared and the loading indicator is
        // hidden.
        if (event.getAction() == MotionEvent.ACTION_UP
                && progressView.getVisibility() == View.GONE && prepared) {
            // 105: hide the playback controls
            handler.removeMessages(105);
            if (controlsView.getVisibility() == View.GONE) {
                controlsView.setVisibility(View.VISIBLE);
                // Shown controls hide after 4 seconds unless another tap first removes the pending
                // 105.
                handler.sendEmptyMessageDelayed(105, 4000);
            } else {
                controlsView.setVisibility(View.GONE);
            }
        }
        return super.onTouchEvent(event);
    }

    private TextView halfSumLengthView;
    private TextView halfLeftLengthView;
    private SeekBar halfSeekBar;
    private TextView fullSumLengthView;
    private TextView fullLeftLengthView;
    private SeekBar fullSeekBar;

    private View playButton;
    private View fullScreenButton;

    private View halfLayout;
    private View fullLayout;
    private View controlsView;
    private View progressView;

    private long groupId = 0;
    private long itemId = 0;
    private int aggrType = 0;
    private long playDuration = 0;
    private long resumeTimeMillis = 0;

    /**
     * Shared by both seek bars. It seeks only while the user drags, so the setProgress calls in
     * updateProgressUi never trigger seeks.
     */
    private OnSeekBarChangeListener seekBarListener = new OnSeekBarChangeListener() {
        private boolean isTracking = false;

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            isTracking = false;
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            isTracking = true;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (isTracking && fromUser) {
                seekTo(progress);
            }
        }
    };

    private void updateVideoLayout() {
        halfSumLengthView = (TextView) findViewById(R.id.player_half_sum_length);
        halfLeftLengthView = (TextView) findViewById(R.id.player_half_left_length);
        halfSeekBar = (SeekBar) findViewById(R.id.player_half_seekbar);
        fullSumLengthView = (TextView) findViewById(R.id.player_full_sum_length);
        fullLeftLengthView = (TextView) findViewById(R.id.player_full_left_length);
        fullSeekBar = (SeekBar) findViewById(R.id.player_full_seekbar);

        halfSeekBar.setOnSeekBarChangeListener(seekBarListener);
        fullSeekBar.setOnSeekBarChangeListener(seekBarListener);

        playButton = findViewById(R.id.player_player_btn);
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // After completion, play also restarts the 104 refresh loop that handleMsg had
                // stopped.
                if (isCompleted) {
                    isCompleted = false;
                    handler.sendEmptyMessage(104);
                    MediaPlayerActivity.this.play();
                    playButton.setBackgroundResource(R.drawable.normalscreen_pause);
                } else if (isPlaying()) {
                    MediaPlayerActivity.this.pause();
                    playButton.setBackgroundResource(R.drawable.normalscreen_play);
                } else {
                    MediaPlayerActivity.this.play();
                    playButton.setBackgroundResource(R.drawable.normalscreen_pause);
                }
            }
        });

        fullScreenButton = findViewById(R.id.player_full_btn);
        fullScreenButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon is chosen from the state before the toggle, and then the mode flips.
                fullScreenButton.setBackgroundDrawable(getResources().getDrawable(isHalfScreen ?
                        R.drawable.fullscreen_exit : R.drawable.fullscreen_enter));
                setFullscreen(!isHalfScreen);
            }
        });

        halfLayout = findViewById(R.id.player_half_layout);
        fullLayout = findViewById(R.id.player_full_layout);
        controlsView = findViewById(R.id.player_show);
        progressView = findViewById(R.id.player_progress);

        findViewById(R.id.player_back_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Whole minutes and seconds, zero-padded to two digits: 125000 ms gives "02:05". Minutes are
     * not capped at 59, so 3725000 ms gives "62:05".
     */
    private String formatTime(long time) {
        long second = time / 1000;
        int minute = (int) (second / 60);
        int leftSecond = (int) (second % 60);
        StringBuilder sb = new StringBuilder();
        sb.append(minute > 9 ? String.valueOf(minute) : "0" + minute);
        sb.append(":");
        sb.append(leftSecond > 9 ? String.valueOf(leftSecond) : "0" + leftSecond);
        return sb.toString();
    }

    private void updateProgressUi() {
        long duration = getDuration();
        long currentPosition = getCurrentPosition();
        // Seek bars take int milliseconds, so the long values are narrowed here.
        int duration2 = (int) duration;
        int currentProgress = (int) currentPosition;

        halfSumLengthView.setText(formatTime(duration));
        fullSumLengthView.setText(formatTime(duration));
        // Shows the time remaining: a duration of 60000 at position 15000 shows "-00:45".
        halfLeftLengthView.setText("-" + formatTime(duration - currentPosition));
        fullLeftLengthView.setText("-" + formatTime(duration - currentPosition));

        halfSeekBar.setMax(duration2);
        halfSeekBar.setProgress(currentProgress);
        fullSeekBar.setMax(duration2);
        fullSeekBar.setProgress(currentProgress);
    }

    @Override
    public void handleMsg(Message msg) {
        // Messages that arrive after the views are gone are dropped before the base class sees
        // them.
        if (!isViewValid()) {
            return;
        }

        super.handleMsg(msg);
        switch (msg.what) {
            case 104: {
                // Returning without rescheduling ends the refresh loop.
                if (isCompleted) {
                    return;
                }
                updateProgressUi();
                // Reschedules itself, which gives one UI refresh per second until completion.
                Message message = handler.obtainMessage(104);
                handler.sendMessageDelayed(message, 1000);
                break;
            }

            case 105:
                controlsView.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (!isViewValid() || isFinishing()) {
            return false;
        }

        // Clearing prepared also stops taps from toggling the controls until the player prepares
        // again.
        prepared = false;
        // After MEDIA_ERROR_SERVER_DIED the player cannot be reused, so it is released and
        // rebuilt.
        if (what == MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
            initPlayer();
        }
        // 103: playback error
        dispatchMessage(103, null);
        // Returning true tells MediaPlayer the error was handled, so its completion callback is
        // not triggered.
        return true;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        isCompleted = true;
        playButton.setBackgroundResource(R.drawable.normalscreen_play);

        // Both seek bars are reset to 0 against the full duration, ready for a replay.
        long duration = getDuration();
        halfSeekBar.setMax((int) duration);
        fullSeekBar.setMax((int) duration);
        halfSeekBar.setProgress(0);
        fullSeekBar.setProgress(0);
        handler.removeMessages(105);
        // The controls appear only if the player was prepared, but the hide is scheduled either
        // way.
        if (prepared) {
            controlsView.setVisibility(View.VISIBLE);
        }
        handler.sendEmptyMessageDelayed(105, 4000);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        super.onPrepared(mp);

        // Playback starts as soon as preparation ends. Hiding the indicator then lets onTouchEvent
        // toggle the controls.
        mp.start();
        progressView.setVisibility(View.GONE);
    }

    @Override
    protected SurfaceView createSurfaceView() {
        return (SurfaceView) findViewById(R.id.player_surface);
    }

    @Override
    public void onBackPressed() {
        // Finishes directly, without calling the base class's back handling.
        finish();
    }
}
