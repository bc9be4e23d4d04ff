package com.ss.android.video;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.article.common.helper.ImageSizeHelper;
import com.bytedance.article.common.helper.AutoPlayManager;
import com.bytedance.article.common.model.video.ArticleModel;
import com.bytedance.article.common.model.video.ContinuePlayRecord;
import com.bytedance.article.common.model.detail.Article;
import com.bytedance.article.common.model.feed.CellRef;
import com.bytedance.article.common.pinterface.detail.DetailPresenter;
import com.bytedance.article.common.utils.AppInstallUtils;
import com.bytedance.common.utility.StringUtils;
import com.bytedance.common.utility.collection.WeakHandler;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.feature.app.ItemFlags;
import com.ss.android.article.base.feature.video.IChatLiveVideoController;
import com.ss.android.article.base.feature.video.IMediaCallback;
import com.ss.android.article.base.feature.video.IMediaLayout;
import com.ss.android.article.base.feature.video.IVideoController;
import com.ss.android.article.base.feature.video.IVideoFullscreen;
import com.ss.android.article.base.feature.video.MediaHelper;
import com.ss.android.article.base.feature.video.VideoDataContainer;
import com.ss.android.article.base.feature.video.auto.IVideoAutoPlayFeed;
import com.ss.android.common.ad.MobAdClickCombiner;
import com.ss.android.common.app.IComponent;
import com.ss.android.common.callback.SSCallback;
import com.ss.android.common.lib.MobClickCombiner;
import com.ss.android.common.util.ToastUtils;
import com.ss.android.common.util.ToolUtils;
import com.ss.android.newmedia.NewMediaApplication;
import com.ss.android.newmedia.transfer.AppDownloadUtils;
import com.ss.android.video.preload.PreloadManager;
import java.lang.ref.WeakReference;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/** 
 *  视频播放控制类实现类
 *  
 *  同时实现一些接口回调，接收从mediaplayer返回来的一些回调信息
 */

