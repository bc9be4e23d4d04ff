/*
 * Turns the tab section of the home config into a TabConfig. loadLocalConfig parses a saved JSON
 * string into a TabConfigModel, and applyConfigModel builds the items from PNGs in a folder named
 * after the version. receiveConfig parses a server section and, when its version beats the local
 * one and it has a url, starts an AsyncTask that downloads the zip, checks its MD5 and extracts it
 * into that version's folder. receiveConfig never builds a TabConfig, so downloaded images take
 * effect only through a later loadLocalConfig.
 */
package com.ss.android.article.base.app.UIConfig;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.bytedance.article.common.utils.ImageUtils;
import com.bytedance.article.dex.impl.JsonParser;
import com.bytedance.common.utility.DigestUtils;
import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.StringUtils;
import com.bytedance.common.utility.UIUtils;
import com.bytedance.frameworks.runtime.decouplingframework.ServiceManager;
import com.bytedance.services.zip.api.ZipExtractor;
import com.ss.android.common.util.NetworkUtils;

import java.io.File;

import org.json.JSONObject;

/**
 * 负责拉取并且解析服务器Tab配置
 */

public class TabConfigManager {
    private static final String TAG = "e";
    /**
     * Holds "<version>.zip" downloads and "<version>" extracted folders.
     */
    private File configDir;
    private Context appContext;

    /**
     * Set only by loadLocalConfig. receiveConfig downloads only above it, and applyConfigModel
     * reads images from the folder with this name.
     */
    private int localVersion;
    /**
     * Seconds, not milliseconds: isWithinValidTime multiplies them by 1000 before comparing with
     * System.currentTimeMillis.
     */
    private long startTime;
    private long endTime;

    /**
     * Last string given to loadLocalConfig; receiveConfig ignores a received section with
     * identical text.
     */
    private String localConfigString;
    private String receivedConfigString;

    /**
     * Becomes true only when applyConfigModel reaches its end, including a parsed text color pair.
     */
    private boolean ready = false;

    /**
     * Starts as an empty TabConfig, so getTabConfig does not return null.
     */
    private TabConfig tabConfig = new TabConfig();

    /**
     * Items are built in this order; "tab_discovery" reads tabAnswerText.
     */
    public static final String[] tabNames = new String[] {
            "tab_stream","tab_discovery","tab_message",
            "tab_mine", "tab_ask", "tab_fantasy", "tab_follow"
    };


    //在这些Tab上不展示文字
    private static String[] excludedTabs = new String[]{
    };

    /**
     * Stops a second download while one runs; cleared in onPostExecute.
     */
    private boolean downloading;
    /**
     * Static and set on entry, before any check, so a config rejected later in applyConfigModel is
     * not applied again in this process, even by another instance.
     */
    private static boolean parsed;

    /**
     * A plain file occupying the folder path is deleted and replaced by a directory; the mkdir and
     * delete results are ignored.
     */
    public TabConfigManager(Context context){
        this.appContext = context.getApplicationContext();
        this.configDir = new File(appContext.getFilesDir(), "ss_tab_config_res");
        if(!configDir.exists()){
            configDir.mkdir();
        }else if(!configDir.isDirectory()){
            configDir.delete();
            configDir.mkdir();
        }
    }

    /**
     * The string is stored before parsing, so a string that fails to parse still suppresses an
     * identical received one; parse exceptions are swallowed.
     */
    public void loadLocalConfig(String savedString){
        if(StringUtils.isEmpty(savedString)) {
            Logger.d(TAG, "configString is null ");
            return;
        }
        localConfigString = savedString;
        Logger.d(TAG, "configString = " + savedString);
        try {
            TabConfig.TabConfigModel configModel = JsonParser.getInstance().fromJson(localConfigString, TabConfig.TabConfigModel.class);
            if(configModel == null) {
                Logger.d(TAG,"localconfig parse error");
                return;
            }

            localVersion = configModel.version;
            Logger.d(TAG,"mLocalSavedVersion = " + localVersion);
            applyConfigModel(configModel);
        } catch(Exception e) {

        }
    }

