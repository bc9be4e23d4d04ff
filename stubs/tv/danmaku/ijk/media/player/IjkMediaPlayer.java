// Stand-in for ijkplayer (video decoding is a host not rebuilt): its native libraries come from a plugin that is not installed, so a player can only be made once they loaded; the app then falls back to the system player.
package tv.danmaku.ijk.media.player;

import android.content.Context;
import android.net.Uri;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.FileDescriptor;
import java.util.Map;

import tv.danmaku.ijk.media.player.misc.IMediaDataSource;
import tv.danmaku.ijk.media.player.misc.ITrackInfo;

public final class IjkMediaPlayer extends AbstractMediaPlayer {
    private static final String[] LIBRARIES = {"ijkffmpeg", "ijksdl", "ijkplayer"};

    private static volatile boolean sLibLoaded;
    private static boolean sIpv6First;
    private static int sLogLevel;
    private static int sTcpReadTimeOut;
    private static int sUploadLog;

    private String mDataSource;
    private boolean mLooping;

    public static synchronized void loadLibrariesOnce(Context context, IjkLibLoader loader) {
        if (sLibLoaded) {
            return;
        }
        boolean loaded = true;
        for (String library : LIBRARIES) {
            try {
                loaded &= loader.loadLibrary(context, library);
            } catch (UnsatisfiedLinkError | SecurityException e) {
                loaded = false;
            }
        }
        sLibLoaded = loaded;
    }

    public static boolean isLibLoaded() {
        return sLibLoaded;
    }

    public static void setIPV6First(boolean ipv6First) {
        sIpv6First = ipv6First;
    }

    public static void setLogLevel(int level) {
        sLogLevel = level;
    }

    public static void setTcpReadTimeOut(int timeoutMicros) {
        sTcpReadTimeOut = timeoutMicros;
    }

    public static void setIsUploadLog(int upload) {
        sUploadLog = upload;
    }

    /**
     * Throws IllegalStateException while the native libraries are not loaded.
     */
    public IjkMediaPlayer(Context context) {
        if (!sLibLoaded) {
            throw new IllegalStateException("ijkplayer native libraries are not loaded");
        }
    }

    @Override
    public void setDisplay(SurfaceHolder sh) {
    }

    @Override
    public void setSurface(Surface surface) {
    }

    @Override
    public void setDataSource(Context context, Uri uri) {
        mDataSource = uri != null ? uri.toString() : null;
    }

    @Override
    public void setDataSource(Context context, Uri uri, Map<String, String> headers) {
        setDataSource(context, uri);
    }

    @Override
    public void setDataSource(FileDescriptor fd) {
    }

    @Override
    public void setDataSource(String path) {
        mDataSource = path;
    }

    @Override
    public void setDataSource(IMediaDataSource mediaDataSource) {
    }

    @Override
    public String getDataSource() {
        return mDataSource;
    }

    @Override
    public void prepareAsync() {
        // This stub always throws, even after the libraries loaded, unlike ijkplayer, whose
        // prepareAsync starts native preparation and later reports through onPrepared.
        throw new IllegalStateException("ijkplayer native libraries are not loaded");
    }

    /**
     * Start, stop and pause do nothing in this stub, while ijkplayer drives its native player with
     * them.
     */
    @Override
    public void start() {
    }

    @Override
    public void stop() {
    }

    @Override
    public void pause() {
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
    }

    @Override
    public int getVideoWidth() {
        return 0;
    }

    @Override
    public int getVideoHeight() {
        return 0;
    }

    @Override
    public boolean isPlaying() {
        return false;
    }

    @Override
    public void seekTo(long msec) {
    }

    @Override
    public long getCurrentPosition() {
        return 0;
    }

    @Override
    public long getDuration() {
        return 0;
    }

    @Override
    public void release() {
        // This stub only clears the listeners, whereas ijkplayer's release also frees its native
        // player.
        resetListeners();
    }

    @Override
    public void reset() {
        mDataSource = null;
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
    }

    @Override
    public int getAudioSessionId() {
        return 0;
    }

    @Override
    public MediaInfo getMediaInfo() {
        // Only the player name is set here; ijkplayer also fills the decoder fields from the
        // native player.
        MediaInfo info = new MediaInfo();
        info.mMediaPlayerName = "ijkplayer";
        return info;
    }

    @Override
    public void setLogEnabled(boolean enable) {
    }

    @Override
    public boolean isPlayable() {
        return false;
    }

    @Override
    public void setAudioStreamType(int streamtype) {
    }

    @Override
    public void setKeepInBackground(boolean keepInBackground) {
    }

    @Override
    public int getVideoSarNum() {
        return 1;
    }

    @Override
    public int getVideoSarDen() {
        return 1;
    }

    @Override
    public void setWakeMode(Context context, int mode) {
    }

    @Override
    public void setLooping(boolean looping) {
        mLooping = looping;
    }

    @Override
    public boolean isLooping() {
        return mLooping;
    }

    @Override
    public ITrackInfo[] getTrackInfo() {
        return null;
    }
}
