/*
 * Drives the detail-page video player and its controls, building on NewBaseVideoController3.
 * extractVideoPlayShareData takes over the playback state that a feed player stored in the
 * FeedVideoSnapshot singleton, reattaches the engine's callbacks to this controller and then
 * clears the snapshot. play either starts a fresh playback by video id or continues the taken-over
 * engine, depending on the watch time, any saved resume position and the paused flag. The listener
 * setters hold callbacks through WeakReference so the controller does not keep pages alive.
 */
package com.ss.android.video.newvideo;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.util.Pair;
import android.view.ViewGroup;

import com.bytedance.article.common.helper.ImageSizeHelper;
import com.bytedance.article.common.model.ad.ArticleModel;
import com.bytedance.article.common.model.video.Clarity;
import com.bytedance.article.common.model.video.ContinuePlayRecord;
import com.bytedance.article.common.model.video.NetworkTrafficInfo;
import com.bytedance.article.common.model.detail.Article;
import com.bytedance.article.common.pinterface.detail.DetailPresenter;
import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.StringUtils;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.feature.video.IDetailVideoController;
import com.ss.android.article.base.feature.video.IMediaViewLayout;
import com.ss.android.article.base.feature.video.IVideoController;
import com.ss.android.article.base.feature.video.VideoDataContainer;
import com.ss.android.common.lib.MobClickCombiner;
import com.ss.android.newmedia.NewMediaApplication;
import com.ss.android.video.VideoDebugLogger;
import com.ralvotix.sdk.AppSdk;

import java.lang.ref.WeakReference;
import java.util.EnumSet;
import java.util.List;

/**
 * 详情页view Controller，同时负责播放
 */
public class NewBaseVideoController extends NewBaseVideoController3 implements IDetailVideoController {

    protected NewBaseVideoController() {
    }

    public NewBaseVideoController(Context context, ViewGroup container, boolean keepScreenOnWhilePlaying,
                                  EnumSet<IMediaViewLayout.CtrlFlag> ctrlFlags) {
        super(context, container, keepScreenOnWhilePlaying, ctrlFlags);
    }

    @Override
    public void extractVideoPlayShareData() {
        // Every field is read from the snapshot before it is cleared; the mapping is kept as
        // written, for example adDuration from adId, engineTag from videoId and paused from
        // complete.
        article = FeedVideoSnapshot.getInstance().article;
        videoEngine = FeedVideoSnapshot.getInstance().videoEngine;
        currentPosition = FeedVideoSnapshot.getInstance().currentPlayPosition;
        videoLength = FeedVideoSnapshot.getInstance().duration;
        category = FeedVideoSnapshot.getInstance().category;
        adDuration = FeedVideoSnapshot.getInstance().adId;
        engineTag = FeedVideoSnapshot.getInstance().videoId;
        article = FeedVideoSnapshot.getInstance().article;
        directPlay = FeedVideoSnapshot.getInstance().directPlayInFeed;
        firstViewRef = new WeakReference<>(FeedVideoSnapshot.getInstance().pinView);
        isLive = FeedVideoSnapshot.getInstance().liveVideo;
        restartPending = FeedVideoSnapshot.getInstance().skipResetSetting;
        paused = FeedVideoSnapshot.getInstance().complete;
        videoWidth = FeedVideoSnapshot.getInstance().lastVideoWidth;
        videoHeight = FeedVideoSnapshot.getInstance().lastVideoHeight;

        // The snapshot's view reference is dropped while this controller keeps only a weak
        // reference to it.
        FeedVideoSnapshot.getInstance().pinView  = null;
        // Reregistering the callbacks makes the taken-over engine report its events, URL requests
        // and retries to this controller.
        if (videoEngine != null) {
            videoEngine.setCallback(this);
            videoEngine.setUrlCallback(this);
            videoEngine.setRetryCallback(this);
        }
        // Clearing last ensures the snapshot is not reused by a later controller after its state
        // has been handed over.
        FeedVideoSnapshot.clear();
    }

    @Override
    public boolean play(String userId, String categoryName, String categoryTag, long adId, Article article, String contentDetail,
                        int pageType, int source, int dataType, List<String> list, long watchTime, String code,
                        boolean fullscreenSwitchEnable, String adLandingUrl, String from) {
        // Delegates to the full overload with fullScreen set to false.
        return play(userId,categoryName,categoryTag,adId,article,contentDetail,pageType,source,dataType,list,
                watchTime,code,fullscreenSwitchEnable,adLandingUrl,false,from);
    }

