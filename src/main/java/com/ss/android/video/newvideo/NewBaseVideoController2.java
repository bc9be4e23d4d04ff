/*
 * Drives inline playback of a feed item's video. play and autoPlayFullScreenInFeed check the cell,
 * release an engine bound to a different video, copy ad, category and article data into inherited
 * fields, set up playerViewController, then start playback with playVideoById. While inline,
 * syncPosition and updateLayoutPosition pin the player over the item view by turning the window
 * coordinates of the item and the container into top and left margins. fullScreen2, set by
 * autoPlayFullScreenInFeed, makes dismiss and syncPosition return at once. releaseWhenOnPause
 * either releases media at once or posts a delayed release that removeRunnable cancels, and
 * getInstance offers a lazily built shared instance until clearInstance drops it.
 */
package com.ss.android.video.newvideo;

import android.content.Context;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bytedance.article.common.model.detail.Article;
import com.bytedance.article.common.model.feed.CellRef;
import com.bytedance.article.common.model.video.ContinuePlayRecord;
import com.bytedance.article.common.utils.TestEnvUtils;
import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.StringUtils;
import com.bytedance.common.utility.collection.WeakHandler;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.feature.video.IFeedVideoController;
import com.ss.android.article.base.feature.video.auto.IVideoAutoPlayFeed;
import com.ss.android.common.lib.MobClickCombiner;
import com.ss.android.common.util.ToastUtils;
import com.ss.android.newmedia.NewMediaApplication;
import com.ss.android.video.VideoDebugLogger;
import com.ss.android.video.newvideo.player.NewVideoPlayer;
import com.ss.android.video.preload.PreloadManager;
import com.ralvotix.sdk.AppSdk;

import java.lang.ref.WeakReference;

public class NewBaseVideoController2 extends NewBaseVideoController3 implements IFeedVideoController {

    /**
     * Shared instance built by getInstance with the no-argument constructor; after clearInstance
     * the next getInstance call builds a new one.
     */
    private static NewBaseVideoController2 sInstance = null;
    /**
     * Set on every play call from the article; when true, play picks media layout 3 and copies the
     * item view's size into videoWidth and videoHeight.
     */
    private boolean isSingleVideo;

    /**
     * Posted by syncPosition(true) so the margin update runs on a later handler turn, reading the
     * locations then, after the page's pending layout.
     */
    protected Runnable mSyncPositionRunnable = new Runnable() {
        @Override
        public void run() {
            syncPosition(false);
        }
    };
    /**
     * Container height recorded by syncPosition; resumeFromFullscreen compares the item's window y
     * against it.
     */
    private int mMediaViewHeight;

    /**
     * Posted with a delay by releaseWhenOnPause and removed by removeRunnable, so a removeRunnable
     * call before the delay runs out keeps the media.
     */
    Runnable mReleaseMediaRunnable = new Runnable() {

        @Override
        public void run() {
            releaseMedia();
        }
    };

    protected NewBaseVideoController2() {
    }

    public NewBaseVideoController2(Context context, ViewGroup
            containerView, boolean isFeed) {
        super(context, containerView, isFeed, null);
    }

    /**
     * Checks for null both before and inside the class lock, so concurrent first calls create one
     * instance and later calls skip the lock.
     */
    public static NewBaseVideoController2 getInstance() {
        if (sInstance == null) {
            synchronized (NewBaseVideoController2.class) {
                if (sInstance == null) {
                    sInstance = new NewBaseVideoController2();
                }
            }
        }
        return sInstance;
    }
    public static void clearInstance() {
        sInstance = null;
    }


    @Override
    public Object getVideoEngine() {
        return videoEngine;
    }

    @Override
    public long getTotalPlayDuration() {
        return super.getTotalPlayDuration();
    }

    @Override
    public long getDuration() {
        return videoLength;
    }

    /**
     * Returns the adDuration field, which both play paths fill from cellRef.getAdId().
     */
    @Override
    public long getAdId() {
        return adDuration;
    }

    @Override
    public boolean isDirectPlayInFeed() {
        return directPlay;
    }

    /**
     * adName holds cellRef.logExtra, set by both play paths.
     */
    @Override
    public String getLogExtra() {
        return adName;
    }

    @Override
    public String getAdVideoLandingUrl() {
        return adLandingUrl;
    }

    @Override
    public void removeVideoEngine() {
        videoEngine = null;
    }

    @Override
    public boolean isSkipNeedResetSetting() {
        return restartPending;
    }

    @Override
    public boolean isComplete() {
        return paused;
    }

    @Override
    public int getLastVideoWidth() {
        return videoWidth;
    }

    @Override
    public int getLastVideoHeight() {
        return videoHeight;
    }

