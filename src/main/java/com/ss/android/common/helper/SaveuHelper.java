/*
 * Bridges the app to SaveUManager and the plugin package manager. init sets the settings check
 * interval and channel, installs a single fan-out monitor listener when the switch type asks for
 * one, and reports the installed plugins for statistics. tryGetSetting posts to a main-looper
 * handler that keeps calling getSetting, which only fetches once the network is up and a server
 * device id exists. The installed monitor passes callbacks to statistics helpers where it has one,
 * then to each listener added through registerMonitorListener.
 */
package com.ss.android.common.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.bytedance.article.common.monitor.MonitorToutiao;
import com.bytedance.common.utility.NetworkUtils;
import com.bytedance.common.utility.StringUtils;
import com.bytedance.frameworks.plugin.pm.PluginPackageManager;
import com.ss.android.common.applog.AppLog;
import com.ss.android.common.helper.status.DownloadStatusCode;
import com.ss.android.common.lib.MobClickCombiner;
import com.ss.android.newmedia.NewMediaApplication;
import com.ss.android.saveu.DownloadConstants;
import com.ss.android.saveu.MonitorListener;
import com.ss.android.saveu.SaveUManager;
import com.ss.android.saveu.plugin.PluginNetworkManager;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SaveuHelper {

    private static final int SWITCH_HOTFIX = 1;
    private static final int SWITCH_HOTFIX_CLEAN = 2;
    private static final int SWITCH_CLOSE = 3;

    /**
     * Shared by every callback of the installed monitor; the copy-on-write set lets
     * registerMonitorListener add entries while a callback is iterating, and adding the same
     * listener twice keeps one entry.
     */
    private static final CopyOnWriteArraySet<MonitorListener> monitorListeners = new CopyOnWriteArraySet();

    /**
     * Only ever incremented, so once ten attempts have run, a later tryGetSetting gets no more
     * delayed retries.
     */
    private static volatile int count;
    private static final int MAX_COUNT = 10;

    /**
     * Bound to the main looper, so every getSetting attempt started by tryGetSetting runs on the
     * main thread.
     */
    private static Handler mHandler = new FuckDidHandler(Looper.getMainLooper());

    /**
     * Starts the retry loop; message code 0 is the only one the handler is ever sent.
     */
    public static void tryGetSetting() {
        mHandler.sendEmptyMessage(0);
    }

    // Retries fetching settings once a second until it succeeds or MAX_COUNT attempts were made
    private static class FuckDidHandler extends Handler {
        FuckDidHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // True means a fetch was started, not that it succeeded, and it ends the loop.
            boolean flag = getSetting();
            count++;
            if (!flag) {
                // Trace: a failure on the first run leaves count at 1 and schedules another try
                // after 1000 ms; a failure on the tenth run leaves count at 10, so no delay is
                // scheduled.
                if (count < MAX_COUNT) {
                    mHandler.sendEmptyMessageDelayed(0, 1000);
                } else {
                    // After the tenth failed run, one more direct call is made and nothing further
                    // is scheduled, so there are at most eleven attempts in total.
                    getSetting();
                }
            }
        }
    }

    public static boolean getSetting() {
        // Both checks must pass; otherwise false is returned and the handler may retry later.
        if (NetworkUtils.isNetworkAvailable(NewMediaApplication.getInst()) && !TextUtils.isEmpty(AppLog.getServerDeviceId())) {
            SaveUManager.getInstance(NewMediaApplication.getInst()).setForceRefresh(false);
            SaveUManager.getInstance(NewMediaApplication.getInst()).fetchSettings();
            return true;
        } else {
            return false;
        }
    }

    public static void init(int versionCode, String appKey, int type, String channel) {
        SaveUManager.getInstance(NewMediaApplication.getInst()).setCheckInterval(3600000L); // 1h
        SaveUManager.getInstance(NewMediaApplication.getInst()).setChannel(channel);
        // The monitor is installed only when versionCode is positive, appKey is not empty and type
        // is 1 or 2. Type 3 and unknown types install nothing, but plugin stats are still reported
        // below.
        if (versionCode > 0 && !StringUtils.isEmpty(appKey)) {
            switch (type) {
                case SWITCH_CLOSE:
                    break;
                case SWITCH_HOTFIX:
                    initMonitor();
                    break;
                case SWITCH_HOTFIX_CLEAN:
                    initMonitor();
                    break;
            }
        }

        statPluginsInfo();
    }


    public static void initMonitor() {
        // Returns early if the manager already has any listener, so repeated calls keep the first
        // one; extra consumers go through registerMonitorListener instead.
        if (SaveUManager.getInstance(NewMediaApplication.getInst()).getMonitorListener() != null) return;
        MonitorListener listener = new MonitorListener() {
            @Override
            public void monitorStatusRate(String service, int status, JSONObject extra) {
                MonitorToutiao.monitorStatusRate(service, status, extra);
                for (MonitorListener monitorListener : monitorListeners) {
                    monitorListener.monitorStatusRate(service, status, extra);
                }
            }

            @Override
            public void monitorPatch(String type, int sum, JSONObject json) {
                MonitorToutiao.monitorPatch(type, sum, json);
                for (MonitorListener monitorListener : monitorListeners) {
                    monitorListener.monitorPatch(type, sum, json);
                }
            }

            @Override
            public void onEvent(Context context, String tag, String label, long value, long ext_value, JSONObject extra) {
                MobClickCombiner.onEvent(context, tag, label, value, ext_value, extra);
                for (MonitorListener monitorListener : monitorListeners) {
                    monitorListener.onEvent(context, tag, label, value, ext_value, extra);
                }
            }

            @Override
            public void onDownloadPlugin(String pkgName, int versionCode, int downloadType, int status, String msg) {
                // Only the start, finish-success and finish-failed pairs are mapped to
                // DownloadStatusCode values; any other combination is only passed on to registered
                // listeners.
                if (downloadType == DownloadConstants.TYPE_START && status == DownloadConstants.STATUS_START) {
                    MiraStatHelper.onEvent(pkgName, versionCode, DownloadStatusCode.START, msg);
                } else if (downloadType == DownloadConstants.TYPE_FINISH && status == DownloadConstants.STATUS_SUCCESS) {
                    MiraStatHelper.onEvent(pkgName, versionCode, DownloadStatusCode.SUCCESS, msg);
                } else if (downloadType == DownloadConstants.TYPE_FINISH && status == DownloadConstants.STATUS_FAILED) {
                    MiraStatHelper.onEvent(pkgName, versionCode, DownloadStatusCode.UNKNOWN_ERROR, msg);
                }

                for (MonitorListener monitorListener : monitorListeners) {
                    monitorListener.onDownloadPlugin(pkgName, versionCode, downloadType, status, msg);
                }
            }

            @Override
            public void onDownloadPatch(String pkgName, int versionCode, int status) {
                for (MonitorListener monitorListener : monitorListeners) {
                    monitorListener.onDownloadPatch(pkgName, versionCode, status);
                }
            }

            @Override
            public void onInstallPatch(String pkgName, int versionCode) {
                for (MonitorListener monitorListener : monitorListeners) {
                    monitorListener.onInstallPatch(pkgName, versionCode);
                }
            }

            @Override
            public void onPluginStatus(String pkgName, int versionCode, int status, String downloadUrl, String msg) {
                // The status is passed to the statistics helper unchanged, unlike
                // onDownloadPlugin, which maps it to DownloadStatusCode values.
                MiraStatHelper.onEvent(pkgName, versionCode, status, downloadUrl, msg);
                for (MonitorListener monitorListener : monitorListeners) {
                    monitorListener.onPluginStatus(pkgName, versionCode, status, downloadUrl, msg);
                }
            }
        };
        SaveUManager.getInstance(NewMediaApplication.getInst()).setMonitorListener(listener);
    }


    public static void handleNetworkChanged(Context context, boolean isWifi) {
        PluginNetworkManager.getInstance(context).onNetworkChanged(isWifi);
    }

    public static List<String> getAllPlugin() {
        List<String> list = PluginPackageManager.getInstalledPackageNames();

        return list;
    }

    public static String getPluginInfo() {
        // The array is created lazily but is always non-null before returning, so with no plugins
        // the result is "[]".
        JSONArray arrays = null;
        List<String> list = PluginPackageManager.getInstalledPackageNames();
        if (list != null && list.size() > 0) {
            for (String pkgName : list) {
                try {
                    JSONObject item = new JSONObject();
                    item.put("packagename", pkgName);
                    // A JSONException skips only that package; the remaining packages are still
                    // added.
                    item.put("versioncode", PluginPackageManager.getInstalledPluginVersion(pkgName));
                    if (arrays == null) {
                        arrays = new JSONArray();
                    }
                    arrays.put(item);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        if (arrays == null) arrays = new JSONArray();
        return arrays.toString();
    }

    public static String getPatchInfo() {
        // A null patch list from the manager also becomes "[]".
        JSONArray arrays = SaveUManager.getInstance(NewMediaApplication.getInst()).getPatchInfo();
        if (arrays == null) arrays = new JSONArray();
        return arrays.toString();
    }

    private static void statPluginsInfo() {
        List<String> list = PluginPackageManager.getInstalledPackageNames();
        MiraStatHelper.statPluginsInfo(list);
    }

    public static boolean isPluginInstall(String pkgName) {
        return PluginPackageManager.checkPluginInstalled(pkgName);
    }


    /**
     * Null listeners are ignored. Registered listeners only receive events after initMonitor has
     * installed the fan-out listener on the manager.
     */
    public static void registerMonitorListener(MonitorListener listener) {
        if (listener != null) {
            monitorListeners.add(listener);
        }
    }


}
