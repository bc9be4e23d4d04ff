/*
 * Moves the @SettingKey fields of AppSettings between three forms: SharedPreferences (loadData), a
 * preferences editor (saveData), and a server JSON object (tryUpdateAppSetting). Each method first
 * delegates to the AppSettings version, so helper-owned settings are handled before these fields.
 * JSON-valued fields are stored in preferences as their string form, with an empty string meaning
 * "none". tryUpdateAppSetting touches only keys present in the payload and ORs every per-key
 * change into one flag, so the caller can tell whether a save is needed.
 */
package com.ss.android.article.base.app.setting;

import android.content.SharedPreferences;
import android.support.annotation.Keep;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Keep
public class AppSettings$$Impl extends AppSettings {
    /**
     * super.loadData must run first. It resets mFirstRefreshTips and mFirstRefreshTipsInterval,
     * which this method never reads because those fields are transient.
     */
    @Override
    public void loadData(SharedPreferences settings) {
        super.loadData(settings);
        String aValue = settings.getString("tt_flutter_config", "");
        // An empty string means nothing was saved. A stored string that fails to parse is ignored
        // and leaves the field at its previous value, which is null on a fresh instance.
        if (!TextUtils.isEmpty(aValue)) {
            try {
                this.mFlutterConfig = new JSONObject(aValue);
            } catch (JSONException e) {
            }
        }
        this.mUserAuthInfoConfig = settings.getString("wd_app_user_verify_info_conf", "");
        // Missing keys fall back to 0 here. The same defaults apply when the field is later
        // compared against server values.
        this.mWapMonitorSeconds = settings.getInt("wap_blank_monitor_seconds", 0);
        this.mUploadContactControl = settings.getLong("contacts_collect_version", 0L);
        // aValue is reused for each JSON-backed key. Each parse is guarded separately, so one
        // corrupt entry does not block the ones after it.
        aValue = settings.getString("login_entry_list", "");
        if (!TextUtils.isEmpty(aValue)) {
            try {
                this.mThirdPartyLoginConfig = new JSONArray(aValue);
            } catch (JSONException e2) {
            }
        }
        this.mTweakIntent4HomeWithClearTaskFlag = settings.getInt("tweak_intent_for_home_with_clear_task_flag", 0);
        aValue = settings.getString("report_options", "");
        if (!TextUtils.isEmpty(aValue)) {
            try {
                this.mReportOptions = new JSONArray(aValue);
            } catch (JSONException e3) {
            }
        }
        aValue = settings.getString("user_report_options", "");
        if (!TextUtils.isEmpty(aValue)) {
            try {
                this.mUserReportOptions = new JSONArray(aValue);
            } catch (JSONException e4) {
            }
        }
        aValue = settings.getString("video_report_options", "");
        if (!TextUtils.isEmpty(aValue)) {
            try {
                this.mVideoReportOptions = new JSONArray(aValue);
            } catch (JSONException e5) {
            }
        }
        aValue = settings.getString("essay_report_options", "");
        if (!TextUtils.isEmpty(aValue)) {
            try {
                this.mEssayReportOptions = new JSONArray(aValue);
            } catch (JSONException e6) {
            }
        }
        this.mCollectFreeSpace = settings.getInt("collect_free_space", 0);
        this.mSplashCreateAb = settings.getInt("splash_create_ab", 0);
        this.mWdAppSplashData = settings.getString("wd_app_splash_data", "");
        // Defaults to 1, so isAntiSpamOpen reports true until the server or a saved value says
        // otherwise.
        this.mAntiSpamOpen = settings.getInt("tt_antispam_open", 1);
        this.mRepostPlaceHolder = settings.getString("wd_app_repost_place_holder", "");
        this.mShareIconName = settings.getString("wd_app_share_icon_name", "");
        // Defaults to 600 when nothing has been saved, unlike the other integer settings, which
        // default to 0.
        this.mSubmitLocationInfoInterval = settings.getInt("wd_submit_location_info_interval", 600);
        this.ornamentSwitch = settings.getBoolean("wd_user_decoration_switch", false);
    }

