/*
 * Builds the top bar's look from a JSON config and from image files kept in a per-version folder
 * under the app's private files directory, and fetches newer versions in the background.
 * loadLocalConfig parses the stored JSON, records its version and hands the model to applyConfig,
 * which a static flag lets run at most once while the class is loaded. applyConfig checks the
 * display window, loads the feed-top, search and normal drawables from the folder named after the
 * version, and lets the current search style pick which result becomes isTopbarValid.
 * onConfigReceived compares a server JSON with the local string and version; when the version is
 * higher and a URL is present, it starts one ConfigDownloadTask. That task downloads the zip,
 * checks its MD5 and unpacks it into the version folder for a later load.
 */
package com.ss.android.article.base.app.UIConfig;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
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
import com.ss.android.article.common.SearchTypeConfig;
import com.ss.android.common.util.NetworkUtils;

import java.io.File;

import org.json.JSONObject;

public class TopBarConfigManager
{
    private static final String TAG = "g";
    private Context context;
    private File configDir;
    /**是否有效**/
    private boolean topbarValid = false;
    /**
     * Replaced by the freshly built config near the end of applyConfig; until then it is an empty
     * default.
     */
    private TopBarConfig currentConfig = new TopBarConfig();

    /**
     * Static, so shared by every instance: once any instance has entered applyConfig past this
     * flag, later calls return at once, even with a different model.
     */
    private static boolean configApplied;
    /**下载配置**/
    private boolean downloading;
    /**设置信息**/
    private String localConfig;
    /**
     * Stays 0 until a local config parses. It names the resource folder and is the value a
     * received version must exceed to trigger a download.
     */
    private int localVersion;
    private String receivedConfig;
    /**
     * The parsed local model read by the load helpers, which dereference it; they therefore only
     * work after loadLocalConfig has set it.
     */
    private TopBarConfig.TopbarConfigModel configModel;
    /**
     * Copied from the model by applyConfig and read in seconds by isWithinTimeRange.
     */
    private long startTime;
    private long endTime;


    public TopBarConfigManager(Context context)
    {
        // The application context is kept rather than the caller's context, so the manager does
        // not hold on to an Activity.
        this.context = context.getApplicationContext();
        configDir = new File(this.context.getFilesDir(), "ss_topbar_config_res");
        // Ensures configDir is a directory: if a plain file has that name, it is deleted and a
        // directory is created in its place.
        if (!configDir.exists())
            configDir.mkdir();
        else if (!configDir.isDirectory()) {
            configDir.delete();
            configDir.mkdir();
        }
    }

    /**
     * 获取本地配置
     */
    public void loadLocalConfig(String configString) {
        // Empty input leaves all state unchanged, so localVersion stays 0 and any received version
        // above 0 will start a download.
        if (StringUtils.isEmpty(configString)) {
            Logger.d(TAG, "configString is null ");
            return;
        }
        // Stored before parsing, so even a string that fails to parse counts as the local config
        // for the equality check in onConfigReceived.
        localConfig = configString;
        Logger.d(TAG, "configString = " + configString);
        // Parse and apply failures are swallowed here; any fields already set before the failure
        // keep their values.
        try {
            configModel = JsonParser.getInstance().fromJson(localConfig, TopBarConfig.TopbarConfigModel.class);
            if (configModel == null) {
                Logger.d(TAG, "localconfig parse error");
                return;
            }
            localVersion = configModel.version;
            Logger.d(TAG, "mLocalVersion = " + localVersion);
            applyConfig(configModel);
        }catch (Exception e){

        }

    }

