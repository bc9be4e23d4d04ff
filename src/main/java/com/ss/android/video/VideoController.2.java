package com.ss.android.video;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.SystemClock;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.article.common.callback.ScreenEventCallback;
import com.bytedance.article.common.model.video.Clarity;
import com.bytedance.article.common.model.video.ContinuePlayRecord;
import com.bytedance.article.common.model.video.NetworkTrafficInfo;
import com.bytedance.article.common.model.detail.Article;
import com.bytedance.article.common.model.feed.CellRef;
import com.bytedance.common.utility.NetworkUtils;
import com.bytedance.common.utility.StringUtils;
import com.bytedance.common.utility.collection.WeakHandler;
import com.bytedance.frameworks.core.event.EventParams;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.feature.video.IChatLiveVideoController;
import com.ss.android.article.base.feature.video.IMediaCallback;
import com.ss.android.article.base.feature.video.IMediaLayout;
import com.ss.android.article.base.feature.video.IMediaViewLayout;
import com.ss.android.article.base.feature.video.IVideoController;
import com.ss.android.article.base.feature.video.VideoDataContainer;
import com.ss.android.article.base.feature.video.auto.IVideoAutoPlayFeed;
import com.ss.android.common.ad.MobAdClickCombiner;
import com.ss.android.common.callback.SSCallback;
import com.ss.android.common.lib.MobClickCombiner;
import com.ss.android.newmedia.NewMediaApplication;
import com.ss.android.newmedia.transfer.AppDownloadUtils;
import com.ss.android.video.cdn.problem.VideoProblemActivity;
import com.ss.android.video.preload.PreloadManager;
import com.ralvotix.sdk.AppSdk;
import java.lang.ref.WeakReference;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Coordinates one player wrapper, its media layout and the play statistics. It handles messages
 * posted to uiHandler, and the player wrapper is built with that handler.
 */