public class VideoController
implements
WeakHandler.IHandler,
IChatLiveVideoController,
IMediaCallback,
IVideoController
{
	
	private VideoStatistics clarityController;
	
	private IVideoAutoPlayFeed mAutoPlayFeed = null;

	protected WeakHandler handler;
	
	// 播放器 UI 控制相关变量
	/** 播放器容器 */
	private ViewGroup playerContainer;
	/** 是否全屏   */
	private boolean fullScreen = false;
	private long currentPosition;
	/** 当前视频总时长   */
	private long duration;
	/** 播放器是否初始化完毕  */
	private boolean isPlayerPrepared = false;
	
	private long currentPosition2;
	
	private long mLastPlayedTime;
	
	// 播放控制相关变量
	private boolean adFlag = false;
	/**
	 * Starts at 3. The end-of-play handling branches on 1, 2 and 3, and the mode 2 reset sets it
	 * to -1 so that later completions take the final else branch.
	 */
	private int adJumpMode = 3;
	private boolean autoPlayStarted = false;
	private boolean autoPlayFlag2 = false;
	private long pendingSeekPosition;
	/** 是否正在seeking  */
	private boolean mIsSeeking = false;
	/** 总共播放视频的时间 */
	private long mPlayDuration = 0;
	/** 当前一次播放的开始时间  */
	private long mPlayStartTime = 0;
	private int lastWidth = 0;
	private int lastHeight = 0;
	private boolean mIsAutoPlayStarted = false;
	private long mPauseStartTime = 0L;
	private long mLastPauseDuration = 0L;
	private long mPlaybackTime = 0L;
	
	// 播放信息变量
	private String mPlayUrl;
	private long adId;
	private long adId2;
	private long liveId;
	private int liveStatus;
	private String logExtra;
	private String logExtra2;
	private boolean isLiveReplay = false;
	/** 是否为回放视频 */
	private boolean mIsLiveReplay = false;
	private String videoId;
	private VideoDataContainer dataContainer;
	private IMediaLayout mediaLayout;
	private SSMediaPlayerWrapper mediaPlayer;
	private WeakReference<Context> contextRef;
	private WeakReference<DetailPresenter> detailCallbackRef;
	private JSONObject extraParams;
	private CellRef mCellRef;
	private ArticleModel mThirdPartnerGuide;
	private WeakReference<IVideoFullscreen> fullscreenRef;
	/** 广告开屏Listener */
	private WeakReference<ISplashAdListener> mSplashAdListenerRef;
	private WeakReference<IThirdPartnerListner> mThirdPartnerListenerRef;
	private WeakReference<View> mContainerViewRef;
	private Article article;
	private IChatLiveVideoController.IChatVideoLiveListener mChatLiveListener;
	

    private boolean hasPatchVideo = false;
    private int adDuration = -1;
    private int adJumpState = -1;

    public boolean isFeed;
    private boolean mIsLive = false;
    /**
     * Taken from the shared instance when the controller is built. Every use still checks it for
     * null.
     */
    private AutoPlayManager mAdHelper = AutoPlayManager.getInstance();
    private boolean hasAdCover;
    private long lastAdPosition = 0L;
    private VideoEventLogger mPlayStatsReporter;
    private boolean isAdVideo = false;
    private boolean mShouldReportOver = false;
    private boolean enterDetail = false;
    private boolean mIsSplashAd = false;
    private long mAutoPlayGroupId = 0L;

    /**
     * Holds the controller only through a weak reference, so a pending callback does not keep the
     * controller alive. Once the controller is collected, the callback does nothing and returns
     * null.
     */
    private static final class StopAutoPlayAnimationCallback implements SSCallback {
        private WeakReference<VideoController> controllerRef;

        StopAutoPlayAnimationCallback(VideoController controller) {
            controllerRef = new WeakReference<>(controller);
        }

        @Override
        public Object onCallback(Object... args) {
            VideoController controller;
            if (controllerRef != null) {
                controller = controllerRef.get();
            } else {
                controller = null;
            }
            if (controller != null) {
                controller.stopAutoPlayAnimation();
            }
            return null;
        }
    }

    /**
     * Like the callback above, it holds the controller weakly. It also does nothing when the
     * controller has no media layout.
     */
    private static final class ReshowEndCoverCallback implements SSCallback {
        private WeakReference<VideoController> controllerRef;

        ReshowEndCoverCallback(VideoController controller) {
            controllerRef = new WeakReference<>(controller);
        }

        @Override
        public Object onCallback(Object... args) {
            VideoController controller;
            if (controllerRef != null) {
                controller = controllerRef.get();
            } else {
                controller = null;
            }
            if (controller != null && controller.getMediaViewLayout() != null) {
                controller.getMediaViewLayout().reshowEndCover();
            }
            return null;
        }
    }

    /** 播放结束（或出错）后的处理，error 为播放器返回的错误码 */
    private void handleVideoOver(int error) {
        // Keep-screen-on is released before any early return, so the screen can sleep even when a
        // destroyed component skips the rest.
        if (mediaLayout != null) {
            mediaLayout.setKeepScreenOnIfNeed(false);
        }
        // 播放未初始化完成，清空当前可恢复点
        if (!isPlayerPrepared) {
            ContinuePlayRecord.clear(videoId);
        }
        DetailPresenter detailCallback =
            detailCallbackRef == null ? null : detailCallbackRef.get();
        if (!isFeed && detailCallback != null) {
            detailCallback.setLoading(true);
        }
        if (hasContext()) {
            Context context = contextRef.get();

            // Everything below needs an IComponent context and a layout. A destroyed component
            // returns here, so no stats are sent and no counters are reset.
            if (context instanceof IComponent && mediaLayout != null) {
                if (((IComponent)context).isDestroyed()) {
                    return;
                }

                //Next_Ref是要连播的视频信息
                CellRef next_ref = null;
                // Read once, before the fullscreen decision. It may be cleared below, and the end
                // covers receive whatever is left.
                if (mAutoPlayFeed != null) {
                	next_ref = mAutoPlayFeed.getNextCellRef();
                }  
                
                mediaLayout.setArticle(article);
                // In this detail case the player stays in fullscreen. Only the helper's overlays
                // are dismissed and fullScreen is left unchanged.
                if (!isFeed && !mIsLive
                    && !hasNextVideo()  
                    && mAdHelper != null
                    && mAdHelper.checkNextVideo(fullScreen, isAd(),mThirdPartnerGuide)
                    && fullScreen){
                    mAdHelper.dismissOverlays(mediaLayout, false);
                } else {
                    // With fullscreen auto-play-next turned off, the next item is dropped, so
                    // every end cover below gets null.
                    if (fullScreen && !AppData.getInstance().getAppSettings().isFullScreenAutoPlayNext()) {
                    	next_ref = null;
                    }
                    // Fullscreen is kept only for a non-live, non-ad feed video that has a next
                    // item and both auto-play-next settings on. In that case only the volume,
                    // touch-progress and brightness overlays are dismissed.
                    if (fullScreen && (!hasNextVideo() || mThirdPartnerGuide != null)) {
                        if (AppData.getInstance().getAppSettings().isFullScreenAutoPlayNext()
                                && AppData.getInstance().getAppSettings().isListAutoPlayNext() && isFeed && !mIsLive && !isLiveReplay && !mIsLiveReplay && next_ref!=null && !isAd() ) {
                            if (mediaLayout != null) {
                                mediaLayout.dismissVolume();
                                mediaLayout.dismissTouchProgress();
                                mediaLayout.dismissBrightness();
                            }
                        } else {
                            // 退出全屏
                            fullScreen = false;
                            if (!isFeed && detailCallback != null) {
                                detailCallback.setVisible(fullScreen);
                            }
                            if (mediaLayout != null) {
                                mediaLayout.exitFullScreen(playerContainer);
                            }
                            requestOrienation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); 
                            IVideoFullscreen fscreen = (fullscreenRef == null ? null : fullscreenRef.get());
                            if (fscreen != null) {
                                fscreen.onFullscreen(fullScreen);
                            }
                            if (mPlayStatsReporter != null) {
                                // Replays report through the legacy path, keyed by liveId and the
                                // replay flag.
                                if (isLiveReplay || mIsLiveReplay) {
                                    mPlayStatsReporter.sendLegacyEvent(
                                      isFeed ? "feed_fullscreen_exit_normal"
                                        : "detail_fullscreen_exit_normal",liveId, isLiveReplay);
                                } else {
                                    mPlayStatsReporter.sendEvent(isFeed ? "feed_fullscreen_exit_normal"
                                        : "detail_fullscreen_exit_normal");
                                }
                            }

                        }
                    }
                }
                                
                // 下面的代码都是在设置VideoLayout的显示结构。
                mediaLayout.disableAutoRotate();

                stopProgressTimer();
        

                // Mode 1 keeps the patch state, because the main video is loaded at the end of
                // this method.
                if (adJumpMode != 1) {
                    mediaLayout.setIsPatchVideo(false, false);
                }
                mediaLayout.setPlayIcon(true, mIsLive);
                // For direct feed play only the no-sound tip is hidden. Progress, time and toolbar
                // are left as they are.
                if (isFeed && isDirectPlay()) {
                    mediaLayout.showNoSoundTip(false);
                } else {
                    // Progress is pinned at 100 and both time fields show mLastPlayedTime.
                    mediaLayout.setSeekProgress(100); 
                    mediaLayout.setTimeDesc(mLastPlayedTime, mLastPlayedTime);
                    mediaLayout.removeDismissToolBarMsg();
                    // third partner guide
                    if (mThirdPartnerGuide != null
                            && !TextUtils.isEmpty(mThirdPartnerGuide.packageName)
                            && !TextUtils.isEmpty(mThirdPartnerGuide.openUrl)
                            && !TextUtils.isEmpty(mThirdPartnerGuide.downloadUrl)) {
                        boolean showJump = false;
                        // A live package is checked with a different install test that takes no
                        // package name.
                        if (AppInstallUtils.isLivePackage(mThirdPartnerGuide.packageName)) {
                            if (AppInstallUtils.isAppInstalled(NewMediaApplication.getInst())) {
                                mediaLayout.setThirdImageUrl(mThirdPartnerGuide.openImageUrl);
                                showJump = true;
                            } else {
                                mediaLayout.setThirdImageUrl(mThirdPartnerGuide.downloadImageUrl);
                            }
                        } else {
                            if (ToolUtils
                                    .isInstalledApp(NewMediaApplication.getInst(),mThirdPartnerGuide.packageName)) {
                                mediaLayout.setThirdImageUrl(mThirdPartnerGuide.openImageUrl);
                                showJump = true;
                            } else {
                                mediaLayout.setThirdImageUrl(mThirdPartnerGuide.downloadImageUrl);
                            }
                        }
                        IThirdPartnerListner listener =
                            mThirdPartnerListenerRef == null ? null : mThirdPartnerListenerRef.get();
                        if (listener != null) {
                            listener.onShowEvent(
                              showJump ? "player_show_jump"
                                : "player_show_download");
                        }
                        mediaLayout.showToolBar(true, true, false);
                    } else {
                        mediaLayout.setThirdImageUrl(null);
                        if (hasPatchVideo) {
                            // The last argument is true only when the current video is not the
                            // patch.
                            mediaLayout.showToolBar(true, false, !isPatchVideo());
                        } else {
                            mediaLayout.showToolBar(true);
                        }
                    }
        
                    mediaLayout.dismissLoading();
                    mediaLayout.trySetTitleVisiable(isFeed);
                }

                //直播标志等
                if (mIsLive) {
                    mediaLayout.showLiveError(context.getResources()
                            .getString(R.string.live_video_error_end), !isFeed);
                }
        
                // Covers are chosen only when the player never got prepared and the article has a
                // positive group id.
                if (!isPlayerPrepared && article != null && article.mGroupId > 0) {
                    if (isFeed) {
                        View childView =
                            mContainerViewRef == null ? null : mContainerViewRef.get();
                        mediaLayout.showRelatedVideo(getBindedTag(),childView);
                        if (AppData.getInstance().getAppSettings().isUseVideoFinishNewUI()
                                && adId2 <= 0 && !mIsLive && !mIsSplashAd) {
                            if (!AppData.getInstance().getAppSettings().isListAutoPlayNext()) {
                                mediaLayout.showNewCover(article);
                            } else if ((isFullScreen() || !isFeed || article == null || hasNextVideo() || mIsLive
                                    || handler == null || ImageSizeHelper.getImageRatio(article, true) != -1.0f || isLiveReplay || mIsLiveReplay || isAd() || article.hasUgcOrHuoshanSource()
                                    || !AppData.getInstance().getAppSettings().isListAutoPlayNext())
                                    &&
                                    !(isFullScreen() && isFeed && article != null && !hasNextVideo() && !mIsLive && handler != null  && !isLiveReplay && !mIsLiveReplay && !isAd() && AppData.getInstance().getAppSettings().isFullScreenAutoPlayNext()
                                            && AppData.getInstance().getAppSettings().isListAutoPlayNext())) {
                                mediaLayout.showNewCover(article);
                            }
                        } else {
                            // The ad cover is the fallback when the new finish UI does not apply,
                            // and only for a positive adId2.
                            if (adId2 > 0) {
                                mediaLayout.showAdCover(article, contextRef, true);
                            }
                        }
                    } else {
                        // True for mode 2, or for mode 3 without an embedded ad.
                        boolean patchNotPlayedYet = adJumpMode == 2 || (adJumpMode == 3 && !hasEmbeddedAd());
        
                        // 是否可以自动播放
                        if (patchNotPlayedYet && (mAdHelper == null || mAdHelper.isAutoPlayEnabled())) {
                            mediaLayout.showCover(article.largeImage, isFeed);
        
                            if (AppData.getInstance().getAppSettings().isUseVideoFinishNewUI()
                                    && adId2 <= 0
                                    && !mIsLive && !mIsSplashAd) {
                                if (!AppData.getInstance().getAppSettings().isDetailAutoPlayNext()) {
                                    mediaLayout.showNewCover(article);
                                } else if (mAdHelper != null && !hasNextVideo() && !isFeed
                                        && !mIsLive
                                        && ItemFlags.isDetailValid(article) && mThirdPartnerGuide == null
                                        && !(isAd() && !isPatchVideo())) {
                                } else {
                                    mediaLayout.showNewCover(article);
                                }
                            } else {
                                if (adId2 > 0) {
                                    mediaLayout.showAdCover(article, contextRef, true);
                                }
                            }
                        }
                    }
                }
                
                // Set unconditionally. From here on, the percent in the hasAdCover branches below
                // is always reported as 100. Only the mode 2 reset clears it.
                hasAdCover = true;
                long patchDelayMills = 0;
                // Open play time is closed before finishAndGetJson. mPlayStartTime is zeroed so
                // that the later block does not add the same span twice.
                if (clarityController != null) {
                  if (mPlayStartTime > 0) {
                    mPlayDuration += System.currentTimeMillis() - mPlayStartTime;
                    mPlayStartTime = 0;
                  }
                  clarityController.setVideoPosition(0);
                  clarityController.setVideoDuration(mediaPlayer.getDownloadSize());
                  // Marks a rebuffer when playback stopped more than 2000 short of the total. For
                  // example, with duration 60000 and position 57000 the gap is 3000, so a rebuffer
                  // is marked.
                  if (duration - currentPosition2 > 2000) {
                    clarityController.markRebuffer();
                  }
                  JSONObject result = clarityController.finishAndGetJson(isPlayerPrepared);
                  // The "vt" value becomes the delay passed to setAdLeave in mode 1. A missing or
                  // unreadable value leaves 0.
                  if (result != null && result.has("vt")) {
                    try {
                      patchDelayMills = result.getLong("vt");
                    } catch (Exception e) {
                      //Ignore
                    }
                  }
                }
                // When the player was prepared, a retry URL is tried first. If there is one,
                // playback restarts and the method returns, skipping every over event and reset
                // below.
                if (isPlayerPrepared) {
                    String retryUrl = getRetryPlayUrl();  //重新加载视频源
                    if (!StringUtils.isEmpty(retryUrl)) {
                        playVideo(retryUrl);  
                        return;
                    } else {  //重新加载视频源失败
                        // The message suffix distinguishes three cases: no network, error -10000,
                        // and any other error.
                        String msg;
                        if (!com.ss.android.common.util.NetworkUtils.isNetworkAvailable(context)) {
                            msg = context.getString(R.string.video_mobile_codec_error)
                              + "-977";
                        } else if (error == -10000) {
                            msg = context.getString(R.string.video_mobile_codec_error)
                              + "-976";
                        } else {
                            msg = context.getString(R.string.video_mobile_codec_error)
                              + "-975";
                        }
                        
                        // The failed videoId is blocked for preloading, but only with a data
                        // container and a non-empty id.
                        if (dataContainer != null) {
                            if (!StringUtils.isEmpty(videoId)) {
                                isAdVideo = false;
                                PreloadManager
                                  .getInstance()
                                  .blockUrl(videoId);
                            }
                        }
                        ToastUtils.showToast(context,
                                msg,
                                context.getResources().getDrawable(R.drawable.close_popup_textpage));
                        
                        // Execution continues after the release, so the over events below are
                        // still sent.
                        doReleaseMedia(false, true);
                    }
                }
                
                if (mPlayStatsReporter != null) {
                    // Equivalent to "not direct feed play". Direct feed play reports feed_over
                    // only after the user entered the detail page.
                    if (!isFeed || (isFeed && !isDirectPlay())) {
                        mPlayStatsReporter.sendEvent(isFeed ? "feed_over" : "detail_over");
                    }
                    if (isFeed && isDirectPlay() && enterDetail) {
                        mPlayStatsReporter.sendEvent("feed_over");
                    }
                }
        
                JSONObject extraObject = new JSONObject();
                try {
                    // A pause still in progress is closed into mPlaybackTime. The reported
                    // duration excludes it. For example, 30000 played with 5000 paused is reported
                    // as 25000.
                    if (mPlayStartTime > 0) {
                        mPlayDuration += System.currentTimeMillis() - mPlayStartTime;
                        mPlayStartTime = 0;
                    }
                    if (mPauseStartTime > 0) {
                        mLastPauseDuration = System.currentTimeMillis() - mPauseStartTime;
                        mPlaybackTime += mLastPauseDuration;
                        mPauseStartTime = 0L;
                    }
                    extraObject.put("duration", mPlayDuration - mPlaybackTime);
                    if (hasAdCover) {
                        extraObject.put("percent", 100);
                    } else {
                        extraObject.put("percent", MediaHelper.timeToPercent(currentPosition2, duration));
                    }
                    extraObject.put("small_play_time", mPlaybackTime);
                    extraObject.put("log_extra", logExtra2);
                    if (article != null && article.videoSubjectId > 0) {
                        extraObject.put("video_subject_id", article.videoSubjectId);
                    }
                } catch (Exception e1) {
                    //Ignore
                }

                // The splash listener gets the full mPlayDuration, without subtracting pause time.
                ISplashAdListener splashAdListener   =
                    (mSplashAdListenerRef == null ? null : mSplashAdListenerRef.get());
                if (splashAdListener != null) {
                    splashAdListener.onComplete(mPlayDuration,
                      MediaHelper.timeToPercent(currentPosition2, duration));
                }
                if (adId2 > 0 ) {
                    // Non-splash ads follow the same direct-play rule as the feed_over event
                    // above. Splash ads send a single play_over event instead.
                    if (!mIsSplashAd) {
                        if (!isFeed || (isFeed && !isDirectPlay())) {
                            if (isPatchVideo()) {
                                MobAdClickCombiner.onAdEvent(context,"embeded_ad", isFeed ? "patch_feed_over" : "patch_detail_over",
                                  adId2, 0, extraObject, 0);
                            } else {
                                MobAdClickCombiner.onAdEvent(context, "embeded_ad", isFeed ? "feed_over" : "detail_over",
                                  adId2, 0, extraObject, 0);
                            }
                        }

                        if (isFeed && isDirectPlay() && enterDetail) {
                            MobAdClickCombiner.onAdEvent(NewMediaApplication.getInst(), "embeded_ad",
                              isPatchVideo() ? "patch_feed_over" : "feed_over",
                              adId2, 0, extraObject, 0);
                        }

                        if (article != null) {
                            AppDownloadUtils.sendAdsStats(article.playOverTrackUrls, NewMediaApplication
                              .getInst(), adId2, logExtra2, false);
                            // The effective-play URLs fire only when net play time exceeds the
                            // article's effectivePlayTime.
                            if (mPlayDuration - mPlaybackTime > article.effectivePlayTime) {
                                AppDownloadUtils.sendAdsStats(article.effectivePlayTrackUrls,
                                  NewMediaApplication.getInst(), adId2, logExtra2,
                                  false);
                            }
                        }
                    } else {
                        JSONObject extraJson = null;

                        try {
                            extraJson = new JSONObject();
                            extraJson.put("log_extra", logExtra2);
                            extraJson.put("duration", mPlayDuration);
                            // The splash percent is computed from mPlayDuration against the total,
                            // not from the stopped position.
                            extraJson.put("percent", MediaHelper.timeToPercent(mPlayDuration, duration));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Mob Splash Ad Event
                        MobAdClickCombiner.onAdEvent(NewMediaApplication.getInst(),
                          "splash_ad", "play_over", adId2, 0, extraJson, 3);
                    }
                }

                try {
                    extraObject
                      .put("position", isFeed ? "list" : "detail");
                } catch (JSONException e) {
                    //Ignore
                }
                if (article != null) {
                    try {
                        extraObject.put("item_id", article.mItemId);
                        extraObject.put("aggr_type", article.mAggrType);
                    } catch (JSONException e) {
                        //Ignore
                    }
                    if (!isFeed || (isFeed && !isDirectPlay())) {
                        if (!isAutoPlayActive()) {
                            try {
                                extraObject.put("version_type", "high");
                            } catch (JSONException e) {
                                //Ignore
                            }
                            // For videoType 4, every key of extraParams is copied in. A key that
                            // already exists takes the extraParams value.
                            if(article != null && article.videoType == 4 && extraParams != null) {
                                if(extraObject != null) {
                                    Iterator<String> keys = extraParams.keys();
                                    while (keys.hasNext()) {
                                        String key = keys.next();
                                        try {
                                        	extraObject.put(key, extraParams.get(key));
                                        } catch (JSONException e) {
                                            //Ignore
                                        }
                                    }
                                }
                            }
                            
                            MobClickCombiner.onEvent(NewMediaApplication.getInst(),
                              "video_over", getCategoryLabel("click"),
                              article.mGroupId, adId2,
                              extraObject);

                        } else {
                            // When auto-play is active, only the detail page reports here, through
                            // the helper. The feed sends nothing in this branch.
                            if (!isFeed && mAdHelper != null) {
                                mAdHelper.reportVideoAutoOver(contextRef == null ? null :contextRef.get(),
                                        getCategoryLabel("click"),
                                        article.mGroupId,
                                        adId2,
                                        extraObject);
                            }
                        }
                        sendScreenEvent("video_over",
                                "group_id",
                                String.valueOf(article.mGroupId),
                                "item_id",
                                String.valueOf(article.mItemId),
                                "duration",
                                String.valueOf(mPlayDuration - mPlaybackTime),
                                "percent",
                                String.valueOf(MediaHelper.timeToPercent(currentPosition2,
                                        duration)),
                                "position",
                                isFeed ? "list" : "detail",
                                "video_subject_id",
                                String.valueOf(article.videoSubjectId > 0 ? article.videoSubjectId : 0));
                    }
                    
                    if (mShouldReportOver) {
                        JSONObject object = new JSONObject();
                        try {
                            object.put("duration", mPlayDuration);
                            object.put("percent",
                              MediaHelper.timeToPercent(currentPosition2, duration));
                            object.put("log_extra", logExtra2);
                            object.put("position", isFeed ? "list" : "detail");
                            object.put("item_id", article.mItemId);
                            if (article.videoSubjectId > 0) {
                                object.put("video_subject_id", article.videoSubjectId);
                            }
                        } catch (Exception e3) {
                            //Ignore
                        }
                        // feed_back_play_over means the feed video was played after entering
                        // detail. auto_detail_play_over is used on the detail page.
                        String label = isFeed ?
                          (enterDetail ?
                            "feed_back_play_over"
                            : "feed_play_over")
                          : "auto_detail_play_over";
                        if (adId2 > 0) {
                            MobAdClickCombiner.onAdEvent(context, "embeded_ad",
                              label, adId2, 0,
                              object,0);
                        } else {
                            try {
                                // hasAdCover is already true at this point, so non-ad events
                                // report 100 here.
                                if (hasAdCover) {
                                    object.put("percent", 100);
                                }
                            } catch (Exception e) {
                                //Ignore
                            }
                            MobClickCombiner.onEvent(context, "video_over",
                              label, article.mGroupId, 0,
                              object);
                        }
                        sendScreenEvent("video_over",
                                "group_id",
                                String.valueOf(article.mGroupId),
                                "item_id",
                                String.valueOf(article.mItemId),
                                "duration",
                                String.valueOf(mPlayDuration - mPlaybackTime),
                                "percent",
                                String.valueOf(MediaHelper.timeToPercent(currentPosition2,
                                        duration)),
                                "position",
                                isFeed ? "list" : "detail",
                                "video_subject_id",
                                String.valueOf(article.videoSubjectId > 0 ? article.videoSubjectId : 0));
                        // 记录关联点击日志
                        if (isFeed && enterDetail) {
                            // from feed
                            MobClickCombiner.onEvent(context,
                              "video_over", getCategoryLabel("click"),
                              article.mGroupId,
                              adId2, extraObject);
                        }
                    }
                }
                // The auto-play over event is sent at most once. The id is cleared even when it
                // does not match the current article.
                if (mAutoPlayGroupId != 0) {
                    if (article != null && mAutoPlayGroupId == article.mGroupId) {
                        JSONObject object = new JSONObject();
                        try {
                            object.put("duration", mPlayDuration);
                            // 如果播放结束，则统计100
                            object.put("percent", 100);
                            object.put("version_type", "high");
                            object.put("item_id", article.mItemId);
                            object.put("position", "list");
                        } catch (Exception e) {
                            //Ignore
                        }
                        MobClickCombiner.onEvent(context, "video_auto_over",
                          mCellRef != null ? ("click_" + mCellRef.category) : "", article.mGroupId,
                          article.mItemId, object);
                    }
                    mAutoPlayGroupId = 0;
                }

                // The fullscreen end cover returns here. That skips the live replay events, the
                // counter resets, the mode handling and onVideoCompleted.
                if (isFullScreen() && isFeed && article != null && !hasNextVideo() && !mIsLive && handler != null && !isLiveReplay && !mIsLiveReplay && !isAd() && !article.hasUgcOrHuoshanSource() && ImageSizeHelper.getImageRatio(article,true) == -1.0f && AppData.getInstance().getAppSettings().isFullScreenAutoPlayNext()
                        && AppData.getInstance().getAppSettings().isListAutoPlayNext()) {
                    mediaLayout.showEndCover(next_ref,null);
                    return;
                 } else if (!isFullScreen() && isFeed && article != null && !hasNextVideo() && !mIsLive && handler != null && ImageSizeHelper.getImageRatio(article, true) == -1.0f && !isLiveReplay && !mIsLiveReplay && !isAd() && !article.hasUgcOrHuoshanSource() && AppData.getInstance().getAppSettings().isListAutoPlayNext()) {
                    mediaLayout.showEndCover(next_ref,null);
                }
                // The two replay flags are checked separately, and both blocks run if both are
                // set. Ad replays report under embeded_ad with adId.
                if (isLiveReplay) {
                    JSONObject modal = new JSONObject();
                    try {
                        if (adId > 0) {
                            modal.put("duration", mPlayDuration);
                            modal.put("percent", MediaHelper.timeToPercent(currentPosition2, duration));
                            modal.put("live_status", liveStatus);
                            modal.put("log_extra", logExtra);
                            modal.putOpt("is_ad_event", "1");
                            MobClickCombiner.onEvent(context, "embeded_ad", "detail_over",
                              adId, 0, modal);
                        } else {
                            modal.put("item_id", liveId);
                            modal.put("duration", mPlayDuration);
                            modal.put("is_video_live_replay", 0);
                            MobClickCombiner.onEvent(context,
                              "video_over",
                              "click_unknow",
                              liveId, 0,
                              modal);
                        }
                    } catch (Exception e2) {
                        //Ignore
                    }
                }

                if (mIsLiveReplay) {
                    JSONObject modal = new JSONObject();
                    try {
                        if (adId > 0) {
                            modal.put("duration", mPlayDuration);
                            modal.put("percent", MediaHelper.timeToPercent(currentPosition2, duration));
                            modal.put("live_status", liveStatus);
                            modal.put("log_extra", logExtra);
                            modal.putOpt("is_ad_event", "1");
                            MobClickCombiner.onEvent(context, "embeded_ad", "detail_over",
                              adId, 0, modal);
                        } else {
                            modal.put("item_id", liveId);
                            modal.put("duration", mPlayDuration);
                            modal.put("percent", MediaHelper.timeToPercent(currentPosition2, duration));
                            modal.put("is_video_live_replay", 1);
                            MobClickCombiner.onEvent(context,
                              "video_over",
                              "click_unknow",
                              liveId, 0,
                              modal);
                        }
                    } catch (Exception e2) {
                        //Ignore
                    }
                }

                // Direct feed play restarts its counters after every completion.
                if ( (isDirectPlay() && isFeed) ) {
                    mPlayDuration = 0;
                    mPlaybackTime = 0;
                }
                
                // Mode 1: the player is reset, the stats restart for videoId with the delay read
                // above, and then the main video loads.
                if (adJumpMode == 1) {
                    resetPlayer(false);
                    mPlayDuration = 0;
                    mPlaybackTime = 0;
                    if (clarityController != null) {
                      clarityController.begin(videoId);
                      clarityController.setAdLeave(patchDelayMills);
                    }
                    
                    if (article != null) {
                        isAdVideo = canPlayVideo(article);
                    }
                    // 播放正片
                    loadMainVideo();
                } else if (adJumpMode == 3){
                    // Mode 3 plays the patch when there is an embedded ad. Otherwise it only stops
                    // the timer and ends auto-play.
                    if (hasEmbeddedAd()) {
                        resetPlayer(false);
                        mPlayDuration = 0;
                        mPlaybackTime = 0;
                        
                        if (clarityController != null) {
                          clarityController.begin(videoId);
                        }
                        playPatchVideo(false);
                    } else {
                        stopProgressTimer();
                        mIsAutoPlayStarted = false;
                    }
                } else if (adJumpMode == 2) {
                  if (mAutoPlayFeed != null) {
                    mAutoPlayFeed.getNextCellRef();
                  }
        
                  // A fullscreen match returns before the player is released and the state is
                  // cleared.
                  if (isFullScreen() && isFeed && article != null && !hasNextVideo() && !mIsLive && handler != null  && !isLiveReplay && !mIsLiveReplay && !isAd() && AppData.getInstance().getAppSettings().isFullScreenAutoPlayNext()
                          && AppData.getInstance().getAppSettings().isListAutoPlayNext()) {
                    mediaLayout.showEndCover(next_ref,null);
                    return;
                  } else if (!isFullScreen() && isFeed && article != null && !hasNextVideo() && !mIsLive && handler != null  && !isLiveReplay && !mIsLiveReplay && !isAd() && AppData.getInstance().getAppSettings().isListAutoPlayNext()) {
                    mediaLayout.showEndCover(next_ref,null);
                  }
        
                  // Full reset after mode 2. pendingSeekPosition goes to -1 while the other
                  // counters go to 0. adJumpMode becomes -1, so a repeated completion takes the
                  // final else.
                  if (mediaPlayer != null) {
                    mediaPlayer.release();
                  }
                  stopProgressTimer();
                  mPlayDuration = 0;
                  mPlayStartTime = 0;
                  currentPosition2 = 0;
                  duration = 0;
                  hasAdCover = false;
                  autoPlayStarted = false;
                  isPlayerPrepared = false;
                  currentPosition = 0;
                  mIsSeeking = false;
                  pendingSeekPosition = -1;
                  lastHeight = 0;
                  lastWidth = 0;
                  adJumpMode = -1;
                  hasPatchVideo = false;
                  lastAdPosition = 0;
                  adDuration = 0;
                  adJumpState = 0;
                  adId2 = 0;
                  mIsAutoPlayStarted = false;
        
                  clearVideoState();
                  clearPendingTasks();
                } else {
                    // clear video timer
                    mPlayDuration = 0;
                    mPlaybackTime = 0;
                }
                
                // The same gating as the empty cover branch above. The helper receives the current
                // fullScreen, which may have been cleared earlier in this method.
                if (mAdHelper != null && !hasNextVideo() && !isFeed && !mIsLive && ItemFlags.isDetailValid(article)
                        && mThirdPartnerGuide == null
                        && !(isAd() && !isPatchVideo())) {
                    mAdHelper.onVideoCompleted(VideoController.this, context,
                      fullScreen);
                }
                // For either replay flag, the layout's player is released. onComplete is called
                // only when the player never got prepared.
                if (isLiveReplay || mIsLiveReplay) {
                    if (!isPlayerPrepared) {
                        mChatLiveListener.onComplete();
                    }
                    mediaLayout.releaseMediaPlayer();
                }
            }
        }
    }
}