    /**
     * 应用特定的配置
     */
    private void applyConfig(TopBarConfig.TopbarConfigModel model) {
        // The first call wins; because the flag is static, this holds across instances for the
        // life of the class.
        if (configApplied) {
            return;
        }
        if (model == null) {
            // A null model still uses up the single application.
            configApplied = true;
            Logger.d(TAG, "configModel is null");
            return;
        }
        // The flag is set before the time check, so an expired config also blocks any later apply.
        configApplied = true;
        startTime = model.startTime;
        endTime = model.endTime;
        // Example: startTime 1000 and endTime 2000 (seconds) accept a current time from 1,000,000
        // to 2,000,000 ms inclusive.
        if (!isWithinTimeRange(System.currentTimeMillis())) {
            Logger.d(TAG, "tab config time invalid");
            return;
        }
        // Example: localVersion 7 reads from configDir/7, the same folder into which
        // ConfigDownloadTask unpacks version 7.
        File versionDir = new File(configDir, String.valueOf(localVersion));
        TopBarConfig topBarConfig = new TopBarConfig();
        topBarConfig.styleConfig = new TopBarStyleConfig();
        boolean feedtopValid = loadFeedTopResources(topBarConfig.styleConfig, versionDir);
        Logger.d(TAG, "feedtopValid = " + feedtopValid);
        topBarConfig.searchConfig = new TopBarSearchConfig();
        // The search config goes through up to three stages, each run only if the previous one
        // succeeded: add-channel icons, then normal bar resources, then the search icon. It is
        // cast to AddChannelConfig and TopBarBaseConfig for the first two.
        boolean searchIconValid = loadAddChannelResources((AddChannelConfig) topBarConfig.searchConfig, versionDir);
        Logger.d(TAG, "common searchIconValid = " + searchIconValid);
        if (searchIconValid) {
            searchIconValid = loadNormalResources((TopBarBaseConfig) topBarConfig.searchConfig, versionDir);
            Logger.d(TAG, "normal searchIconValid = " + searchIconValid);
        }
        if (searchIconValid) {
            searchIconValid = loadSearchIconResources(topBarConfig.searchConfig, versionDir);
            Logger.d(TAG, "searchIcon searchIconValid = " + searchIconValid);
        }
        // The normal config uses only the first two of those stages.
        topBarConfig.normalConfig = new TopBarBaseConfig();
        boolean normalValid = loadAddChannelResources((AddChannelConfig) topBarConfig.normalConfig, versionDir);
        Logger.d(TAG, "common normalValid = " + normalValid);
        if (normalValid) {
            normalValid = loadNormalResources(topBarConfig.normalConfig, versionDir);
            Logger.d(TAG, "normal normalValid = " + normalValid);
        }
        // All three variants are loaded regardless; the style only chooses which result decides
        // validity: 3 uses feed-top, 1 or 2 the search chain, and any other value the normal
        // chain.
        switch (SearchTypeConfig.getSearchStyle()){
            case 3:
                topbarValid = feedtopValid;
                break;
            case 1:
            case 2:
                topbarValid = searchIconValid;
                break;
            default:
                topbarValid = normalValid;
                break;
        }
        // Assigned even when topbarValid ends up false, as long as the time window passed.
        currentConfig = topBarConfig;
    }