public class VideoController implements WeakHandler.IHandler, IChatLiveVideoController,
        IMediaCallback, IVideoController {

    private long pendingSeekPosition;

    private String category;
    private String defaultCategory;
    private String fromLabel;
    private ViewGroup playerContainer;
    private WeakReference<Context> contextRef;

    private boolean fullScreen = false;
    private SSMediaPlayerWrapper previousPlayer;

    private Article article;
    private boolean isPlayerPrepared = false;

    private VideoDataContainer dataContainer;

    private IMediaLayout mediaLayout;
    private VideoStatistics clarityController;
    private JSONObject extraParams;
    private ScreenEventCallback screenEventCallback;
    private long playStartTime;
    private long duration;
    private long adId2;
    private String logExtra2;
    private String videoId;
    private String mPlayUrl;
    private boolean adFlag = false;
    private boolean autoPlayFlag2 = false;
    private int lastWidth = 0;
    private int lastHeight = 0;
    private boolean mIsAutoPlayStarted = false;
    private boolean hideControls = false;
    private boolean adChecked = false;
    private boolean mIsReleaseRequested = false;
    private boolean mShouldReportOver = false;
    private boolean mIsLive = false;
    private boolean isLiveReplay = false;
    private boolean isAdVideo = false;

    /**
     * Holds the controller weakly so a pending callback does not keep it alive. Once the
     * controller is collected, or has no media view layout, the callback does nothing.
     */
    private static final class EndCoverCallback implements SSCallback {
        private WeakReference<VideoController> controllerRef;

        EndCoverCallback(VideoController controller){
             controllerRef = new WeakReference<>(controller);
        }

        @Override
        public Object onCallback(Object... paramVarArgs) {
            VideoController controller = controllerRef != null ? controllerRef.get() : null;
            if(controller != null && controller.getMediaViewLayout() != null){
                controller.getMediaViewLayout().reshowEndCover();
            }
            return null;
        }
    }

    /**
     * Holds the controller weakly like EndCoverCallback. After collection the callback does
     * nothing.
     */
    private static final class AutoPlayCallback implements SSCallback{
        private WeakReference<VideoController> controllerRef;

        AutoPlayCallback(VideoController controller){
            controllerRef = new WeakReference<>(controller);
        }

        @Override
        public Object onCallback(Object... paramVarArgs) {
            VideoController controller = controllerRef != null ? controllerRef.get() : null;
            if(controller != null){
                controller.stopAutoPlayAnimation();
            }
            return null;
        }
    }

    /**
     * Polls the player's position every 600 ms. It asks for the duration only while it is unknown
     * (zero or less); play() sets it to -1 for this purpose. The chain reposts itself only while
     * the controller is alive, so it ends once the controller is collected.
     */
    private static final class ProgressUpdater implements Runnable{
        final WeakReference<VideoController> controllerRef;

        ProgressUpdater(VideoController controller){
            controllerRef = new WeakReference<>(controller);
        }

        @Override
        public void run() {
            VideoController controller = controllerRef.get();
            if(controller != null){
                if(controller.mediaPlayer != null){
                    if(controller.duration <= 0){
                        controller.mediaPlayer.requestDuration();
                    }
                    controller.mediaPlayer.requestCurPosition();
                }
                // The handler is read from the controller on every run, so after play() replaces
                // uiHandler the next tick goes to the new handler.
                controller.uiHandler.postDelayed(this, 600);
            }
        }
    }

    private boolean playRequested;

    /**
     * Resumes or starts playback after a user action. A player in state 209 is reported as a play,
     * any other state as a continue. Analytics below are sent even when there is no context and
     * nothing is started.
     */
    public void continuePlay2() {
        playRequested = true;
        mediaLayout.sendDismissToolBarMsg();
        this.stopProgressTimer();
        this.startProgressTimer();
        // 播放或者续播
        if (mediaPlayer.getCurrentState() == 209) {
            mPlayStatsReporter.sendEvent(this.isFeed ? "feed_play" : "detail_play");
        } else {
            mPlayStatsReporter.sendEvent(this.isFeed ? "feed_continue" : "detail_continue");
            JSONObject params = new JSONObject();
            try {
                params.put("View", this.isFeed ? "Channel" : "Detail");
                if (isFeed) {
                    params.put("View Channel", this.category);
                }
            } catch (Exception ex) {
            }
            if (this.isFeed && this.article != null) {
                sendScreenEvent("video_continue", "group_id", String.valueOf(this.article.mGroupId),
                        "item_id", String.valueOf(article.mItemId));
            }
        }
        if (hasContext()) {
            NetworkUtils.NetworkType networkType =
                    com.ss.android.common.util.NetworkUtils.getNetworkType(getContext());
            // whether to show the traffic alert
            if (!isFinished() && networkType != NetworkUtils.NetworkType.WIFI
                    && networkType != NetworkUtils.NetworkType.NONE &&
                    AppData.getInstance3().getAbSettings().isUseTrafficTipCover()) {
                NetworkTrafficInfo videoRef = (dataContainer != null) ? dataContainer.videoRef : null;
                // With the toast disabled, a cover is shown and playback is not started here.
                // Playback waits on the cover.
                if (!AppData.getInstance3().isTrafficTipToastEnabled()) {
                    if (videoRef != null) {
                        // Leaves full screen first so the cover is shown in the inline layout.
                        if (fullScreen) {
                            handleFullScreenBackClick(mediaLayout, null);
                        }
                        isCommentsPage = true;
                        mediaLayout.showTrafficTipCover(contextRef,
                                videoRef,
                                !canAutoPlay());
                        // Ads, live streams, live replays and special articles are all reported
                        // under the position "others".
                        if (!isAd() && !isLiveReplay && !mIsLive && !isSpecialArticle()) {
                            sendNetAlertShow(getContext(), isFeed ? "list" : "detail", getGroupId(), isCommentsPage);
                        } else {
                            sendNetAlertShow(getContext(), "others", getGroupId(), isCommentsPage);
                        }
                    }
                } else {
                    // The toast path shows the clarity's video size as a notice and then plays
                    // anyway. Live videos, auto-play-reported starts and replays get no toast.
                    if (dataContainer != null && dataContainer.videoRef != null && !isLiveVideo() && !mShouldReportOver && !isLiveReplay) {
                        Clarity clarity = dataContainer.videoRef.getClarity();
                        mediaLayout.showTrafficTipToast(clarity.videoSize);
                    }
                    startPlayback(false);
                }
            } else {
                startPlayback(false);
            }
        }
        //report a play event
        try {
            JSONObject jsonObj = new JSONObject();
            if (isFeed) {
                jsonObj.put("position", "list");
            } else {
                jsonObj.put("position", "detail");
            }
            if (article != null) {
                jsonObj.put("item_id", article.mItemId);
                jsonObj.put("aggr_type", article.mAggrType);
                MobClickCombiner.onEvent(NewMediaApplication.getInst(), "video_play",
                        getCategoryLabel("click"), article.mGroupId, adId2, jsonObj);
            }
        } catch (JSONException e) {
        }
        // 广告
        if (adId2 > 0) {
            // Track URLs are sent only in the 209 branch. A continue sends a single event.
            if (mediaPlayer.getCurrentState() == 209) {
                MobAdClickCombiner.onAdEvent(NewMediaApplication.getInst(), "embeded_ad",
                        this.isFeed ? "feed_play" : "detail_play", adId2, 0, adEventExtra, 0);
                if (article != null) {
                    AppDownloadUtils.sendAdsStats(article.playTrackUrlList,
                            NewMediaApplication.getInst(), adId2, logExtra2, false);
                    AppDownloadUtils.sendAdsStats(article.activePlayTrackUrlList,
                            NewMediaApplication.getInst(), adId2, logExtra2, false);
                }
            } else {
                MobClickCombiner.onEvent(NewMediaApplication.getInst(), "embeded_ad",
                        this.isFeed ? "feed_continue" : "detail_continue", adId2, 0, adEventExtra);
            }
        }
    }

    @Override
    public void handleAutoFeedFullScreenPlay() {
        if(handler != null && isFeed && isFullScreen()){
            if(mAutoPlayFeed != null){
                mAutoPlayFeed.setCurrentArticle(article);
                // arg1 and arg2 carry the play position and card height, and obj carries the feed.
                // The handler's owner interprets 303.
                handler.obtainMessage(303, mAutoPlayFeed.getPlayPosition(),
                        mAutoPlayFeed.getCardHeight(), mAutoPlayFeed).sendToTarget();
            }
        } else if(isFullScreen() && mediaLayout != null){
            handleFullScreenBackClick(mediaLayout, null);
            doReleaseMedia(true, false);
        }
    }

    @Override
    public void handleAutoFeedPlay() {
        if(handler != null && isFeed){
            if(mAutoPlayFeed != null) {
                mAutoPlayFeed.setCurrentArticle(article);
                // Same payload as the full-screen case, under message 302.
                handler.obtainMessage(302, mAutoPlayFeed.getPlayPosition(),
                        mAutoPlayFeed.getCardHeight(), mAutoPlayFeed).sendToTarget();
            }
        } else if(article != null && mediaLayout != null){
            doReleaseMedia(true, false);
        }
    }

    @Override
    public boolean isVideoPlayComplete() {
        return hasAdCover;
    }

    private boolean hasAdCover;

    protected WeakHandler handler;

    @Override
    public void setmPlayCompleterHandler(WeakHandler mPlayCompleterHandler) {
        this.handler = mPlayCompleterHandler;
    }

    private WeakHandler uiHandler = new WeakHandler(this);

    private SSMediaPlayerWrapper mediaPlayer;

    private long mPlayDuration = 0L;
    private WeakReference<View> anchorViewRef;
    private WeakReference<View> mContainerViewRef;

    private JSONObject adEventExtra;
    private long mAutoPlayGroupId = 0L;

    private boolean isCommentsPage = false;

    private IVideoAutoPlayFeed mAutoPlayFeed = null;
    private VideoEventLogger mPlayStatsReporter;

    public boolean isFeed;
    private int mCoverType = 0;
    private String cachedQuality = "";
    private static VideoController instance;
    private boolean firstPlay = false;

    /**
     * Created lazily on first use. releaseInstance() drops the reference, so the next call builds
     * a new controller.
     */
    public static VideoController getInstance(){
        if (instance == null) {
            synchronized (VideoController.class) {
                if(instance == null) {
                    instance = new VideoController();
                }
            }
        }
        return instance;
    }

    public static void releaseInstance() {
        instance = null;
    }

    public VideoController(Context context, ViewGroup container, boolean isFeed) {
        this(context, container, isFeed, null);
    }

    private void initPlayer() {
        // Auto play is allowed only on API 17 (JELLY_BEAN_MR1) and above.
        autoPlayFlag2 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
        // The wrapper mode depends on whether the context is a VideoProblemActivity.
        if (this.getContext() != null && this.getContext() instanceof VideoProblemActivity) {
            mediaPlayer = new SSMediaPlayerWrapper(uiHandler, 2);
        } else {
            mediaPlayer = new SSMediaPlayerWrapper(uiHandler, 0);
        }
        mPlayStatsReporter = new VideoEventLogger(NewMediaApplication.getInst());
    }


    private void createMediaLayout(Context context, ViewGroup container,
                                   boolean isFeed, EnumSet<IMediaViewLayout.CtrlFlag> mediaFlags) {
        // Inflated with the application context and no parent. showMediaPlayer() attaches it
        // later.
        View contentView = LayoutInflater.from(context.getApplicationContext()).inflate(
                R.layout.media_play_layout, null, false);
        mediaLayout = new MediaViewLayout(context, contentView, isFeed, mediaFlags);
        mediaLayout.setTheme(AppData.getInstance3().getTheme());
        mediaLayout.setCallback(this);
    }

    @Override
    public void initMediaView(final Context context, final ViewGroup container,
                              final boolean isFeed, final EnumSet<IMediaViewLayout.CtrlFlag> mediaFlags) {
        this.isFeed = isFeed;
        // isFeed is updated before this check, so it changes even when the existing layout is
        // reused for the same context.
        if (contextRef != null && contextRef.get() == context) {
            return;
        }
        contextRef = new WeakReference<>(context);
        playerContainer = container;
        if (mediaLayout != null) {
            mediaLayout.removeMediaView();
        }
        createMediaLayout(context, container, isFeed, mediaFlags);
        adFlag = false;
    }

    private void sendNetAlertShow(Context context, String position, long groupId, boolean isInitial) {
        // An empty position sends nothing. A failed JSON put still sends the event with whatever
        // fields were set.
        if (StringUtils.isEmpty(position)) {
            return;
        }
        JSONObject obj = new JSONObject();
        try {
            obj.put("position", position);
            obj.put("is_initial", isInitial ? 1 : 0);
        } catch (Exception e) {
        }
        MobClickCombiner.onEvent(context, "video",
                "net_alert_show", groupId, 0, obj);
    }

    private void sendNetAlertConfirm(Context context, String position, long groupId, boolean isInitial) {
        // Same contract as sendNetAlertShow, for the confirm event.
        if (StringUtils.isEmpty(position)) {
            return;
        }
        JSONObject obj = new JSONObject();
        try {
            obj.put("is_initial", isInitial ? 1 : 0);
            obj.put("position", position);
        } catch (Exception e) {
        }
        MobClickCombiner.onEvent(context, "video",
                "net_alert_confirm", groupId, 0, obj);
    }


    private void registerNetReceiver() {
        // The flag makes repeated calls register only once. It is set before registering, and
        // registration errors are swallowed.
        if (mIsReleaseRequested) {
            return;
        }
        // Registered on the application context, so the receiver is not tied to any activity.
        Context appContext = NewMediaApplication.getInst();
        mIsReleaseRequested = true;
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        try {
            appContext.registerReceiver(mNetworkReceiver, filter);
        } catch (Exception e) {
        }
    }

    private void unregisterNetReceiver() {
        // Clearing the flag before unregistering means a failed unregister is not retried.
        if (!mIsReleaseRequested) {
            return;
        }
        Context appContext = NewMediaApplication.getInst();
        mIsReleaseRequested = false;
        try {
            appContext.unregisterReceiver(mNetworkReceiver);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void unRegisterReceiver() {
        unregisterNetReceiver();
    }

    private boolean canPlayVideo(Article article){
        // article must be non-null. The result is true if this article is preloading or preload is
        // enabled globally.
        return article.isVideoPreloading() || PreloadManager.isPreloadEnabled();
    }

    @Override
    public boolean play(CellRef dataItem,
                        int position,
                        int offset,
                        View containerView,
                        View videoBox, boolean isAutoPlayed) {
        // Set before the early returns, so it stays true even when play() returns false.
        playRequested = true;
        AppSdk.getInstance().onVideoPlay();
        // Without a context or layout the call fails without releasing the current media.
        if (!hasContext() || mediaLayout == null) {
            return false;
        }
        if (dataItem == null) {
            doReleaseMedia(false, true);
            return false;
        }
        mediaLayout.checkAdVideoPlay();
        Article article = dataItem.article;
        if (article == null || StringUtils.isEmpty(article.videoId)) {
            doReleaseMedia(false, true);
            return false;
        }
        // Switching to a different video releases the current one first. The same videoId keeps
        // it.
        if (!StringUtils.isEmpty(videoId)
                && !videoId.equals(article.videoId)) {
            doReleaseMedia(true, true);
        }
        // Only the first played article's group id is recorded. Later plays leave it unchanged.
        if (firstPlay) {
            mAutoPlayGroupId = article.mGroupId;
            firstPlay = false;
        }
        //play history resume playback
        if (AppData.getInstance3().isContinuePlayEnabled()) {
            Pair<Long, Boolean> continuePlayPair = ContinuePlayRecord.get(article.videoId);
            if (continuePlayPair != null) {
                pendingSeekPosition = continuePlayPair.first;
                MobClickCombiner.onEvent(NewMediaApplication.getInst(), continuePlayPair.second ? "list_over" : "detail_over", "list_continue");
            }
        } else {
            // With continue-play disabled the seek is cleared to -1, which updateProgress below
            // treats as position 0.
            pendingSeekPosition = -1;
        }
        mediaLayout.resetClaritySelectors();
        resetPlayState();
        mIsAutoPlayStarted = false;
        hideControls = false;
        fromLabel = null;
        adChecked = false;
        adId2 = dataItem.getAdId();
        mShouldReportOver = isAutoPlayed;
        logExtra2 = dataItem.logExtra;
        adEventExtra = new JSONObject();
        try {
            if (!StringUtils.isEmpty(logExtra2)) {
                adEventExtra.put("log_extra", logExtra2);
            }
        } catch (JSONException e) {
        }

        // At most two wrappers are kept: the older previous one is destroyed, and the current one
        // is released and kept as previous.
        if (mediaPlayer != null) {
            if (previousPlayer != null) {
                previousPlayer.onDestroy();
            }
            previousPlayer = mediaPlayer;
            mediaPlayer.onRelease();
        }

        this.article = article;
        // A fresh handler is created before the new player is built.
        uiHandler = new WeakHandler(this);
        mediaPlayer = createPlayer();
        mPlayDuration = 0;
        isPlayerPrepared = false;
        this.setBindedTag(article);
        anchorViewRef = new WeakReference<>(containerView);
        mContainerViewRef = new WeakReference<>(videoBox);
        category = dataItem.category;
        defaultCategory = category;
        mIsLive = (article.videoType == 1);
        // isFeed is forced to true here whatever initMediaView set. In this method the "detail"
        // labels are therefore never used, and the check below reduces to !isAutoPlayed.
        isFeed = true;
        mCoverType = 0;

        mediaLayout.attachArticle(this.article);
        mediaLayout.setOuterVideoCellType(dataItem.cellType);
        // Cell types 7, 8 and 12 get title size 16, and type 9 gets 15. Other types keep the
        // layout's size.
        if (dataItem.cellType != 7 && dataItem.cellType != 8 && dataItem.cellType != 12) {
            if (dataItem.cellType == 9) {
                mediaLayout.setTitleTextSize(15);
            }
        } else {
            mediaLayout.setTitleTextSize(16);
        }
        setupArticleViews();
        // The watch count is hidden only for cell type 8, unless the setting is on or the item is
        // an ad.
        mediaLayout.setShouldShowWatchCount(dataItem.cellType != 8 ||
                AppData.getInstance3().isShowWatchCountEnabled() || isAd());
        mediaLayout.showMediaPlayer(playerContainer);
        mediaLayout.setTitle(article.title);
        mediaLayout.setVideoWatchCount(article.videoWatchCount);
        mediaLayout.setTheme(AppData.getInstance3().getTheme());
        // videoDuration is in seconds and progress in milliseconds; for example, 90 s gives 90000.
        // The start is the pending seek if positive, else 0.
        updateProgress(pendingSeekPosition > 0 ? pendingSeekPosition : 0, article.videoDuration * 1000);
        // -1 marks the duration as unknown so ProgressUpdater requests it from the player.
        duration = -1;
        isAdVideo = canPlayVideo(article);
        // containerView must be non-null; its size is also read unconditionally below.
        if (mIsLive) {
            lastWidth = containerView.getWidth();
            lastHeight = containerView.getHeight();
        }

        if (this.article != null) {
            mPlayStatsReporter.setParams("video", this.article, adId2, this.article.videoSubjectId);
        }

        if (!isFeed || isFeed && !isAutoPlayed) {
            mPlayStatsReporter.sendEvent(this.isFeed ? "feed_play" : "detail_play");
        }

        // for ad
        if (adId2 > 0) {
            // playTrackUrlList is reported for every ad play. activePlayTrackUrlList is reported
            // only when the user started it.
            if (isFeed && !isAutoPlayed) {
                MobAdClickCombiner.onAdEvent(NewMediaApplication.getInst(), "embeded_ad", "feed_play", adId2, 0, adEventExtra, 2);
            }
            if (this.article != null) {
                AppDownloadUtils.sendAdsStats(this.article.playTrackUrlList, NewMediaApplication.getInst(), adId2, logExtra2, false);
                if (!isAutoPlayed) {
                    AppDownloadUtils.sendAdsStats(this.article.activePlayTrackUrlList, NewMediaApplication.getInst(), adId2, logExtra2, false);
                }
            }
        }

        updateContainerSize(containerView.getWidth(), containerView.getHeight());
        syncPosition(false);
        clarityController = new VideoStatistics(NewMediaApplication.getInst(), article.videoId);
        clarityController.setPlayerCode(mediaPlayer.getMediaPlayerType(), false, mediaPlayer.getMediaPlayerVersion());
        clarityController.startPlayback(cachedQuality);
        playStartTime = SystemClock.elapsedRealtime();
        sendScreenEvent("", article.videoId, article.getNatantFlag());
        String positionLabel = isFeed ? "list" : "detail";
        if (this.article != null) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("position", positionLabel);
                obj.put("item_id", this.article.mItemId);
                obj.put("aggr_type", this.article.mAggrType);
                obj.put("log_extra", logExtra2);
            } catch (JSONException e) {
            }
            // Auto-started plays report "feed_auto_play", as an ad event when adId2 is positive,
            // else as a video event.
            if (isAutoPlayed) {
                if (adId2 > 0) {
                    MobAdClickCombiner.onAdEvent(NewMediaApplication.getInst(),
                            "embeded_ad", "feed_auto_play", adId2, 0, obj, 2);
                } else {
                    MobClickCombiner.onEvent(NewMediaApplication.getInst(), "video_play", "feed_auto_play",
                            this.article.mGroupId, 0, obj);
                }
            } else {
                if (!isAutoPlayActive()) {
                    // For videoType 4, each key in extraParams is copied into the event and
                    // overwrites a field of the same name. A key that fails to copy is skipped.
                    if (this.article != null && this.article.videoType == 4 && extraParams != null && obj != null) {
                        Iterator<String> keys = extraParams.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            try {
                                obj.put(key, extraParams.get(key));
                            } catch (JSONException e) {
                            }
                        }
                    }
                    MobClickCombiner.onEvent(NewMediaApplication.getInst(), "video_play",
                            getCategoryLabel("click"), this.article.mGroupId, adId2, obj);
                    sendScreenEvent("video_play", "group_id", String.valueOf(this.article.mGroupId),
                            "item_id", String.valueOf(this.article.mItemId));
                }
            }
        }
        // Registers once and stays registered until unRegisterReceiver() is called.
        registerNetReceiver();
        adFlag = false;
        return true;
    }

    private void sendScreenEvent(String event, String... properties) {
        // Nothing is sent for an empty event name or without a callback.
        if (!StringUtils.isEmpty(event) && screenEventCallback != null) {
            EventParams eventParams = EventParams.create(event);
            // Properties are used only when their count is even. With an odd count the event is
            // sent with no params.
            if (properties != null && properties.length > 0 && properties.length % 2 == 0) {
                // properties are key/value pairs
                for (int i = 0, count = properties.length; (i + 2) <= count; i += 2) {
                    eventParams.addParam(new String[]{properties[i], properties[i + 1]});
                }
            }
            screenEventCallback.screenEventCallBack(eventParams);
        }
    }

    /**
     * Plays with the extended overload, passing false for its extra flag.
     */
    @Override
    public boolean play(String url,
                        String categoryName,
                        String fromlabel,
                        long adId,
                        Article article,
                        String detail,
                        int from,
                        int width,
                        int height,
                        List<String> baseExtra,
                        long group_id,
                        String log_extra,
                        boolean isAutoPlayed,
                        String coverUrl,
                        String extraLog) {
        return play(url, categoryName, fromlabel, adId, article, detail, from,
                width, height, baseExtra, group_id, log_extra, isAutoPlayed, coverUrl, false, extraLog);
    }


}