    /**
     * Builds a fresh TabConfig and replaces the current one only at the end, so an early return
     * leaves the previous config and ready flag untouched.
     */
    private void applyConfigModel(TabConfig.TabConfigModel configModel) {
        if (parsed) {
            return;
        }
        parsed = true;
        if(configModel == null) {
            Logger.d(TAG,"configModel is null");
            return;
        }

        startTime = configModel.startTime;
        endTime = configModel.endTime;

        // singleValid  <= 0说明是共用模式
        if (!(configModel.isSingleValid > 0 ? true : isWithinValidTime(System.currentTimeMillis()))) {
            Logger.d(TAG, "tab config time invalid");
            return;
        }

        // Uses localVersion, which loadLocalConfig sets from this same model just before the call.
        File file = new File(configDir, String.valueOf(localVersion));

        TabConfig tabConfig = new TabConfig();


        // 注意单个Item 的确lack 不影响其他Item的缺少

        for (String tabName: tabNames) {
            TabConfig.TabItemConfig item = new TabConfig.TabItemConfig();
            String tabItemText = getTabText(tabName,configModel);

            // 先判断是否为特殊的，不展示文字的tab
            if (isExcludedTab(tabName)) {
                item.visible = true;
            } else {
                if (tabItemText == null) {
                    item.visible = false;
                    continue;
                } else if (tabItemText.length() > 4 || tabItemText.trim().length() <= 0) {
                    item.visible = false;
                    continue;
                } else {
                    item.visible = true;
                }
            }

            File normal = new File(file, tabName + ".png");
            File pressed = new File(file, tabName + "_pressed.png");

            item.text = tabItemText;
            // Reads "<tab>.png" and "<tab>_pressed.png". An item whose icon comes back null is not
            // added even when its text is valid.
            item.icon = ImageUtils.buildStatefulDrawable(normal,pressed);

            item.badgeOffset = configModel.badgeOffset;

            if (item.visible && item.icon != null) {
                item.visible = true;
                tabConfig.putItem(tabName,item);
            }
        }

        // 未登录状态
        TabConfig.TabItemConfig unLogin = new TabConfig.TabItemConfig();
        // The not-logged-in item needs text of 1 to 4 characters and its own pair of images.
        if (!(StringUtils.isEmpty(configModel.unloginText))
                && configModel.unloginText.length() <= 4
                && configModel.unloginText.length() > 0) {
            unLogin.visible = true;
            unLogin.text = configModel.unloginText;
        } else {
            unLogin.visible = false;
        }
        unLogin.icon = ImageUtils.buildStatefulDrawable(new File(file, "tab_no_login.png"), new File(file, "tab_no_login_pressed.png"));
        if (unLogin.visible && unLogin.icon != null) {
            tabConfig.putItem("tab_unlogin",unLogin);
        }

        //刷新图标
        TabConfig.TabItemConfig refresh = new TabConfig.TabItemConfig();
        // The refresh item needs only an image; its text stays null.
        refresh.icon = ImageUtils.buildDrawable(new File(file, "refresh.png"));
        if (refresh.icon != null) {
            refresh.visible = true;
            tabConfig.putItem("stream_refresh",refresh);
        }

        TabConfig.TabItemConfig tabBackground = new TabConfig.TabItemConfig();
        // The background image is requested at the screen width and 44dp high.
        tabBackground.icon = ImageUtils.buildDrawable(new File(file, "tab_background.png"), UIUtils.getScreenWidth(appContext), (int) UIUtils.dip2Px(appContext, 44));
        if (tabBackground.icon != null) {
            tabBackground.visible = true;
            tabConfig.putItem("tab_background",tabBackground);
        }

        // Needs at least two entries. A null or shorter array throws, the exception is swallowed
        // in loadLocalConfig, and all items built above are discarded.
        tabConfig.textColor = buildTextColor(configModel.textColor[0], configModel.textColor[1]);
        if(tabConfig.textColor == null)
            return;

        tabConfig.badgeOffset = configModel.badgeOffset;

        // ready and tabConfig change together only on this path.
        ready = true;
        this.tabConfig = tabConfig;
    }

    private boolean isExcludedTab(String tabName) {
        if (StringUtils.isEmpty(tabName)) {
            return false;
        }
        for (String tabItem : excludedTabs) {
            if (tabName.equals(tabItem)) {
                return true;
            }
        }
        return false;
    }

    /**
     * An unknown key, or a model without text, yields null, which hides that tab.
     */
    private String getTabText(String key, TabConfig.TabConfigModel configModel) {
        if (StringUtils.isEmpty(key) || configModel == null || configModel.text == null) {
            return null;
        }
        if ("tab_stream".equals(key)) {
            return configModel.text.tabStreamText;
        } else if ("tab_discovery".equals(key)) {
            return configModel.text.tabAnswerText;
        } else if ("tab_message".equals(key)) {
            return configModel.text.tabMessageText;
        } else if ("tab_mine".equals(key)) {
            return configModel.text.tabMineText;
        } else if ("tab_ask".equals(key)) {
            return configModel.text.tabAskText;
        } else if ("tab_fantasy".equals(key)) {
            return configModel.text.tabFantasyText;
        }else if ("tab_follow".equals(key)) {
            return configModel.text.tabFollowText;
        }
        return  null;
    }