    /***
     * 顶部bar加载本地配置图片
     */
    private boolean loadFeedTopResources(TopBarStyleConfig styleConfig, File resDir) {
        // A missing version folder fails at once, before any model field is read.
        if ((styleConfig == null) || (resDir == null) || (!resDir.exists())) {
            return false;
        }
        if (configModel.searchUIConfigModel != null) {
            // Copied before any checks, so enabled can be set even when this method later returns
            // false.
            styleConfig.enabled = configModel.searchUIConfigModel.statusBarLight;
        }
        Drawable statusBarDrawable ;
        Drawable statusBarNigthDrawable;
        // With useColor set, statusBarColor must hold exactly two Color.parseColor strings, day
        // then night, for example "#FFFFFF" and "#000000". Otherwise, the day and night nine-patch
        // images from the folder are used.
        if (configModel.useColor) {
            if ((configModel.statusBarColor == null) || (configModel.statusBarColor.length != 2)) {
                return false;
            }
            try {
                int statusBarColor = Color.parseColor(configModel.statusBarColor[0]);
                int statusBarNightColor = Color.parseColor(configModel.statusBarColor[1]);
                statusBarDrawable = new ColorDrawable(statusBarColor);
                statusBarNigthDrawable = new ColorDrawable(statusBarNightColor);
            } catch (Exception e) {
                Logger.d(TAG, "feedtop status bar color parse error");
                return false;
            }
        }else {
            File file = new File(resDir, "search_status_bar_background.9.png");
            File nightFile = new File(resDir, "search_status_bar_background_night.9.png");
            statusBarDrawable = ImageUtils.buildNinepatchDrawable(file);
            statusBarNigthDrawable = ImageUtils.buildNinepatchDrawable(nightFile);
        }
        // Both variants are required; if one is missing, nothing is stored on styleConfig for the
        // status bar.
        if((statusBarDrawable == null) || (statusBarNigthDrawable == null) ){
            Logger.d(TAG, "feedtop status bar bg error");
            return false;
        }
        styleConfig.statusBarDrawable = statusBarDrawable;
        styleConfig.statusBarNightDrawable = statusBarNigthDrawable;
        File file = new File(resDir, "search_background.9.png");
        File nightFile = new File(resDir, "search_background_night.9.png");
        // normalIcon takes the day search background, and pressedIcon takes the night one.
        styleConfig.normalIcon = ImageUtils.buildNinepatchDrawable(file);
        styleConfig.pressedIcon = ImageUtils.buildNinepatchDrawable(nightFile);
        if ((styleConfig.normalIcon == null) || (styleConfig.pressedIcon == null)) {
            return false;
        }
        // textColor must have exactly two entries: index 0 becomes normalColor and index 1 becomes
        // pressedColor. A parse failure on either returns false.
        if ((configModel.searchUIConfigModel == null) || (configModel.searchUIConfigModel.textColor == null) || (configModel.searchUIConfigModel.textColor.length != 2)) {
            Logger.d(TAG, "feedtop model text color error");
            return false;
        }
        try {
            styleConfig.normalColor = Color.parseColor(configModel.searchUIConfigModel.textColor[0]);
            styleConfig.pressedColor = Color.parseColor(configModel.searchUIConfigModel.textColor[1]);
            return true;
        } catch (Exception e) {
            Logger.d(TAG, "feedtop text color parse error");
            return false;
        }
    }

    private boolean loadSearchIconResources(TopBarSearchConfig searchConfig, File resDir) {
        if ((searchConfig == null) || (resDir == null) || (!resDir.exists())) {
            return false;
        }
        File normalFile = new File(resDir, "normal_search.png");
        File nomlaPressFile = new File(resDir, "normal_search_pressed.png");
        File nightFile = new File(resDir, "normal_search_night.png");
        File nightPressFile = new File(resDir, "normal_search_night_pressed.png");
        // Each icon is a stateful drawable built from a base image and its pressed image;
        // searchNormalIcon uses the day pair and searchPressedIcon uses the night pair.
        searchConfig.searchNormalIcon = ImageUtils.buildStatefulDrawable(normalFile, nomlaPressFile);
        searchConfig.searchPressedIcon = ImageUtils.buildStatefulDrawable(nightFile, nightPressFile);
        return (searchConfig.searchNormalIcon != null) && (searchConfig.searchPressedIcon != null);
    }

