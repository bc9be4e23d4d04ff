/*
 * Holds server-driven app settings: loadData restores them from SharedPreferences, saveData writes
 * them back, and tryUpdateAppSetting applies a server JSON object and reports whether anything
 * changed. The home-page config manager, the traffic guide and WDSettingHelper load and save their
 * own entries. The config manager and WDSettingHelper also take part in updates. The @SettingKey
 * fields are read and written by the AppSettings$$Impl subclass, which calls these base methods
 * first. afterLoadAppSetting and afterUpdateAppSetting register a free-space collector with
 * AppLog, and the update hook also advances the first-refresh-tips state.
 */
package com.ss.android.article.base.app.setting;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Keep;

import com.bytedance.article.common.setting.ISettings;
import com.bytedance.article.common.setting.SettingKey;
import com.bytedance.article.common.setting.Transient;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.app.UIConfig.HomePageConfigManager;
import com.ss.android.article.base.app.UIConfig.TabConfig;
import com.ss.android.common.app.AbsApplication;
import com.ss.android.common.app.permission.PermissionsManager;
import com.ss.android.common.applog.AppLog;
import com.ss.android.newmedia.app.ActivityTransUtils;
import com.ss.android.update.UpdateManager2;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class represents settings that we should fetch data from the server for.
 */
@Keep
public class AppSettings implements ISettings {
    private static final String KEY_CHECK_SIGNATURE = "check_signature";
    private static final String KEY_HAS_REFRESHED_TIPS = "has_refreshed_tips";
    private final HomePageConfigManager mUIConfigHelper;
    private final WDSettingHelper mWdSettingHelper;
    private com.ss.android.article.base.app.traffic.TrafficGuide mVideoUIConfigHelper;
    /**
     * Loaded in loadData but not written by saveData. setHasRefreshedTips persists it directly to
     * the "app_setting" preferences instead.
     */
    private boolean mHasRefreshedTips;
    @SettingKey
    String mWdAppSplashData;
    @SettingKey
    JSONArray mEssayReportOptions;
    @SettingKey
    JSONObject mFlutterConfig;
    @SettingKey
    int mSplashCreateAb;
    /**
     * Transient fields are reset on each loadData and never saved, so they live only for the
     * current process. mFirstRefreshTips goes 1 after load, then 2 after the first update, unless
     * the server sets 0.
     */
    @SettingKey
    @Transient
    int mFirstRefreshTips;
    @SettingKey
    JSONArray mVideoReportOptions;
    @SettingKey
    int mTweakIntent4HomeWithClearTaskFlag;
    @SettingKey
    JSONArray mUserReportOptions;
    @SettingKey
    String mUserAuthInfoConfig;
    @SettingKey
    long mUploadContactControl;
    @SettingKey
    JSONArray mReportOptions;
    @SettingKey
    int mWapMonitorSeconds;
    @SettingKey
    int mCollectFreeSpace;
    @SettingKey
    @Transient
    int mFirstRefreshTipsInterval;
    @SettingKey
    JSONArray mThirdPartyLoginConfig;
    @SettingKey
    String mShareIconName;
    @SettingKey
    int mAntiSpamOpen;
    @SettingKey
    int mSubmitLocationInfoInterval;
    @SettingKey
    String mRepostPlaceHolder;
    @SettingKey
    boolean ornamentSwitch;

    public JSONObject getFlutterConfig() {
        return this.mFlutterConfig;
    }

    public String getUserAuthInfoConfig() {
        return this.mUserAuthInfoConfig;
    }

    public int getWapMonitorSeconds() {
        return this.mWapMonitorSeconds;
    }

    public long getUploadContactControl() {
        return this.mUploadContactControl;
    }

    public TabConfig getTabConfig() {
        return this.mUIConfigHelper.getTabConfig();
    }

    public JSONArray getThirdPartyLoginConfig() {
        return this.mThirdPartyLoginConfig;
    }

