package com.ss.android.video;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bytedance.article.common.helper.AutoPlayManager;
import com.bytedance.article.common.helper.ImageSizeHelper;
import com.bytedance.article.common.model.detail.Article;
import com.bytedance.article.common.model.feed.CellRef;
import com.bytedance.article.common.ui.DrawableButton;
import com.bytedance.article.common.utils.ImageUtils;
import com.bytedance.common.utility.StringUtils;
import com.bytedance.common.utility.UIUtils;
import com.bytedance.common.utility.collection.WeakHandler;
import com.nineoldandroids.a.k;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.feature.video.IMediaCallback;
import com.ss.android.article.base.feature.video.IMediaLayout;
import com.ss.android.article.base.feature.video.IMediaViewLayout;
import com.ss.android.article.base.feature.video.auto.IVideoAutoPlayFeed;
import com.ss.android.common.lib.MobClickCombiner;
import com.ss.android.image.AsyncImageView;
import com.ss.android.image.loader.AlertImageLoader;
import com.ss.android.image.model.ImageInfo;
import com.ss.android.video.renderview.RenderSurfaceListener;
import com.ss.android.video.renderview.RenderView;

import org.json.JSONException;
import org.json.JSONObject;

public class MediaViewLayout implements WeakHandler.IHandler,  IMediaLayout, IMediaViewLayout, OrientationHelper.OrientationListener, RenderSurfaceListener {

    private Context context;
    private int defaultWidth;
    private int defaultHeight;
    private ProgressBar progressBar;
    private SeekBar progressSeekBar;
    private View loadingProgress;
    private View loadingRetry;
    private TextView currentTimeText, totalTimeText;
    private AsyncImageView coverPoster;
    private ImageView coverIcon;

    private ImageView playIcon;
    private RelativeLayout coverLayout;
    private RelativeLayout endCover;

    private AsyncImageView finishCoverImage;
    private TextView finishCoverTitle;
    private DrawableButton moreButton;

    private View errorView;
    private AlertImageLoader imageLoader;

    private TextView backText2;

    private View rootView;

    private ImageView fullScreenButton;
    private View bottomControls;

    private boolean adPlaying;

    private RelativeLayout loadingCover;
    private AsyncImageView loadingCoverImage;

    private boolean isPlaying2;
    private WeakHandler handler;
    private View bottomBar;

    private IMediaCallback mediaCallback;
    private boolean isFeedMode;

    private boolean fullScreenFlag;

    private String currentVideoTitle;
    private View bottomBarLayer;
    private View bottomPanel;
    private View endCoverView;
    private View adView;
    private RenderView renderView;
    private TextView autoPlayTitle;
    private TextView autoPlayCountText;
    private AsyncImageView autoNextCoverImage;
    private TextView autoNextTouchView;
    private TextView autoNextTitleText;
    private View endCoverPanel;

    private boolean directPlay;

    Runnable hideRunnable;

    Runnable showRunnable;
    private TextView autoPlayFullscreenTitle;
    private TextView autoPlayFullscreenTimeTip;
    private AsyncImageView autoPlayCoverImage;
    private View autoPlayEndCoverFullscreen;
    private TextView autoNextFullScreenTitleText;
    private TextView autoPlayPortraitTitle;
    private AsyncImageView autoNextFullScreenCoverImage;
    private CellRef cellRef;
    private View autoPlayPanel;

    private boolean hasTitleExtra;

    private TextView adLeftTime;
    private TextView adJumpButton;
    private View adActionLayout;

    private boolean autoPlayStarted;
    private boolean detailAutoPlay;
    private boolean endCoverReturning;
    private Article detailArticle;
    private Article article;
    private k animator;
    private int autoPlayCountdown;

