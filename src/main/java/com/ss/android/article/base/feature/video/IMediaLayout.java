/*
 * View side of the video player. It shows and hides the player, covers, loading, tool bar, end
 * covers, ad panels, traffic and no-Wi-Fi prompts, clarity selectors and chat-live views. User
 * actions are reported to the IMediaCallback set through setCallback. Full-screen entry and exit
 * take a top container ViewGroup. Several show and dismiss methods return a boolean, and the
 * layout exposes its media View, layout params and container height.
 */
package com.ss.android.article.base.feature.video;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bytedance.article.common.model.detail.Article;
import com.bytedance.article.common.model.feed.CellRef;
import com.bytedance.article.common.model.video.Clarity;
import com.bytedance.article.common.model.video.NetworkTrafficInfo;
import com.ss.android.image.model.ImageInfo;

import java.lang.ref.WeakReference;

public interface IMediaLayout {
    /**
     * enterFullScreen and exitFullScreen take the same kind of container; isFullScreen reports the
     * resulting state.
     */
    void enterFullScreen(ViewGroup topContainer);

    void exitFullScreen(ViewGroup topContainer);

    void setDirectPlay(boolean directPlay);

    void showMediaPlayer(ViewGroup topContainer);

    void dismissCover();

    void dismissLoadingCover();

    void dismissLoading();

    void showEndCoverNormalScreen(Article article);

    void showEndCoverFullScreen(Article article);

    void dismissEndCover();

    boolean isFullScreen();

    void removeDismissToolBarMsg();

    void showToolBar(boolean showPlayBtn);

    /**
     * Two-flag forms of showToolBar and dismissToolBar; the shorter forms leave the flags out.
     */
    void showToolBar(boolean showPlayBtn, boolean first, boolean second);

    void showOrHideWatermark(boolean show);

    void showPlayBtn(boolean showPlayBtn);

    void dismissToolBar();

    void dismissToolBar(boolean first, boolean second);

    void setPlayIcon(boolean loadingVideo, boolean isPlaying);

    void showHideBottomLayout(boolean noIntercept);

    void ensureExitDetailAutoPlayAnimCover();

    void startPlayPauseAnimation(boolean playing);

    void setKeepScreenOnIfNeed(boolean keep);

    void checkAdVideoPlay();

    boolean dismissTouchProgress();

    boolean dismissVolume();

    boolean dismissBrightness();

    /**
     * Takes the current playback position as an int.
     */
    boolean outOfBuffer(int currentPosition);

    boolean isSurfaceViewValid();

    void reattachSurface();

    void showLoadingCover(ImageInfo imageInfo);

    void showLoading();

    void updateAdPatchVideoPanel(boolean updateWebView);

    void updateAdLeftTime(int time, int totalTime);

    void handleBtnAdShowOrHide(Boolean show);

    boolean isAutoRotateEnabled();

    void enableAutoRotate();

    void disableAutoRotate();

    /**
     * The Context is passed through a WeakReference, so the call holds no strong reference to it.
     * fromCache marks traffic info taken from a cache.
     */
    void showTrafficTipCover(WeakReference<Context> contextRef, NetworkTrafficInfo info, boolean fromCache);

    void showTrafficTipToast(long size);

    void stopAutoPlayEndCover();

    void updatePlayPauseIcon();

    void sendDismissToolBarMsg();

    /**
     * getSelectClarity reads the current choice, and setSelectClarityItem sets it from a View.
     * restoreClaritySelectByCache takes a category key and any number of Clarity values.
     */
    Clarity getSelectClarity();

    void resetClaritySelectors();

    void setSelectClarityItem(Clarity clarity, View view);

    /**
     * 自动选择清晰度
     */
    void autoSelectClarityItem(Clarity clarity);

    void restoreClaritySelectByCache(String categoryCache, Clarity... clarities);

    void dismissTrafficTipCover();

    void clearView();

    /**
     * setTimePlayTv takes a single time. setTimeDesc takes current and total play times, in
     * seconds by their parameter names.
     */
    void setTimePlayTv(long time);
    
    void setTimeDesc(long currentPlayTimeInSecs, long totalPlayTimeInSecs);

