/*
 * Declares the contract for a video player controller: starting playback from explicit urls, from
 * a feed cell or from a splash url, querying play state and position, and handling fullscreen,
 * orientation and back presses, plus the listener interfaces it reports to. Three nested abstract
 * classes form a chain of defaults. FeedVideoStub answers the feed calls with no-ops, false or
 * null. DetailVideoStub adds the same for the url-based play overloads and listener setters. Stub
 * adds splash and end-cover defaults, so a subclass overrides only what it supports and still
 * implements the rest.
 */
package com.ss.android.article.base.feature.video;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.article.common.model.ad.ArticleModel;
import com.bytedance.article.common.model.detail.Article;
import com.bytedance.article.common.model.feed.CellRef;
import com.bytedance.article.common.pinterface.detail.DetailPresenter;
import com.bytedance.common.utility.collection.WeakHandler;
import com.ss.android.article.base.feature.video.auto.IVideoAutoPlayFeed;
import com.ss.android.common.callback.CallbackCenter;

import java.util.EnumSet;
import java.util.List;

import org.json.JSONObject;

public interface IVideoController {
    /**
     * Distinct int mode codes 1 to 4, compared by value, so a new mode needs a number not already
     * taken.
     */
    public static final int TYPE_NORMAL = 1;
    public static final int TYPE_FEED_DIRECT_PLAY = 2;
    public static final int TYPE_LIST_LIVE = 3;
    public static final int TYPE_WENDA_VIDEO = 4;

    /**
     * Negative codes running one apart from -975 down to -981, kept apart from the positive mode
     * constants so the two ranges cannot collide.
     */
    public static final int TOAST_INFO_VIDEO_MOBILE_CODEC_ERROR = -975;
    public static final int TOAST_INFO_VIDEO_ADDRESS_FAIL = -976;
    public static final int TOAST_INFO_VIDEO_NETWORK_UNAVAILABLE = -977;
    public static final int TOAST_INFO_VIDEO_FETCH_URL_FAIL = -978;
    public static final int TOAST_INFO_VIDEO_EMPTY_RESPONSE = -979;
    public static final int TOAST_INFO_VIDEO_API_FAIL = -980;
    public static final int TOAST_INFO_VIDEO_TIME_OUT = -981;

    /**
     * Two adjacent codes for in-feed autoplay, 302 for the normal layout and 303 for fullscreen,
     * outside both the mode range and the negative code range.
     */
    public static final int AUTO_PLAY_IN_FEED_NORMAL = 302;
    public static final int AUTO_PLAY_IN_FEED_FULLSCREEN = 303;

    /**
     * CallbackCenter event types identified by their string keys; DialogShowHelper.removeDialog
     * notifies RESHOW_END_COVER once it tracks no dialog, and whatever is registered on these
     * types reacts.
     */
    public static final CallbackCenter.TYPE STOP_END_COVER = new CallbackCenter.TYPE("auto_play_next_stop_end_cover");
    public static final CallbackCenter.TYPE RESHOW_END_COVER = new CallbackCenter.TYPE("auto_play_next_reshow_end_cover");

    void setSplashAdListener(ISplashAdListener mADLinstener);

    String getVideoId();

    void setHideVideoTipListener(IHideVideoTipListener listener);

    void continuePlay(boolean isWifi);

    boolean isPatchVideo();

    void autoPlayFullScreenInFeed(CellRef ref, boolean fullScreen);

    boolean resumeFromFullscreen();

    void handlePatchRootViewClick();

    void handleOrientationChanged(int orientation);

    boolean backPress(Activity activity);

    /**
     * isByUser tells a close made by the user apart from any other close.
     */
    public static interface ICloseListener {
        void onClose(boolean isByUser);
    }

    /**
     * onReplay returns a boolean so the listener can report whether it acted on the replay.
     */
    public static interface IPlayCompleteListener {
        boolean onReplay();

        void onShare();
    }

    public static interface IThirdPartnerListner {
        void onClick();

        void onShowEvent(String w_id);
    }

    /**
     * Every callback except onTimeOut carries the played length and the duration, so the listener
     * gets progress at the moment of click, skip, completion or error.
     */
    public static interface ISplashAdListener {
        public void onVideoClick(long length, int duration);

