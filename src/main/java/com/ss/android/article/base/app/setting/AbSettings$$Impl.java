/*
 * Persists and refreshes the setting fields declared on AbSettings, with one SharedPreferences key
 * and one JSON key per field. loadData fills each field from preferences, using a default for each
 * key. saveData writes the same keys back through an editor. tryUpdateAppSetting copies values
 * from a settings JSON object into the fields and reports whether anything changed. The fields are
 * the only state the three methods share, so all three must agree on every key name and on its
 * int, long or string type; each method first calls the AbSettings version, which does nothing or
 * returns false.
 */
package com.ss.android.article.base.app.setting;

import android.content.SharedPreferences;
import android.support.annotation.Keep;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

@Keep
public class AbSettings$$Impl extends AbSettings {

    /**
     * Reads each field from the preferences, and an absent key takes the default given beside it,
     * so an empty store yields those defaults rather than the field initializers in AbSettings.
     * getInt on a key stored as another type throws ClassCastException, so each key's type here
     * must match the put call in saveData.
     */
    @Override
    public void loadData(SharedPreferences mSp) {
        // The AbSettings version is empty, so the parent call reads nothing itself.
        super.loadData(mSp);
        this.mIsShowWatermark = mSp.getInt("is_show_watermark", 0);
        this.mIsVideoMultiResolutionEnabled = mSp.getInt("video_multi_resolution_enabled", 0);
        // An absent key gives 1, the same value AbSettings initializes this field to, so
        // isEnableImmersedStatusBar stays true until a stored or updated value turns it off.
        this.mIsEnableImmeresedStatusBar = mSp.getInt("enable_immersed_status_bar", 1);
        this.mDowngradeTranslucentStatusBar = mSp.getInt("downgrade_translucent_status_bar", 0);
        // An absent key gives 1 although the field starts at 0 in AbSettings, so
        // isOreoStatusBarDrawBackground reports false before loadData runs and true after it runs
        // on an empty store.
        this.mOreoStatusBarDrawBackground = mSp.getInt("tt_oreo_statusbar_draw_background", 1);
        this.mIsKeepVideoAdCover = mSp.getInt("keep_video_ad_cover", 1);
        this.mIsFeedBackWithVideoLog = mSp.getInt("feed_back_with_video_log", 0);
        this.mTcpReadTimeOut = mSp.getInt("tcp_read_time_out", 0);
        this.mOpenVideoCdnIpEnable = mSp.getInt("video_cdn_module_enable", 0);
        this.mVideoFixOnLineQuestionFlag = mSp.getInt("open_video_fix_online_question", 1);
        this.mBackAsHome = mSp.getInt("back_as_home", 0);
        this.mIsListAutoPlayNext = mSp.getInt("list_auto_play_next", 0);
        this.mIsDetailAutoPlayNext = mSp.getInt("detail_auto_play_next", 0);
        this.mIsFullScreenAutoPlayNext = mSp.getInt("full_screen_auto_play_next", 0);
        this.mVideoFinishNewUI = mSp.getInt("video_finish_new_ui", 1);
        this.mPersisitVivoMultiWindow = mSp.getInt("persist_vivo_multi_window", 1);
        this.mVideoOpenPlayAssistant = mSp.getInt("video_open_play_assistant", 1);
        this.mReleaseWhenOnPause = mSp.getInt("release_when_on_pause", 0);
        // Defaults to 300 when the key has never been stored, and getReleaseWhenOnPauseDuration
        // passes the value through unchanged.
        this.mReleaseWhenOnPauseDuration = mSp.getInt("release_when_on_pause_duration", 300);
        // The key name differs from the field name, and this exact key must also be used in
        // saveData and tryUpdateAppSetting or the value will not round-trip.
        this.mUseNewVideoPlayUrl = mSp.getInt("use_optimized_video_cdn_content_type", 0);
        this.mVideoAutoPlayCount = mSp.getInt("video_auto_play_next_count", 25);
        this.mShowNewTrafficView = mSp.getInt("is_show_new_traffic_view", 0);
        // The JSON object is stored as its text. An empty or missing string means no object was
        // saved, and then the field is left as it was rather than set to null.
        String mTrafficPackageInfoJsonStr = mSp.getString("traffic_package_info", "");
        if (!TextUtils.isEmpty(mTrafficPackageInfoJsonStr)) {
            try {
                // Malformed text throws JSONException, which is swallowed below, so a corrupt
                // stored value also leaves the previous mTrafficPackageInfo in place.
                this.mTrafficPackageInfo = new JSONObject(mTrafficPackageInfoJsonStr);
            } catch (JSONException e) {
                // ignore
            }
        }
        this.mShowPlayPauseAnim = mSp.getInt("is_show_playpause_anim", 0);
        this.mUseSplashVideoController = mSp.getInt("is_use_splash_video_controller", 1);
        this.mIsSplashFirstRefreshEnabled = mSp.getInt("is_splash_first_refresh_enabled", 1);
        this.mIsAdPreloadEnabled = mSp.getInt("is_third_party_ad_preload", 1);
        this.mSwipeBackEnabled = mSp.getInt("is_gallery_up_return", 1);
        this.mFolderCommentsOfArticleDetail = mSp.getInt("wd_folder_comments_of_article_detail", 0);
        // Read with getLong to match the putLong in saveData, with 60 as the default.
        this.mUserExpressionConfigInterval = mSp.getLong("wd_user_expression_config_interval", 60);
        this.mUserExpressionStyle = mSp.getInt("wd_user_expression_style", 1);
    }