    private boolean loadNormalResources(TopBarBaseConfig baseConfig, File resDir) {
        if ((baseConfig == null) || (resDir == null) || (!resDir.exists())) {
            return false;
        }
        // When normalUIConfigModel is absent, the text colors are skipped and stateColors is left
        // untouched, so only the images decide the result.
        if (configModel.normalUIConfigModel != null) {
            baseConfig.enabled = configModel.normalUIConfigModel.statusBarLight;
            // Exactly four color strings are required, parsed in order into stateColors.
            if ((configModel.normalUIConfigModel.textColor == null) || (configModel.normalUIConfigModel.textColor.length != 4)) {
                return false;
            }
            String[] textColors = configModel.normalUIConfigModel.textColor;
            try {
                int[] stateColors = new int[4];
                stateColors[0] = Color.parseColor(textColors[0]);
                stateColors[1] = Color.parseColor(textColors[1]);
                stateColors[2] = Color.parseColor(textColors[2]);
                stateColors[3] = Color.parseColor(textColors[3]);
                // The array is assigned only after all four parse, so one bad string leaves the
                // previous stateColors in place and returns false.
                baseConfig.stateColors = stateColors;
            } catch (Exception e) {
                return false;
            }
        }
        File normalFile = new File(resDir, "normal_status_bar_background.png");
        File nightFile = new File(resDir, "normal_status_bar_background_night.png");
        // Status bar images are built with the screen width and the status bar height as their
        // size.
        Drawable statusNormalDrawable = ImageUtils.buildDrawable(normalFile, UIUtils.getScreenWidth(context), UIUtils.getStatusBarHeight(context));
        Drawable statusNightDrawable = ImageUtils.buildDrawable(nightFile, UIUtils.getScreenWidth(context), UIUtils.getStatusBarHeight(context));
        if ((statusNormalDrawable == null) || (statusNightDrawable == null)) {
            return false;
        }
        baseConfig.statusBarDrawable = statusNormalDrawable;
        baseConfig.statusBarNightDrawable = statusNightDrawable;
        File bgNormalFile = new File(resDir, "normal_background.png");
        File bgNightFile = new File(resDir, "normal_background_night.png");
        // Backgrounds are built with the screen width and a height of 44dp converted to pixels.
        baseConfig.normalBackground = ImageUtils.buildDrawable(bgNormalFile, UIUtils.getScreenWidth(context), (int)UIUtils.dip2Px(context, 44.0F));
        baseConfig.pressedBackground = ImageUtils.buildDrawable(bgNightFile, UIUtils.getScreenWidth(context), (int)UIUtils.dip2Px(context, 44.0F));
        return (baseConfig.normalBackground != null) && (baseConfig.pressedBackground != null);
    }

    private boolean loadAddChannelResources(AddChannelConfig addChannelConfig, File resDir) {
        // Unlike the other loaders, this one does not check resDir or its argument first. Callers
        // pass freshly created configs, and the result is false when any of the four drawables
        // comes back null.
        File normalFile = new File(resDir, "normal_add.png");
        File normalPressFile = new File(resDir, "normal_add_pressed.png");
        File nightFile = new File(resDir, "normal_add_night.png");
        File nightPressFile = new File(resDir, "normal_add_night_pressed.png");
        addChannelConfig.normalIcon = ImageUtils.buildStatefulDrawable(normalFile, normalPressFile);
        addChannelConfig.nightIcon = ImageUtils.buildStatefulDrawable(nightFile, nightPressFile);
        if ((addChannelConfig.normalIcon == null) || (addChannelConfig.nightIcon == null)) {
            Logger.d(TAG, "add channel is null");
            return false;
        }
        File normalBgFile = new File(resDir, "normal_add_background.png");
        File nightBgFile = new File(resDir, "normal_add_background_night.png");
        addChannelConfig.addBackground = ImageUtils.buildDrawable(normalBgFile);
        addChannelConfig.addNightBackground = ImageUtils.buildDrawable(nightBgFile);
        if ((addChannelConfig.addBackground == null) || (addChannelConfig.addNightBackground == null)) {
            Logger.d(TAG, "add channel bg is null");
            return false;
        }
        return true;
    }

    /**
     * 检测是否需要下载新配置
     */
    public boolean onConfigReceived(JSONObject configJson) {
        // Every path returns false; a download only starts as a side effect.
        if (configJson == null) {
            Logger.d(TAG, "received JSONObject is null");
            return false;
        }
        // The comparison is by exact string, so a reordered but equivalent JSON is not treated as
        // the same. The version check below then decides.
        receivedConfig = configJson.toString();
        if (receivedConfig.equals(localConfig)) {
            Logger.d(TAG, "received config is same as local");
            return false;
        }
        try {
            TopBarConfig.TopbarConfigModel receivedConfigModel = JsonParser.getInstance().fromJson(receivedConfig, TopBarConfig.TopbarConfigModel.class);
            if (receivedConfigModel == null) {
                Logger.d(TAG, "receivedConfigModel parse error");
                return false;
            }
            int receivedVersion = receivedConfigModel.version;
            // Example: with local version 5, a received version 6 that has a URL starts a
            // download, while version 5 or lower is ignored even if its content differs. A
            // download does not raise localVersion, so the same payload received again starts
            // another download once the earlier task has finished.
            if (receivedVersion > localVersion) {
                Logger.d(TAG, "receivedVersion is large than local && receivedVersion = " + receivedVersion);
                if (!TextUtils.isEmpty(receivedConfigModel.url))
                    startDownload(receivedConfigModel);
            }
        }catch (Exception e){

        }
        return false;
    }