    /**
     * Copies this controller's playback state into the FeedVideoSnapshot singleton through
     * captureFrom.
     */
    @Override
    public void restoreVideoPlayShareData() {
        FeedVideoSnapshot.getInstance().captureFrom(this);
    }

    /**
     * Returns false without playing when the context is gone or there is no player view
     * controller, and releases the engine first when the cell, its article or its video id is
     * missing; it returns true once playVideoById has been called. stopFlag is set and other
     * players are paused through the SDK before any of these checks, so this happens on the false
     * paths too.
     */
    @Override
    public boolean play(CellRef cellRef, int listType, int subTabType, View view, View natantView, boolean showImageButton) {
        stopFlag = true;
        VideoDebugLogger.logDebug("NewBaseVideoController", "play list");
        if (TestEnvUtils.isLocalTestChannel(NewMediaApplication.getAppContext()) && Logger.debug()) {
            ToastUtils.showToast(NewMediaApplication.getAppContext(), "new media");
        }
        AppSdk.getInstance().pauseOtherPlayers();
        
        if (!isContextAlive() || playerViewController == null) {
            return false;
        }
        
        if (cellRef == null) {
            releaseEngine(false, true);
            return false;
        }
        
        Article article = cellRef.article;
        if (article == null || StringUtils.isEmpty(article.videoId)) {
            releaseEngine(false, true);
            return false;
        }
        // An engine still tagged with another video is released before the new one is set up; a
        // matching or empty tag keeps it.
        if (!StringUtils.isEmpty(engineTag) && !engineTag.equals(article.videoId)) {
            releaseEngine(true, true);
        }
        
        // hasRestored works once: set through setisAutoPlayInFeed, it makes the next play copy the
        // group id into autoPlayCount and is then cleared.
        if (hasRestored) {
            autoPlayCount = article.mGroupId;
            hasRestored = false;
        }
        // Mob 记录
        if (AppData.getInstance().isVideoKeepPos()) {
            // With keep-position on, a saved record gives the resume position and its second value
            // picks the list or detail event; with no record, resumePosition keeps its earlier
            // value. With the setting off, resumePosition is -1.
            Pair<Long, Boolean> record = ContinuePlayRecord.getRecord(article.videoId);
            if (record != null) {
                resumePosition = record.first;
                MobClickCombiner.onEvent(NewMediaApplication.getInst(), record.second ? "list_over" : "detail_over", "list_continue");
            }
        } else resumePosition = -1L;
        
        this.directPlay = showImageButton;
        this.isSingleVideo = article.isVideoTypeSingle();
        isFeed = true;
        // Layout 3 for single-type videos, else 2 for direct play, else 1; for example a
        // non-single article with showImageButton true gets 2.
        switchMediaLayout(isSingleVideo ? 3 : (directPlay ? 2 : 1));
        playerViewController.checkAdVideoPlay();
        playerViewController.resetClaritySelectors();
        
        resetPlayParameter();
        pausedFromList = false;
        pauseAfterPrepare = false;
        this.categoryTag = null;
        this.adDuration = cellRef.getAdId();
        this.adName = cellRef.logExtra;
        this.firstViewRef = new WeakReference<View>(view);
        this.relatedViewRef = new WeakReference<View>(natantView);
        this.category = cellRef.category;
        this.article = article;
        playerViewController.attachArticle(article);
        playerViewController.setOuterVideoCellType(cellRef.cellType);
        
        // Cell types 7, 8 and 12 use title size 16 and type 9 uses 15; any other type leaves the
        // size as it was.
        if (cellRef.cellType == 7 || cellRef.cellType == 8 || cellRef.cellType == 12) {
            playerViewController.setTitleTextSize(16);
        } else if (cellRef.cellType == 9) {
            playerViewController.setTitleTextSize(15);
        }
         
        showWatermarkState();
        // The watch count is hidden only for cell type 8, and only when the setting is off and the
        // item is not an ad.
        playerViewController.setShouldShowWatchCount(cellRef.cellType != 8
                || AppData.getInstance().isShowWatchCount() || isAd());
        playerViewController.showMediaPlayer(containerView);
        playerViewController.setTitle(article.title);
        playerViewController.setVideoWatchCount(article.videoWatchCount);
        playerViewController.setTheme(AppData.getInstance().isNightModeToggled());
        useProxyUrl = isPlayableArticle(article);
        // view is read here and again by setContainerSize below without a null check, so callers
        // must pass a non-null view.
        if (isSingleVideo) {
            videoWidth = view.getWidth();
            videoHeight = view.getHeight();
        }
        videoStats.bindData(article, isFeed, adDuration, adName, cellRef.category, categoryTag);
        videoStats.reportAutoPlay(showImageButton, isAutoPlayEnabled());
        // Sizes the container to the item, then places the player over it at once, so it is
        // positioned before playVideoById starts playback.
        setContainerSize(view.getWidth(), view.getHeight());
        syncPosition(false);
        playVideoById("", article.videoId, article.getNatantFlag());
        return true;
    }

