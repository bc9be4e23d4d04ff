/*
 * Keeps plugin update and delete lists in step between a remote check URL, a shared preferences
 * file and downloaded plugin files, for every process of the app. In the main process a background
 * check fetches a JSON list, merges it into two static concurrent maps, deletes stale files and
 * persists everything; a main-looper message then starts one download task per pending item.
 * Download callbacks come back as handler messages that store each item's size, etag and status
 * and count down the outstanding downloads. Other processes only load the persisted state and try
 * to install, unless an update is flagged as running. The singleton must be created with init
 * before getInstance is used.
 */
package com.bytedance.common.plugin.framework.update;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.bytedance.common.plugin.PluginManager;
import com.bytedance.common.plugin.framework.PluginFramework;
import com.bytedance.common.plugin.framework.model.DeletePluginItem;
import com.bytedance.common.plugin.framework.model.PluginInfo;
import com.bytedance.common.plugin.framework.model.PluginItem;
import com.bytedance.common.plugin.framework.model.ProcessType;
import com.bytedance.common.plugin.framework.util.UrlScheme;
import com.bytedance.common.plugin.framework.util.UrlUtils2;
import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.NetworkUtils;
import com.bytedance.common.utility.StringUtils;
import com.bytedance.common.utility.prefs.EditorUtils;
import com.bytedance.common.utility.collection.WeakHandler;
import com.bytedance.common.utility.concurrent.AsyncTaskUtils;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements DownloadCallback so each PluginUpdateDownloader can report back to this helper, and
 * WeakHandler.IHandler so messages on the main looper reach handleMsg.
 */
public class PluginUpdateHelper implements DownloadCallback,WeakHandler.IHandler {

    /**
     * Holds the application context from the constructor, so the long-lived singleton does not
     * keep the context that init was called with.
     */
    private Context context;

    /**
     * Sent as update_version_code only when positive; checkUpdate also uses it to hold back server
     * items whose target_version is higher.
     */
    private int updateVersionCode;
    /**
     * Sent as manifest_version_code only when positive.
     */
    private int manifestVersionCode;

    /**
     * Package name to pending update item, shared by all code in this process; filled by loadData
     * and rebuilt by checkUpdate. It is a concurrent map so background tasks can iterate it while
     * the main thread reads and changes items.
     */
    private static Map<String, PluginItem> updatePluginItemMap = new ConcurrentHashMap<String, PluginItem>();
    /**
     * Package name to pending delete item, filled and rebuilt the same way as the update map.
     */
    private static Map<String, DeletePluginItem> deletePluginItemMap = new ConcurrentHashMap<String, DeletePluginItem>();

    /**
     * The check URL used by the last successful check, persisted under plugin_check_url;
     * tryHandleUpdate compares it with the current URL to decide whether stored state must be
     * reset.
     */
    private String checkUrl = null;
    /**
     * files/ss_plugins in internal storage; fetchPluginJson writes ss_plugin.json here.
     */
    private static String internalPluginDir;
    /**
     * Download location for plugin files; it falls back to the internal plugin path, and is null
     * if even that fails, in which case deleteStaleFiles does nothing.
     */
    private static String externalPluginDir;

    /**
     * True while an update round is flagged as unfinished; non-main processes skip installing
     * while it is set, and it is persisted as plugin_updating.
     */
    private boolean pluginUpdating = false;
    /**
     * Downloads still outstanding in the current round, persisted as plugin_updated_count; -1
     * after construction or a reset means no round has stored a count yet.
     */
    private int pluginUpdatedCount = -1;

    private ProcessType processType;

    /**
     * Both the update and nothing results of a check lead to downloadPlugins; the download codes
     * carry an Object[] payload in msg.obj.
     */
    private static final int MSG_PLUGIN_UPDATE = 0;
    private static final int MSG_PLUGIN_NOTHING = 1;
    private static final int MSG_PLUGIN_DOWNLOAD_PROGRESS = 2;
    private static final int MSG_PLUGIN_DOWNLOAD_SIZE = 3;
    private static final int MSG_PLUGIN_DOWNLOAD_STATUS = 4;

    /**
     * The running background download scan; downloadPlugins starts no new scan while this one is
     * unfinished.
     */
    private AsyncTask updateTask;

    /**
     * Set once loadData has run, so later calls do not read the preferences again unless a reload
     * is forced.
     */
    boolean initialized = false;

    /**
     * Bound to the main looper, so handleMsg and the posted kill runnable always run on the main
     * thread.
     */
    protected final WeakHandler handler = new WeakHandler(Looper.getMainLooper(), this);
    private UpdateCallback callback;

    private static PluginUpdateHelper instance;
    /**
     * Registered at the end of the constructor so that regained network restarts downloads.
     */
    private ConnectivityReceiver connectivityReceiver = new ConnectivityReceiver();
    /**
     * True while a background update check runs, so startUpdateCheck does not start a second one.
     */
    private AtomicBoolean checking = new AtomicBoolean(false);