    @Override
    public void saveData(SharedPreferences.Editor editor) {
        super.saveData(editor);
        // Null JSON fields are saved as an empty string, which loadData treats as "absent" and
        // skips. A save-then-load round trip therefore keeps a null field null.
        editor.putString("tt_flutter_config", this.mFlutterConfig == null ? "" : this.mFlutterConfig.toString());
        editor.putString("wd_app_user_verify_info_conf", this.mUserAuthInfoConfig);
        editor.putInt("wap_blank_monitor_seconds", this.mWapMonitorSeconds);
        editor.putLong("contacts_collect_version", this.mUploadContactControl);
        editor.putString("login_entry_list", this.mThirdPartyLoginConfig == null ? "" : this.mThirdPartyLoginConfig.toString());
        editor.putInt("tweak_intent_for_home_with_clear_task_flag", this.mTweakIntent4HomeWithClearTaskFlag);
        editor.putString("report_options", this.mReportOptions == null ? "" : this.mReportOptions.toString());
        editor.putString("user_report_options", this.mUserReportOptions == null ? "" : this.mUserReportOptions.toString());
        editor.putString("video_report_options", this.mVideoReportOptions == null ? "" : this.mVideoReportOptions.toString());
        editor.putString("essay_report_options", this.mEssayReportOptions == null ? "" : this.mEssayReportOptions.toString());
        editor.putInt("collect_free_space", this.mCollectFreeSpace);
        editor.putInt("splash_create_ab", this.mSplashCreateAb);
        editor.putString("wd_app_splash_data", this.mWdAppSplashData);
        editor.putInt("tt_antispam_open", this.mAntiSpamOpen);
        editor.putString("wd_app_repost_place_holder", this.mRepostPlaceHolder);
        editor.putString("wd_app_share_icon_name", this.mShareIconName);
        editor.putInt("wd_submit_location_info_interval", this.mSubmitLocationInfoInterval);
        editor.putBoolean("wd_user_decoration_switch", this.ornamentSwitch);
    }

