/*
 * Defines the media layout contract for the new video player, which adds hooks for before play,
 * clarity switching, playability checks, pause, loading and destroy to the base layout. It also
 * nests EmptyMediaLayout, an abstract base whose hooks do nothing, so a concrete layout overrides
 * only the calls it cares about. Its queries return fixed defaults: checkPlayable gives true,
 * showBrightnessDialog, isNoWifiCoverShowing and isAnimating give false, and getSelectClarity
 * gives null.
 */
package com.ss.android.video.newvideo;

import android.content.Context;
import android.view.View;

import com.bytedance.article.common.model.video.Clarity;
import com.bytedance.article.common.model.video.NetworkTrafficInfo;
import com.bytedance.article.common.model.detail.Article;
import com.ss.android.article.base.feature.video.IMediaLayout;

import java.lang.ref.WeakReference;

public interface VideoMediaLayout extends IMediaLayout {

    void onBeforePlay();

    void switchClarity(Clarity clarity, View container, boolean isFull);

    /**
     * Returns whether playback may go ahead; callers get a yes or no answer for the given context,
     * article, position and traffic info.
     */
    boolean checkPlayable(WeakReference<Context> context, boolean isFromFeed, boolean shouldVerify, boolean canceledShouldAlert, int currentPosition, NetworkTrafficInfo networkTrafficInfo, Article article);

    void onPause();

    void showLoading2();

    void hideLoading();

    void onDestroy();


    /**
     * Declared abstract, so it is never used directly; a concrete layout must subclass it and
     * inherits empty bodies for every hook defined here.
     */
    abstract class EmptyMediaLayout implements VideoMediaLayout {

        @Override
        public void onBeforePlay() {
        }

        @Override
        public void switchClarity(Clarity clarity, View container, boolean updatePausePlayIcon) {
        }

        /**
         * Returns true without reading any argument, so a layout that keeps this default never
         * blocks playback.
         */
        @Override
        public boolean checkPlayable(WeakReference<Context> context, boolean isFromFeed, boolean shouldVerify, boolean canceledShouldAlert, int currentPosition, NetworkTrafficInfo trafficInfo, Article article) {
            return true;
        }

        @Override
        public void autoSelectClarityItem(Clarity clarity) {
        }

        @Override
        public void setSelectClarityItem(Clarity clarity, View container) {
        }

        @Override
        public void setIsSplashAdVideo(boolean isSplash, boolean isFull, boolean eventShow) {
        }

        @Override
        public void onPause() {
        }

        @Override
        public void onAccountRefresh(boolean logout) {
        }

        @Override
        public void setIsPatchVideo(boolean isPatch, boolean eventShow) {
        }

        /**
         * Returns false, reporting that no dialog was shown for any context or progress.
         */
        @Override
        public boolean showBrightnessDialog(Context context, int progress) {
            return false;
        }

        @Override
        public void startPlayPauseAnimation(boolean showPauseView) {
        }

        @Override
        public void showTrafficTipToast(long playedTime) {
        }

        @Override
        public void dismissTrafficTipCover() {
        }

        @Override
        public void updatePlayPauseIcon() {
        }

        @Override
        public void dismissEndCover() {
        }

        @Override
        public void showOrHideWatermark(boolean isFull) {
        }

        @Override
        public void resetClaritySelectors() {
        }

        @Override
        public void showHideBottomLayout(boolean isF) {
        }

        @Override
        public void setShouldShowWatchCount(boolean shouldShowWatchCount) {
        }

        @Override
        public void showTrafficTipCover(WeakReference<Context> context, NetworkTrafficInfo networkTrafficInfo, boolean mobileNetworkSwitch) {

        }

        @Override
        public void restoreClaritySelectByCache(String bitrateKeyName, Clarity... clarityArray) {
        }

        /**
         * Returns null, so callers that read the selected clarity from a layout keeping this
         * default get no clarity and must handle null.
         */
        @Override
        public Clarity getSelectClarity() {
            return null;
        }

        @Override
        public void setDirectPlay(boolean isDirectPlay) {

        }

        @Override
        public void setIsLiveVideo(boolean isLive) {

        }

        @Override
        public void setIsChatVideoLive(boolean isChatVideo2) {

        }

        @Override
        public void setIsChatVideoReview(boolean isChatVideo2) {

        }

        @Override
        public void showLiveError(String liveError, boolean isFull) {

        }

        /**
         * The loading show and hide hooks are both empty here, so a layout that keeps them shows
         * no loading state at all.
         */
        @Override
        public void showLoading2() {
        }

        @Override
        public void hideLoading() {
        }

        @Override
        public void onDestroy() {
        }

        @Override
        public void setVideoWatchCount(int watchCount) {
        }

        @Override
        public void initViewForChatLive() {
        }

        @Override
        public void showChatLiveView(boolean shouldFollow) {

        }

        @Override
        public void updateChatLiveTitle(String title) {

        }

        @Override
        public void updateChatLiveStatus(String status) {

        }

        @Override
        public void updateChatFansCount(String statusUser) {

        }

        @Override
        public void updateChatFollow(boolean isFollowed) {

        }

        /**
         * Returns false, so a layout keeping this default never reports the no-wifi cover as
         * showing.
         */
        @Override
        public boolean isNoWifiCoverShowing() {
            return false;
        }

        /**
         * Returns false, so callers never wait on an animation in a layout keeping this default.
         */
        @Override
        public boolean isAnimating() {
            return false;
        }
    }
}