    /**
     * 更新广告剩余时间
     */
    @Override
    public void updateAdLeftTime(int playCount, int countDownTime) {
        // Negative counts are shown as 0.
        if (playCount < 0) {
            playCount = 0;
        }

        // The tag holds the raw countDownTime, not the clamped playCount, for whatever reads the
        // action layout's tag.
        adActionLayout.setTag(countDownTime);

        adLeftTime.setText(String.valueOf(playCount));
        if (countDownTime > 0) {
            // Shows the smaller of the two values. With playCount 3 and countDownTime 5, the
            // button reads 3.
            adJumpButton.setText(context.getResources().getString(R.string.video_skip_ad_left_time, countDownTime > playCount ? playCount : countDownTime));
            // No skip icon while the countdown is still running. The icon appears only once
            // skipping is allowed.
            adJumpButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else {
            adJumpButton.setText(context.getResources().getString(R.string.video_skip_ad));
            adJumpButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.skipicon_ad_video, 0);
            adJumpButton.setCompoundDrawablePadding(10);
        }
    }

    /**
     * 更新容器布局大小
     */
    @Override
    public void setContainerLayoutParams(int w, int h) {
        ViewGroup.LayoutParams params = rootView.getLayoutParams();
        // Without layout params yet, the size request is dropped.
        if (params == null) {
            return;
        }
        // Accepts MATCH_PARENT, WRAP_CONTENT or a positive size. 0 and other negative values leave
        // the current dimension unchanged.
        if (w == ViewGroup.LayoutParams.MATCH_PARENT || w == ViewGroup.LayoutParams.WRAP_CONTENT || w > 0) {
            params.width = w;
        }
        if (h == ViewGroup.LayoutParams.MATCH_PARENT || h == ViewGroup.LayoutParams.WRAP_CONTENT || h > 0) {
            params.height = h;
        }
        rootView.setLayoutParams(params);
    }

    /**
     * 计算自适应容器高度
     */
    private int calculateVideoHeight(int containerWidth) {
        // Returns 0 until setVideoSize has supplied a positive size.
        if (defaultWidth <= 0 || defaultHeight <= 0) {
            return 0;
        }
        int maxHeight = context.getResources().getDimensionPixelSize(R.dimen.video_container_maxheight);
        int minHeight = context.getResources().getDimensionPixelSize(R.dimen.video_container_minheight);
        // Scales the video height to the container width, then clamps it between the min and max
        // dimens. For example, a 640x360 video in a 1080 container gives a scale of 1.6875 and a
        // height of 607 before clamping.
        float scale = containerWidth * 1.0F / defaultWidth;
        int containerHeight = (int) (defaultHeight * scale);
        if (containerHeight > maxHeight) {
            containerHeight = maxHeight;
        } else if (containerHeight < minHeight) {
            containerHeight = minHeight;
        }
        return containerHeight;
    }

    @Override
    public void setVideoSize(int defaultWidth, int defaultHeight) {
        this.defaultWidth = defaultWidth;
        this.defaultHeight = defaultHeight;
    }

    @Override
    public void setSeekProgress(int progress) {
        // In direct or auto play, the thin progress bar stays hidden and its progress is not
        // updated.
        if (directPlay || autoPlayStarted || detailAutoPlay) {
            progressBar.setVisibility(View.GONE);
        } else {
            // The thin bar shows only while the bottom bar is hidden, so the two progress displays
            // never appear together.
            if (bottomBar != null && bottomBar.getVisibility() == View.VISIBLE) {
                progressBar.setVisibility(View.GONE);
            } else {
                progressBar.setVisibility(View.VISIBLE);
            }
            progressSeekBar.setProgress(progress);
            progressBar.setProgress(progress);
        }
    }

    @Override
    public void setDirectPlay(boolean directPlay) {
        this.directPlay = directPlay;
    }

    @Override
    public void setSeekSecondaryProgress(int progress) {
        if (directPlay || autoPlayStarted || detailAutoPlay) {
            progressBar.setVisibility(View.GONE);
        } else {
            if (bottomBar != null && bottomBar.getVisibility() == View.VISIBLE) {
                progressBar.setVisibility(View.GONE);
            } else {
                progressBar.setVisibility(View.VISIBLE);
            }
            progressSeekBar.setSecondaryProgress(progress);
            progressBar.setSecondaryProgress(progress);
        }
    }

