package com.ss.android.video;

import android.content.Context;
import android.media.AudioManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.article.common.helper.AutoPlayManager;
import com.bytedance.article.common.model.detail.Article;
import com.bytedance.article.common.model.feed.CellRef;
import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.StringUtils;
import com.bytedance.common.utility.collection.WeakHandler;
import com.ss.android.article.base.feature.video.GetPlayUrlThread;
import com.ss.android.article.base.feature.video.IChatLiveVideoController;
import com.ss.android.article.base.feature.video.IMediaCallback;
import com.ss.android.article.base.feature.video.IMediaLayout;
import com.ss.android.article.base.feature.video.IVideoController;
import com.ss.android.article.base.feature.video.IVideoFullscreen;
import com.ss.android.article.base.feature.video.MediaHelper;
import com.ss.android.article.base.feature.video.VideoDataContainer;
import com.ss.android.article.base.feature.video.auto.IVideoAutoPlayFeed;
import com.ss.android.common.callback.SSCallback;
import com.ss.android.common.lib.MobClickCombiner;
import com.ss.android.newmedia.NewMediaApplication;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoController implements WeakHandler.IHandler, IChatLiveVideoController, IMediaCallback, IVideoController {

    /**
     * The delay in milliseconds between position polls, which means about 100 polls per minute of
     * playback.
     */
    private static final long PROGRESS_UPDATE_FREQUENCY = 600;
    /* 播放器的上一个实例，为了确保一定是在播放的实例在执行release操作 */
    private SSMediaPlayerWrapper previousPlayer;
    private SSMediaPlayerWrapper mediaPlayer;
    private IMediaLayout mediaLayout;
    private WeakReference<View> viewRef;
    private WeakHandler uiHandler = new WeakHandler(this);
    private WeakReference<Context> contextRef;
    private long currentPosition2;
    private int lastWidth = 0;
    private int lastHeight = 0;
    private Article article;
    private CellRef mCellRef;
    private VideoStatistics clarityController;
    private GetPlayUrlThread playUrlThread;
    private boolean isPlayerPrepared = false;
    private ArrayList<Runnable> mPendingTasks;

    public boolean isFeed;
    private String videoId;                // 当前视频ID
    private String cachedQuality = "";
    private JSONObject extraParams;
    private long adId;                            // 广告ID
    private long duration;
    private boolean adFlag = false;
    private boolean autoPlayStarted = false;

    private boolean hasAdCover;

    /* 正在执行等待中的任务，防止重入 */
    private boolean mIsDetailFullScreen;

    private long pendingSeekPosition;
    private long mPlayDuration = 0;
    private long mPlayStartTime = 0;

    private int[] viewLocation = new int[2];
    private int[] mLocation = new int[2];

    private boolean autoPlayPending = false;
    private int adJumpMode = 3;
    private boolean isLiveReplay = false;
    private boolean mIsLiveReplay = false;
    private boolean isAdVideo = false;
    private int mCoverType = 0;
    private long mAutoPlayGroupId = 0;

    protected WeakHandler handler;
    private AutoPlayManager mAdHelper = AutoPlayManager.getInstance();
    private boolean isAdEventSent = false;
    private ViewGroup playerContainer;

    private IVideoAutoPlayFeed mAutoPlayFeed = null;

    private int mErrorWhat = 0;

    private boolean hasAutoPlay = false;

    //聊天直播相关
    private VideoDataContainer dataContainer;
    private IChatLiveVideoController.IChatVideoLiveListener mChatLiveListener;
    private JSONObject adEventExtra;
    private long adId2;
    private long liveId;
    private String logExtra;
    private int liveStatus;

    private void queueRunnable(Runnable runnable) {
        if (mPendingTasks == null) {
            mPendingTasks = new ArrayList<>();
        }
        mPendingTasks.add(runnable);
    }

    /**
     * Re-entrancy guard: mIsDetailFullScreen stays true while the queue drains, so a task that
     * calls back into this method returns at once instead of running the queue again.
     */
    private void runPendingTasks() {
        if (mIsDetailFullScreen) {
            return;
        }
        if (mPendingTasks != null && !mPendingTasks.isEmpty()) {
            mIsDetailFullScreen = true;
            // Iterates over a copy, so a task that queues another runnable does not break the
            // loop. Anything queued during the run is still dropped by the clear below.
            Iterator<Runnable> iterator = (new ArrayList<>(mPendingTasks)).iterator();

            while (iterator.hasNext()) {
                Runnable runnable = iterator.next();
                runnable.run();
            }
            mPendingTasks.clear();
            mIsDetailFullScreen = false;
        }
    }

    private void clearPendingTasks() {
        if (mPendingTasks != null && !mPendingTasks.isEmpty()) {
            mPendingTasks.clear();
        }
    }

    /**
     * Runs the task at once only when the surface is valid and autoPlayPending is set. Otherwise
     * it is held until runPendingTasks. A null task is ignored. mediaLayout must already be set,
     * because it is read without a null check.
     */
    public void runWhenReady(Runnable runnable) {
        if (runnable == null) {
            return;
        }

        if (mediaLayout.isSurfaceViewValid() && autoPlayPending) {
            runnable.run();
        } else {
            queueRunnable(runnable);
        }
    }

    @Override
    public int getPct() {
        return MediaHelper.timeToPercent(currentPosition2, duration);
    }

    /**
     * Returns false and changes nothing when there is no context or the URL is empty. Any visible
     * video is released before the flags and the player are replaced.
     */
    public boolean playChatLiveVideo(final String urlSource,
                                     final int w, final int h, final boolean isChatVideoLive) {

        Logger.d("VideoController", "livechat videoUrl is " + urlSource);
        if (hasContext() && !StringUtils.isEmpty(urlSource)) {
            if (isVideoVisible()) {
                doReleaseMedia(true, true);
            }

            // The two flags are always set as opposites: isLiveReplay follows isChatVideoLive and
            // mIsLiveReplay holds the inverse.
            isLiveReplay = isChatVideoLive;
            mIsLiveReplay = !isChatVideoLive;

            mediaLayout.disableAutoRotate();
            mediaLayout.initViewForChatLive();


            if (isLiveReplay) {
                mediaLayout.setIsChatVideoLive(true);
                mediaLayout.updateChatLiveStatus("直播中");
            } else if (mIsLiveReplay) {
                mediaLayout.setIsChatVideoReview(true);
            }

            adJumpMode = 3;
            // -1 marks the length as unknown. ProgressUpdater keeps asking the player for the
            // duration while it is not above zero.
            duration = -1;
            // The older previous player is destroyed first, then the current one is released and
            // kept as previousPlayer. This way at most one released but not yet destroyed player
            // is held at a time.
            if (mediaPlayer != null) {
                if (previousPlayer != null) {
                    previousPlayer.onDestroy();
                }
                previousPlayer = mediaPlayer;
                mediaPlayer.onRelease();
            }

            uiHandler = new WeakHandler(this);
            mediaPlayer = new SSMediaPlayerWrapper(uiHandler, 1);
            mPlayDuration = 0;
            mediaLayout.showMediaPlayer(playerContainer);
            mediaLayout.showChatLiveView(isChatVideoLive);
            mediaLayout.showLoading();

            try {
                isAdVideo = false;
                prepareSource(urlSource);
                JSONObject extraStats = new JSONObject();
                extraStats.put("item_id", liveId);
                // The reported value is the inverse of isLiveReplay: 0 when isChatVideoLive was
                // true, 1 otherwise.
                extraStats.put("is_video_live_replay", isLiveReplay ? 0 : 1);
                MobClickCombiner.onEvent(contextRef.get(), "video_play",
                        "click_unknow", liveId, 0, extraStats);

            } catch (Exception e) {
                e.printStackTrace();
            }
            registerNetReceiver();
            adFlag = false;
            // The ad play event goes out only for a positive adId and only until isAdEventSent is
            // set. The flag is set only after the event is sent, so a JSONException leaves it
            // unsent and it can go out on the next call.
            if (adId > 0 && !isAdEventSent) {
                JSONObject adExtra = new JSONObject();
                try {
                    adExtra.putOpt("live_status", liveStatus).putOpt("is_ad_event", "1").putOpt("log_extra", logExtra);
                    MobClickCombiner.onEvent(contextRef.get(), "embeded_ad", "detail_play", adId, 0, adExtra);
                    isAdEventSent = true;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean isAd() {
        // Keys off adId2. The adId read from the chat live info plays no part here.
        return adId2 > 0;
    }

    @Override
    public void handleTrySkipAdClick() {
        MobClickCombiner.onEvent(NewMediaApplication.getInst(),
                "embeded_ad", isFeed ? "feed_try_skip" : "detail_try_skip",
                adId2, 0l, adEventExtra);
    }

    @Override
    public void tryGetChatLiveInfo(String liveInfo) {
        if (StringUtils.isEmpty(liveInfo)) {
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(liveInfo);
            final int w = jsonObject.optInt("width");
            final int h = jsonObject.optInt("height");
            this.videoId = jsonObject.optString("video_id");
            this.liveId = jsonObject.optLong("live_id");
            this.isLiveReplay = jsonObject.optBoolean("is_chat_video_live");
            this.mIsLiveReplay = !isLiveReplay;
            this.adId = jsonObject.optLong("ad_id");
            this.logExtra = jsonObject.optString("log_extra");
            this.liveStatus = jsonObject.optInt("status");
            mediaLayout.setVideoSize(w, h);

            //执行playUrl逻辑（根据type值来属于直播还是回放）
            playUrlThread = new GetPlayUrlThread(uiHandler, 0, videoId, 0, "",
                    isLiveReplay ? 2 : 3, 0, true);
            playUrlThread.start();

            clarityController = new VideoStatistics(NewMediaApplication.getInst(), videoId);
            clarityController.startPlayback(cachedQuality);
            clarityController.setType(isLiveReplay ? 131072 : 262144);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The listener hears 0 when there is no stream at all. Only status 3 starts playback and
     * returns true. Any other status value returns true without playing and without notifying the
     * listener.
     */
    private boolean handleChatLiveStatus() {
        //判断返回dataContainer中的status，status为3时，直接进行视频播放
        if (dataContainer == null
                || dataContainer.liveVideoRef == null
                || (dataContainer.liveVideoRef.primaryStream == null && dataContainer.liveVideoRef.secondaryStream == null)) {
            // there is no liveVideoRef
            if (mChatLiveListener != null) {
                mChatLiveListener.onGetChatLiveStatus(0);
            }
            return false;
        }

        if (dataContainer.liveVideoRef.status == 2) {
            if (mChatLiveListener != null) {
                mChatLiveListener.onGetChatLiveStatus(2);
            }
            return false;
        } else if (dataContainer.liveVideoRef.status == 0) {
            if (mChatLiveListener != null) {
                mChatLiveListener.onGetChatLiveStatus(0);
            }
            return false;
        } else if (dataContainer.liveVideoRef.status == 1) {
            if (mChatLiveListener != null) {
                mChatLiveListener.onGetChatLiveStatus(1);
            }
            return false;
        } else if (dataContainer.liveVideoRef.status == 3) {
            if (mChatLiveListener != null) {
                mChatLiveListener.onGetChatLiveStatus(3);
            }
            playCachedLiveVideo();
            return true;
        }
        return true;
    }

    private void playCachedLiveVideo () {
        // Prefers the primary stream. handleChatLiveStatus has already made sure at least one of
        // the two streams is non-null.
        playChatLiveVideo((dataContainer.liveVideoRef.primaryStream != null
                        ? dataContainer.liveVideoRef.primaryStream
                        : dataContainer.liveVideoRef.secondaryStream).url,
                lastWidth, lastHeight, isLiveReplay);
    }

    @Override
    public void setChatVideoListener(IChatLiveVideoController.IChatVideoLiveListener listener) {
        this.mChatLiveListener = listener;
    }

    @Override
    public void handleChatLiveFollow() {
        if (mChatLiveListener != null) {
            mChatLiveListener.onFollow();
        }
    }

    @Override
    public void handleChatLiveShare() {
        if (mChatLiveListener != null) {
            mChatLiveListener.onShare();
        }
    }

    @Override
    public void handleExitChatLive() {
        if (mChatLiveListener != null) {
            mChatLiveListener.onExit();
        }
    }

    @Override
    public void onChatFollow(boolean isFollowing) {
        if (mediaLayout != null) {
            mediaLayout.updateChatFollow(isFollowing);
        }
    }

    /**
     *
     * @param title the new chat live title
     */
    @Override
    public void updateChatTitle(String title) {
        if (mediaLayout != null && !TextUtils.isEmpty(title)) {
            mediaLayout.updateChatLiveTitle(title);
        }
    }

    @Override
    public void onChatFansCountRefresh(String count) {
        if (mediaLayout != null) {
            mediaLayout.updateChatFansCount(count);
        }
    }

    @Override
    public void handleChatPressBackKey() {
        if (isFullScreen()) {
            handleFullScreenBackClick(mediaLayout, null);
        }
    }

    @Override
    public void setBottomLayoutVisibility(boolean isShow) {
        if (mediaLayout != null) {
            mediaLayout.showHideBottomLayout(isShow);
        }
    }

    @Override
    public void onChatTitleClose() {
        // Releases only in these three player states. mediaPlayer must be non-null here.
        if (mediaPlayer.getCurrentState() == 205
                || mediaPlayer.getCurrentState() == 206
                || mediaPlayer.getCurrentState() == 202) {
            releaseMedia();
        }
    }

    @Override
    public void setToolBarVisible(boolean isShow) {
        if (mediaLayout == null) return;
        if (isShow) {
            mediaLayout.showToolBar(true);
        } else {
            mediaLayout.dismissToolBar();
        }
    }

    @Override
    public void onAccountRefresh(boolean isLogin) {
        if (mediaLayout != null) {
            mediaLayout.onAccountRefresh(isLogin);
        }
    }

    @Override
    public boolean clIsVideoVisible() {
        return isVideoVisible();
    }

    @Override
    public boolean clIsVideoPlaying() {
        return isVideoPlaying();
    }

    @Override
    public boolean clIsVideoPaused() {
        return isVideoPaused();
    }

    @Override
    public void clPauseVideo() {
        pauseVideo();
    }

    @Override
    public void clContinuePlay() {
        continuePlay(false);
    }

    @Override
    public void clReleaseMedia() {
        releaseMedia();
    }


    @Override
    public void clSetFullScreenListener(IVideoFullscreen fullScreenListener) {
        setFullScreenListener(fullScreenListener);
    }

    @Override
    public boolean clIsFullScreen() {
        return isFullScreen();
    }

    @Override
    public void onLiveStart() {
    }

    @Override
    public void clearOnCloseListener() {

    }

    @Override
    public void setVideoAutoPlay(IVideoAutoPlayFeed autoPlay) {
        mAutoPlayFeed = autoPlay;
    }

    @Override
    public void handlePatchRootViewClick() {

    }

    @Override
    public IVideoAutoPlayFeed getVideoAutoPlayHelperFeed() {
        return mAutoPlayFeed;
    }

    @Override
    public AutoPlayManager getVideoAutoPlayHelperDetail() {
        return mAdHelper;
    }

    /**
     * In feed mode, auto play counts as active only for a nonzero feed auto-play count. In detail
     * mode, it is active when the cell's group matches the article and mAutoPlayGroupId is set.
     * Otherwise the result comes from AutoPlayManager. When mCellRef.article is set, article must
     * be non-null.
     */
    public boolean isAutoPlayActive() {
        if (isFeed) {
            return getVideoAutoPlayHelperFeed() != null && getVideoAutoPlayHelperFeed().getAutoPlayCountInFeed() != 0;
        } else if (mCellRef != null && mCellRef.article != null
                && mCellRef.article.mGroupId == article.mGroupId
                && mAutoPlayGroupId != 0) {
            return true;
        } else {
            return mAdHelper != null && mAdHelper.hasAutoPlayed();
        }

    }

    private void playVideo(String vid) {
        // The current position is kept as pendingSeekPosition only if auto play had begun. This
        // must happen before the player is swapped out below.
        if (autoPlayStarted) {
            pendingSeekPosition = currentPosition2;
        }
        // The counter goes up on every playVideo call, including repeats for the same vid.
        mCoverType += 1;
        if (mediaPlayer != null) {
            if (previousPlayer != null) {
                previousPlayer.onDestroy();
            }
            previousPlayer = mediaPlayer;
            mediaPlayer.onRelease();
        }

        uiHandler = new WeakHandler(this);
        // This exact error code selects the wrapper with mode 0 instead of createPlayer.
        if (mErrorWhat == -2139062143) {
            mediaPlayer = new SSMediaPlayerWrapper(uiHandler, 0);
        } else {
            mediaPlayer = createPlayer();
        }
        // The prepared, ad and auto-play flags are reset before prepareSource, so the new source
        // never inherits the old player's state.
        isPlayerPrepared = false;
        isAdVideo = false;
        autoPlayStarted = false;

        if (mediaLayout != null) {
            mediaLayout.setSeekProgress(0);
            mediaLayout.showLoading();
        }
        hasAutoPlay = true;
        prepareSource(MediaHelper.getVideoSource(vid));
    }

    @Override
    public void setWendaExtra(JSONObject extra) {
        extraParams = extra;
    }

    private boolean isPlayEnabled() {
        return true;
    }

    /**
     * Holds the controller weakly, so a pending post does not keep it alive. Each run reposts
     * itself every PROGRESS_UPDATE_FREQUENCY ms for as long as the controller can still be
     * reached.
     */
    private static final class ProgressUpdater implements Runnable {
        final WeakReference<VideoController> controllerWR;

        ProgressUpdater(VideoController controller) {
            this.controllerWR = new WeakReference<>(controller);
        }

        @Override
        public void run() {
            VideoController controller = controllerWR.get();
            if (controller != null) {
                if (controller.mediaPlayer != null) {
                    if (controller.duration <= 0) {
                        controller.mediaPlayer.requestDuration();
                    }
                    controller.mediaPlayer.requestCurPosition();
                }
                // Reads uiHandler anew on each run, so after a player swap the polling moves to
                // the new handler.
                controller.uiHandler.postDelayed(this,
                        PROGRESS_UPDATE_FREQUENCY);
            }
        }
    }

    /**
     * Weakly held so the callback does not outlive the controller. If the controller is gone, it
     * does nothing.
     */
    private static final class AutoPlayCallback implements SSCallback {
        private WeakReference<VideoController> controllerWR;

        AutoPlayCallback(VideoController controller) {
            controllerWR = new WeakReference<>(controller);
        }

        @Override
        public Object onCallback(Object... params) {
            VideoController controller;
            if (controllerWR != null) {
                controller = controllerWR.get();
            } else {
                controller = null;
            }
            if (controller != null) {
                controller.stopAutoPlayAnimation();
            }
            return null;
        }
    }

    private static final class AutoRotateCallback implements SSCallback {
        private WeakReference<VideoController> controllerWR;

        AutoRotateCallback(VideoController controller) {
            controllerWR = new WeakReference<>(controller);
        }

        @Override
        public Object onCallback(Object... params) {
            // Only a Boolean first parameter has any effect, and nothing happens unless the video
            // is visible. true always disables rotation. false enables it only when there is no ad
            // cover and the current video allows rotation.
            if (params != null && params.length > 0) {
                if (params[0] instanceof Boolean) {
                    boolean blockFlag = (Boolean) params[0];
                    VideoController controller = controllerWR.get();
                    if (controller != null && controller.mediaLayout != null
                            && controller.isVideoVisible()) {
                        if (blockFlag) {
                            controller.mediaLayout.disableAutoRotate();
                        } else if (!controller.hasAdCover && controller.isCurrentVideoAutoRotatable()) {
                            controller.mediaLayout.enableAutoRotate();
                        }
                    }
                }
            }
            return null;
        }
    }

    private static final class EndCoverCallback implements SSCallback {
        private WeakReference<VideoController> controllerWR;

        EndCoverCallback(VideoController controller) {
            controllerWR = new WeakReference<>(controller);
        }

        @Override
        public Object onCallback(Object... params) {
            VideoController controller;
            if (controllerWR != null) {
                controller = controllerWR.get();
            } else {
                controller = null;
            }
            if (controller != null && controller.getMediaViewLayout() != null) {
                controller.getMediaViewLayout().reshowEndCover();
            }
            return null;
        }
    }

    private static final class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
        private final WeakReference<VideoController> controllerWR;

        AudioFocusListener(VideoController controller) {
            controllerWR = new WeakReference<>(controller);
        }

        @Override
        public void onAudioFocusChange(int focusChange) {
            VideoController controller = controllerWR.get();
            if (null == controller) {
                return;
            }
            // Only a permanent focus loss pauses, and only while playing. Transient losses and
            // ducking are ignored.
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                if (controller.isVideoPlaying()) {
                    controller.pauseVideo();
                }
            }
        }
    }
}
