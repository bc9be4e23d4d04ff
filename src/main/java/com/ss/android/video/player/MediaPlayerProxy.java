/*
 * Adapts a player to the AbstractMediaPlayer interface. The player is created by reflectively
 * calling a static create(Context) method on a class looked up by name. Most calls forward
 * directly to that player. Player callbacks go to one inner PlayerListener, which passes them to
 * the base class notify methods and, on completion, may send a crash report. A lock and a released
 * flag coordinate setDisplay with release. The trailing setters expose numeric player options.
 */
package com.ss.android.video.player;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.MediaDataSource;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.bytedance.article.common.monitor.MonitorToutiao;
import com.ss.ttm.player.MediaPlayer;

import java.io.FileDescriptor;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.Map;

import org.json.JSONObject;

import tv.danmaku.ijk.media.player.AbstractMediaPlayer;
import tv.danmaku.ijk.media.player.MediaInfo;
import tv.danmaku.ijk.media.player.misc.IMediaDataSource;
import tv.danmaku.ijk.media.player.misc.ITrackInfo;
import tv.danmaku.ijk.media.player.pragma.DebugLog;

public class MediaPlayerProxy extends AbstractMediaPlayer {

    /**
     * Guards player creation, setDisplay and release, so setDisplay sees the released flag before
     * it touches the player.
     */
    private final Object lock = new Object();

    private MediaPlayer player;

    private String dataSourceUrl;
    private MediaDataSource dataSourceAdapter;
    private PlayerListener listener;
    private Context context;
    /**
     * Set only by release and read only by setDisplay; reset leaves it unchanged.
     */
    private boolean released;
    /**
     * Static, so every proxy shares one lazily built MediaInfo.
     */
    private static MediaInfo mediaInfo;

    /**
     * setAccessible allows create to be called even if it is not public. Any exception is printed
     * and swallowed, which leaves player null; listeners are created and bound only when a player
     * was obtained.
     */
    public MediaPlayerProxy(Context context) {
        synchronized (lock) {
            try {
                this.context = context;
                Class clazz = Class.forName("com.ss.ttm.player.TTMediaPlayer");
                Method createMethod = clazz.getDeclaredMethod("create", Context.class);
                createMethod.setAccessible(true);
                player = (MediaPlayer) createMethod.invoke(null, context);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (player != null) {
            listener = new PlayerListener(this);
            bindListeners();
        }
    }

    public MediaPlayer getPlayer() {
        return player;
    }

    @Override
    public void setDisplay(SurfaceHolder surfaceHolder) {
        synchronized (lock) {
            if (!released) {
                player.setDisplay(surfaceHolder);
            }
        }
    }

    @Override
    @TargetApi(14)
    public void setSurface(Surface surface) {
        // Unlike setDisplay, this call does not take the lock or check released.
        player.setSurface(surface);
    }

    @Override
    public void setDataSource(Context context, Uri uri) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        player.setDataSource(context, uri);
    }

    @Override
    @TargetApi(14)
    public void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        player.setDataSource(context, uri, headers);
    }

    @Override
    public void setDataSource(String path) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        dataSourceUrl = path;

