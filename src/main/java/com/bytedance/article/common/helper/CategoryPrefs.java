/*
 * Holds category preference values for the whole process, loaded once from the "category" section
 * of AppPreferences when the singleton is first built. clear resets the optimize data, the fetch
 * time and the optimize flag both in memory and in storage, through a single putAll.
 */
package com.bytedance.article.common.helper;

import android.content.Context;

import com.ss.android.newmedia.helper.prefs.AppPreferences;

import java.util.HashMap;

public class CategoryPrefs {
    private static CategoryPrefs instance;
    private String optimizeDataJson;
    private long fetchServerLastTime;
    private boolean isAllowedOptimize;
    private boolean isGuideShowed;
    private long hasNewLastTime;
    private Context context;

    public static synchronized CategoryPrefs getInstance(final Context context) {
        if (CategoryPrefs.instance == null) {
            // Keeps the application context so the singleton does not hold on to whichever
            // Activity first asked for it.
            CategoryPrefs.instance = new CategoryPrefs(context.getApplicationContext());
        }
        return CategoryPrefs.instance;
    }

    private CategoryPrefs(final Context context) {
        this.context = context;
        this.fetchServerLastTime = AppPreferences.getInstance().getLong("category", "fetch_server_last_time", 0L);
        this.hasNewLastTime = AppPreferences.getInstance().getLong("category", "has_new_last_time", 0L);
        this.isAllowedOptimize = AppPreferences.getInstance().getBoolean("category", "is_allowed_optimize", false);
        // is_guide_showed defaults to true when the key is absent; the other values default to 0
        // or false.
        this.isGuideShowed = AppPreferences.getInstance().getBoolean("category", "is_guide_showed", true);
    }

    public void clear() {
        this.fetchServerLastTime = 0L;
        this.optimizeDataJson = "";
        this.isAllowedOptimize = false;
        final HashMap<String, Object> map = new HashMap<String, Object>();
        // has_new_last_time and is_guide_showed are left unchanged.
        map.put(AppPreferences.buildKey("category", "optimize_data_json"), this.optimizeDataJson);
        map.put(AppPreferences.buildKey("category", "fetch_server_last_time"), this.fetchServerLastTime);
        map.put(AppPreferences.buildKey("category", "is_allowed_optimize"), this.isAllowedOptimize);
        AppPreferences.getInstance().putAll("category", map);
    }
}