    /**
     * Sets fullScreen2, after which dismiss and syncPosition return at once, so the player is not
     * pinned to a list item in this mode. Unlike play, it hides the toolbar, creates a fresh
     * WeakHandler, resets videoLength to -1 and registers the auto-rotate callback after playback
     * starts.
     */
    @Override
    public void autoPlayFullScreenInFeed(CellRef cellRef, boolean directPlay) {
        stopFlag = true;
        AppSdk.getInstance().pauseOtherPlayers();
        
        if (!isContextAlive() || playerViewController == null) {
            return ;
        }
        playerViewController.sendDismissToolBarMsg();
        
        if (cellRef == null || cellRef.article == null || StringUtils.isEmpty(cellRef.article.videoId)) {
            releaseEngine(false, true);
            return;
        }
        
        Article article = cellRef.article;
        if (hasRestored) {
            autoPlayCount = article.mGroupId;
            hasRestored = false;
        }
        // Mob 记录
        if (AppData.getInstance().isVideoKeepPos()) {
            Pair<Long, Boolean> record = ContinuePlayRecord.getRecord(article.videoId);
            if (record != null) {
                resumePosition = record.first;
                // Here the second event name also follows the record, list_continue or
                // detail_continue, where play always sends list_continue.
                MobClickCombiner.onEvent(NewMediaApplication.getInst(), record.second ? "list_over" : "detail_over", record.second ? "list_continue" : "detail_continue");
            }
        } else resumePosition = -1L;
        
        fullScreen2 = true;
        resetPlayParameter();
        pausedFromList = false;
        pauseAfterPrepare = false;
        this.categoryTag = null;
        this.adDuration = cellRef.getAdId();
        this.directPlay = directPlay;
        this.article = article;
        playerViewController.attachArticle(article);
        handler = new WeakHandler(this);;
        this.adName = cellRef.logExtra;
        this.category = cellRef.category;
        // Single-video status comes from videoType equal to 1 here rather than from
        // isVideoTypeSingle.
        this.isSingleVideo = article.videoType == 1;
        isFeed = true;
        playerViewController.setOuterVideoCellType(cellRef.cellType);
        
        if (cellRef.cellType == 7 || cellRef.cellType == 8) {
            playerViewController.setTitleTextSize(16);
        } else if (cellRef.cellType == 9) {
            playerViewController.setTitleTextSize(15);
        }
        
        showWatermarkState();
        playerViewController.showMediaPlayer(containerView);
        playerViewController.setTitle(article.title);
        playerViewController.setTheme(AppData.getInstance().isNightModeToggled());
        this.videoLength = -1L;
        // The proxy URL is used when the article carries media info or preloading is enabled.
        useProxyUrl = (article.mediaInfo != null) || PreloadManager.isPreloadEnabled();
        videoStats.bindData(article, isFeed, adDuration, adName, cellRef.category, categoryTag);
        videoStats.reportPlay();
        playVideoById("", article.videoId, article.getNatantFlag());
        registerAutoRotateCallback();
    }

    @Override
    public void dismiss(boolean mute) {
        Logger.d("NewBaseVideoController", "dismiss");
        // In full-screen feed mode the player is kept and dismiss does nothing.
        if(fullScreen2){
            return;
        }
        // Dismissal is skipped only when playback was paused from the list and is a patch video;
        // otherwise the item reference is dropped, the player hidden and the engine released with
        // the given mute flag.
        if (!isPauseFromList() || !isPatchVideo()) {
            if (firstViewRef != null) {
                firstViewRef.clear();
            }
            if (!isPauseFromList() || !isPatchVideo()) {
                playerViewController.setVisibility(View.INVISIBLE);
            }
            releaseEngine(mute, false);
        }
    }
    
    @Override
    public void syncPosition(boolean delayed) {
        // Full-screen playback is not pinned to any item.
        if (fullScreen2) {
            return;
        }
        View itemView = firstViewRef != null ? firstViewRef.get() : null;
        // Nothing moves when the item view is gone, playback is not in the feed, or the player's
        // params are not FrameLayout params, which updateLayoutPosition casts to.
        if (itemView != null && isFeed) {
            itemView.getLocationInWindow(viewLocation);
            ViewGroup.LayoutParams params = playerViewController.getLayoutParams();
            if (params instanceof FrameLayout.LayoutParams) {
                mMediaViewHeight = containerView.getHeight();
                containerView.getLocationInWindow(parentLocation);
                // With delayed true, the runnable later calls syncPosition(false), which reads
                // both locations again before the margins are set.
                if (delayed) {
                    handler.post(mSyncPositionRunnable);
                } else {
                    updateLayoutPosition();
                }
            }
        }
    }