    @Override
    public void setTimeDesc(long playedTime, long totalTime) {
        // During auto play, the time labels and seek bar are left untouched.
        if (autoPlayStarted || detailAutoPlay) {
            return;
        }
        String totalTimeStr = formatTime(totalTime);
        currentTimeText.setText(totalTimeStr);
        String playedTimeStr = formatTime(playedTime);
        totalTimeText.setText(playedTimeStr);

        int percent = calculatePercent(playedTime, totalTime);
        progressSeekBar.setProgress(percent);
    }

    @Override
    public void setTimePlayTv(long videoDur) {
        // Same auto-play guard as setTimeDesc.
        if (autoPlayStarted || detailAutoPlay) {
            return;
        }
        String tvTime = formatTime(videoDur);
        totalTimeText.setText(tvTime);
    }

    @Override
    public void showMediaPlayer(ViewGroup parent) {
        // A view can have only one parent, and addView throws if rootView is still attached
        // elsewhere, so it is detached first.
        if (rootView.getParent() != null) {
            ((ViewGroup)rootView.getParent()).removeView(rootView);
        }
        parent.addView(rootView);
        setVisibility(View.VISIBLE);
        coverLayout.setVisibility(View.GONE);
        showNoSoundTip(false);
        imageLoader.resume();
    }

    @Override
    public void dismissCover() {
        UIUtils.setViewVisibility(coverLayout, View.GONE);
    }

    @Override
    public void dismissMediaPlayer(){
        setVisibility(View.GONE);
    }

    @Override
    public void showLoading() {
        bottomPanel.setVisibility(View.VISIBLE);
        // Full screen uses errorView as its loading indicator. Normal size uses loadingProgress.
        if (fullScreenFlag) {
            errorView.setVisibility(View.VISIBLE);
        } else {
            loadingProgress.setVisibility(View.VISIBLE);
        }
        loadingRetry.setVisibility(View.GONE);
        if (playIcon.getVisibility() == View.VISIBLE) {
            playIcon.setVisibility(View.GONE);
        }
        if (bottomBarLayer.getVisibility() == View.VISIBLE) {
            bottomBarLayer.setVisibility(View.GONE);
        }
        if (bottomBar.getVisibility() == View.VISIBLE) {
            bottomBar.setVisibility(View.GONE);
            bottomControls.setVisibility(View.GONE);
        }
    }

    @Override
    public void setArticle(Article article) {
        this.article = article;
    }

    @Override
    public void showOrHideWatermark(boolean show) {
        // When the setting is off, the watermark stays hidden whatever show asks for.
        if (AppData.getInstance3().getAbSettings().isShowWaterMark()) {
            if (show) {
                UIUtils.setViewVisibility(coverIcon, View.VISIBLE);
            } else {
                UIUtils.setViewVisibility(coverIcon, View.GONE);
            }
        } else {
            UIUtils.setViewVisibility(coverIcon, View.GONE);
        }
    }

    @Override
    public void setShouldShowWatchCount(boolean show) {
        hasTitleExtra = show;
    }

    @Override
    public View getMediaView() {
        return renderView == null ? null : renderView.getView();
    }

    @Override
    public void showNewCover(Article article) {
        // No replay cover while an ad is playing.
        if (adPlaying) {
            return;
        }

        setArticle(article);
        // Events are sent only with a callback and an article. A failed JSON put is ignored, and
        // the events still go out with whatever was added.
        if (checkCallback() && article != null) {
            String tag = "show_" + mediaCallback.getCategoryName();
            JSONObject jsonObj = new JSONObject();
            try {
                if (isFeedMode) {
                    jsonObj.put("position", "list_video_over");
                } else {
                    jsonObj.put("position", "detail_video_over");
                }
            } catch (Exception e) {

            }
            MobClickCombiner.onEvent(context, "replay", tag, article.mGroupId, 0L, jsonObj);
            MobClickCombiner.onEvent(context, "share", tag, article.mGroupId, 0L, jsonObj);
        }

        UIUtils.setViewVisibility(coverLayout, View.GONE);
        dismissToolBar(false, true);
        // The poster is shown only when a title is set.
        if (!StringUtils.isEmpty(currentVideoTitle)) {
            coverPoster.setVisibility(View.VISIBLE);
        }
        if (article != null) {
            if (article.detailVideoLargeImage != null) {
                ImageUtils.bindImage(finishCoverImage, article.detailVideoLargeImage);
            }
            UIUtils.setText(finishCoverTitle, article.title);
            moreButton.setText(ImageSizeHelper.formatDuration(article.videoDuration), false);
        }
        // The detail view hides the title and duration and shows backText2 instead.
        if (!isFeedMode){
            UIUtils.setViewVisibility(finishCoverTitle, View.GONE);
            UIUtils.setViewVisibility(moreButton, View.GONE);
            UIUtils.setViewVisibility(backText2, View.VISIBLE);
        }
        UIUtils.setViewVisibility(playIcon, View.GONE);
        UIUtils.setViewVisibility(bottomBarLayer, View.GONE);
        UIUtils.setViewVisibility(endCoverView, View.VISIBLE);
    }

