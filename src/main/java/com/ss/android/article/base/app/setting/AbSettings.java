/*
 * Holds the feature settings as numeric fields and turns them into the flags and values that
 * callers read, including through the status-bar and expression configuration interfaces it
 * implements. Its own loadData, saveData and tryUpdateAppSetting do nothing. AbSettings$$Impl in
 * the same package overrides them to fill and persist the package-private fields. The getters test
 * the ints in different ways (==1, !=0 or >0), so the same stored number can mean on for one flag
 * and off for another.
 */
package com.ss.android.article.base.app.setting;

import android.content.SharedPreferences;
import android.support.annotation.Keep;

import com.bytedance.article.common.setting.ISettings;
import com.bytedance.article.common.setting.SettingKey;
import com.ss.android.article.base.app.AppData;
import com.ss.android.common.util.ImmersedStatusBarHelper;
import com.ss.android.emoji.b.ExpressionConfig;

import org.json.JSONObject;

/**
 * Kept from code shrinking, like its subclass.
 */
@Keep
public class AbSettings implements ISettings, ImmersedStatusBarHelper.IStatusBarConfig, ExpressionConfig {

    /**
     * Each field holds one setting. All start at 0 or null except mIsEnableImmeresedStatusBar, and
     * they keep those values until the subclass's loadData or tryUpdateAppSetting assigns them.
     */
    @SettingKey int mIsShowWatermark;
    @SettingKey int mIsVideoMultiResolutionEnabled;
    @SettingKey int mIsEnableImmeresedStatusBar = 1;
    @SettingKey int mDowngradeTranslucentStatusBar;
    @SettingKey int mOreoStatusBarDrawBackground;
    @SettingKey int mIsKeepVideoAdCover;
    @SettingKey int mIsFeedBackWithVideoLog;
    @SettingKey int mTcpReadTimeOut;
    @SettingKey int mOpenVideoCdnIpEnable;
    @SettingKey int mVideoFixOnLineQuestionFlag;
    @SettingKey int mBackAsHome;
    @SettingKey int mIsListAutoPlayNext;
    @SettingKey int mIsDetailAutoPlayNext;
    @SettingKey int mIsFullScreenAutoPlayNext;
    @SettingKey int mVideoFinishNewUI;
    @SettingKey int mPersisitVivoMultiWindow;
    @SettingKey int mVideoOpenPlayAssistant;
    @SettingKey int mReleaseWhenOnPause;
    @SettingKey int mReleaseWhenOnPauseDuration;
    @SettingKey int mUseNewVideoPlayUrl;
    @SettingKey int mVideoAutoPlayCount;
    @SettingKey int mShowNewTrafficView;
    @SettingKey JSONObject mTrafficPackageInfo;
    @SettingKey int mShowPlayPauseAnim;
    @SettingKey int mUseSplashVideoController;
    @SettingKey int mIsSplashFirstRefreshEnabled;
    @SettingKey int mIsAdPreloadEnabled;
    @SettingKey int mSwipeBackEnabled;
    @SettingKey int mFolderCommentsOfArticleDetail;
    @SettingKey long mUserExpressionConfigInterval;
    @SettingKey int mUserExpressionStyle;

    @Override
    public boolean downgradeTranslucentStatusBar() {
        return mDowngradeTranslucentStatusBar != 0;
    }

    @Override
    public boolean isOreoStatusBarDrawBackground() {
        return mOreoStatusBarDrawBackground != 0;
    }

    public boolean isBackAsHome() {
        // Only exactly 1 counts, so 2 reads as false here, whereas a != 0 test such as
        // isPersistVivoMultiWindow treats 2 as true.
        return mBackAsHome == 1;
    }

    public boolean isShowPlayPauseAnim() {
        return mShowPlayPauseAnim == 1;
    }

    public boolean isPersistVivoMultiWindow() {
        return mPersisitVivoMultiWindow != 0;
    }

    public boolean isUseVideoFinishNewUI() {
        return mVideoFinishNewUI != 0;
    }

    public boolean isVideoMultiResolutionEnabled() {
        // Only positive values count, so -1 reads false here, while a != 0 test such as
        // isOpenVideoIpEnable would give true.
        return mIsVideoMultiResolutionEnabled > 0;
    }

    @Override
    public boolean isEnableImmersedStatusBar() {
        return mIsEnableImmeresedStatusBar > 0;
    }

    public boolean isKeepVideoAdCover() {
        return mIsKeepVideoAdCover > 0;
    }

    public boolean isSwipeBackEnabled() {
        return mSwipeBackEnabled == 1;
    }

    public boolean foldCommentOfArticleDetail() {
        return mFolderCommentsOfArticleDetail > 0;
    }

    public boolean isEnableFeedBackWithVideoLog() {
        return mIsFeedBackWithVideoLog > 0;
    }

    public int getTcpReadTimeOut() {
        return mTcpReadTimeOut;
    }

    public int getVideoFixONLineQuestionFlage() {
        return mVideoFixOnLineQuestionFlag;
    }

    public boolean isListAutoPlayNext() {
        // Needs both this setting and the auto-play-next value from AppData to be 1, and either
        // one off disables it. The detail and full-screen variants apply the same pair of tests.
        return mIsListAutoPlayNext == 1 && AppData.inst().getAutoPlayNext() == 1;
    }

    public boolean isDetailAutoPlayNext() {
        return mIsDetailAutoPlayNext == 1 && AppData.inst().getAutoPlayNext() == 1;
    }

    public boolean isFullScreenAutoPlayNext() {
        return mIsFullScreenAutoPlayNext == 1 && AppData.inst().getAutoPlayNext() == 1;
    }

    public boolean isOpenVideoIpEnable() {
        return mOpenVideoCdnIpEnable != 0;
    }

    public boolean isOpenVideoPlayAssistant() {
        return mVideoOpenPlayAssistant != 0;
    }

    public boolean isReleaseWhenOnPause() {
        return mReleaseWhenOnPause == 1;
    }

    public boolean isUseTrafficTipCover() {
        return mShowNewTrafficView == 1;
    }

    public JSONObject getTrafficPackageInfo() {
        return mTrafficPackageInfo;
    }

    public int getReleaseWhenOnPauseDuration() {
        return mReleaseWhenOnPauseDuration;
    }

    public boolean isUseNewVideoPlayURL() {
        return mUseNewVideoPlayUrl == 1;
    }

    public boolean isUseSplashVideoController() {
        return mUseSplashVideoController == 1;
    }

    public boolean isAdPreloadEnabled() {
        return mIsAdPreloadEnabled == 1;
    }

    public boolean isSplashFirstRefreshEnabled() {
        return mIsSplashFirstRefreshEnabled == 1;
    }

    public boolean isShowWaterMark() {
        return mIsShowWatermark == 1;
    }

    @Override
    public long getUserExpressionConfigInterval() {
        return mUserExpressionConfigInterval;
    }

    public boolean showOftenEmoji() {
        return mUserExpressionStyle == 1;
    }

    /**
     * Returns false whatever the settings hold; no field feeds it.
     */
    public boolean isLoadImage4G() {
        return false;
    }

    /**
     * Empty here; the subclass supplies the reading.
     */
    @Override
    public void loadData(SharedPreferences mSp) {

    }

    @Override
    public void saveData(SharedPreferences.Editor editor) {

    }

    /**
     * Returns false so that the subclass's change flag starts from no change.
     */
    @Override
    public boolean tryUpdateAppSetting(JSONObject json) {
        return false;
    }
}