        public void onSkip(long length, int duration);

        public void onTimeOut();

        public void onComplete(long length, int duration);

        public void onError(long length, int duration);
    }

    public static interface IHideVideoTipListener {
        void onHide();
    }

    String getCategory();

    Context getContext();

    void setOnCloseListener(ICloseListener listener);

    void setDetailPageListener(DetailPresenter listener);

    void setWendaExtra(JSONObject jsonWendaExtra);

    Object getBindedTag();

    boolean isFullScreen();
    /**
     * An EnumSet lets the caller pass any combination of IMediaViewLayout.CtrlFlag values,
     * including an empty set.
     */
    void initMediaView(Context context, ViewGroup container, boolean autoPlay, EnumSet<IMediaViewLayout.CtrlFlag> ctrlFlags);

    Article getArticle();

    void releaseMedia();

    IMediaLayout getMediaViewLayout();

    void setSkipNeedReset(boolean skip);

    void pauseVideo();

    long getCurrentPlayPosition();

    void setVideoAutoPlay(IVideoAutoPlayFeed videoAutoPlay);

    IVideoAutoPlayFeed getVideoAutoPlayHelperFeed();

    boolean isLiveVideo();

    boolean isVideoPlaybackCompleted();

    int getContainerHeight();

    boolean isVideoVisible();

    void tryShowAdCover(boolean visible);

    void syncPosition(boolean force);

    void showEndCoverOnResueme(Article pArticle);

    int getPct();

    boolean isPauseFromList();

    void setBindedTag(Object bindTag);

    void resumeVideo();

    void clearOnCloseListener();

    /**
     * Both url-based overloads share the first thirteen parameters. This one ends with logExtra
     * and listType, 15 arguments in all. The next ends with an extra play url, a cache flag and
     * listType, 16 in all. The argument count alone decides which overload a call binds to, and
     * DetailVideoStub returns false from both.
     */
    boolean play(String pVid, String pTitle, String pPlayUrl, long pVideoSize, Article pArticle, String categoryName, int logPct, int playCount, int count, List<String> pBackupUrls, long playPosition, String source, boolean autoPlay, String logExtra, String listType);

    boolean play(String pVid, String pTitle, String pPlayUrl, long pVideoSize, Article pArticle, String categoryName, int logPct, int playCount, int count, List<String> pBackupUrls, long playPosition, String source, boolean autoPlay, String mExtraPlayUrl, boolean cache, String listType);

    void setFullScreenListener(IVideoFullscreen fullScreenListener);

    void setPlayCompleteListener(IPlayCompleteListener listener);

    void setmCurrentCellRef(CellRef ref);

    void onActivityDestroy();

    void handleFullScreenBackClick(IMediaLayout mediaLayout, View view);

    boolean hasNextVideo();

    void releaseWhenOnPause();

    void setmPlayCompleterHandler(WeakHandler mPlayCompleterHandler);

    void unRegisterReceiver();

    /**
     * Feed entry point that takes a CellRef instead of explicit url fields; FeedVideoStub returns
     * false for it.
     */
    boolean play(CellRef ref, int targetMediaPosition, int type, View pRootView, View endCoverView, boolean autoPlay);

    boolean isVideoPaused();

    boolean isVideoPlaying();

    int getMediaPlayerType();

    void dismiss(boolean byUser);

    void releaseMediaFromSplash(boolean position, int type);

    /**
     * Splash entry point; Stub returns false, so only a class that overrides it can play a splash
     * url.
     */
    boolean playSplashUrl(String id, String url1, String url2, String url3, long position, int type, int typeNumber, List<String> urls, String encodedString, String words, int number1, boolean flag1, boolean flag2);

    void pauseAtList();

    void removeRunnable();

    void stopAutoPlayAnimation();

    boolean isEndCoverLayoutVisible();

    void resumeMedia(View endCoverView, View pinView);

    View getPinView();

    void setisAutoPlayInFeed(boolean pisAutoPlayInFeed);

    void showThirdPartnerGuide(ArticleModel adModel, IThirdPartnerListner thirdPartnerListner);