    @Override
    public void showLoadingCover(ImageInfo imageInfo) {
        loadingCover.setVisibility(View.VISIBLE);
        ImageUtils.bindImage(loadingCoverImage, imageInfo);
    }

    @Override
    public void showEndCover(CellRef cellRef, Article detailArticle) {
        if(!checkCallback()) {
            return;
        }
        hideClarityPanel(false);
        dismissNewCover();
        mediaCallback.unregisterStopEndCoverCallback();
        mediaCallback.unregisterReshowEndCoverCallback();
        // The countdown restarts at 5 on every call. The time tip colours only its first character
        // strongly, so the count must stay a single digit: with 5 and a tip of "s to next", the
        // "5" is strong and the rest weak.
        autoPlayCountdown = 5;
        if (isFeedMode) {
            IVideoAutoPlayFeed mVideoAutoPlayFeeddHelper = mediaCallback.getVideoAutoPlayHelperFeed();
            // While the feed auto-play dialog is showing, there is no next-video cover. Full
            // screen is left first, then the replay cover is shown.
            if (mVideoAutoPlayFeeddHelper != null && mVideoAutoPlayFeeddHelper.isDlgShowing()) {
                if(isFullScreen()) {
                    mediaCallback.handleFullScreenBackClick(this, null);
                }
                showNewCover(article);
                return;
            } else {
                this.cellRef = cellRef;
                // A null cellRef means there is no next item, and a cellRef without an article
                // means the end of the list. Each case logs its own stop label, then clears the
                // feed auto-play count before falling back to the replay cover.
                if (this.cellRef == null || this.cellRef.article == null) {
                    if(this.cellRef == null && hasAutoPlayHelper()
                            && mediaCallback.getVideoAutoPlayHelperFeed().getAutoPlayCountInFeed() > 0) {
                        //如果没有自动播放了
                        MobClickCombiner.onEvent(context, "auto_play_stop", "list_quit_auto", mediaCallback.getVideoAutoPlayHelperFeed().getAutoPlayCountInFeed(), 0L);
                        mediaCallback.getVideoAutoPlayHelperFeed().clearAutoPlayCountInFeed();
                    }

                    //到底了
                    if (this.cellRef != null && this.cellRef.article == null && hasAutoPlayHelper()
                            && mediaCallback.getVideoAutoPlayHelperFeed().getAutoPlayCountInFeed() > 0) {
                        MobClickCombiner.onEvent(context, "auto_play_stop", "list_last_refresh", mediaCallback.getVideoAutoPlayHelperFeed().getAutoPlayCountInFeed(), 0L);
                        mediaCallback.getVideoAutoPlayHelperFeed().clearAutoPlayCountInFeed();
                    }

                    if(isFullScreen()) {
                        mediaCallback.handleFullScreenBackClick(this, null);
                    }

                    showNewCover(article);
                    return;
                } else if (this.cellRef != null) {
                    this.detailArticle = this.cellRef.article;
                }
            }
        } else {
            this.detailArticle = detailArticle;
            AutoPlayManager mVideoAutoPlayDetailHelper = mediaCallback
                    .getVideoAutoPlayHelperDetail();
            if(mVideoAutoPlayDetailHelper != null && mVideoAutoPlayDetailHelper.isAutoPlayBlocked() && !isFullScreen()) {
                // When auto play is blocked in the normal-size detail view, the count is 0. The
                // cover then shows the "will play next" text instead of a number, and hideRunnable
                // is never posted, so nothing counts down.
                autoPlayCountdown = 0;
                mediaCallback.registerStopEndCoverCallback();
                mediaCallback.registerReshowEndCoverCallback();
                showEndCoverNormalScreen(this.detailArticle);
                mVideoAutoPlayDetailHelper.reportAutoNextShow(context, fullScreenFlag, false);
                return;
            }
        }
        // The callbacks were unregistered at the top of this method and are registered again only
        // on paths that actually show a cover, so they are never registered twice.
        mediaCallback.registerStopEndCoverCallback();
        mediaCallback.registerReshowEndCoverCallback();
        if (isFullScreen()) {
            showEndCoverFullScreen(this.detailArticle);
        } else {
            showEndCoverNormalScreen(this.detailArticle);
        }

        if (isFeedMode) {
            // cellRef is not null here, because the null case returned above.
            String label = "show_" + this.cellRef.category;
            if (isFullScreen()) {
                JSONObject jsonObj = new JSONObject();
                try{
                    jsonObj.put("position", "fullscreen");
                    jsonObj.put("auto_type", "auto_play");
                } catch (JSONException e) {

                }
                MobClickCombiner.onEvent(context, "auto_next", label, this.cellRef.article.mGroupId, 0L, jsonObj);
            }
        } else {
            AutoPlayManager mVideoAutoPlayDetailHelper = mediaCallback.getVideoAutoPlayHelperDetail();
            if (mVideoAutoPlayDetailHelper != null) {
                mVideoAutoPlayDetailHelper.reportAutoNextShow(context, fullScreenFlag, true);
            }
        }
        // In feed mode at normal size, the cover is not drawn here. showEndCoverNormalScreen posts
        // showRunnable for that case instead, so hideRunnable ticks only for the detail view or
        // full screen.
        if (!isFeedMode || isFullScreen()) {
            handler.postDelayed(hideRunnable, 1000);
        }
    }