    /**
     * Applies the locations saved by syncPosition, so viewLocation and parentLocation must be
     * filled first. Gravity TOP|LEFT makes the margins count from the container's top-left corner,
     * and requestLayout lets the container apply them.
     */
    protected void updateLayoutPosition() {
        ViewGroup.LayoutParams params = playerViewController.getLayoutParams();
        if (params != null) {
            FrameLayout.LayoutParams frameLayoutParams = (FrameLayout.LayoutParams) params;
            // Converts window y into container y. Item at 900 and container at 200 gives topMargin
            // 700. The left margin converts window x into container x the same way.
            frameLayoutParams.topMargin = viewLocation[1] - parentLocation[1];
            frameLayoutParams.leftMargin = viewLocation[0] - parentLocation[0];
            frameLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
            playerViewController.setLayoutParams(frameLayoutParams);
            containerView.requestLayout();
        }
    }

    /**
     * Rebinds the player to the given item views and shows it again; positioning is left to
     * syncPosition.
     */
    @Override
    public void resumeMedia(View itemView, View natantView) {
        Logger.d("NewBaseVideoController", "resumeMedia");
        firstViewRef = new WeakReference<View>(itemView);
        relatedViewRef = new WeakReference<View>(natantView);
        playerViewController.setVisibility(View.VISIBLE);
    }

    @Override
    public void releaseWhenOnPause() {
        VideoDebugLogger.logDebug("NewBaseVideoController", "releaseWhenOnPause");
        if (AppData.getInstance().getAbSettings().isEnableFeedBackWithVideoLog()) {
            NewVideoPlayer.appendLog("releaseWhenOnPause " + System.currentTimeMillis());
        }
        // Playback paused from the list is left as it is. An ad landing click is used up once
        // here: the flag is cleared and playback is paused at the list instead of released.
        if (pausedFromList) {
            return;
        }
        if (adLandingClicked) {
            adLandingClicked = false;
            pauseAtList();
            return;
        }
        //停止屏幕常亮
        if (playerViewController != null) {
            playerViewController.setKeepScreenOnIfNeed(false);
        }
        // With the delayed-release setting and a handler, media is released after the set duration
        // unless removeRunnable cancels it; otherwise it is released at once. In both branches a
        // paused direct-play feed video keeps its ad cover when the keep-cover setting is on.
        if (AppData.getInstance().getAbSettings().isReleaseWhenOnPause() && handler != null) {
            if (isFeed && directPlay && paused && AppData.getInstance().getAbSettings().isKeepVideoAdCover()) {
                // keep the ad cover
            } else {
                handler.postDelayed(mReleaseMediaRunnable, AppData.getInstance().getAbSettings().getReleaseWhenOnPauseDuration());
            }
        } else {
            if (isFeed && directPlay && paused && AppData.getInstance().getAbSettings().isKeepVideoAdCover()) {
                // keep the ad cover
            } else {
                releaseMedia();
            }
        }
    }

    @Override
    public IVideoAutoPlayFeed getVideoAutoPlayHelperFeed() {
        return autoPlayFeed;
    }

    @Override
    public void setVideoAutoPlay(IVideoAutoPlayFeed autoPlayFeed) {
        this.autoPlayFeed = autoPlayFeed;
    }

    @Override
    public void setmPlayCompleterHandler(WeakHandler handler) {
        this.feedHandler = handler;
    }

    @Override
    public void setisAutoPlayInFeed(boolean isRestored) {
        hasRestored = isRestored;
    }

    /**
     * Cancels a pending delayed release posted by releaseWhenOnPause; does nothing when there is
     * no handler.
     */
    @Override
    public void removeRunnable() {
        if (AppData.getInstance().getAbSettings().isEnableFeedBackWithVideoLog()) {
            NewVideoPlayer.appendLog("onResume removeRunnable " + System.currentTimeMillis());
        }
        if (handler != null) {
            handler.removeCallbacks(mReleaseMediaRunnable);
        }
    }

    /**
     * Uses the locations from the last syncPosition. True when the item's top plus the media view
     * height is below the container top and the item's top is above the recorded container height:
     * item at y 900 with media height 300, container at y 200 and height 1600 gives 1200 > 200 and
     * 900 < 1600, so true. With no media view it returns false.
     */
    @Override
    public boolean resumeFromFullscreen() {
        View mediaView = playerViewController == null ? null : playerViewController.getMediaView();
        if (mediaView == null) {
            return false;
        }
        return  viewLocation[1] + mediaView.getHeight() > parentLocation[1] &&
                viewLocation[1] < mMediaViewHeight;
    }

    /**
     * The item view the player is pinned to, or null when none is set or it has been collected.
     */
    @Override
    public View getPinView() {
        return firstViewRef != null ? firstViewRef.get() : null;
    }

}
