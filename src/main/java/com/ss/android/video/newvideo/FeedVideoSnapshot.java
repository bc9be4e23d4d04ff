/*
 * Process-wide holder that copies a feed controller's playback position and durations, ad data,
 * pin view and player engine so they outlive that controller. captureFrom reads every value from
 * the controller, then asks it to remove its engine and release its media. clear drops the
 * singleton, so the next getInstance starts from empty fields.
 */
package com.ss.android.video.newvideo;

import android.view.View;

import com.bytedance.article.common.model.detail.Article;
import com.ss.android.article.base.feature.video.IFeedVideoController;
import com.ss.android.video.newvideo.player.FallbackVideoPlayer;

public class FeedVideoSnapshot {
    private static FeedVideoSnapshot instance;
    public Article article;
    public String videoId;
    public String category;
    public String adLandingUrl;
    public long adId;
    public String logExtra;
    public boolean directPlayInFeed;
    public long totalPlayDuration;
    public long currentPlayPosition;
    public long duration;
    public View pinView;
    public FallbackVideoPlayer videoEngine;
    public int lastVideoWidth = 0;
    public int lastVideoHeight = 0;
    public String cachedTag = null;
    public boolean liveVideo;
    public boolean skipResetSetting;
    public boolean complete;

    private FeedVideoSnapshot() {
    }

    /**
     * Double-checked creation on the class lock; calls return the same object until clear runs.
     */
    public static FeedVideoSnapshot getInstance() {
        if (instance == null) {
            synchronized (FeedVideoSnapshot.class) {
                if (instance == null) {
                    instance = new FeedVideoSnapshot();
                }
            }
        }
        return instance;
    }

    /**
     * Writes to the static instance rather than this, and does nothing once clear has run or when
     * the controller is null. The engine is kept only when it is a FallbackVideoPlayer; otherwise
     * the previous value stays. All reads happen before removeVideoEngine and releaseMedia, so
     * they capture the state from before the release.
     */
    public void captureFrom(IFeedVideoController controller) {
        if (FeedVideoSnapshot.instance == null || controller == null) {
            return;
        }
        FeedVideoSnapshot.instance.article = controller.getArticle();
        if (controller.getVideoEngine() instanceof FallbackVideoPlayer) {
            FeedVideoSnapshot.instance.videoEngine = (FallbackVideoPlayer)controller.getVideoEngine();
        }

        FeedVideoSnapshot.instance.totalPlayDuration = controller.getTotalPlayDuration();
        FeedVideoSnapshot.instance.currentPlayPosition = controller.getCurrentPlayPosition();
        FeedVideoSnapshot.instance.duration = controller.getDuration();
        FeedVideoSnapshot.instance.category = controller.getCategory();
        FeedVideoSnapshot.instance.adId = controller.getAdId();
        FeedVideoSnapshot.instance.videoId = controller.getVideoId();
        FeedVideoSnapshot.instance.article = controller.getArticle();
        FeedVideoSnapshot.instance.directPlayInFeed = controller.isDirectPlayInFeed();
        FeedVideoSnapshot.instance.logExtra = controller.getLogExtra();
        FeedVideoSnapshot.instance.adLandingUrl = controller.getAdVideoLandingUrl();
        FeedVideoSnapshot.instance.pinView = controller.getPinView();
        FeedVideoSnapshot.instance.liveVideo = controller.isLiveVideo();
        FeedVideoSnapshot.instance.skipResetSetting = controller.isSkipNeedResetSetting();
        FeedVideoSnapshot.instance.complete = controller.isComplete();
        FeedVideoSnapshot.instance.lastVideoWidth = controller.getLastVideoWidth();
        FeedVideoSnapshot.instance.lastVideoHeight = controller.getLastVideoHeight();
        controller.removeVideoEngine();
        controller.releaseMedia();
    }

    /**
     * A captured engine reference is dropped along with the instance; nothing here releases it.
     */
    public static void clear() {
        instance = null;
    }
}