    @Override
    public void reshowEndCover() {
        boolean needShow = false;
        // An end-cover ad on screen also counts as a visible cover.
        if (adView != null && adView.getVisibility() == View.VISIBLE) {
            needShow = true;
        }
        if(isAnyEndCoverVisible()) {
            needShow = true;
        }
        // Reshow only when a cover is on screen and no countdown is still running. Feed mode never
        // reshows here.
        if (!needShow || autoPlayCountdown > 0 || isFeedMode)
            return;
        autoPlayCountdown = 5;
        if (needShow) {
            if (isFullScreen()) {
                showEndCoverFullScreen(detailArticle);
            } else {
                showEndCoverNormalScreen(detailArticle);
            }
            handler.postDelayed(hideRunnable, 1000);
        }
    }

    @Override
    public void dismissAllEndCover() {
        // Zeroing the count and removing hideRunnable stops any running countdown.
        autoPlayCountdown = 0;
        handler.removeCallbacks(hideRunnable);
        // Auto rotation is turned off together with the covers.
        disableAutoRotate();
        if(isFeedMode) {
            UIUtils.setViewVisibility(backText2, View.GONE);
        }
        UIUtils.setViewVisibility(adView, View.GONE);
        UIUtils.setViewVisibility(autoPlayEndCoverFullscreen, View.GONE);
        UIUtils.setViewVisibility(autoPlayPanel, View.GONE);
    }

