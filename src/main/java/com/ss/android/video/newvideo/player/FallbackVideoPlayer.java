/*
 * Adds a play-URL fetch, clarity switching and a playback watchdog with backup-URL fallback on top
 * of BaseVideoEngine. One timeout task, posted on the inherited handler, is armed by play and
 * requestPlayUrl. It is removed by pause, prepare, release and a failed fetch. When it fires with
 * retry enabled, it tries a backup URL: on success it re-arms itself, otherwise it reports stop
 * and releases. Fetch results arrive through handleMsg as codes 10 and 11, replace videoData and
 * notify the weakly held URL callback. Clarity lookups need videoData to be set, either by
 * setVideoData or by a successful fetch.
 */
package com.ss.android.video.newvideo.player;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.bytedance.article.common.model.video.Clarity;
import com.ss.android.article.base.feature.video.MediaHelper;
import com.ss.android.article.base.feature.video.VideoDataContainer;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.video.VideoDebugLogger;
import com.ss.android.video.newvideo.player.api.PlayUrlRequest;
import com.ss.android.video.newvideo.player.media.PlayerEventListener;

import java.lang.ref.WeakReference;

public class FallbackVideoPlayer extends BaseVideoEngine {

    /**
     * Outcome codes of the play-info fetch. handleMsg routes them to handleDataMessage.
     */
    private static final int MSG_GET_PLAY_INFO_SUCCESS = 10;
    private static final int MSG_GET_PLAY_INFO_FAILED = 11;