    /**
     * setSeekProgress sets the primary progress; setSeekSecondaryProgress takes a percent.
     */
    void setSeekProgress(int progress);

    void setSeekSecondaryProgress(int percent);

    void showNewCover(Article article);

    void setVisibility(int visibility);

    int getVisibility();

    View getMediaView();

    /**
     * Stores the receiver for this layout's events. IMediaCallback methods take an IMediaLayout
     * back, so the receiver can tell which layout raised an event.
     */
    void setCallback(IMediaCallback callback);
    
    void showEndCover(CellRef cellRef, Article article);

    void setOuterVideoCellType(int outerVideoCellType);

    void reshowEndCover();

    void setShouldShowWatchCount(boolean supportWatchCount);

    void setVideoWatchCount(int count);

    void setTitle(String title);

    void setTitleTextSize(int sp);

    void trySetTitleVisiable(boolean visible);

    void setThirdImageUrl(String thirdImageUrl);

    void showLiveError(String tip, boolean landscape);

    void setDetailAutoPlayKeepFullScreen(boolean isDetailAutoPlayKeepFullScreen);

    void showCover(ImageInfo imageInfo, boolean shareScreenshotToDetail);

    void setVideoSize(int width, int height);

    void showNoSoundTip(boolean toShow);
    
    void updateChatFollow(boolean isSubscribed);
    
    void updateChatFansCount(String data);
    
    void showChatLiveView(boolean show);
    
    void updateChatLiveTitle(String data);

    void updateChatLiveStatus(String data);

    void initViewForChatLive();
    
    void setPlayerSurfaceViewSize(boolean hightProfile);

    boolean showNoWifiNoticeDialog(Context context);

    boolean dismissNoWifiNoticeDialog();

    /**
     * showTouchProgress takes the seek direction, the scrolled amount and the maximum; showVolume
     * takes the scrolled volume.
     */
    boolean showTouchProgress(Context mContext, boolean forward, long scrollValue, long max);

    boolean showVolume(Context mContext, int scrollVolume);

    void onAccountRefresh(boolean refresh);

    boolean isCellType();

    void dismissRetry();

    void showRetry();

    void setLayoutParams(FrameLayout.LayoutParams playerLayoutParams);

    void setTheme(boolean isCellSubjectVideo);

    void setDragPlayer(boolean dragPlayer);

    void dismissNewCover();

    void setArticle(Article article);

    void showAdCover(Article article, WeakReference<Context> contextRef, boolean show);

    /**
     * showBrightnessDialog needs a height value in addition to the Context.
     */
    boolean showBrightnessDialog(Context context, int height);

    /**
     * setContainerSize and setContainerLayoutParams both take width then height;
     * getContainerHeight reads the height back.
     */
    void setContainerSize(int width, int height);

    void setContainerLayoutParams(int width, int height);

    int getContainerHeight();

    /**
     * setIsSplashAdVideo also carries the patch-video and cell-type flags; setIsPatchVideo also
     * carries the cell-type flag.
     */
    void setIsSplashAdVideo(boolean isSplashAdVideo, boolean isPatchVideo, boolean isCellType);

    void setIsPatchVideo(boolean isPatchVideo, boolean isCellType);

    void dismissMediaPlayer();

    /**
     * The cell is typed as Object, so any type is accepted.
     */
    void showRelatedVideo(Object cellRef, View itemView);

    void setIsChatVideoLive(boolean isChatVideoLive);

    /**
     * Returns FrameLayout.LayoutParams, the same type setLayoutParams takes.
     */
    FrameLayout.LayoutParams getLayoutParams();

    /**
     * 移除视频主layout及其子view
     */
    void removeMediaView();

    boolean isEndCoverLayoutVisible();

    void attachArticle(Article mArticle);

    void setIsChatVideoReview(boolean isChatVideoReview);

    void dismissAllEndCover();

    void releaseMediaPlayer();

    void setAdGoLanding(boolean isAdGoLanding);

    void setIsLiveVideo(boolean isLiveVideo);

    void showPatchRelativeView(boolean isPatchVideo);

    boolean isAnimating();

    boolean isNoWifiCoverShowing();

    boolean isNoWifiDialogShowing();

    void showEndCoverOnResume(Article mArticle);

}