        Uri uri = Uri.parse(path);
        String scheme = uri.getScheme();
        if (!TextUtils.isEmpty(scheme) && scheme.equalsIgnoreCase("file")) {
            player.setDataSource(uri.getPath());
        } else {
            player.setDataSource(path);
        }
    }

    /**
     * The descriptor is ignored, so the player gets no source from this overload.
     */
    @Override
    public void setDataSource(FileDescriptor fd) throws IOException, IllegalArgumentException, IllegalStateException {
        // do nothing
    }

    /**
     * The previous adapter is closed first, so at most one adapter is held; closeDataSource later
     * closes this one on reset or release.
     */
    @Override
    @TargetApi(23)
    public void setDataSource(IMediaDataSource mediaDataSource) {
        closeDataSource();
        dataSourceAdapter = new DataSourceAdapter(mediaDataSource);
    }

    @Override
    public String getDataSource() {
        return dataSourceUrl;
    }

    /**
     * The field is cleared even if close throws, so a second call does nothing.
     */
    private void closeDataSource() {
        if (dataSourceAdapter != null) {
            try {
                dataSourceAdapter.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            dataSourceAdapter = null;
        }
    }

    @Override
    public void prepareAsync() throws IllegalStateException {
        player.prepareAsync();
    }

    @Override
    public void start() throws IllegalStateException {
        player.start();
    }

    @Override
    public void stop() throws IllegalStateException {
        player.stop();
    }

    @Override
    public void pause() throws IllegalStateException {
        player.pause();
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
        player.setScreenOnWhilePlaying(screenOn);
    }

    @Override
    public int getVideoWidth() {
        return player.getVideoWidth();
    }

    @Override
    public int getVideoHeight() {
        return player.getVideoHeight();
    }

    @Override
    public boolean isPlaying() {
        // An IllegalStateException from the player is reported as not playing instead of being
        // thrown; getCurrentPosition and getDuration likewise return 0.
        try {
            return player.isPlaying();
        } catch (IllegalStateException e) {
            DebugLog.printStackTrace(e);
            return false;
        }
    }

    @Override
    public void seekTo(long msec) throws IllegalStateException {
        // The long is narrowed to int, so values above Integer.MAX_VALUE wrap; 2^31 ms becomes
        // -2^31.
        player.seekTo((int) msec);
    }

    @Override
    public long getCurrentPosition() {
        try {
            return player.getCurrentPosition();
        } catch (IllegalStateException e) {
            DebugLog.printStackTrace(e);
            return 0L;
        }
    }

    @Override
    public long getDuration() {
        try {
            return player.getDuration();
        } catch (IllegalStateException e) {
            DebugLog.printStackTrace(e);
            return 0L;
        }
    }

    @Override
    public void setAudioStreamType(int streamType) {
    }

    @Override
    public void setKeepInBackground(boolean keepInBackground) {
    }

    /**
     * released is set inside the lock before the player is released, so a concurrent setDisplay
     * skips the player. Afterwards the data source adapter is closed, resetListeners is called,
     * and the same PlayerListener is bound again.
     */
    @Override
    public void release() {
        synchronized (lock) {
            released = true;
            player.release();
        }
        closeDataSource();
        resetListeners();
        bindListeners();
    }

    /**
     * An IllegalStateException from the player is printed and swallowed, then the adapter is
     * closed and listeners are rebound, as in release.
     */
    @Override
    public void reset() {
        try {
            player.reset();
        } catch (IllegalStateException e) {
            DebugLog.printStackTrace(e);
        }
        closeDataSource();
        resetListeners();
        bindListeners();
    }

    @Override
    public void setLooping(boolean looping) {
        player.setLooping(looping);
    }

    @Override
    public boolean isLooping() {
        return player.isLooping();
    }

    @Override
    public boolean isPlayable() {
        return true;
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        player.setVolume(leftVolume, rightVolume);
    }

    @Override
    public int getAudioSessionId() {
        return 0;
    }

    /**
     * Fixed decoder values, built on the first call and reused by all instances.
     */
    @Override
    public MediaInfo getMediaInfo() {
        if (mediaInfo == null) {
            MediaInfo liveInfo = new MediaInfo();
            liveInfo.mVideoDecoder = "android";
            liveInfo.mVideoDecoderImpl = "HW";
            liveInfo.mAudioDecoder = "android";
            liveInfo.mAudioDecoderImpl = "HW";
            mediaInfo = liveInfo;
        }
        return mediaInfo;
    }

    @Override
    public void setLogEnabled(boolean enable) {
    }

    @Override
    public void setWakeMode(Context context, int mode) {
        player.setWakeMode(context, mode);
    }

    /**
     * The sample aspect ratio is fixed at 1:1, matching the 1, 1 passed by onVideoSizeChanged.
     */
    @Override
    public int getVideoSarNum() {
        return 1;
    }

    @Override
    public int getVideoSarDen() {
        return 1;
    }

    @Override
    public ITrackInfo[] getTrackInfo() {
        return null;
    }

    /**
     * One PlayerListener instance receives all eight callback types.
     */
    private void bindListeners() {
        player.setOnPreparedListener(listener);
        player.setOnBufferingUpdateListener(listener);
        player.setOnCompletionListener(listener);
        player.setOnSeekCompleteListener(listener);
        player.setOnVideoSizeChangedListener(listener);
        player.setOnErrorListener(listener);
        player.setOnInfoListener(listener);
        player.setOnLogListener(listener);
    }

    /**
     * Holds the proxy only weakly and drops each event once the proxy has been collected; onInfo
     * and onError then return false. As an inner class, it calls the notify methods on the
     * enclosing proxy.
     */
    private class PlayerListener implements com.ss.ttm.player.MediaPlayer.OnCompletionListener,
            com.ss.ttm.player.MediaPlayer.OnPreparedListener,
            com.ss.ttm.player.MediaPlayer.OnSeekCompleteListener,
            com.ss.ttm.player.MediaPlayer.OnVideoSizeChangedListener,
            com.ss.ttm.player.MediaPlayer.OnErrorListener,
            com.ss.ttm.player.MediaPlayer.OnInfoListener,
            com.ss.ttm.player.MediaPlayer.OnLogListener,
            com.ss.ttm.player.MediaPlayer.OnBufferingUpdateListener {
        public final WeakReference<MediaPlayerProxy> owner;

        public PlayerListener(MediaPlayerProxy proxy) {
            owner = new WeakReference<MediaPlayerProxy>(proxy);
        }

        @Override
        public boolean onInfo(com.ss.ttm.player.MediaPlayer mp, int what, int extra) {
            if (owner.get() == null) {
                return false;
            }
            return notifyOnInfo(what, extra);
        }

        @Override
        public boolean onError(com.ss.ttm.player.MediaPlayer mp, int what, int extra) {
            if (owner.get() == null) {
                return false;
            }
            return notifyOnError(what, extra);
        }

        @Override
        public void onVideoSizeChanged(com.ss.ttm.player.MediaPlayer mp, int width, int height) {
            if (owner.get() == null) {
                return;
            }
            notifyOnVideoSizeChanged(width, height, 1, 1);
        }

        @Override
        public void onSeekComplete(com.ss.ttm.player.MediaPlayer mp) {
            if (owner.get() == null) {
                return;
            }
            notifyOnSeekComplete();
        }

        @Override
        public void onBufferingUpdate(com.ss.ttm.player.MediaPlayer mp, int percent) {
            if (owner.get() == null) {
                return;
            }
            notifyOnBufferingUpdate(percent);
        }

        /**
         * Listeners are notified of completion before the crash option is checked.
         */
        @Override
        public void onCompletion(com.ss.ttm.player.MediaPlayer mp) {
            if (owner.get() == null) {
                return;
            }
            notifyOnCompletion();

            // option 5000 is non-zero when the native player crashed
            if (mp != null && mp.getIntOption(5000, 0) != 0) {
                // Uses the enclosing proxy's context field.
                MediaPlayerProxy.reportCrash(context, mp);
            }
        }

        @Override
        public void onPrepared(com.ss.ttm.player.MediaPlayer mp) {
            if (owner.get() == null) {
                return;
            }
            notifyOnPrepared();
        }

        @Override
        public void onLogInfo(com.ss.ttm.player.MediaPlayer mp, String info) {
            if (owner.get() == null) {
                return;
            }
            notifyOnLogInfo(info);
        }
    }

    /**
     * Wraps IMediaDataSource as the platform MediaDataSource (API 23) by delegating readAt,
     * getSize and close unchanged.
     */
    @TargetApi(23)
    private static class DataSourceAdapter extends MediaDataSource {
        private final IMediaDataSource source;

        public DataSourceAdapter(IMediaDataSource source) {
            this.source = source;
        }

        @Override
        public int readAt(long position, byte[] buffer, int offset, int size) throws IOException {
            return source.readAt(position, buffer, offset, size);
        }

        @Override
        public long getSize() throws IOException {
            return source.getSize();
        }

        @Override
        public void close() throws IOException {
            source.close();
        }
    }

    /**
     * Reads string option 5001 as the report text and picks the JSON key from int option 26
     * (default 1): 1 gives "breakpad crash", anything else gives "simple crash". The one-entry
     * object is sent as "error_crash". Any exception, including from the monitor, is swallowed.
     */
    public static void reportCrash(Context context, MediaPlayer mp) {
        if (mp == null) {
            return;
        }
        try {
            StringBuilder sb = new StringBuilder();
            JSONObject jsonObject = new JSONObject();
            String key;
            sb = new StringBuilder();
            String info = mp.getStringOption(5001);
            if (mp.getIntOption(26, 1) == 1) {
                key = "breakpad crash";
            } else {
                key = "simple crash";
            }
            jsonObject.put(key, info);
            MonitorToutiao.monitorLogSend("error_crash", jsonObject);
        } catch (Exception e) {
            // do nothing
        }
    }

    /**
     * Like the other option setters below, this does nothing when the player was never created.
     */
    public void setBufferSize(int size) {
        if (player != null) {
            player.setIntOption(24, size);
        }
    }

    public void setMute(boolean mute) {
        if (player != null) {
            player.setIsMute(mute);
        }
    }

    /**
     * Gives 0 without a player, or when the player reports the default.
     */
    public long getCacheBytes() {
        if (player != null) {
            return player.getLongOption(21, 0);
        }
        return 0;
    }

    public void setBufferTime(int time) {
        if (player != null) {
            player.setIntOption(25, time);
        }
    }
}