    /**
     * Static, so the cap is shared by every instance. Because tryBackupUrl tests "backupAttempts >
     * maxBackupAttempts", a value of 1 allows two tries: counts 0 and 1 pass, and the third call
     * sees 2 > 1 and stops.
     */
    private static int maxBackupAttempts = 1;
    /**
     * Held weakly so the player does not keep its listeners alive. Every use checks both the
     * reference and the referent for null.
     */
    private WeakReference<VideoDataCallback> urlCallback;
    private WeakReference<PlaybackStateListener> retryCallback;
    public String definition;
    private PlayUrlRequest urlRequest;
    private VideoDataContainer videoData;
    /**
     * When false, the timeout only reports stop and tryBackupUrl refuses every attempt.
     */
    private boolean retryEnabled = true;
    /**
     * Delay in milliseconds before timeoutTask fires, 10 000 by default. It is read each time
     * scheduleProgressUpdate posts the task.
     */
    private int timeoutMs = 10 * 1000;
    /**
     * Private and only incremented in tryBackupUrl, so the count builds up over the whole life of
     * the instance rather than per play.
     */
    private int backupAttempts = 0;
    /**
     * Runs when playback has not reached prepared within timeoutMs of play or requestPlayUrl. With
     * retry disabled it only reports stop and leaves the player as it is.
     */
    private Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            if (!retryEnabled) {
                if (retryCallback != null) {
                    PlaybackStateListener callback = retryCallback.get();
                    if (callback != null) {
                        callback.onVideoStop();
                    }
                }
                return;
            }
            if (dataCallback != null) {
                dataCallback.onPlayerUsed(playerType);
            }
            if (statsRecorder != null) {
                statsRecorder.onTimeout();
            }
            // A successful backup start re-arms the timer so the backup URL gets its own window. A
            // failed one stops and releases, which also cancels any pending URL request.
            if (tryBackupUrl()) {
                if (retryCallback != null) {
                    PlaybackStateListener callback = retryCallback.get();
                    if (callback != null) {
                        callback.onVideoStart();
                    }
                }
                if (statsRecorder != null) {
                    statsRecorder.retryPlay(videoId, "");
                }
                scheduleProgressUpdate();
            } else {
                if (retryCallback != null) {
                    PlaybackStateListener callback = retryCallback.get();
                    if (callback != null) {
                        callback.onVideoStop();
                    }
                }
                release();
            }
        }
    };

    /**
     * Passes -1 as the decode type to the full constructor.
     */
    public FallbackVideoPlayer(Context context, MediaPlayerCallback dataCallback, String videoId, int playerType, PlayerEventListener playerEventListener) {
        this(context, dataCallback, videoId, playerType, -1, playerEventListener);
    }

    public FallbackVideoPlayer(Context context, MediaPlayerCallback dataCallback, String videoId, int playerType, int decodeType, PlayerEventListener playerEventListener) {
        super(context, videoId, playerType, decodeType, dataCallback, playerEventListener);
    }

    /**
     * 设置播放地址回调
     */
    public void setUrlCallback(VideoDataCallback callback) {
        VideoDebugLogger.logDebug("TTVideoEngine", "setGetPlayUrlCallback");
        this.urlCallback = new WeakReference<>(callback);
    }

    /**
     * 设置播放失败重试回调
     */
    public void setRetryCallback(PlaybackStateListener callback) {
        VideoDebugLogger.logDebug("TTVideoEngine", "setRetryCallback");
        this.retryCallback = new WeakReference<>(callback);
    }

    /**
     * Keeps at most one fetch in flight by cancelling the previous request first. An empty URL
     * reports onDataChanged(1) at once and starts neither a request nor the timer.
     */
    public void requestPlayUrl(String url, boolean isAddCommonParams) {
        VideoDebugLogger.logDebug("TTVideoEngine", "getPlayUrl apiUrl: " + url + "; isAddCommonParams: " + isAddCommonParams);
        cancelUrlRequest();
        if (TextUtils.isEmpty(url)) {
            if (urlCallback != null) {
                VideoDataCallback callback = urlCallback.get();
                if (callback != null) {
                    callback.onDataChanged(1);
                }
            }
            return;
        }
        // The request receives the inherited handler. Codes 10 and 11 on that handler are
        // processed in handleMsg below.
        urlRequest = new PlayUrlRequest(handler, videoId, url, isAddCommonParams);
        urlRequest.start();
        // The timer now covers the fetch as well, so a slow API alone can trigger the fallback.
        scheduleProgressUpdate();
    }

    /**
     * 切换清晰度，释放当前资源后以目标清晰度的地址播放
     */
    public void changeClarity(String toDefinition, long seekWhenPrepared) {
        VideoDebugLogger.logDebug("TTVideoEngine", "changeClarity toDefinition: " + toDefinition);
        // Switching to an empty or already active definition is a no-op.
        if (TextUtils.isEmpty(toDefinition) || toDefinition.equals(this.definition)) {
            return;
        }
        Clarity clarity = findClarity(toDefinition);
        // An unknown definition, or no videoData, leaves the current playback untouched.
        if (clarity == null) {
            return;
        }
        // Release comes before reading the new URL; it cancels any fetch and the pending timeout
        // and then releases the base engine.
        release();
        String url = MediaHelper.getVideoSource(clarity.mainUrl);
        int decodeType = clarity.getDecodeType();
        // The old definition is kept so the stats record the switch from one definition to the
        // other.
        String fromDefinition = this.definition;
        this.definition = toDefinition;

        this.seekWhenPrepared = seekWhenPrepared;
        // Unlike play, this path calls playWithOptions directly. The timeout stays disarmed after
        // the release above, and the clarity's backupUrl is not appended to the stats.
        playWithOptions(url, seekWhenPrepared, isPausedOtherMusic, decodeType);
        statsRecorder.setDefinition(fromDefinition);
        statsRecorder.appendInfo(toDefinition);
        statsRecorder.appendInfo(clarity.loaderInfo);
    }

    @Override
    public boolean play(String url, long seekWhenPrepared, boolean isPausedOtherMusic) {
        VideoDebugLogger.logDebug("TTVideoEngine", "play url: " + url + "; seekWhenPrepared: " + seekWhenPrepared + "; isPauseOtherMusicVolume: " + isPausedOtherMusic);
        // The decode type comes from the clarity of the current definition, or 0 when none is
        // found. The timer is armed whatever playWithOptions returns.
        Clarity clarity = findClarity(this.definition);
        boolean result = super.playWithOptions(url, seekWhenPrepared, isPausedOtherMusic, clarity != null ? clarity.getDecodeType() : 0);
        if (clarity != null) {
            statsRecorder.appendInfo(clarity.backupUrl);
            statsRecorder.appendInfo(clarity.loaderInfo);
        }
        scheduleProgressUpdate();
        return result;
    }


    @Override
    public void pause() {
        VideoDebugLogger.logDebug("TTVideoEngine", "pause");
        // Stops the watchdog so a video paused before it is prepared does not fall back to a
        // backup URL.
        handler.removeCallbacks(timeoutTask);
        super.pause();
    }

    /**
     * 是否有播放控制
     */
    public boolean hasPlaybackControls() {
        // True if any one of the four capabilities holds.
        return canSeekForward() || canSeekBackward() || isPlaying() || canPause();
    }

    @Override
    protected void handlePrepared() {
        VideoDebugLogger.logDebug("TTVideoEngine", "handleOnPrepared");
        // Reaching prepared means loading worked, so the pending fallback is cancelled before the
        // base class handles the event.
        if (handler != null) {
            handler.removeCallbacks(timeoutTask);
        }
        super.handlePrepared();
    }

    @Override
    public void release() {
        VideoDebugLogger.logDebug("TTVideoEngine", "release");
        cancelUrlRequest();
        handler.removeCallbacks(timeoutTask);
        super.release();
    }

    //==============================外部依赖=========================

    public void setVideoData(VideoDataContainer ref) {
        this.videoData = ref;
    }

    public VideoDataContainer getVideoData() {
        return videoData;
    }

    /**
     * Returns null when videoData or its videoRef is missing. Otherwise the lookup is delegated,
     * including for a null definition.
     */
    private Clarity findClarity(String definition) {
        if (videoData != null && videoData.videoRef != null) {
            return videoData.videoRef.getClarity(definition);
        }
        return null;
    }

    //=============================timeout==========================
    public void setTimeout(int timeoutMs) {
        // Takes effect the next time the timer is armed; a countdown already pending keeps its old
        // delay.
        this.timeoutMs = timeoutMs;
    }

    public void setRetryEnabled(boolean enabled) {
        this.retryEnabled = enabled;
    }

    //=============================backup url=======================

    public boolean tryBackupUrl() {
        // Returns true only when retry is enabled, videoData is set, the network is Wi-Fi, the cap
        // is not passed, the backup URL is non-empty and playWithOptions succeeds. Off Wi-Fi, no
        // attempt is used up.
        if (!retryEnabled) {
            return false;
        }
        if (videoData != null && NetworkUtils.isWifi(context)) {
            if (backupAttempts > maxBackupAttempts) {
                return false;
            }
            // The attempt is counted before the URL is checked, so an empty backup URL still uses
            // one up.
            backupAttempts += 1;
            String backupUrl = videoData.getBackupPlayUrl();
            if (TextUtils.isEmpty(backupUrl)) {
                return false;
            }
            // Reuses the last seek position and music-pause flag, with decode type 0 rather than
            // the clarity's.
            return playWithOptions(backupUrl, seekWhenPrepared, isPausedOtherMusic, 0);
        }
        return false;
    }

    //==============================private=========================

    private void scheduleProgressUpdate() {
        // Removing first keeps at most one timeout pending, so each call restarts the full
        // countdown.
        handler.removeCallbacks(timeoutTask);
        handler.postDelayed(timeoutTask, timeoutMs);
    }

    private void cancelUrlRequest() {
        if (urlRequest != null) {
            urlRequest.cancel();
        }
    }

    @Override
    public void handleMsg(Message msg) {
        if (msg == null) {
            return;
        }
        // Only the fetch codes are handled here. Every message, these included, still goes on to
        // the base handler.
        switch (msg.what) {
        case MSG_GET_PLAY_INFO_SUCCESS:
        case MSG_GET_PLAY_INFO_FAILED:
            handleDataMessage(msg);
            break;
        }
        super.handleMsg(msg);
    }

    private void handleDataMessage(Message msg) {
        switch (msg.what) {
        case MSG_GET_PLAY_INFO_SUCCESS:
            Bundle successBundle = msg.getData();
            String videoId = successBundle.getString("video_id");
            // The video data is taken only when the result's video_id matches this player. API
            // error fields are still recorded for any result.
            if (!TextUtils.isEmpty(videoId) && videoId.equals(this.videoId)) {
                if (statsRecorder != null) {
                    statsRecorder.markApiTime();
                }
                // videoData is replaced only when the payload is a VideoDataContainer, and the URL
                // callback is told only then.
                if (msg.obj instanceof VideoDataContainer) {
                    videoData = (VideoDataContainer) msg.obj;
                    if (urlCallback != null) {
                        VideoDataCallback callback = urlCallback.get();
                        if (callback != null) {
                            callback.onDataLoaded(videoData);
                        }
                    }
                }
            }
            String dns = successBundle.getString("error1");
            String tr = successBundle.getString("data_error1");
            String url = successBundle.getString("url");
            // Errors are recorded even on success, but only when at least one of the two error
            // strings is non-empty.
            if (statsRecorder != null && (!TextUtils.isEmpty(dns) || !TextUtils.isEmpty(tr))) {
                statsRecorder.setApiError(url, dns, "", tr,"");
            }
            break;
        case MSG_GET_PLAY_INFO_FAILED:
            // A failed fetch leaves nothing to wait for, so the watchdog is stopped, the stats are
            // sent right away and the callback gets 2 (empty URL gives 1).
            handler.removeCallbacks(timeoutTask);
            Bundle bundle = msg.getData();
            String dns1 = bundle.getString("error1");
            String dns2 = bundle.getString("error2");
            String tr1 = bundle.getString("data_error1");
            String tr2 = bundle.getString("data_error2");
            String vUrl = bundle.getString("url");
            if (statsRecorder != null) {
                statsRecorder.markApiTime();
                statsRecorder.setApiError(vUrl, dns1, dns2, tr1, tr2);
                statsRecorder.send();
            }
            if (urlCallback != null) {
                VideoDataCallback callback = urlCallback.get();
                if (callback != null) {
                    callback.onDataChanged(2);
                }
            }
            break;

        }
    }

    @Override
    public void setPlayedPosition(long position) {
        if(statsRecorder != null){
            statsRecorder.setVideoPosition(position);
        }
    }

    public int getPlayerType() {
        return playerType;
    }
}