    /**
     * Writes every field under the same key and type that loadData reads. Nothing reaches storage
     * until the caller commits or applies the editor, which this method does not do.
     */
    @Override
    public void saveData(SharedPreferences.Editor edit) {
        super.saveData(edit);
        edit.putInt("is_show_watermark", this.mIsShowWatermark);
        edit.putInt("video_multi_resolution_enabled", this.mIsVideoMultiResolutionEnabled);
        edit.putInt("enable_immersed_status_bar", this.mIsEnableImmeresedStatusBar);
        edit.putInt("downgrade_translucent_status_bar", this.mDowngradeTranslucentStatusBar);
        edit.putInt("tt_oreo_statusbar_draw_background", this.mOreoStatusBarDrawBackground);
        edit.putInt("keep_video_ad_cover", this.mIsKeepVideoAdCover);
        edit.putInt("feed_back_with_video_log", this.mIsFeedBackWithVideoLog);
        edit.putInt("tcp_read_time_out", this.mTcpReadTimeOut);
        edit.putInt("video_cdn_module_enable", this.mOpenVideoCdnIpEnable);
        edit.putInt("open_video_fix_online_question", this.mVideoFixOnLineQuestionFlag);
        edit.putInt("back_as_home", this.mBackAsHome);
        edit.putInt("list_auto_play_next", this.mIsListAutoPlayNext);
        edit.putInt("detail_auto_play_next", this.mIsDetailAutoPlayNext);
        edit.putInt("full_screen_auto_play_next", this.mIsFullScreenAutoPlayNext);
        edit.putInt("video_finish_new_ui", this.mVideoFinishNewUI);
        edit.putInt("persist_vivo_multi_window", this.mPersisitVivoMultiWindow);
        edit.putInt("video_open_play_assistant", this.mVideoOpenPlayAssistant);
        edit.putInt("release_when_on_pause", this.mReleaseWhenOnPause);
        edit.putInt("release_when_on_pause_duration", this.mReleaseWhenOnPauseDuration);
        edit.putInt("use_optimized_video_cdn_content_type", this.mUseNewVideoPlayUrl);
        edit.putInt("video_auto_play_next_count", this.mVideoAutoPlayCount);
        edit.putInt("is_show_new_traffic_view", this.mShowNewTrafficView);
        // A null object is written as the empty string, which loadData treats as nothing saved, so
        // after a fresh load the field stays null.
        edit.putString("traffic_package_info", this.mTrafficPackageInfo == null ? "" : this.mTrafficPackageInfo.toString());
        edit.putInt("is_show_playpause_anim", this.mShowPlayPauseAnim);
        edit.putInt("is_use_splash_video_controller", this.mUseSplashVideoController);
        edit.putInt("is_splash_first_refresh_enabled", this.mIsSplashFirstRefreshEnabled);
        edit.putInt("is_third_party_ad_preload", this.mIsAdPreloadEnabled);
        edit.putInt("is_gallery_up_return", this.mSwipeBackEnabled);
        edit.putInt("wd_folder_comments_of_article_detail", this.mFolderCommentsOfArticleDetail);
        // Must stay putLong, because loadData reads this key with getLong and a mismatched stored
        // type would throw there.
        edit.putLong("wd_user_expression_config_interval", this.mUserExpressionConfigInterval);
        edit.putInt("wd_user_expression_style", this.mUserExpressionStyle);
    }