    public void setHasRefreshedTips() {
        this.mHasRefreshedTips = true;
        // Writes only this one key with apply(), so the write is asynchronous and does not go
        // through saveData.
        AbsApplication.getInst().getSharedPreferences("app_setting", Context.MODE_PRIVATE).edit().putBoolean("has_refreshed_tips", this.mHasRefreshedTips).apply();
    }

    public boolean tweakIntent4HomeWithClearTaskFlag() {
        return this.mTweakIntent4HomeWithClearTaskFlag != 0;
    }

    public JSONArray getReportOptions() {
        return this.mReportOptions;
    }

    public JSONArray getUserReportOptions() {
        // When no list came from preferences or the server, a built-in list of five typed options
        // is parsed and cached in the field. From then on, saveData persists it like a server
        // value.
        if (this.mUserReportOptions == null) {
            try {
                this.mUserReportOptions = new JSONArray(
                        "[\n"
                                + "        {'type': 1, 'text': '淫秽色情'},\n"
                                + "        {'type': 4, 'text': '违法信息'},\n"
                                + "        {'type': 2, 'text': '营销广告'},\n"
                                + "        {'type': 3, 'text': '恶意攻击谩骂'},\n"
                                + "        {'type': 0, 'text': '我有话要说'}\n"
                                + "    ]");
            } catch (JSONException e) {
            }
        }
        return this.mUserReportOptions;
    }

    public JSONArray getVideoReportOptions() {
        return this.mVideoReportOptions;
    }

    public JSONArray getEssayReportOptions() {
        return this.mEssayReportOptions;
    }

    public boolean shouldCollectFreeSpace() {
        // Only the exact value 1 enables collection. 0 (the default) and any other number mean
        // off.
        return this.mCollectFreeSpace == 1;
    }

    public boolean isSplashCreateAbOn() {
        return this.mSplashCreateAb == 1;
    }

    public String getAppSplashData() {
        return this.mWdAppSplashData;
    }

    public boolean isAntiSpamOpen() {
        // Any positive value counts as open. The stored default of 1 therefore starts it enabled.
        return this.mAntiSpamOpen > 0;
    }

    public String getRepostPlaceHolder() {
        return this.mRepostPlaceHolder;
    }

    public String getShareIconName() {
        return this.mShareIconName;
    }

    public int getSubmitLocationInfoInterval() {
        return this.mSubmitLocationInfoInterval;
    }

    public boolean isOrnamentSwitchOpen() {
        return ornamentSwitch;
    }

    public AppSettings() {
        this.mUIConfigHelper = HomePageConfigManager.getInstance();
        this.mVideoUIConfigHelper = com.ss.android.article.base.app.traffic.TrafficGuide.getInstance();
        this.mWdSettingHelper = new WDSettingHelper();
    }

    @Override
    public void loadData(SharedPreferences settings) {
        // Each helper reads its own keys from the same preferences before the first-refresh-tips
        // state is reset below.
        this.mUIConfigHelper.restoreFromPrefs(settings);
        this.mVideoUIConfigHelper.load(settings);
        this.mWdSettingHelper.loadData(settings);
        this.mHasRefreshedTips = settings.getBoolean("has_refreshed_tips", false);
        this.mFirstRefreshTips = 1;
        this.mFirstRefreshTipsInterval = 10;
    }

    @Override
    public void saveData(SharedPreferences.Editor editor) {
        this.mUIConfigHelper.saveToPrefs(editor);
        this.mVideoUIConfigHelper.save(editor);
        this.mWdSettingHelper.saveData(editor);
    }

    @Override
    public boolean tryUpdateAppSetting(JSONObject serializeJson) {
        // A missing key yields -1, which is non-zero. So signature checking is turned on unless
        // the server sends exactly 0. This runs on every update, whether or not anything else
        // changed.
        int check_signature = serializeJson.optInt(KEY_CHECK_SIGNATURE, -1);
        UpdateManager2.getInstance().getUpdateHelper().setCheckSignature(check_signature != 0);
        boolean changed = mUIConfigHelper.updateConfig(serializeJson);
        if (mWdSettingHelper.tryUpdateAppSetting(serializeJson)) {
            changed = true;
        }
        return changed;
    }

