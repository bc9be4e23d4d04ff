/*
 * Keeps the last accepted home-page UI config as one JSON string, saved and restored through
 * SharedPreferences, and passes its "tab_config" and "top_bar_config" sections to a
 * TabConfigManager and a TopBarConfigManager. updateConfig accepts a server payload only when its
 * text differs from the saved string and at least one section's version is higher than the stored
 * one. getTabConfig parses the saved string the first time it is non-empty, then returns the tab
 * manager's config marked enabled, or an empty disabled TabConfig. restoreFromPrefs must run
 * before the first getTabConfig, or the saved config is not applied.
 */
package com.ss.android.article.base.app.UIConfig;

import android.content.SharedPreferences;

import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.StringUtils;
import com.ss.android.newmedia.NewMediaApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class HomePageConfigManager {
    private static HomePageConfigManager instance;
    private static final String TAG = "b";
    private static final String PREF_KEY = "home_page_config_saved";
    /**
     * Raw text of the whole "wd_home_page_ui_config" object last accepted; updateConfig uses it
     * for the duplicate check and parseLocalConfig parses it.
     */
    private String savedConfig;
    /**
     * Read from "is_single_valid"; when true, getTabConfig does not also require the top bar to be
     * valid.
     */
    private boolean singleTabValid; // 判断tab和topbar是否独自生效
    /**
     * Highest versions seen so far; updateConfig only raises them through Math.max, and
     * parseLocalConfig seeds them from the saved string.
     */
    private int tabVersion;
    private int topBarVersion;
    /**
     * Static, and set after any parse attempt, failed ones included, so a malformed saved string
     * is not parsed again in this process.
     */
    private static boolean localLoaded;

    TabConfigManager tabConfigManager = new TabConfigManager(NewMediaApplication.getInst());
    TopBarConfigManager topBarConfigManager = new TopBarConfigManager(NewMediaApplication.getInst());

    public static synchronized HomePageConfigManager getInstance(){
        if(instance == null)
            instance = new HomePageConfigManager();
        return instance;
    }

    public void restoreFromPrefs(SharedPreferences prefs){
        savedConfig = prefs.getString(PREF_KEY, null);
    }

    public void saveToPrefs(SharedPreferences.Editor editor){
        editor.putString(PREF_KEY, savedConfig);
    }

    /**
     * Returns true only when the payload was accepted and forwarded. Example: stored tab 3 and top
     * bar 5, received tab 3 and top bar 6, so it is accepted; tabVersion stays 3, topBarVersion
     * becomes 6, and both sections are forwarded.
     */
    public boolean updateConfig(JSONObject config){
        if(config == null)
            return false;
        JSONObject wd_ui_config = config.optJSONObject("wd_home_page_ui_config");
        if(wd_ui_config == null)
            return false;

        String mRecievedString = wd_ui_config.toString();
        Logger.d(TAG, "mRecievedString = " + mRecievedString);

        // Compares JSON text, so an identical payload is ignored before any version is read.
        if(savedConfig != null && savedConfig.equals(mRecievedString))
            return false;

        JSONObject tabJson = wd_ui_config.optJSONObject("tab_config");
        JSONObject topBarJson = wd_ui_config.optJSONObject("top_bar_config");
        // A missing section or a missing "version" key counts as version 0.
        int configVersion = tabJson != null ? tabJson.optInt("version") : 0;
        int topBarVersion = topBarJson != null ? topBarJson.optInt("version") : 0;

        // 只要Tab的版本号 或者 TopBar的的版本号大于本地,即进行更新
        if(configVersion > tabVersion || topBarVersion > this.topBarVersion) {
            savedConfig = mRecievedString;
            tabVersion = Math.max(tabVersion, configVersion);
            this.topBarVersion = Math.max(this.topBarVersion, topBarVersion);
            // Both sections are forwarded even when only one version rose; a null tabJson is
            // rejected by receiveConfig.
            tabConfigManager.receiveConfig(tabJson);
            topBarConfigManager.onConfigReceived(topBarJson);
            return true;
        }
        return false;
    }

    /**
     * An empty saved string returns without setting localLoaded, so a later restoreFromPrefs that
     * brings content still gets parsed on the next getTabConfig.
     */
    private void parseLocalConfig(){
        if(localLoaded)
            return;
        if(StringUtils.isEmpty(savedConfig)) {
            Logger.d(TAG, "local config string is empty !!");
            return;
        }
        Logger.d(TAG, "mLocalConfigString = " + savedConfig);

        try {
            JSONObject json = new JSONObject(savedConfig);

            singleTabValid = json.optBoolean("is_single_valid");

            JSONObject tabJson = json.optJSONObject("tab_config");
            if(tabJson != null) {
                // Seeds tabVersion from the saved copy so later server payloads are compared
                // against it.
                tabVersion = tabJson.optInt("version");
                tabConfigManager.loadLocalConfig(tabJson.toString());
            }

            JSONObject topBarJson = json.optJSONObject("top_bar_config");
            if(topBarJson != null) {
                topBarVersion = topBarJson.optInt("version");
                topBarConfigManager.loadLocalConfig(topBarJson.toString());
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        localLoaded = true;
    }

    /**
     * When singleTabValid is false, a ready tab config is used only if the top bar manager also
     * reports itself valid; every other case gets a new TabConfig, which is disabled and has no
     * items.
     */
    public TabConfig getTabConfig() {
        parseLocalConfig();
        if (singleTabValid) {
            if(tabConfigManager.isReady()){
                TabConfig tabConfig = tabConfigManager.getTabConfig();
                // Marks the manager's own TabConfig instance, so every caller receives the same
                // shared object.
                tabConfig.setEnabled(true);
                return tabConfig;
            } else {
                return new TabConfig();
            }
        } else {
            if (tabConfigManager.isReady() && topBarConfigManager.isTopbarValid()) {
                TabConfig tabConfig = tabConfigManager.getTabConfig();
                tabConfig.setEnabled(true);
                return tabConfig;
            } else {
                return new TabConfig();
            }
        }
    }


}