    @Override
    public boolean tryUpdateAppSetting(JSONObject serializeJson) {
        boolean changed = super.tryUpdateAppSetting(serializeJson);
        if (serializeJson.has("tt_flutter_config")) {
            // optJSONObject yields null when the value is not a JSON object. jsonEquals then sees
            // null against a non-null current value and reports a change, setting the field to
            // null.
            JSONObject aValue = serializeJson.optJSONObject("tt_flutter_config");
            if (!jsonEquals(aValue, this.mFlutterConfig)) {
                changed = true;
                this.mFlutterConfig = aValue;
            }
        }
        if (serializeJson.has("wd_app_user_verify_info_conf")) {
            String str = serializeJson.optString("wd_app_user_verify_info_conf");
            if (!str.equals(this.mUserAuthInfoConfig)) {
                changed = true;
                this.mUserAuthInfoConfig = str;
            }
        }
        if (serializeJson.has("wap_blank_monitor_seconds")) {
            // optInt coerces numeric strings and doubles. A value that cannot be read as a number
            // becomes 0. For example, 12.7 becomes 12 and "abc" becomes 0.
            int aValue2 = serializeJson.optInt("wap_blank_monitor_seconds");
            if (aValue2 != this.mWapMonitorSeconds) {
                changed = true;
                this.mWapMonitorSeconds = aValue2;
            }
        }
        if (serializeJson.has("contacts_collect_version")) {
            long aValue3 = serializeJson.optLong("contacts_collect_version");
            if (aValue3 != this.mUploadContactControl) {
                changed = true;
                this.mUploadContactControl = aValue3;
            }
        }
        if (serializeJson.has("login_entry_list")) {
            JSONArray aValue4 = serializeJson.optJSONArray("login_entry_list");
            if (!jsonEquals(aValue4, this.mThirdPartyLoginConfig)) {
                changed = true;
                this.mThirdPartyLoginConfig = aValue4;
            }
        }
        // The first-refresh-tips fields are updated here but never saved. afterUpdateAppSetting in
        // the base class reads mFirstRefreshTips right after an update to decide whether to mark
        // the tips as shown.
        if (serializeJson.has("first_refresh_tips")) {
            int aValue5 = serializeJson.optInt("first_refresh_tips");
            if (aValue5 != this.mFirstRefreshTips) {
                changed = true;
                this.mFirstRefreshTips = aValue5;
            }
        }
        if (serializeJson.has("first_refresh_tips_interval")) {
            int aValue6 = serializeJson.optInt("first_refresh_tips_interval");
            if (aValue6 != this.mFirstRefreshTipsInterval) {
                changed = true;
                this.mFirstRefreshTipsInterval = aValue6;
            }
        }
        if (serializeJson.has("tweak_intent_for_home_with_clear_task_flag")) {
            int aValue7 = serializeJson.optInt("tweak_intent_for_home_with_clear_task_flag");
            if (aValue7 != this.mTweakIntent4HomeWithClearTaskFlag) {
                changed = true;
                this.mTweakIntent4HomeWithClearTaskFlag = aValue7;
            }
        }
        if (serializeJson.has("report_options")) {
            JSONArray aValue8 = serializeJson.optJSONArray("report_options");
            if (!jsonEquals(aValue8, this.mReportOptions)) {
                changed = true;
                this.mReportOptions = aValue8;
            }
        }
        if (serializeJson.has("user_report_options")) {
            JSONArray aValue9 = serializeJson.optJSONArray("user_report_options");
            if (!jsonEquals(aValue9, this.mUserReportOptions)) {
                changed = true;
                this.mUserReportOptions = aValue9;
            }
        }
        if (serializeJson.has("video_report_options")) {
            JSONArray aValue10 = serializeJson.optJSONArray("video_report_options");
            if (!jsonEquals(aValue10, this.mVideoReportOptions)) {
                changed = true;
                this.mVideoReportOptions = aValue10;
            }
        }
        if (serializeJson.has("essay_report_options")) {
            JSONArray aValue11 = serializeJson.optJSONArray("essay_report_options");
            if (!jsonEquals(aValue11, this.mEssayReportOptions)) {
                changed = true;
                this.mEssayReportOptions = aValue11;
            }
        }
        if (serializeJson.has("collect_free_space")) {
            int aValue12 = serializeJson.optInt("collect_free_space");
            if (aValue12 != this.mCollectFreeSpace) {
                changed = true;
                this.mCollectFreeSpace = aValue12;
            }
        }
        if (serializeJson.has("splash_create_ab")) {
            int aValue13 = serializeJson.optInt("splash_create_ab");
            if (aValue13 != this.mSplashCreateAb) {
                changed = true;
                this.mSplashCreateAb = aValue13;
            }
        }
        if (serializeJson.has("wd_app_splash_data")) {
            String str2 = serializeJson.optString("wd_app_splash_data");
            if (!str2.equals(this.mWdAppSplashData)) {
                changed = true;
                this.mWdAppSplashData = str2;
            }
        }
        if (serializeJson.has("tt_antispam_open")) {
            int aValue14 = serializeJson.optInt("tt_antispam_open");
            if (aValue14 != this.mAntiSpamOpen) {
                changed = true;
                this.mAntiSpamOpen = aValue14;
            }
        }
        if (serializeJson.has("wd_app_repost_place_holder")) {
            String str3 = serializeJson.optString("wd_app_repost_place_holder");
            if (!str3.equals(this.mRepostPlaceHolder)) {
                changed = true;
                this.mRepostPlaceHolder = str3;
            }
        }
        if (serializeJson.has("wd_app_share_icon_name")) {
            String str4 = serializeJson.optString("wd_app_share_icon_name");
            if (!str4.equals(this.mShareIconName)) {
                changed = true;
                this.mShareIconName = str4;
            }
        }
        if (serializeJson.has("wd_submit_location_info_interval")) {
            int aValue15 = serializeJson.optInt("wd_submit_location_info_interval");
            if (aValue15 != this.mSubmitLocationInfoInterval) {
                changed = true;
                this.mSubmitLocationInfoInterval = aValue15;
            }
        }
        if (serializeJson.has("wd_user_decoration_switch")) {
            // optBoolean accepts true/false or the strings "true"/"false" (case-insensitive).
            // Anything else gives false.
            boolean aValue16 = serializeJson.optBoolean("wd_user_decoration_switch");
            if (aValue16 != this.ornamentSwitch) {
                changed = true;
                this.ornamentSwitch = aValue16;
            }
        }
        // True if the base helpers reported a change or any single field differed. Only the keys
        // examined above count toward this flag.
        return changed;
    }

    /**
     * Compares by serialized text rather than object identity, so a freshly parsed array with the
     * same content counts as equal. Both null gives true via the identity check. Exactly one null
     * gives false through the XOR. Otherwise the toString outputs are compared, so this final step
     * never sees a null.
     */
    private boolean jsonEquals(Object newJson, Object oldJson) {
        if (newJson == oldJson) {
            return true;
        }
        if ((newJson == null) ^ (oldJson == null)) {
            return false;
        }
        return newJson.toString().equals(oldJson.toString());
    }
}