    /**
     * 开始线程下载特定配置
     */
    private void startDownload(TopBarConfig.TopbarConfigModel configModel) {
        // The flag is a plain field; it is set here and cleared in onPostExecute, which AsyncTask
        // runs on the main thread.
        if (downloading) {
            return;
        }
        downloading = true;
        new ConfigDownloadTask(configModel).execute(new Void[0]);
    }

    /**
     * 检测是否在显示期限内
     */
    private boolean isWithinTimeRange(long currentTime) {
        // A bound of zero or below means there is no window, so the config is never treated as in
        // range.
        if ((startTime <= 0L) || (endTime <= 0L)) {
            return false;
        }
        // startTime and endTime are in seconds, currentTime in milliseconds
        return (endTime * 1000L >= currentTime) && (startTime * 1000L <= currentTime);
    }

    public boolean isTopbarValid() {
        // Reflects only the result of the single applyConfig run, or false if none ran.
        return topbarValid;
    }

    /**
     * 下载导航配置任务
     */
    private class ConfigDownloadTask extends AsyncTask<Void, Void, Void>{
        /**
         * Holds the received model; it shadows the outer configModel field, so background work
         * never reads the local model.
         */
        private TopBarConfig.TopbarConfigModel configModel;

        public ConfigDownloadTask(TopBarConfig.TopbarConfigModel configModel){
            this.configModel = configModel;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // A leftover zip with this version's name is removed first; if it cannot be deleted,
            // the task stops.
            File destFile = new File(configDir, configModel.version + ".zip");
            if (destFile.exists()) {
                if(!destFile.delete()){
                    return null;
                }
            }
            // The folder for this version is emptied and removed, so that old and new files are
            // not mixed after unpacking.
            File parseDir = new File(configDir, String.valueOf(configModel.version));
            if (parseDir.exists()) {
                if(parseDir.isDirectory()){
                    // Children are deleted along with their contents.
                    File[] listFiles = parseDir.listFiles();
                    if(listFiles != null){
                        for (File file : listFiles) {
                            TabConfigManager.deleteRecursively(file);
                        }
                    }
                }
                parseDir.delete();
            }
            boolean downloadResult = false;
            try {
                // The file is saved as "<version>.zip" in configDir, the same path as destFile.
                // Either an exception or a false result ends the task.
                downloadResult = NetworkUtils.downloadFile(3145728, configModel.url, configDir.getAbsolutePath(),
                        null, configModel.version + ".zip", null, null,
                        null, null, null, null);
            } catch (Exception e) {
                return null;
            }
            if(!downloadResult){
                return null;
            }
            String downLocalMD5 = DigestUtils.md5Hex(destFile);
            // The downloaded zip's MD5 hex is compared case-insensitively with the checksum; a
            // missing checksum counts as a mismatch, and the zip stays on disk.
            if(configModel.checksum == null || !configModel.checksum.equalsIgnoreCase(downLocalMD5)){
                Logger.e(TAG, "MD5 error, 下发的 " + configModel.checksum + " 本地的 "+ downLocalMD5);
                return null;
            }
            // The version folder must be created fresh here; if that fails, nothing is unpacked.
            if(!parseDir.mkdir()){
                return null;
            }
            try {
                // The extractor comes from ServiceManager. Without one, the folder stays empty,
                // and unpack errors are only logged.
                ZipExtractor zipExtractor = ServiceManager.getService(ZipExtractor.class);
                if(zipExtractor != null){
                    zipExtractor.extract(destFile, parseDir);
                }
            }catch (Exception e){
                Logger.e(TAG, "unzip error");
            }
            // Nothing here changes localVersion, localConfig or the applied config; the unpacked
            // folder is read only when a config with this version is later loaded and applied.
            return null;
        }

        @Override
        protected void onPostExecute(Void param)
        {
            // Runs after every return of doInBackground, including the early ones, so a failed
            // attempt does not block a later download.
            downloading = false;
        }
    }
}