    @Override
    public boolean play(String videoId, String userId, String category, long adDuration, Article article,
                        String fromWhere, int fromPage, int width, int height, List<String> imgUrls,
                        long watchTime, String adName, boolean directPlay, String adLandingUrl, boolean fullScreen, String topLabel) {
        // The SDK is notified before any checks, so it is told about the play even when this
        // method returns false.
        enteredDetail = true;
        VideoDebugLogger.logDebug("NewBaseVideoController", "play detail");
        AppSdk.getInstance().onPlayStart();

        if (!isContextAlive()) {
            return false;
        }

        // At least one of fromWhere and videoId is needed; with both empty nothing is played and
        // false is returned.
        if (StringUtils.isEmpty(fromWhere) && StringUtils.isEmpty(videoId)) {
            Logger.e("NewBaseVideoController", "No video info");
            return false;
        }

        // A visible engine tagged for another item is released before the new item takes over the
        // view.
        if (!StringUtils.isEmpty(engineTag) && !engineTag.equals(fromWhere) && isVideoVisible()) {
            releaseEngine(true, true);
        }

        // article must be non-null because it is dereferenced here; single-type videos use media
        // layout 3, the others layout 1.
        isLive = article.isVideoTypeSingle();
        isFeed = false;
        switchMediaLayout(isLive ? 3 : 1);

        // Clarity selectors are restored from the cached choice when the data container holds one;
        // otherwise they are reset.
        VideoDataContainer container = getDataContainer();
        if (container != null && container.videoRef != null && container.videoRef.getClarity() != null) {
            NetworkTrafficInfo videoRef = container.videoRef;
            Clarity clarity = videoRef.getClarity();
            playerViewController.restoreClaritySelectByCache(clarity.clarityKey,  videoRef.lowClarity, videoRef.mediumClarity, videoRef.highClarity);
        } else {
            playerViewController.resetClaritySelectors();
        }

        playerViewController.checkAdVideoPlay();
        playerViewController.dismissNewCover();
        // 将播放完成按钮全部隐藏
        playerViewController.dismissAllEndCover();
        // Direct play is chosen whenever watchTime is 0 or negative: with a saved record such as
        // (12000, true) the resume position becomes 12000 and a "list_over" event is sent; with
        // watchTime 5000 the taken-over engine is continued instead.
        resumePosition = watchTime;
        boolean shouldDirectPlay = false;
        Pair<Long, Boolean> continuePlayPositionPair = null;
        if (AppData.getInstance().isVideoKeepPos() &&
                (continuePlayPositionPair = ContinuePlayRecord.getRecord(fromWhere)) != null &&
                watchTime <= 0) {
            shouldDirectPlay = true;
            resumePosition = continuePlayPositionPair.first;
            MobClickCombiner.onEvent(NewMediaApplication.getInst(),
                    (continuePlayPositionPair.second ? "list_over" : "detail_over"), "detail_continue");
        }
        if (!shouldDirectPlay && watchTime <= 0) {
            shouldDirectPlay = true;
        }

        // Play parameters and the pause flags are reset before the new article and sizes are
        // bound.
        resetPlayParameter();
        pausedFromList = false;
        pauseAfterPrepare = false;

        this.article = article;
        playerViewController.attachArticle(this.article);
        playError = false;
        this.category = userId;
        playerViewController.setVideoSize(width, height);
        playerViewController.showMediaPlayer(containerView);

        useProxyUrl = isPlayableArticle(article);

        playerViewController.setTitle(category);
        this.categoryTag = adName;
        this.fullScreen = fullScreen;
        videoStats.bindData(this.article, isFeed, adDuration, topLabel, getCategoryName(), adName);
        // Full screen uses the given width; otherwise the width is passed as -1 with the given
        // height.
        if (fullScreen) {
            setContainerSize(width, height);
        } else {
            setContainerSize(-1, height);
        }

        if (autoPlayHelper != null) {
            autoPlayHelper.enterFullScreenIfNeeded(playerViewController, isFeed, containerView);
            // When auto play is off, the orientation follows the article: ratio-enabled articles
            // are forced to portrait, the others to landscape if currently portrait; without an
            // Activity, portrait is assumed.
            if (!autoPlayHelper.isAutoPlayEnabled()) {
                int requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                Context context = isContextAlive() ? contextRef.get() : null;
                if (context instanceof Activity) {
                    requestedOrientation = ((Activity) context).getRequestedOrientation();
                }
                if (ImageSizeHelper.isRatioEnabled(this.article, false) && requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                    requestOrienation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else if (!ImageSizeHelper.isRatioEnabled(this.article, false) && requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                    requestOrienation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
            }
        }
        showWatermarkState();
        // A paused taken-over state blocks fresh playback even when direct play was chosen, so
        // control falls through to continuing the engine.
        if (shouldDirectPlay && !paused) {
            this.adDuration = adDuration;
            // adDuration is assigned first because showAdGoLanding reads it to decide on the ad
            // badge.
            this.showAdGoLanding(adLandingUrl);
            this.adName = topLabel;
            this.fullScreen = fullScreen;
            videoStats.reportPlayWithVersion(this.isAutoPlayEnabled());
            playVideoById(videoId, fromWhere, fromPage);
            return true;
        }
        // Continuing playback restores the size recorded from the last played video.
        playerViewController.setVideoSize(videoWidth, videoHeight);
        // While restartPending is set, pauseAfterPrepare keeps its reset value of false; the flag
        // is then consumed, so it affects one continuation only.
        if (!restartPending) {
            pauseAfterPrepare = paused && !this.directPlay;
        }
        restartPending = false;
        if (this.directPlay) {
            videoStats.reportDetailPlay();
        }
        // Continues the engine taken over from the feed rather than starting a new request.
        continuePlay(this.directPlay);


        return true;
    }

    @Override
    protected void playVideo(String userId) {
        trackAudioFocus();
        super.playVideo(userId);
    }

    @Override
    protected void resume() {
        trackAudioFocus();
        super.resume();
    }

    /**
     * Clears the detail page's loading state before play or resume delegates to the base class; it
     * does nothing once the page has been collected.
     */
    private void trackAudioFocus() {
        DetailPresenter callbackHandler = detailCallbackRef == null ? null : detailCallbackRef.get();
        if (callbackHandler != null) {
            callbackHandler.setLoading(false);
        }
    }

    /**
     * 显示是否有广告播放的小角标，
     *
     * @param url 广告播放跳转的url
     */
    @Override
    public void showAdGoLanding(String url) {
        VideoDebugLogger.logDebug("NewBaseVideoController", "showAdGoLanding");
        // The badge shows only for an ad (adDuration above 0) outside the feed, with a non-empty
        // landing URL, and not for a patch video.
        adLandingUrl = url;
        // 只有广告类型的视频才需要显示"广告"按钮
        if (adDuration > 0 && !isFeed && !StringUtils.isEmpty(adLandingUrl) && !isPatchVideo()) {
            playerViewController.setAdGoLanding(true);
        } else {
            playerViewController.setAdGoLanding(false);
        }
    }

    /**
     * 显示第三方导购
     */
    @Override
    public void showThirdPartnerGuide(ArticleModel data, IVideoController.IThirdPartnerListner listner) {
        VideoDebugLogger.logDebug("NewBaseVideoController", "showThirdPartnerGuide");
        // The listener is held weakly, so it must be kept alive by its owner to receive calls.
        thirdPartnerInfo = data;
        thirdPartnerListenerRef = new WeakReference<>(listner);
    }

    @Override
    public void clearOnCloseListener() {
        // Nulling the reference differs from setting a weak reference that may later be cleared;
        // callers check for both.
        closeListenerRef = null;
    }

    @Override
    public void setOnCloseListener(IVideoController.ICloseListener listener) {
        closeListenerRef = new WeakReference<>(listener);
    }

    @Override
    public void setDetailPageListener(DetailPresenter callback) {
        detailCallbackRef = new WeakReference<>(callback);
        // The auto-play helper receives the same detail callback so both act on one page.
        if (autoPlayHelper != null) {
            autoPlayHelper.setDetailController(callback);
        }
    }

    @Override
    public void setSkipNeedReset(boolean skipNeedReset) {
        // Read by the next continuing play, which leaves pauseAfterPrepare unchanged and then
        // resets this flag.
        this.restartPending = skipNeedReset;
    }
}