    /**
     * Returns true whenever the section parses, whether or not a download starts. It changes
     * neither localVersion nor localConfigString.
     */
    public boolean receiveConfig(JSONObject json){
        boolean parsedOk = false;
        if(json == null) {
            Logger.d(TAG, "received JSONObject is null");
            return false;
        }
        receivedConfigString = json.toString();
        if(receivedConfigString.equals(localConfigString)) {
            Logger.d(TAG, "received config is same as local");
            return false;
        }

        try {
            TabConfig.TabConfigModel receivedConfigModel = JsonParser.getInstance().fromJson(receivedConfigString, TabConfig.TabConfigModel.class);
            if(receivedConfigModel == null) {
                Logger.d(TAG,"receivedConfigModel parse error");
                return false;
            }
            parsedOk = true;

            int receivedVersion = receivedConfigModel.version;

            // With a local version of 3, received version 4 with a url starts a download; received
            // version 3 does nothing.
            if(receivedVersion > localVersion) {
                Logger.d(TAG,"receivedVersion is large than local && receivedVersion = " + receivedVersion);
                if(!TextUtils.isEmpty(receivedConfigModel.url))
                    startDownload(receivedConfigModel);
            }

        } catch(Exception e) {

        }

        return parsedOk;
    }

    private void startDownload(TabConfig.TabConfigModel config){
        if(downloading)
            return;
        downloading = true;
        // AsyncTask.execute, so doInBackground runs off the main thread and onPostExecute runs
        // back on the main thread.
        new ResourceDownloadTask(config).execute();
    }

    public TabConfig getTabConfig(){
        return  tabConfig;
    }

    /**
     * ColorStateList takes the first state set that matches, so pressed or selected get the
     * selected color, and the empty last set catches every other state with the normal color. An
     * unparsable color string makes it return null.
     */
    private ColorStateList buildTextColor(String normal, String selected){
        if(StringUtils.isEmpty(normal) || StringUtils.isEmpty(selected))
            return null;
        try {
            int normalColor = Color.parseColor(normal);
            int selectedColor = Color.parseColor(selected);
            int[] colors = new int[] {selectedColor,selectedColor,normalColor};
            int[][] states = new int[3][];
            states[0] = new int[] {android.R.attr.state_pressed};
            states[1] = new int[] {android.R.attr.state_selected};
            states[2] = new int[] {};
            return new ColorStateList(states, colors);
        } catch (Exception e) {
            Logger.d(TAG,"color parse error");
        }
        return null;
    }

    /**
     * Both bounds must be positive, so a config without a window fails this check and is applied
     * only if isSingleValid is positive.
     */
    private boolean isWithinValidTime(long timeInMills){
        if(startTime > 0 && endTime > 0){
            if(endTime * 1000 < timeInMills || startTime * 1000 > timeInMills){
                return false;
            }
        }else{
            return false;
        }
        return true;
    }

    public boolean isReady(){
        return this.ready;
    }

    /**
     * Children are deleted first because a directory must be empty to delete; listFiles gives null
     * for a plain file, which ends the recursion. Delete results are ignored.
     */
    static void deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }

    //下载并解压
    private class ResourceDownloadTask extends AsyncTask<Void, Void, Void>{
        private TabConfig.TabConfigModel configModel;
        public ResourceDownloadTask(TabConfig.TabConfigModel configModel){
            this.configModel = configModel;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // A leftover zip of the same version is deleted first, and the task stops if it cannot
            // be deleted.
            File zip = new File(configDir, configModel.version + ".zip");
            if(zip.exists()) {
                boolean del = zip.delete();
                if(!del)
                    return null;
            }
            File resDir = new File(configDir, String.valueOf(configModel.version));
            // Clears the earlier extracted folder before extracting again. Children are deleted
            // along with their contents.
            if(resDir.exists()) {
                if(resDir .isDirectory()) {
                    File[] children = resDir.listFiles();
                    if(children != null) {
                        for(File child : children) {
                            deleteRecursively(child);
                        }
                    }
                }
                resDir.delete();
            }
            boolean download;
            try {
                // An exception or a false result ends the task with nothing extracted.
                download = NetworkUtils.downloadFile(3 * 1024 * 1024, configModel.url, configDir.getAbsolutePath(), null, configModel.version + ".zip", null, null, null, null, null, null);
            }catch(Exception e){
                return null;
            }
            if(!download)
                return null;
            //校验码
            String checksum = DigestUtils.md5Hex(zip);
            // A missing checksum rejects the download; the MD5 hex is compared ignoring case, and
            // a rejected zip stays on disk.
            if(configModel.checksum == null || !configModel.checksum.equalsIgnoreCase(checksum))
                return null;
            // mkdir fails if the old folder could not be removed, which stops the task.
            boolean mkdir = resDir.mkdir();
            if(!mkdir)
                return null;
            try{
                // If no ZipExtractor service is registered, or extraction throws, the version
                // folder stays empty or partial.
                ZipExtractor extractor = ServiceManager.getService(ZipExtractor.class);
                if (extractor != null) {
                    extractor.extract(zip, resDir);
                }
            } catch(Exception e){
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs after every doInBackground return, the early ones included, so a later
            // receiveConfig can start a new download.
            downloading = false;
        }
    }

}