    /**
     * Order matters: directories are set before any install or check uses them, and onInit runs
     * before the first install attempt. startInstall returns at once in the main process and
     * startUpdateCheck returns at once in the others, so each process takes one path.
     */
    private PluginUpdateHelper(Context context, int updateVersionCode,int manifestVersionCode, ProcessType processType,UpdateCallback callback){
        this.context = context.getApplicationContext();
        this.updateVersionCode = updateVersionCode;
        this.manifestVersionCode = manifestVersionCode;
        this.processType = processType;

        // Static, but written only here; the singleton guard in init means this runs once per
        // process.
        internalPluginDir = this.context.getFilesDir() + "/ss_plugins";

        try {
            // Any failure while building or creating the external directory falls back to the
            // internal plugin path.
            externalPluginDir = android.os.Environment.getExternalStorageDirectory().getPath() +
                    "/Android/data/" + this.context.getPackageName() + "/files/plugins";

            File pluginDir = new File(externalPluginDir);

            if (!pluginDir.exists()) {
                pluginDir.mkdirs();
            }
        } catch (Throwable e) {
            try {
                externalPluginDir = this.context.getFilesDir() + "/ss_plugins";
            } catch (Exception e1) {
                externalPluginDir = null;
            }
        }

        this.callback = callback;
        if(this.callback!=null){
            this.callback.onInit();
        }

        // Only non-main processes listen for the kill broadcast, because the main process is the
        // one that sends it from tryHandleUpdate.
        if (ProcessType.MAIN != processType) {
            registerKillReceiver();
        }

        startInstall(false);
        startUpdateCheck();

        //连接广播接受者监听连接状态
        this.context.registerReceiver(connectivityReceiver,new IntentFilter(
                ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Double-checked locking on the class; once an instance exists, later calls return it and
     * ignore their arguments.
     */
    public static PluginUpdateHelper init(Context context, int updateVersionCode,
                                          int manifestVersionCode, ProcessType processType, UpdateCallback callback) {
        if (null == instance) {
            synchronized (PluginUpdateHelper.class) {
                if (null == instance) {
                    instance = new PluginUpdateHelper(context, updateVersionCode,
                            manifestVersionCode, processType, callback);
                }
            }
        }
        return instance;
    }

    /**
     * Throws IllegalStateException until init has created the instance.
     */
    public static PluginUpdateHelper getInstance() {
        if (null == instance)
            throw new IllegalStateException("PluginUpdateHelper not init");
        return instance;
    }

    /**
     * Registers KillAppReceiver so that only senders holding the package-prefixed KILL_APPLICATION
     * permission can reach it; any failure is printed and registration is skipped.
     */
    private void registerKillReceiver() {
        try {
            BroadcastReceiver broadcastReceiver = new KillAppReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.bytedance.common.plugin.framework.update.killApplication");
            context.registerReceiver(broadcastReceiver, intentFilter,
                    context.getPackageName() + ".permission.KILL_APPLICATION", null);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Broadcasts the kill action, delivered only to receivers holding the same package-prefixed
     * permission; failures are ignored.
     */
    private void sendKillBroadcast() {
        try {
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction("com.bytedance.common.plugin.framework.update.killApplication");
            context.sendBroadcast(intent, context.getPackageName() + ".permission.KILL_APPLICATION");
        } catch (Throwable e) {
        }
    }

    /**
     * Runs on the main thread; exceptions in each case are swallowed so a malformed payload cannot
     * break the handler.
     */
    @Override
    public void handleMsg(Message msg) {
        if (null == msg)
            return;

        try {
            switch (msg.what) {
                // Both outcomes start downloadPlugins, so items already loaded from preferences
                // are still downloaded when a check fails or returns nothing.
                case MSG_PLUGIN_UPDATE:
                case MSG_PLUGIN_NOTHING:
                    downloadPlugins();
                    break;
                case MSG_PLUGIN_DOWNLOAD_PROGRESS:
                    try {
                        // Payload is packageName, bytes so far and content length; it is only
                        // logged.
                        if (msg.obj != null && msg.obj instanceof Object[]) {
                            Object[] params = (Object[]) msg.obj;
                            String packageName = (String) params[0];
                            Integer byteSoFar = (Integer) params[1];
                            Integer contentLength = (Integer) params[2];
                            if (Logger.debug()) {
                                Logger.d("PluginUpdateHelper", "packageName = " + packageName
                                        + " byteSoFar = " + byteSoFar
                                        + " contentLength = " + contentLength);
                            }
                        }
                    } catch (Exception e) {
                    }
                    break;
                // Payload is packageName, size and etag; they are stored on the pending item and
                // persisted, and PluginDownloadTask passes them to downloadFile on later attempts.
                case MSG_PLUGIN_DOWNLOAD_SIZE:
                    try {
                        if (msg.obj != null && msg.obj instanceof Object[]) {
                            Object[] params = (Object[]) msg.obj;
                            String packageName = (String) params[0];
                            Integer size = (Integer) params[1];
                            String eTag = (String) params[2];
                            if (Logger.debug()) {
                                Logger.d("PluginUpdateHelper", "packageName = " + packageName
                                        + " size = " + size
                                        + " etag = " + eTag);
                            }
                            // Callbacks for a package that is no longer pending are ignored.
                            PluginItem pluginItem = updatePluginItemMap.get(packageName);
                            if (null != pluginItem) {
                                pluginItem.size = size;
                                pluginItem.etag = eTag;
                                saveItem(pluginItem);
                            }
                        }
                    } catch (Exception e) {
                    }
                    break;
                // Payload is packageName and a DownloadStatus; every status is stored and
                // persisted, and only success changes the outstanding count.
                case MSG_PLUGIN_DOWNLOAD_STATUS:
                    try {
                        if (msg.obj != null && msg.obj instanceof Object[]) {
                            Object[] params = (Object[]) msg.obj;
                            String packageName = (String) params[0];
                            DownloadStatus downloadStatus = (DownloadStatus) params[1];
                            if (Logger.debug()) {
                                Logger.d("PluginUpdateHelper", "packageName = " + packageName
                                        + " DownloadStatus = " + downloadStatus.getTypeValue());
                            }
                            PluginItem pluginItem = updatePluginItemMap.get(packageName);
                            if (null != pluginItem) {
                                pluginItem.downloadStatus = downloadStatus;
                                saveItem(pluginItem);
                                // Example: a scan started three downloads, so the count is 3;
                                // successes take it to 2, 1 and then 0, and the last one also
                                // clears plugin_updating. With the count already 0 and the flag
                                // still set, only the flag is cleared; with the count at -1
                                // nothing is written.
                                if (downloadStatus == DownloadStatus.STATUS_SUCCESSFUL) {
                                    boolean shouldSave = false;
                                    // Locked on the class because the download scan writes
                                    // pluginUpdatedCount under the same lock from a background
                                    // thread.
                                    synchronized (PluginUpdateHelper.class) {
                                        SharedPreferences prefs = getPrefs();
                                        SharedPreferences.Editor editor = prefs.edit();

                                        if (pluginUpdatedCount > 0) {
                                            pluginUpdatedCount--;
                                            if (pluginUpdatedCount == 0) {
                                                pluginUpdating = false;
                                                editor.putBoolean("plugin_updating", pluginUpdating);
                                            }
                                            editor.putInt("plugin_updated_count", pluginUpdatedCount);
                                            shouldSave = true;
                                        } else if (pluginUpdatedCount == 0 && pluginUpdating) {
                                            pluginUpdating = false;
                                            editor.putBoolean("plugin_updating", pluginUpdating);
                                            shouldSave = true;
                                        }

                                        if (shouldSave) {
                                            EditorUtils.apply(editor);
                                        }
                                        if (Logger.debug()) {
                                            Logger.d("PluginUpdateHelper", "save_download_status mPluginUpdating = "
                                                    + pluginUpdating + " mPluginUpdateCount = " +
                                                    pluginUpdatedCount);
                                        }
                                    }

                                    // The callback runs only after the new count and flag have
                                    // been handed to the editor.
                                    if (callback != null) {
                                        callback.onDownloadSuccess(pluginItem.packageName);
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                    }
                    break;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * Hooks for the host: onInit during construction, onTryInstall after each install attempt, and
     * onDownloadSuccess with the package name once a download completes.
     */
    public interface UpdateCallback {
        void onInit();

        void onTryInstall(boolean checkOdex);

        void onDownloadSuccess(String pluginName);
    }

    /**
     * Used by non-main processes: loads persisted state the first time, or again when checkOdex is
     * true, and returns while an update round is flagged. Only processes whose type value is below
     * MAIN's then try to install.
     */
    public void startInstall(boolean checkOdex) {
        try {
            if (ProcessType.MAIN == processType) {
                return;
            }

            if (!initialized || checkOdex) {
                loadData();
                initialized = true;
            }

            if (pluginUpdating) {
                return;
            }

            if (processType.getTypeValue() < ProcessType.MAIN.getTypeValue()) {
                tryInstall(checkOdex);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks PluginManager to update its plugin items and then tells the callback, passing checkOdex
     * through; both startInstall and startUpdateCheck call it.
     */
    public void tryInstall(boolean checkOdex) {
        if (Logger.debug()) {
            Logger.d("PluginUpdateHelper", "handleTryInstall");
        }
        PluginManager.updatePluginItems();

        if (callback != null) {
            callback.onTryInstall(checkOdex);
        }
    }

    /**
     * Main process only. Returns without work if the plugin dependency forbids downloads or an
     * earlier scan has not finished, so a connectivity change during a scan does not start
     * duplicate downloads.
     */
    private void downloadPlugins() {
        if (ProcessType.MAIN != processType) {
            return;
        }

        try {
            if (Logger.debug()) {
                Logger.d("PluginUpdateHelper", "handlePluginDownload");
            }

            if (!PluginManager.getPluginDepend().isDownloadAllowed(context)) {
                return;
            }

            if (null == updatePluginItemMap) {
                return;
            }

            if (null != updateTask && updateTask.getStatus() != AsyncTask.Status.FINISHED) {
                return;
            }

            // Walks the pending items in the background, starts a PluginDownloadTask for each one
            // whose shouldDownload is true, and stores how many were started as the outstanding
            // count.
            updateTask = new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    int count = 0;
                    try {
                        Iterator<Map.Entry<String, PluginItem>> iter =
                                updatePluginItemMap.entrySet().iterator();
                        while (iter.hasNext()) {
                            Map.Entry<String, PluginItem> entry = iter.next();

                            PluginItem pluginItem = entry.getValue();
                            if (null != pluginItem && pluginItem.shouldDownload()) {
                                Logger.d("PluginUpdateHelper", "startDownload = " + pluginItem.packageName);
                                count++;
                                startDownload(pluginItem);
                            }
                        }

                        // The count is written only when positive, so a scan that starts nothing
                        // leaves the previous count and flag as they were.
                        if (count > 0) {
                            synchronized (PluginUpdateHelper.class) {
                                pluginUpdatedCount = count;

                                SharedPreferences prefs = getPrefs();
                                SharedPreferences.Editor editor = prefs.edit();

                                editor.putInt("plugin_updated_count", pluginUpdatedCount);

                                EditorUtils.apply(editor);
                            }
                        }
                        if (Logger.debug()) {
                            Logger.d("PluginUpdateHelper", "handlePluginDownload mPluginUpdating = " +
                                    pluginUpdating + " mPluginUpdateCount = " + pluginUpdatedCount);
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    // Clears the field from the background thread so the next downloadPlugins call
                    // may start a new scan.
                    updateTask = null;
                    return null;
                }
            };


            AsyncTaskUtils.executeAsyncTask(updateTask, new Void[0]);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes one item through its own save with a fresh editor and the true flag; this method does
     * not apply the editor itself, and any error is printed.
     */
    private void saveItem(PluginItem pluginItem) {
        if (null == pluginItem) {
            return;
        }

        try {
            SharedPreferences prefs = getPrefs();
            SharedPreferences.Editor editor = prefs.edit();
            pluginItem.save(editor, true);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns only items whose isUpdateReady is true, and returns null rather than an empty list
     * when there are none.
     */
    public static List<PluginItem> getUpdatePlugins() {
        if (null == updatePluginItemMap) {
            return null;
        }

        List<PluginItem> items = null;

        try {
            Iterator<Map.Entry<String, PluginItem>> iter =
                    updatePluginItemMap.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, PluginItem> entry = iter.next();

                PluginItem pluginItem = entry.getValue();
                if (null != pluginItem && pluginItem.isUpdateReady()) {
                    if (null == items) {
                        items = new ArrayList<PluginItem>();
                    }
                    items.add(pluginItem);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return items;
    }

    /**
     * Looks up one pending item by package name; null when absent or on error.
     */
    public static PluginItem getUpdatePlugin(String packageName) {
        if (null == updatePluginItemMap) {
            return null;
        }

        try {
            return updatePluginItemMap.get(packageName);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return null;
    }


    /**
     * Returns every non-null delete item, or null when there are none.
     */
    public static List<DeletePluginItem> getDeletePlugins() {
        if (null == deletePluginItemMap) {
            return null;
        }

        List<DeletePluginItem> items = null;

        try {
            Iterator<Map.Entry<String, DeletePluginItem>> iter =
                    deletePluginItemMap.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, DeletePluginItem> entry = iter.next();

                DeletePluginItem pluginItem = entry.getValue();
                if (null != pluginItem) {
                    if (null == items) {
                        items = new ArrayList<DeletePluginItem>();
                    }
                    items.add(pluginItem);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return items;
    }

    /**
     * Deletes any previous ss_plugin.json first so a failed download cannot return stale content;
     * returns an empty string when downloadFile reports failure, otherwise the text read back from
     * the file.
     */
    private static String fetchPluginJson(int updateType, String reqUrl) throws Exception {
        File pluginJsonDir = new File(internalPluginDir);
        if (!pluginJsonDir.exists()) {
            pluginJsonDir.mkdirs();
        }

        if (!pluginJsonDir.isDirectory()) {
            Logger.w("PluginUpdateHelper", "ss_plugin_json dir not exists");
        }

        File localFile = new File(internalPluginDir, "ss_plugin.json");
        if (localFile.exists()) {
            localFile.delete();
        }

        if (!PluginManager.getPluginDepend().downloadFile(updateType, reqUrl, internalPluginDir, "ss_plugin.json")) {
            return "";
        }
        return PluginManager.getPluginDepend().readFile(localFile);
    }

    /**
     * Main process only. Returns true only when the server answers with message success and both
     * lists were merged, cleaned up and saved; any exception is logged and gives false.
     */
    boolean checkUpdate() {
        if (ProcessType.MAIN != processType) {
            return false;
        }

        if (Logger.debug()) {
            Logger.d("PluginUpdateHelper", "checkUpdate");
        }

        try {
            String baseUrl = PluginManager.getPluginDepend().getCheckUrl();
            if (TextUtils.isEmpty(baseUrl)) {
                return false;
            }

            checkUrl = baseUrl;

            // LinkedHashMap keeps the parameters in the order they are added when buildUrl builds
            // the URL.
            Map<String, String> paramMap = new LinkedHashMap<String, String>();

            if (updateVersionCode > 0) {
                paramMap.put("update_version_code", String.valueOf(updateVersionCode));
            }

            if (manifestVersionCode > 0) {
                paramMap.put("manifest_version_code", String.valueOf(manifestVersionCode));
            }

            List<PluginInfo> pluginInfoList = PluginFramework.getInstalledPlugins();
            JSONArray jsonArray = new JSONArray();

            // Reports each installed plugin as package_name and apk_version_code; a plugin whose
            // entry throws is left out.
            for (PluginInfo pluginInfo : pluginInfoList) {
                JSONObject pluginItemJson = null;

                try {
                    if (null != pluginInfo) {
                        pluginItemJson = new JSONObject();

                        pluginItemJson.put("package_name", pluginInfo.packageName);
                        pluginItemJson.put("apk_version_code", pluginInfo.packageInfo.versionCode);
                    }

                    if (null != pluginItemJson) {
                        jsonArray.put(pluginItemJson);
                    }
                } catch (Exception e) {
                }
            }

            // plugin_items is sent only when at least one installed plugin was reported.
            if (null != jsonArray && jsonArray.length() > 0) {
                paramMap.put("plugin_items", jsonArray.toString());
            }

            // The current time makes the URL differ on every call.
            paramMap.put("time", String.valueOf(System.currentTimeMillis()));

            String url = PluginManager.getPluginDepend().buildUrl(baseUrl, paramMap);
            String jsonString = fetchPluginJson(8192, url);
            if (TextUtils.isEmpty(jsonString)) {
                return false;
            }

            JSONObject resultJson = new JSONObject(jsonString);
            String message = resultJson.getString("message");

            boolean success = "success".equals(message);
            if (!success) {
                return false;
            }

            JSONObject dataJson = resultJson.getJSONObject("data");
            JSONArray updateJsonArray = dataJson.optJSONArray("update_plugins");
            JSONArray deleteJsonArray = dataJson.optJSONArray("delete_plugins");

            // Built fresh and swapped in afterwards, so packages missing from the response drop
            // out of the pending list.
            Map<String, PluginItem> updatePluginItems = new ConcurrentHashMap<String, PluginItem>();
            if (null != updateJsonArray) {
                for (int idx = 0; idx < updateJsonArray.length(); idx++) {
                    JSONObject pluginJson = updateJsonArray.getJSONObject(idx);

                    // optInt gives 0 when target_version is missing, so such items are never held
                    // back. Example: updateVersionCode 600 and target_version 650 keep only the
                    // entry already pending for that package, if any; with updateVersionCode 0 the
                    // filter is off.
                    int targetVersion = pluginJson.optInt("target_version");
                    PluginItem pluginItem = PluginItem.fromJson(pluginJson);

                    // Items targeting a newer app version keep only what is already known
                    if (updateVersionCode > 0 && updateVersionCode < targetVersion) {
                        if (null != pluginItem) {
                            if (updatePluginItemMap.containsKey(pluginItem.packageName)) {
                                updatePluginItems.put(pluginItem.packageName, updatePluginItemMap.get(pluginItem.packageName));
                            }
                        }
                        continue;
                    }

                    if (null == pluginItem || !pluginItem.isValid()) {
                        continue;
                    }

                    if (Logger.debug()) {
                        Logger.d("PluginUpdateHelper", "pluginItem = " + pluginItem.packageName);
                    }

                    // The baseline for comparison is the pending item, or else whatever
                    // PluginManager.findPluginItem returns for the package.
                    PluginItem serverPluginItem = updatePluginItemMap.get(pluginItem.packageName);
                    if (null == serverPluginItem) {
                        serverPluginItem = PluginManager.findPluginItem(pluginItem.packageName);
                    }

                    // shouldStay decides whether the server item replaces the baseline; if not,
                    // the baseline is kept when there is one, otherwise the package is dropped.
                    if (pluginItem.shouldStay(serverPluginItem)) {

                        if (Logger.debug()) {
                            Logger.d("PluginUpdateHelper", "pluginItem shouldStay");
                        }

                        updatePluginItems.put(pluginItem.packageName, pluginItem);
                    } else {
                        if (null != serverPluginItem) {
                            updatePluginItems.put(serverPluginItem.packageName, serverPluginItem);
                        }
                    }
                }
            }

            // Contents are replaced in place, so the static map object itself stays the same.
            updatePluginItemMap.clear();
            updatePluginItemMap.putAll(updatePluginItems);

            // Delete items are merged the same way, but their baseline comes only from the
            // previous delete map.
            Map<String, DeletePluginItem> deletePluginItems = new ConcurrentHashMap<String, DeletePluginItem>();
            if (null != deleteJsonArray) {
                for (int idx = 0; idx < deleteJsonArray.length(); idx++) {
                    JSONObject pluginJson = deleteJsonArray.getJSONObject(idx);

                    DeletePluginItem deletePluginItem = DeletePluginItem.fromJson(pluginJson);
                    if (null == deletePluginItem || !deletePluginItem.isValid()) {
                        continue;
                    }

                    DeletePluginItem serverDeletePluginItem = deletePluginItemMap.get(deletePluginItem.packageName);

                    if (deletePluginItem.shouldStay(serverDeletePluginItem)) {
                        deletePluginItems.put(deletePluginItem.packageName, deletePluginItem);
                    } else {
                        if (null != serverDeletePluginItem) {
                            deletePluginItems.put(serverDeletePluginItem.packageName, serverDeletePluginItem);
                        }
                    }
                }
            }

            deletePluginItemMap.clear();
            deletePluginItemMap.putAll(deletePluginItems);

            if (Logger.debug()) {
                Logger.d("PluginUpdateHelper", "sUpdatePluginItemMap size = " + updatePluginItemMap.size() +
                        " sDeletePluginItemMap size = " + deletePluginItemMap.size());
            }

            // Stale files are found from the merged map, so this must run after the swap; saveData
            // then rewrites the whole preferences file.
            deleteStaleFiles();

            saveData();

            return true;
        } catch (Throwable e1) {
            Logger.w("PluginUpdateHelper", "check update error: " + e1);
        }

        return false;
    }

    /**
     * Deletes every .pl file in the external plugin directory that no pending item names as its
     * local file. Example: the directory holds a.pl and b.pl and the only pending item's local
     * file is a.pl, so b.pl is deleted. Nothing is deleted when the map is empty.
     */
    private void deleteStaleFiles() {
        if (null == updatePluginItemMap || updatePluginItemMap.isEmpty()) {
            return;
        }

        if (StringUtils.isEmpty(externalPluginDir)) {
            return;
        }

        try {
            File files = new File(externalPluginDir);
            if (!files.exists()) {
                return;
            }

            File[] fileArray = files.listFiles();
            Set<String> pluginFiles = new LinkedHashSet<String>();

            for (File file : fileArray) {
                if (file.isDirectory()) {
                    continue;
                }

                // Matching is by absolute path string, so a file is kept only if getLocalFile
                // returns the same absolute path.
                String docFile = file.getAbsolutePath();
                if (docFile.endsWith(".pl")) {
                    pluginFiles.add(docFile);
                }
            }

            Iterator<Map.Entry<String, PluginItem>> iter =
                    updatePluginItemMap.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, PluginItem> entry = iter.next();
                if (null == entry) {
                    continue;
                }

                PluginItem pluginItem = entry.getValue();
                String localFile = pluginItem.getLocalFile(externalPluginDir);
                pluginFiles.remove(localFile);
            }

            Iterator<String> siter = pluginFiles.iterator();
            while (siter.hasNext()) {
                String fileName = siter.next();
                File file = new File(fileName);
                file.delete();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Main process only and skipped while a check is running. The first call loads persisted state
     * and handles a changed check URL under the instance lock, then every call tries an install
     * and starts doUpdate in the background.
     */
    public void startUpdateCheck() {
        if (ProcessType.MAIN != processType) {
            return;
        }

        if (checking.get()) {
            return;
        }

        synchronized (this) {
            if (!initialized) {
                loadData();
                tryHandleUpdate();
                initialized = true;
            }
        }

        if (Logger.debug()) {
            Logger.d("PluginUpdateHelper", "startInstallAndCheckUpdate");
        }
        tryInstall(false);

        checking.getAndSet(true);

        AsyncTaskUtils.executeAsyncTask(new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {

                try {
                    doUpdate();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Cleared after doUpdate whether it succeeded or threw, so later calls can check
                // again.
                checking.getAndSet(false);
                return null;
            }
        }, new Void[0]);
    }

    /**
     * Runs on the background thread and posts the result to the main-looper handler, where either
     * message leads to downloadPlugins.
     */
    void doUpdate() {
        if (ProcessType.MAIN != processType) {
            return;
        }

        if (Logger.debug()) {
            Logger.d("PluginUpdateHelper", "doUpdate");
        }

        if (checkUpdate()) {
            handler.sendEmptyMessage(MSG_PLUGIN_UPDATE);
        } else {
            handler.sendEmptyMessage(MSG_PLUGIN_NOTHING);
        }
    }

    /**
     * Reads every preference entry and dispatches by key; entries are added to the maps, never
     * cleared from them. An update item is kept only if valid and its process type value is not
     * above this process's; delete items only load in processes whose type value is at least
     * MAIN's. Entries that fail to parse are skipped.
     */
    private void loadData() {
        Map<String, ?> allEntris = getPrefs().getAll();
        for (Map.Entry<String, ?> entry : allEntris.entrySet()) {
            String key = entry.getKey();
            if (null != key && key.equals("plugin_check_url")) {
                checkUrl = (String) entry.getValue();
            } else if (null != key && key.equals("plugin_updating")) {
                pluginUpdating = (Boolean) entry.getValue();
            } else if (null != key && key.equals("plugin_updated_count")) {
                pluginUpdatedCount = (Integer) entry.getValue();
            } else if (null != key && key.startsWith("plugin_update_")) {
                try {
                    String pluginItemJsonString = (String) entry.getValue();
                    JSONObject pluginItemJson = new JSONObject(pluginItemJsonString);
                    if (Logger.debug()) {
                        Logger.d("PluginUpdateHelper", "loadData pluginItemJson = " + pluginItemJson);
                    }
                    PluginItem pluginItem = PluginItem.fromJson(pluginItemJson);
                    if (pluginItem.isValid() && processType.getTypeValue() >= pluginItem.processType.getTypeValue()) {
                        if (Logger.debug()) {
                            Logger.d("PluginUpdateHelper", "put pluginItem = " + pluginItem.packageName);
                        }
                        updatePluginItemMap.put(pluginItem.packageName, pluginItem);
                    }
                } catch (Exception e) {
                }
            } else if (null != key && key.startsWith("plugin_delete_")) {
                try {
                    String pluginDeleteJsonString = (String) entry.getValue();
                    JSONObject pluginDeleteJson = new JSONObject(pluginDeleteJsonString);
                    if (Logger.debug()) {
                        Logger.d("PluginUpdateHelper", "loadData pluginDeleteJson = " + pluginDeleteJson);
                    }
                    DeletePluginItem deletePluginItem = DeletePluginItem.fromJson(pluginDeleteJson);
                    if (deletePluginItem.isValid() && processType.getTypeValue() >= ProcessType.MAIN.getTypeValue()) {
                        deletePluginItemMap.put(deletePluginItem.packageName, deletePluginItem);
                    }
                } catch (Exception e) {
                }
            }
        }

        // In the main process a stored count of 0 means the last round finished, so a leftover
        // plugin_updating flag is cleared and saved.
        if(ProcessType.MAIN == processType){
            synchronized (PluginUpdateHelper.class) {
                if (pluginUpdatedCount == 0) {
                    pluginUpdating = false;
                    SharedPreferences prefs = getPrefs();
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("plugin_updating",pluginUpdating);
                    EditorUtils.apply(editor);
                }
            }
        }
        if (Logger.debug()) {
            Logger.d("PluginUpdateHelper", "loadData mPluginUpdating = " + pluginUpdating +
                    " mPluginUpdateCount = " + pluginUpdatedCount);
        }
    }


    /**
     * Main process only. Runs once, from the first startUpdateCheck, before any check has replaced
     * checkUrl, so it compares the stored URL with the current one.
     */
    void tryHandleUpdate() {

        if (ProcessType.MAIN != processType) {
            return;
        }

        try {
            SharedPreferences prefs = getPrefs();

            // A changed check URL resets all stored update state and kills the other processes
            if (null == checkUrl || !checkUrl.equals(PluginManager.getPluginDepend().getCheckUrl())) {
                updatePluginItemMap.clear();
                deletePluginItemMap.clear();
                SharedPreferences.Editor editor = prefs.edit();
                editor.clear();

                // Marks an update as running with count -1, so non-main processes skip installing
                // until a later round's downloads bring the count back to zero.
                pluginUpdating = true;
                pluginUpdatedCount = -1;

                editor.putBoolean("plugin_updating", pluginUpdating);
                editor.putInt("plugin_updated_count", pluginUpdatedCount);
                if (Logger.debug()) {
                    Logger.d("PluginUpdateHelper", "tryHandlePluginUpdate mPluginUpdating = " +
                            pluginUpdating + " mPluginUpdateCount = " + pluginUpdatedCount);
                }

                EditorUtils.apply(editor);
                // Sent after the reset so other processes exit instead of running on the cleared
                // state.
                sendKillBroadcast();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses multi-process mode from Honeycomb on, so reads in each process see writes made by the
     * others; the file name comes from the plugin dependency.
     */
    private SharedPreferences getPrefs() {
        return context.getSharedPreferences(
                PluginManager.getPluginDepend().getPrefsName(),
                android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
    }

    /**
     * Clears the whole preferences file and rewrites it, so any key not written here is lost; each
     * item writes itself with the false flag into the same editor, which is applied once at the
     * end.
     */
    private void saveData() {
        if (null == updatePluginItemMap) {
            return;
        }

        try {
            SharedPreferences prefs = getPrefs();
            SharedPreferences.Editor editor = prefs.edit();

            editor.clear();

            editor.putString("plugin_check_url", checkUrl);
            editor.putBoolean("plugin_updating", pluginUpdating);
            editor.putInt("plugin_updated_count", pluginUpdatedCount);
            if (Logger.debug()) {
                Logger.d("PluginUpdateHelper", "saveData mPluginUpdating = " + pluginUpdating +
                        " mPluginUpdateCount = " + pluginUpdatedCount);
            }

            Iterator<Entry<String, PluginItem>> pluginUpdateIter =
                    updatePluginItemMap.entrySet().iterator();
            while (pluginUpdateIter.hasNext()) {
                Entry<String, PluginItem> entry = pluginUpdateIter.next();

                PluginItem item = entry.getValue();
                if (null != item) {
                    item.save(editor, false);
                }
            }

            Iterator<Entry<String, DeletePluginItem>> pluginDeleteIter =
                    deletePluginItemMap.entrySet().iterator();
            while (pluginDeleteIter.hasNext()) {
                Entry<String, DeletePluginItem> entry = pluginDeleteIter.next();

                DeletePluginItem item = entry.getValue();
                if (null != item) {
                    item.save(editor, false);
                }
            }

            EditorUtils.apply(editor);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Called by a downloader off the main thread; the values are posted to the handler so the item
     * is changed and saved on the main thread.
     */
    @Override
    public void onDownloadSize(String packageName, int size, String eTag) {
        if (ProcessType.MAIN != processType) {
            return;
        }

        Message msg = handler.obtainMessage(MSG_PLUGIN_DOWNLOAD_SIZE);
        msg.obj = new Object[]{packageName, size, eTag};
        handler.sendMessage(msg);
    }

    /**
     * Progress is not forwarded; the handler's progress case receives nothing from here.
     */
    @Override
    public void onDownloadProgress(String packageName, int byteSoFar, int contentLength) {
        if (ProcessType.MAIN != processType) {
            return;
        }
    }

    /**
     * Posts the status to the handler, which stores it and counts successes.
     */
    @Override
    public void onDownloadStatus(String packageName, DownloadStatus status) {
        if (ProcessType.MAIN != processType) {
            return;
        }
        Message msg = handler.obtainMessage(MSG_PLUGIN_DOWNLOAD_STATUS);
        msg.obj = new Object[]{packageName, status};
        handler.sendMessage(msg);
    }

    /**
     * Downloads one plugin: it builds a list of candidate URLs, tries them in order into a
     * download file, and on success renames that file to the plugin's local file.
     */
    class PluginDownloadTask extends AsyncTask<Object, Void, Void> {

        private volatile PluginItem plugin = null;
        volatile boolean cancelled = false;
        PluginUpdateDownloader downloader = null;

        /**
         * Each task gets its own downloader, keyed by package name and reporting to this helper.
         */
        public PluginDownloadTask(PluginItem pluginItem) {
            plugin = pluginItem;
            downloader = new PluginUpdateDownloader(context, plugin.packageName,
                    PluginUpdateHelper.this);
        }

        @Override
        protected Void doInBackground(Object... params) {
            try {
                if (null == plugin) {
                    return null;
                }

                // Candidate order is the primary URL, then one URL per non-empty backup host over
                // https, then the same hosts over http; the LinkedHashSet keeps that order and
                // drops repeats.
                Set<String> pluginUrls = new LinkedHashSet<String>();

                pluginUrls.add(plugin.url);

                URI uri = URI.create(plugin.url);
                List<String> bkHostList = plugin.backupHosts;
                // Backup hosts are tried over https first, then over http
                if (null != bkHostList && !plugin.backupHosts.isEmpty()) {
                    for (int type = 0; type < 2; type++) {
                        String scheme = "https";
                        if (type == 1) {
                            scheme = "http";
                        }
                        for (String host : plugin.backupHosts) {
                            if (StringUtils.isEmpty(host)) {
                                continue;
                            }

                            uri = UrlUtils2.rebuildUri(uri,
                                    new UrlScheme(host, -1, scheme));
                            pluginUrls.add(uri.toString());
                        }
                    }
                }

                if (null == pluginUrls || pluginUrls.isEmpty()) {
                    return null;
                }

                // Locked on the helper so concurrent tasks do not race while creating the plugin
                // directory; if it cannot be created, the task ends with no download.
                synchronized (PluginUpdateHelper.this) {

                    File pluginDir = new File(externalPluginDir);
                    if (!pluginDir.isDirectory()) {
                        if (!pluginDir.mkdirs()) {
                            Logger.e("PluginUpdateHelper", "can not mkdir files dir: "
                                    + externalPluginDir);
                            return null;
                        }
                    }
                }

                // Data goes to the download file and only becomes the local file after success;
                // localUrl is set to the local file before any attempt.
                String pluginDownloadFile = plugin.getDownloadFile(externalPluginDir);
                String pluginLocalFile = plugin.getLocalFile(externalPluginDir);

                plugin.localUrl = "file://" + pluginLocalFile;

                boolean success = false;

                Logger.d("PluginUpdateHelper", "execDownload = " + plugin.packageName);

                final Iterator<String> iter = pluginUrls.iterator();
                while (iter.hasNext()) {
                    String pluginUrl = iter.next();
                    try {
                        // Stops all attempts as soon as the network is gone; the connectivity
                        // receiver restarts downloads later.
                        if (!NetworkUtils.isNetworkAvailable(context)) {
                            return null;
                        }
                        // Passes the stored etag and size; the loop breaks on the first URL that
                        // succeeds.
                        success = downloader.downloadFile(pluginUrl,
                                pluginDownloadFile, plugin.etag, plugin.size.intValue());
                        if (success) {
                            break;
                        }

                        // A failed attempt's partial file is removed before the next URL is tried.
                        new File(pluginDownloadFile).delete();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }

                // Any old local file is deleted whether or not the download succeeded, so after a
                // failure no complete file is left for the package.
                File completeFile = new File(pluginLocalFile);
                completeFile.delete();
                if (success) {
                    File pluginFile = new File(pluginDownloadFile);
                    if (pluginFile.isFile()) {
                        pluginFile.renameTo(completeFile);
                        // Success is recorded on the downloader only after the file has been
                        // moved; if the download file is missing the task ends without setting a
                        // status.
                        downloader.setStatus(DownloadStatus.STATUS_SUCCESSFUL);
                    } else {
                        return null;
                    }
                }
            } catch (Exception e) {
                Logger.w("PluginUpdateHelper", "download error: " + e);
            }

            return null;
        }
    }

    /**
     * Main process only; stores the new task on the item before starting it, and failures to start
     * are printed.
     */
    public void startDownload(PluginItem pluginItem) {
        if (ProcessType.MAIN != processType) {
            return;
        }

        if (null == pluginItem) {
            return;
        }

        pluginItem.downloadTask = new PluginDownloadTask(pluginItem);

        try {
            AsyncTaskUtils.executeAsyncTask(pluginItem.downloadTask);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * On a connectivity change with the network available, calls downloadPlugins again; in other
     * processes that call returns at once.
     */
    private class ConnectivityReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (null == context || null == intent) {
                return;
            }

            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                return;
            }

            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {

                try {
                    if (Logger.debug()) {
                        Logger.d("PluginUpdateHelper", "ConnectivityReceiver");
                    }
                    if (NetworkUtils.isNetworkAvailable(context)) {
                        downloadPlugins();
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Only non-main processes act: the kill is posted to the main-looper handler, which ends this
     * process.
     */
    private class KillAppReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, final Intent intent) {
            if (ProcessType.MAIN != PluginUpdateHelper.this.processType) {
                if (null != intent
                        && "com.bytedance.common.plugin.framework.update.killApplication".equals(intent.getAction())) {

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                android.os.Process.killProcess(android.os.Process.myPid());
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        }
    }
}