    void showAdGoLanding(String show_web_url);

    void onEnterDetailEvent();

    boolean isDirectPlay();

    /**
     * Top of the default chain: adds no-op splash, end-cover and wenda defaults on top of
     * DetailVideoStub, so a subclass inherits defaults from all three levels but must still
     * implement the remaining interface methods such as getVideoId.
     */
    abstract class Stub extends DetailVideoStub implements IVideoController {
        @Override
        public boolean playSplashUrl(String id, String url1, String url2, String url3, long position, int type, int typeNumber, List<String> urls, String encodedString, String words, int number1, boolean flag1, boolean flag2) {
            return false;
        }

        @Override
        public void setSplashAdListener(ISplashAdListener mADLinstener) {

        }

        @Override
        public void releaseMediaFromSplash(boolean position, int type) {

        }

        @Override
        public boolean isEndCoverLayoutVisible() {
            return false;
        }

        @Override
        public int getMediaPlayerType() {
            return 0;
        }

        @Override
        public void setWendaExtra(JSONObject jsonWendaExtra) {

        }

        @Override
        public void showEndCoverOnResueme(Article pArticle) {

        }

        /**
         * Not declared by IVideoController, so it is reachable only through a Stub reference, and
         * it does nothing.
         */
        @Deprecated
        public void handleSplashSkipClick() {

        }
    }

    /**
     * Middle level of the chain: defaults for both url-based play overloads, ad landing, the
     * third-party guide and the close and detail listener setters, all ignoring their arguments.
     */
    abstract class DetailVideoStub extends FeedVideoStub {

        @Override
        public boolean play(String pVid, String pTitle, String pPlayUrl, long pVideoSize, Article pArticle, String categoryName, int logPct, int playCount, int count, List<String> pBackupUrls, long playPosition, String source, boolean autoPlay, String logExtra, String listType) {
            return false;
        }

        @Override
        public boolean play(String pVid, String pTitle, String pPlayUrl, long pVideoSize, Article pArticle, String categoryName, int logPct, int playCount, int count, List<String> pBackupUrls, long playPosition, String source, boolean autoPlay, String mExtraPlayUrl, boolean cache, String listType) {
            return false;
        }

        @Override
        public void showAdGoLanding(String show_web_url) {

        }

        @Override
        public void setSkipNeedReset(boolean skip) {

        }

        @Override
        public void clearOnCloseListener() {

        }

        @Override
        public void setOnCloseListener(ICloseListener listener) {

        }

        @Override
        public void showThirdPartnerGuide(ArticleModel adModel, IThirdPartnerListner thirdPartnerListner) {

        }

        @Override
        public void setDetailPageListener(DetailPresenter listener) {

        }
    }

    /**
     * Base level of the chain: defaults for the feed calls. Setters ignore their argument, and
     * getVideoAutoPlayHelperFeed and getPinView return null, so callers must handle null while a
     * subclass keeps these defaults.
     */
    abstract class FeedVideoStub implements IVideoController {

        @Override
        public boolean play(CellRef ref, int targetMediaPosition, int type, View pRootView, View endCoverView, boolean autoPlay) {
            return false;
        }

        @Override
        public boolean resumeFromFullscreen() {
            return false;
        }

        @Override
        public void autoPlayFullScreenInFeed(CellRef ref, boolean fullScreen) {

        }

        @Override
        public void removeRunnable() {

        }

        @Override
        public void setVideoAutoPlay(IVideoAutoPlayFeed videoAutoPlay) {

        }

        @Override
        public IVideoAutoPlayFeed getVideoAutoPlayHelperFeed() {
            return null;
        }

        @Override
        public void releaseWhenOnPause() {

        }

        @Override
        public void setmPlayCompleterHandler(WeakHandler mPlayCompleterHandler) {

        }

        @Override
        public void resumeMedia(View endCoverView, View pinView) {

        }

        @Override
        public View getPinView() {
            return null;
        }

        @Override
        public void dismiss(boolean byUser) {

        }

        @Override
        public void setisAutoPlayInFeed(boolean pisAutoPlayInFeed) {

        }

        @Override
        public void syncPosition(boolean force) {

        }
    }
}
