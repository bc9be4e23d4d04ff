/*
 * Picks and builds the media player behind one playback, choosing among three types: 2 for the
 * plugin-backed MediaPlayerProxy, 1 for IjkMediaPlayer and 0 for SystemPlayerWrapper.
 * createPlayerWrapper turns the requested flag into a type, falls back from 2 to 1 to 0 when a
 * plugin, the native libraries or the use budget is missing, and wraps the chosen player. A static
 * per-type count, raised by recordPlayerUse, makes isPlayerTypeAvailable refuse a type after three
 * uses, which pushes later choices down the fallback chain.
 */
package com.ss.android.video.newvideo;

import android.content.Context;
import android.util.Pair;
import android.util.SparseArray;

import com.bytedance.article.common.utils.TestEnvUtils;
import com.bytedance.common.utility.Logger;
import com.bytedance.frameworks.plugin.core.SafelyLibraryLoader;
import com.bytedance.frameworks.plugin.pm.PluginPackageManager;
import com.ss.android.article.base.app.AppData;
import com.ss.android.common.util.ToastUtils;
import com.ss.android.newmedia.NewMediaApplication;
import com.ss.android.video.newvideo.player.media.HttpMediaSource;
import com.ss.android.video.newvideo.player.media.LocalMediaSource;
import com.ss.android.video.newvideo.player.media.MediaPlayer2;
import com.ss.android.video.newvideo.player.media.SystemPlayerWrapper;
import com.ss.android.video.player.MediaPlayerProxy;
import com.ss.ttm.player.MediaPlayer;
import com.ss.ttm.player.TTPlayerConfiger;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkLibLoader;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class MediaPlayerInitializer {
    /**
     * Loads IjkMediaPlayer's native libraries through the plugin library loader under the package
     * name given.
     */
    private static final IjkLibLoader ijkLibLoader = new IjkLibLoader() {
        @Override
        public boolean loadLibrary(Context context, String libName) throws UnsatisfiedLinkError, SecurityException {
            return SafelyLibraryLoader.loadLibrary("com.ss.ijkplayer", libName);
        }
    };

    /**
     * Shared by all instances and keyed by player type; nothing in this class resets it.
     */
    private static SparseArray<Integer> playCounts = new SparseArray<>();
    private MediaPlayer2 playerWrapper;
    private IMediaPlayer mediaPlayer;
    private int playerType = 0;
    private String logTag = "TTMediaPlayerInitializer";

    /**
     * Returns false when the native libraries did not load or type 1 has used up its budget.
     * Tuning errors are swallowed and still count as success, since the libraries are already
     * loaded at that point.
     */
    private boolean initIjkPlayer() {
        IjkMediaPlayer.loadLibrariesOnce(NewMediaApplication.getInst(), ijkLibLoader);
        if (!IjkMediaPlayer.isLibLoaded() || !isPlayerTypeAvailable(1)) {
            return false;
        }
        try {
            IjkMediaPlayer.setIPV6First(AppData.getInstance().isVideoPlayUseIpv6());

            if (AppData.getInstance().getAbSettings().isEnableFeedBackWithVideoLog()) {
                IjkMediaPlayer.setLogLevel(6);
                // The configured TCP read timeout is used only above 1000000, so a setting of
                // 500000 becomes 0.
                if (AppData.getInstance().getAbSettings().getTcpReadTimeOut() > 1000000) {
                    IjkMediaPlayer.setTcpReadTimeOut(AppData.getInstance().getAbSettings().getTcpReadTimeOut());
                } else {
                    IjkMediaPlayer.setTcpReadTimeOut(0);
                }
                IjkMediaPlayer.setIsUploadLog(1);
            } else {
                IjkMediaPlayer.setLogLevel(8);
                IjkMediaPlayer.setTcpReadTimeOut(0);
                IjkMediaPlayer.setIsUploadLog(0);
            }
        } catch (Throwable e) {
            return true;
        }
        return true;
    }

    private boolean isTtPluginReady() {
        return PluginPackageManager.checkPluginInstalled("com.ss.ttm") && isPlayerTypeAvailable(2);
    }

    /**
     * Flag -1 means no choice was made. In debug mode a positive key-text type minus one is used,
     * so 3 gives 2; otherwise the stored player flag is used. Flags -1 and 2 prefer type 2, then
     * 1, then 0. Flag 1 tries 1, then 0. Any other flag gives 0.
     */
    public Pair<Integer, MediaPlayer2> createPlayerWrapper(int flag) {
        if (TestEnvUtils.isDebugMode(NewMediaApplication.getInst())) {
            if (flag == -1) {
                if (AppData.getInstance().getKeyTextPlayerType() > 0) {
                    flag = AppData.getInstance().getKeyTextPlayerType() - 1;
                } else {
                    flag = AppData.getInstance().getNewVideoPlayerFlag();
                }
            }
        } else {
            if (flag == -1) {
                flag = AppData.getInstance().getNewVideoPlayerFlag();
            }
        }

        if (flag == -1 || flag == 2) {
            if (isTtPluginReady()) {
                playerType = 2;
            } else {
                if (initIjkPlayer()) {
                    playerType = 1;
                } else {
                    playerType = 0;
                }
            }
        } else if (flag == 1) {
            if (initIjkPlayer()) {
                playerType = 1;
            } else {
                playerType = 0;
            }
        } else {
            playerType = 0;
        }

        // The wrapper is built once per initializer; a repeat call recomputes playerType but
        // returns the existing wrapper.
        if (playerWrapper == null) {
            try {
                if (playerType == 1) {
                    Logger.d(logTag, "TTMediaPlayerWrapper use IJKMediaPlayer");
                    mediaPlayer = new IjkMediaPlayer(NewMediaApplication.getInst());
                    playerWrapper = new HttpMediaSource(mediaPlayer);
                } else if (playerType == 2) {
                    TTPlayerConfiger.setValue(2, AppData.getInstance().isTtplayerSeparateProcess());
                    TTPlayerConfiger.setValue(1, true);
                    Logger.d(logTag, "TTMediaPlayerWrapper use System SSMediaplayer");
                    mediaPlayer = new MediaPlayerProxy(NewMediaApplication.getInst());
                    playerWrapper = new LocalMediaSource(mediaPlayer);
                    MediaPlayer currentPlayer = ((MediaPlayerProxy) mediaPlayer).getPlayer();

                    if (Logger.debug() && AppData.getInstance().isVideoShowToast()) {
                        ToastUtils.showToast(NewMediaApplication.getInst().getApplicationContext(),
                                "tt version:" + TTPlayerConfiger.getValue(14, ""));
                    }
                    try {
                        String ttVersion = TTPlayerConfiger.getValue(14, "1.0.0");
                        ((LocalMediaSource) playerWrapper).setPlayerVersion(ttVersion);
                    } catch (Throwable throwable) {
                    }

                    // When the proxy has no inner player, it falls back to IjkMediaPlayer or the
                    // system wrapper. An inner OS player keeps the proxy but reports type 0.
                    if (currentPlayer == null) {
                        if (initIjkPlayer()) {
                            mediaPlayer = new IjkMediaPlayer(NewMediaApplication.getInst());
                            playerWrapper = new HttpMediaSource(mediaPlayer);
                            playerType = 1;
                        } else {
                            playerWrapper = new SystemPlayerWrapper();
                            playerType = 0;
                        }
                    } else if (currentPlayer.isOSPlayer()) {
                        playerType = 0;
                    }

                } else {
                    Logger.d(logTag, "TTMediaPlayerWrapper use System Mediaplayer");
                    playerWrapper = new SystemPlayerWrapper();
                    playerType = 0;
                }
            } catch (Exception e) {

            }

            // Covers the system branch, which sets no mediaPlayer, and an exception thrown before
            // one was made; both end with a SystemPlayerWrapper of type 0.
            if (mediaPlayer == null) {
                playerWrapper = new SystemPlayerWrapper();
                playerType = 0;
            }
        }
        return new Pair<>(playerType, playerWrapper);
    }

    @SuppressWarnings("boxing")
    public static boolean isPlayerTypeAvailable(int playerType) {
        Integer count = playCounts.get(playerType);
        if (count == null) {
            return true;
        }
        Integer currentCount = playCounts.get(playerType);
        if (count >= 3
                && (currentCount == null || count >= currentCount)) {
            return false;
        } else {
            return true;
        }
    }

    @SuppressWarnings("boxing")
    public static void recordPlayerUse(int playerType) {
        Integer count = playCounts.get(playerType);
        if (count == null) {
            playCounts.put(playerType, 1);
        } else {
            playCounts.put(playerType, ++count);
        }
    }
}
