/*
 * Tracks how often a traffic guide has been shown within a window whose length and show limit come
 * from the traffic package info in AppData's AB settings. The state lives in one process-wide
 * instance that load fills from SharedPreferences and save writes to an editor. shouldShow and
 * recordShow change that state and then call markSettingsDirty on AppData rather than writing it
 * out themselves. shouldShow opens a new window, resetting the count, when the stored expiry has
 * passed or the configured duration has changed.
 */
package com.ss.android.article.base.app.traffic;

import android.content.SharedPreferences;

import com.ss.android.article.base.app.AppData;

import java.util.Calendar;

import org.json.JSONObject;

public class TrafficGuide {
    private static TrafficGuide sInstance;
    /**
     * 显示次数
     */
    private int showTimes;
    /**
     * 到期日期
     */
    private long expiryDate;
    /**
     * 有效天数
     */
    private int expireDayCount;

    /* 获取实例 */
    public static synchronized TrafficGuide getInstance() {
        if (null == sInstance) {
            sInstance = new TrafficGuide();
        }

        return sInstance;
    }

    /**
     * 加载状态
     */
    public void load(SharedPreferences preferences) {
        // On first run all values default to 0, so expiry 0 lies before now and the first
        // shouldShow opens a window.
        showTimes = preferences.getInt("wo_traffic_guide_show_times", 0);
        expiryDate = preferences.getLong("wo_traffic_guide_expiry_date", 0);
        expireDayCount = preferences.getInt("wo_traffic_guide_expire_day_count", 0);
    }

    /**
     * 保存状态
     */
    public void save(SharedPreferences.Editor editor) {
        editor.putInt("wo_traffic_guide_show_times", showTimes);
        editor.putLong("wo_traffic_guide_expiry_date", expiryDate);
        editor.putInt("wo_traffic_guide_expire_day_count", expireDayCount);
    }

    /**
     * 是否需要显示引导
     */
    public boolean shouldShow() {
        // Missing info or missing keys leave these at 0, which turns the guide off.
        int showTimesThreshold = 0;
        int effectiveDuration = 0;
        JSONObject trafficPackageInfo = AppData.getInstance().getAbSettings().getTrafficPackageInfo();
        if (null != trafficPackageInfo) {
            showTimesThreshold = trafficPackageInfo.optInt("show_times_threshold");
            effectiveDuration = trafficPackageInfo.optInt("effective_duration");
        }
        if (effectiveDuration <= 0 || showTimesThreshold <= 0) {
            return false;
        }

        long now = System.currentTimeMillis();
        // Example: stored expireDayCount 3 but config now says 5, so the window restarts even if
        // it has not expired.
        if (expiryDate < now || expireDayCount != effectiveDuration) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(now);
            // Calendar is lenient by default, so overflowing days roll into the next month, e.g.
            // Jan 30 plus 3 becomes Feb 2.
            calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) + effectiveDuration);
            calendar.set(Calendar.HOUR, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            expiryDate = calendar.getTimeInMillis();
            showTimes = 0;
            expireDayCount = effectiveDuration;
            AppData.getInstance().markSettingsDirty();
        }
        
        // Example: with a threshold of 2, two recordShow calls make this false until the window
        // renews.
        return showTimes < showTimesThreshold;
    }

    /**
     * 标记显示过一次引导
     */
    public void recordShow() {
        // Has no upper bound; the count may pass the threshold, which only shouldShow compares
        // against.
        showTimes++;
        AppData.getInstance().markSettingsDirty();
    }
}