    @Override
    public void stopAutoPlayEndCover() {
        // Does nothing unless some end cover is on screen.
        if(!isAnyEndCoverVisible() && !isEndCoverAdVisible()) {
            return;
        }
        String willPlayNext = context.getString(R.string.will_play_next);
        handler.removeCallbacks(hideRunnable);
        autoPlayCountdown = 0;
        int length = willPlayNext.length();
        SpannableStringBuilder builder = new SpannableStringBuilder(willPlayNext);
        ForegroundColorSpan weakColorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.ssxinzi9));
        // The whole "will play next" text is drawn in the weak colour, replacing any countdown.
        builder.setSpan(weakColorSpan, 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        UIUtils.setText(autoPlayFullscreenTimeTip, builder);
        UIUtils.setText(autoNextFullScreenTitleText, builder);
        UIUtils.setText(autoNextTitleText, builder);
    }

    @Override
    public boolean isEndCoverLayoutVisible() {
        return adView != null && adView.getVisibility() == View.VISIBLE;
    }

    @Override
    public void showEndCoverOnResume(Article article) {
        autoPlayCountdown = 0;
        if (isFeedMode || isFullScreen()) {
            return;
        }
        showEndCoverNormalScreen(article);
    }

    @Override
    public void showEndCoverNormalScreen(final Article detailArticle) {
        // A null article means there is nothing to show, so no view changes.
        if (!checkCallback() || context == null || detailArticle == null) {
            return;
        }
        // endCoverReturning is consumed once. In feed mode it cancels the pending tick and returns
        // without drawing. In detail mode it zeroes the countdown and continues drawing.
        if (endCoverReturning && isFeedMode){
            handler.removeCallbacks(hideRunnable);
            UIUtils.setViewVisibility(backText2, View.GONE);
            endCoverReturning = false;
            return;
        }
        if (endCoverReturning && !isFeedMode){
            endCoverReturning = false;
            handler.removeCallbacks(hideRunnable);
            autoPlayCountdown=0;
        }

        // In feed mode at normal size, no end cover is drawn. The player is dismissed, and
        // showRunnable runs after 1000 ms.
        if (isFeedMode && !isFullScreen()){
            handler.removeCallbacks(hideRunnable);
            UIUtils.setViewVisibility(backText2, View.GONE);
            mediaCallback.dismiss(true);
            handler.postDelayed(showRunnable, 1000);
            return;
        }
        // Auto rotation follows the full-screen-auto-play setting. When the setting is on,
        // rotation is enabled only if the current video allows it.
        if (!AppData.getInstance3().getAbSettings().isFullScreenAutoPlayNext()) {
            disableAutoRotate();
        } else if (mediaCallback.isCurrentVideoAutoRotatable()) {
            enableAutoRotate();
        }
        UIUtils.setViewVisibility(coverLayout, View.GONE);
        dismissToolBar(false, true);
        if(isFeedMode) {
            UIUtils.setViewVisibility(backText2, View.GONE);
        } else {
            UIUtils.setViewVisibility(backText2, View.VISIBLE);
        }
        UIUtils.setViewVisibility(autoPlayEndCoverFullscreen, View.GONE);
        UIUtils.setViewVisibility(autoPlayPanel, View.GONE);
        UIUtils.setViewVisibility(adView, View.VISIBLE);
        ImageInfo imageInfo = null;
        if (detailArticle != null) {
            if (detailArticle.detailVideoLargeImage != null) {
                imageInfo = detailArticle.detailVideoLargeImage;
            }
            int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
            int screenHeight = context.getResources().getDisplayMetrics().heightPixels;
            // Uses the shorter screen side so the thumbnail keeps the same size in either
            // orientation. For example, 1080x1920 with 60 px padding gives (1080 - 60) / 3 = 340
            // wide and 340 * 9 / 16 = 191 high.
            screenWidth = screenWidth <= screenHeight ? screenWidth : screenHeight;
            int padding = context.getResources().getDimensionPixelOffset(R.dimen.item_image_total_padding);
            int detailImageWidth = (screenWidth - padding) / 3;
            int detailImageHeight = detailImageWidth * 9 / 16;
            setImageViewSize(autoNextCoverImage, detailImageWidth, detailImageHeight);
            ImageUtils.bindImage(autoNextCoverImage, imageInfo);
            String title = detailArticle.getArticleTitle();
            UIUtils.setText(autoPlayTitle, title);
            String timeTip = autoPlayCountdown + context.getString(R.string.autoplay_time_tip);
            // A zero count replaces the numeric tip with the "will play next" text.
            if(autoPlayCountdown == 0) {
                timeTip = context.getString(R.string.will_play_next);
            }
            int length = timeTip.length();
            SpannableStringBuilder builder = new SpannableStringBuilder(timeTip);
            ForegroundColorSpan strongColorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.ssxinzi4));
            ForegroundColorSpan weakColorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.ssxinzi9));
            if(autoPlayCountdown == 0) {
                builder.setSpan(weakColorSpan, 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                // Strong colour on the first character only, which is the single-digit count.
                builder.setSpan(strongColorSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.setSpan(weakColorSpan, 1, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            UIUtils.setText(autoNextTitleText, builder);
            UIUtils.setText(autoNextTouchView, context.getString(R.string.cancel_play_next));
        }
    }

    @Override
    public void showEndCoverFullScreen(final Article detailArticle) {
        // This method has no null check for detailArticle. A null article still switches the
        // views, and the recommend helpers then skip filling them.
        if (!checkCallback() || context == null) {
            return;
        }
        if (mediaCallback.isCurrentVideoAutoRotatable()) {
            enableAutoRotate();
        }
        UIUtils.setViewVisibility(coverLayout, View.GONE);
        dismissToolBar(false, true);

        boolean isPortrait = false;
        if (rootView != null) {
            int w = rootView.getWidth();
            int h = rootView.getHeight();
            // Portrait only when height exceeds width. Before layout, both are 0, so the landscape
            // left cover is chosen.
            if (h > w) {
                isPortrait = true;
            }
        }
        if (isPortrait) {
            showRightRecommendCover(detailArticle);
        } else {
            showLeftRecommendCover(detailArticle);
        }
    }

    private boolean isEndCoverAdVisible() {
        return adView != null && adView.getVisibility() == View.VISIBLE;
    }

    private boolean isAnyEndCoverVisible() {
        boolean isEndCoverVisible = false;
        if (autoPlayEndCoverFullscreen != null && autoPlayEndCoverFullscreen.getVisibility() == View.VISIBLE) {
            isEndCoverVisible = true;
        } else if (autoPlayPanel != null && autoPlayPanel.getVisibility() == View.VISIBLE) {
            isEndCoverVisible = true;
        }
        return isEndCoverVisible;
    }

    private void showRightRecommendCover(final Article detailArticle) {
        UIUtils.setViewVisibility(adView, View.GONE);
        UIUtils.setViewVisibility(autoPlayPanel, View.VISIBLE);
        UIUtils.setViewVisibility(backText2, View.VISIBLE);
        if (detailArticle != null) {
            ImageInfo imageInfo = null;
            if (detailArticle.detailVideoLargeImage != null) {
                imageInfo = detailArticle.detailVideoLargeImage;
            }
            int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
            int screenHeight = context.getResources().getDisplayMetrics().heightPixels;
            screenWidth = screenWidth <= screenHeight ? screenWidth : screenHeight;
            int padding = context.getResources().getDimensionPixelOffset(R.dimen.item_image_total_padding);
            int detailImageWidth = (screenWidth - padding) / 3;
            int detailImageHeight = detailImageWidth * 9 / 16;
            // The full-screen cover doubles the normal thumbnail. With the 340x191 example this
            // gives 680x382.
            setImageViewSize(autoNextFullScreenCoverImage, detailImageWidth * 2, detailImageHeight * 2);
            ImageUtils.bindImage(autoNextFullScreenCoverImage, imageInfo);
            String title = detailArticle.getArticleTitle();
            UIUtils.setText(autoPlayPortraitTitle, title);
            String timeTip = autoPlayCountdown + context.getString(R.string.autoplay_time_tip);
            if(autoPlayCountdown == 0) {
                timeTip = context.getString(R.string.will_play_next);
            }
            int length = timeTip.length();
            SpannableStringBuilder builder = new SpannableStringBuilder(timeTip);
            ForegroundColorSpan strongColorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.ssxinzi4));
            ForegroundColorSpan weakColorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.ssxinzi9));
            if(autoPlayCountdown == 0) {
                builder.setSpan(weakColorSpan, 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                builder.setSpan(strongColorSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.setSpan(weakColorSpan, 1, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            UIUtils.setText(autoNextFullScreenTitleText, builder);
        }
    }

    private void showLeftRecommendCover(final Article detailArticle) {
        UIUtils.setViewVisibility(adView, View.GONE);
        UIUtils.setViewVisibility(autoPlayEndCoverFullscreen, View.VISIBLE);
        UIUtils.setViewVisibility(backText2, View.VISIBLE);
        if (detailArticle != null) {
            ImageInfo imageInfo = null;
            if (detailArticle.detailVideoLargeImage != null) {
                imageInfo = detailArticle.detailVideoLargeImage;
            }
            int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
            int screenHeight = context.getResources().getDisplayMetrics().heightPixels;
            screenWidth = screenWidth <= screenHeight ? screenWidth : screenHeight;
            int padding = context.getResources().getDimensionPixelOffset(R.dimen.item_image_total_padding);
            int detailImageWidth = (screenWidth - padding) / 3;
            int detailImageHeight = detailImageWidth * 9 / 16;
            setImageViewSize(autoPlayCoverImage, detailImageWidth * 2, detailImageHeight * 2);
            ImageUtils.bindImage(autoPlayCoverImage, imageInfo);
            String title = detailArticle.getArticleTitle();
            UIUtils.setText(autoPlayFullscreenTitle, title);
            String timeTip = autoPlayCountdown + context.getString(R.string.autoplay_time_tip);
            if(autoPlayCountdown == 0) {
                timeTip = context.getString(R.string.will_play_next);
            }
            int length = timeTip.length();
            SpannableStringBuilder builder = new SpannableStringBuilder(timeTip);
            ForegroundColorSpan strongColorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.ssxinzi4));
            ForegroundColorSpan weakColorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.ssxinzi9));
            if(autoPlayCountdown == 0) {
                builder.setSpan(weakColorSpan, 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                builder.setSpan(strongColorSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.setSpan(weakColorSpan, 1, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            UIUtils.setText(autoPlayFullscreenTimeTip, builder);
            UIUtils.setText(autoPlayCountText, context.getString(R.string.cancel_play_next));
        }
    }

    /**
     * Non-positive sizes leave that dimension unchanged. A view without layout params is not
     * changed.
     */
    private void setImageViewSize(ImageView imageView, int width, int height) {
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        if (params != null) {
            if (width > 0) {
                params.width = width;
            }
            if (height > 0) {
                params.height = height;
            }
            imageView.setLayoutParams(params);
        }
    }

    @Override
    public void dismissLoading() {
        bottomPanel.setVisibility(View.GONE);
        loadingProgress.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
    }

    @Override
    public void dismissLoadingCover() {
        UIUtils.setViewVisibility(loadingCover, View.GONE);
    }

    @Override
    public void dismissEndCover() {
        UIUtils.setViewVisibility(endCover, View.GONE);
    }

    @Override
    public void removeMediaView() {
        // Safe to call when rootView was never attached.
        if (rootView != null && rootView.getParent() != null) {
            ((ViewGroup)rootView.getParent()).removeView(rootView);
        }
    }

    @Override
    public void showRetry() {
        dismissToolBar();
        bottomPanel.setVisibility(View.VISIBLE);
        loadingRetry.setVisibility(View.VISIBLE);
        // The retry state also shows endCoverPanel, which dismissRetry hides again.
        endCoverPanel.setVisibility(View.VISIBLE);
        if (fullScreenFlag) {
            errorView.setVisibility(View.GONE);
        } else {
            loadingProgress.setVisibility(View.GONE);
        }
    }

    @Override
    public void dismissRetry() {
        bottomPanel.setVisibility(View.GONE);
        loadingRetry.setVisibility(View.GONE);
        endCoverPanel.setVisibility(View.GONE);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Ignores surfaces other than the render view's own holder.
        if (holder != renderView.getHolder())
            return;
        isPlaying2 = true;
        if (checkCallback()) {
            mediaCallback.surfaceCreated(this, holder);
        }
    }

}