    public void afterLoadAppSetting(Context context) {
        setFreeSpaceCollector(context);
    }

    /**
     * mFirstRefreshTips state: 0 marks the tips as refreshed and persists that at once; 1 (the
     * value set on load) moves to 2; 2 or other values cause no change.
     */
    public void afterUpdateAppSetting(Context context) {
        setFreeSpaceCollector(context);
        if (this.mFirstRefreshTips == 0) {
            setHasRefreshedTips();
        } else if (this.mFirstRefreshTips == 1) {
            this.mFirstRefreshTips = 2;
        }
        ActivityTransUtils.setNewTransitionAnimAvailable(mWdSettingHelper.isTransitionAnimationEnable());
    }

    private void setFreeSpaceCollector(final Context context) {
        // Reads the flag through the AppData singleton's settings rather than this instance. The
        // collector callback defers the storage and photo scan until AppLog asks for it.
        AppLog.setCollectFreeSpace(AppData.getInstance().getAppSettings().shouldCollectFreeSpace(), new AppLog.FreeSpaceCollector() {
            @Override
            public JSONObject getFreeSpace() {
                return AppSettings.this.getPhotoInfo(context);
            }
        });
    }

    // Total and free storage space, plus the number of images when external storage may be read.
    private JSONObject getPhotoInfo(Context context) {
        Throwable ex;
        long totalSpace;
        long availableSpace;
        Cursor cursor = null;
        try {
            // The app's internal files directory stands in for device storage. Usable space, not
            // raw free space, is reported as free_space.
            File root = context.getFilesDir();
            totalSpace = root.getTotalSpace();
            availableSpace = root.getUsableSpace();
            JSONObject photoInfo = new JSONObject();
            if (PermissionsManager.getInstance().hasPermission(context, "android.permission.READ_EXTERNAL_STORAGE")) {
                root = Environment.getExternalStorageDirectory();
                long sdTotal = root.getTotalSpace();
                // Equal totals are taken to mean the same volume, so it is counted once. For
                // example, internal 64 GB and external 64 GB keeps totalSpace at 64 GB. A 32 GB
                // internal volume with a 64 GB external one gives 96 GB.
                if (sdTotal != totalSpace) {
                    availableSpace += root.getUsableSpace();
                    totalSpace += sdTotal;
                }
                try {
                    // With a null projection and selection, every row under external images is
                    // returned, so the cursor's row count becomes photo_count.
                    cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
                    if (cursor != null) {
                        photoInfo.put("photo_count", cursor.getCount());
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                } catch (SQLiteException e) {
                    if (cursor != null) {
                        cursor.close();
                    }
                    photoInfo.put("total_space", totalSpace);
                    photoInfo.put("free_space", availableSpace);
                    return photoInfo;
                } catch (Throwable th) {
                    ex = th;
                    if (cursor != null) {
                        cursor.close();
                    }
                    throw ex;
                }
            }
            photoInfo.put("total_space", totalSpace);
            photoInfo.put("free_space", availableSpace);
            return photoInfo;
        } catch (Throwable ex2) {
            ex2.printStackTrace();
            return null;
        }
    }

    public WDSettingHelper getWdSettingHelper() {
        return this.mWdSettingHelper;
    }

    public boolean canShowWoTrafficGuide() {
        // Showing the traffic guide is decided by the TrafficGuide singleton, and
        // setShowWoTrafficGuide records each show there.
        return this.mVideoUIConfigHelper.shouldShow();
    }

    public void setShowWoTrafficGuide() {
        this.mVideoUIConfigHelper.recordShow();
    }
}