    /**
     * Merges a settings JSON object into the fields. Only keys present in json are considered, and
     * a field is assigned and counted as a change only when the new value differs from the current
     * one. Returns true when at least one field changed or the parent reported a change.
     */
    @Override
    public boolean tryUpdateAppSetting(JSONObject json) {
        // Starts from the parent's result, which is false for AbSettings, so each block below can
        // only raise it to true.
        boolean isUpdate = super.tryUpdateAppSetting(json);
        // has() guards each key, so an absent key leaves the field alone. optInt turns a present
        // but non-numeric or null value into 0, so such a value sets the field to 0. Example: with
        // mIsShowWatermark at 0, {"is_show_watermark":1} sets it to 1 and isUpdate to true, while
        // {"is_show_watermark":0} changes nothing.
        if (json.has("is_show_watermark")) {
            int local = json.optInt("is_show_watermark");
            if (local != this.mIsShowWatermark) {
                this.mIsShowWatermark = local;
                isUpdate = true;
            }
        }
        if (json.has("video_multi_resolution_enabled")) {
            int local = json.optInt("video_multi_resolution_enabled");
            if (local != this.mIsVideoMultiResolutionEnabled) {
                this.mIsVideoMultiResolutionEnabled = local;
                isUpdate = true;
            }
        }
        if (json.has("enable_immersed_status_bar")) {
            int local = json.optInt("enable_immersed_status_bar");
            if (local != this.mIsEnableImmeresedStatusBar) {
                this.mIsEnableImmeresedStatusBar = local;
                isUpdate = true;
            }
        }
        if (json.has("downgrade_translucent_status_bar")) {
            int local = json.optInt("downgrade_translucent_status_bar");
            if (local != this.mDowngradeTranslucentStatusBar) {
                this.mDowngradeTranslucentStatusBar = local;
                isUpdate = true;
            }
        }
        if (json.has("tt_oreo_statusbar_draw_background")) {
            int local = json.optInt("tt_oreo_statusbar_draw_background");
            if (local != this.mOreoStatusBarDrawBackground) {
                this.mOreoStatusBarDrawBackground = local;
                isUpdate = true;
            }
        }
        if (json.has("keep_video_ad_cover")) {
            int local = json.optInt("keep_video_ad_cover");
            if (local != this.mIsKeepVideoAdCover) {
                this.mIsKeepVideoAdCover = local;
                isUpdate = true;
            }
        }
        if (json.has("feed_back_with_video_log")) {
            int local = json.optInt("feed_back_with_video_log");
            if (local != this.mIsFeedBackWithVideoLog) {
                this.mIsFeedBackWithVideoLog = local;
                isUpdate = true;
            }
        }
        if (json.has("tcp_read_time_out")) {
            int local = json.optInt("tcp_read_time_out");
            if (local != this.mTcpReadTimeOut) {
                this.mTcpReadTimeOut = local;
                isUpdate = true;
            }
        }
        if (json.has("video_cdn_module_enable")) {
            int local = json.optInt("video_cdn_module_enable");
            if (local != this.mOpenVideoCdnIpEnable) {
                this.mOpenVideoCdnIpEnable = local;
                isUpdate = true;
            }
        }
        if (json.has("open_video_fix_online_question")) {
            int local = json.optInt("open_video_fix_online_question");
            if (local != this.mVideoFixOnLineQuestionFlag) {
                this.mVideoFixOnLineQuestionFlag = local;
                isUpdate = true;
            }
        }
        if (json.has("back_as_home")) {
            int local = json.optInt("back_as_home");
            if (local != this.mBackAsHome) {
                this.mBackAsHome = local;
                isUpdate = true;
            }
        }
        if (json.has("list_auto_play_next")) {
            int local = json.optInt("list_auto_play_next");
            if (local != this.mIsListAutoPlayNext) {
                this.mIsListAutoPlayNext = local;
                isUpdate = true;
            }
        }
        if (json.has("detail_auto_play_next")) {
            int local = json.optInt("detail_auto_play_next");
            if (local != this.mIsDetailAutoPlayNext) {
                this.mIsDetailAutoPlayNext = local;
                isUpdate = true;
            }
        }
        if (json.has("full_screen_auto_play_next")) {
            int local = json.optInt("full_screen_auto_play_next");
            if (local != this.mIsFullScreenAutoPlayNext) {
                this.mIsFullScreenAutoPlayNext = local;
                isUpdate = true;
            }
        }
        if (json.has("video_finish_new_ui")) {
            int local = json.optInt("video_finish_new_ui");
            if (local != this.mVideoFinishNewUI) {
                this.mVideoFinishNewUI = local;
                isUpdate = true;
            }
        }
        if (json.has("persist_vivo_multi_window")) {
            int local = json.optInt("persist_vivo_multi_window");
            if (local != this.mPersisitVivoMultiWindow) {
                this.mPersisitVivoMultiWindow = local;
                isUpdate = true;
            }
        }
        if (json.has("video_open_play_assistant")) {
            int local = json.optInt("video_open_play_assistant");
            if (local != this.mVideoOpenPlayAssistant) {
                this.mVideoOpenPlayAssistant = local;
                isUpdate = true;
            }
        }
        if (json.has("release_when_on_pause")) {
            int local = json.optInt("release_when_on_pause");
            if (local != this.mReleaseWhenOnPause) {
                this.mReleaseWhenOnPause = local;
                isUpdate = true;
            }
        }
        // Example: a current value of 300 and a json value of 300 leave isUpdate as it was; a json
        // value of 500 replaces it and sets isUpdate.
        if (json.has("release_when_on_pause_duration")) {
            int local = json.optInt("release_when_on_pause_duration");
            if (local != this.mReleaseWhenOnPauseDuration) {
                this.mReleaseWhenOnPauseDuration = local;
                isUpdate = true;
            }
        }
        if (json.has("use_optimized_video_cdn_content_type")) {
            int local = json.optInt("use_optimized_video_cdn_content_type");
            if (local != this.mUseNewVideoPlayUrl) {
                this.mUseNewVideoPlayUrl = local;
                isUpdate = true;
            }
        }
        if (json.has("video_auto_play_next_count")) {
            int local = json.optInt("video_auto_play_next_count");
            if (local != this.mVideoAutoPlayCount) {
                this.mVideoAutoPlayCount = local;
                isUpdate = true;
            }
        }
        if (json.has("is_show_new_traffic_view")) {
            int local = json.optInt("is_show_new_traffic_view");
            if (local != this.mShowNewTrafficView) {
                this.mShowNewTrafficView = local;
                isUpdate = true;
            }
        }
        // optJSONObject yields null when the value is not a JSON object, so a string or number
        // here clears mTrafficPackageInfo if one was set. Two nulls compare equal in jsonEquals
        // and count as no change.
        if (json.has("traffic_package_info")) {
            JSONObject trafficPackageInfo = json.optJSONObject("traffic_package_info");
            if (!this.jsonEquals(trafficPackageInfo, this.mTrafficPackageInfo)) {
                this.mTrafficPackageInfo = trafficPackageInfo;
                isUpdate = true;
            }
        }
        if (json.has("is_show_playpause_anim")) {
            int local = json.optInt("is_show_playpause_anim");
            if (local != this.mShowPlayPauseAnim) {
                this.mShowPlayPauseAnim = local;
                isUpdate = true;
            }
        }
        if (json.has("is_use_splash_video_controller")) {
            int local = json.optInt("is_use_splash_video_controller");
            if (local != this.mUseSplashVideoController) {
                this.mUseSplashVideoController = local;
                isUpdate = true;
            }
        }
        if (json.has("is_splash_first_refresh_enabled")) {
            int local = json.optInt("is_splash_first_refresh_enabled");
            if (local != this.mIsSplashFirstRefreshEnabled) {
                this.mIsSplashFirstRefreshEnabled = local;
                isUpdate = true;
            }
        }
        if (json.has("is_third_party_ad_preload")) {
            int local = json.optInt("is_third_party_ad_preload");
            if (local != this.mIsAdPreloadEnabled) {
                this.mIsAdPreloadEnabled = local;
                isUpdate = true;
            }
        }
        if (json.has("is_gallery_up_return")) {
            int local = json.optInt("is_gallery_up_return");
            if (local != this.mSwipeBackEnabled) {
                this.mSwipeBackEnabled = local;
                isUpdate = true;
            }
        }
        if (json.has("wd_folder_comments_of_article_detail")) {
            int local = json.optInt("wd_folder_comments_of_article_detail");
            if (local != this.mFolderCommentsOfArticleDetail) {
                this.mFolderCommentsOfArticleDetail = local;
                isUpdate = true;
            }
        }
        // Read with optLong so that values beyond the int range keep their full value, matching
        // the long field and the putLong in saveData.
        if (json.has("wd_user_expression_config_interval")) {
            long local = json.optLong("wd_user_expression_config_interval");
            if (local != this.mUserExpressionConfigInterval) {
                this.mUserExpressionConfigInterval = local;
                isUpdate = true;
            }
        }
        if (json.has("wd_user_expression_style")) {
            int local = json.optInt("wd_user_expression_style");
            if (local != this.mUserExpressionStyle) {
                this.mUserExpressionStyle = local;
                isUpdate = true;
            }
        }
        // True if any block above changed a field; the result does not say which one.
        return isUpdate;
    }

    /**
     * Compares two values by their toString text. It is used for the JSON object setting, where
     * reference equality would report a change for every newly parsed object.
     */
    private boolean jsonEquals(Object a, Object b) {
        if (a == b)     return true;
        // Both null already returned true at the identity check, so the XOR is true only when
        // exactly one side is null, and that pair counts as unequal.
        if ((a == null) ^ (b == null))    return false;
        // Both sides are non-null here. Example: two separately parsed copies of {"a":1} are
        // different objects but print the same text, so they count as equal.
        return a.toString().equals(b.toString());
    }
}
