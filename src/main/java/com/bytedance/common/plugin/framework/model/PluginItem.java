/*
 * Holds one downloadable plugin entry and moves it between JSON, SharedPreferences and the
 * download flow. fromJson and toJson mirror each other for every field except downloadTask, and
 * save stores toJson's text under a key built from the package name. The update flow uses
 * shouldStay to decide whether a fetched item replaces the known one, shouldDownload to decide
 * whether to start a download, and isUpdateReady to decide whether the file at localUrl can be
 * installed. The last two both check that localUrl names an existing file.
 */
package com.bytedance.common.plugin.framework.model;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.bytedance.common.plugin.framework.update.DownloadStatus;
import com.bytedance.common.utility.prefs.EditorUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * One plugin APK the server offers: where to fetch it and how far its download has got. Two
 * items are equal when they name the same package.
 */
public class PluginItem {
    /**
     * Shared by fromJson and toJson so that stored items read back under the same names.
     */
    static final String KEY_PACKAGE_NAME = "package_name";
    static final String KEY_VERSION_CODE = "version_code";

    public String pluginName;
    public String packageName;
    public int versionCode;
    public String url;
    public List<String> backupHosts;
    public ProcessType processType = ProcessType.WORK;
    public Integer size = 0;
    public String etag;
    public String localUrl;
    public DownloadStatus downloadStatus = DownloadStatus.STATUS_PENDING;
    /**
     * The running download, if any; toJson does not write it, so an item read back from prefs has
     * no task.
     */
    public AsyncTask downloadTask;

    /**
     * Null when the JSON has no package name.
     */
    public static PluginItem fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        String packageName = json.optString(KEY_PACKAGE_NAME);
        if (TextUtils.isEmpty(packageName)) {
            return null;
        }
        PluginItem item = new PluginItem();
        item.packageName = packageName;
        // The JSON carries no separate plugin name, so the package name is used as the plugin
        // name.
        item.pluginName = packageName;
        item.versionCode = json.optInt(KEY_VERSION_CODE);
        // A missing key gives null rather than an empty string; org.json's put drops null values,
        // so null survives a round trip through toJson.
        item.url = json.optString("url", null);
        JSONArray hosts = json.optJSONArray("backup_hosts");
        if (hosts != null) {
            item.backupHosts = new ArrayList<>();
            for (int i = 0; i < hosts.length(); i++) {
                item.backupHosts.add(hosts.optString(i));
            }
        }
        // Any value other than MAIN's 1 becomes WORK, for example 0, 7 or a missing key.
        item.processType = json.optInt("process_type", ProcessType.WORK.getTypeValue())
                == ProcessType.MAIN.getTypeValue() ? ProcessType.MAIN : ProcessType.WORK;
        item.size = json.optInt("size");
        item.etag = json.optString("etag", null);
        item.localUrl = json.optString("local_url", null);
        // An unknown stored number falls back to pending through DownloadStatus.valueOf.
        item.downloadStatus = DownloadStatus.valueOf(
                json.optInt("download_status", DownloadStatus.STATUS_PENDING.getTypeValue()));
        return item;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put(KEY_PACKAGE_NAME, packageName);
        json.put(KEY_VERSION_CODE, versionCode);
        json.put("url", url);
        if (backupHosts != null) {
            json.put("backup_hosts", new JSONArray(backupHosts));
        }
        json.put("process_type", processType.getTypeValue());
        json.put("size", size != null ? size : 0);
        json.put("etag", etag);
        json.put("local_url", localUrl);
        json.put("download_status", downloadStatus.getTypeValue());
        return json;
    }

    public boolean isValid() {
        // versionCode must be above 0, so a missing version_code (read as 0) makes the item
        // invalid.
        return !TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(url) && versionCode > 0;
    }

    /**
     * This item, just fetched, replaces the known one when none is known or it is a newer
     * version; otherwise the known one and its download state are kept.
     */
    public boolean shouldStay(PluginItem known) {
        // Example: fetched version 5 against known 4 gives true; against known 5 it gives false,
        // so the same version never resets a finished download.
        return known == null || versionCode > known.versionCode;
    }

    /**
     * Not downloaded yet and no download running.
     */
    public boolean shouldDownload() {
        // A task that is pending or still running blocks a second download.
        if (downloadTask != null && downloadTask.getStatus() != AsyncTask.Status.FINISHED) {
            return false;
        }
        // && binds tighter than ||. SUCCESSFUL with the file deleted downloads again, and RUNNING
        // with no live task and no file restarts. PENDING or FAILED downloads whether or not a
        // file exists.
        return downloadStatus != DownloadStatus.STATUS_SUCCESSFUL
                && downloadStatus != DownloadStatus.STATUS_RUNNING
                || !isLocalFileReady();
    }

    /**
     * Downloaded completely, ready to be installed.
     */
    public boolean isUpdateReady() {
        return downloadStatus == DownloadStatus.STATUS_SUCCESSFUL && isLocalFileReady();
    }

    private boolean isLocalFileReady() {
        if (TextUtils.isEmpty(localUrl)) {
            return false;
        }
        String path = localUrl.startsWith("file://") ? localUrl.substring("file://".length()) : localUrl;
        return new File(path).isFile();
    }

    public String getLocalFile(String dir) {
        // Example: dir "/data/plugins", package "com.a.b" and version 3 give
        // "/data/plugins/com.a.b_3.pl"; the version in the name keeps files of different versions
        // apart.
        return dir + "/" + packageName + "_" + versionCode + ".pl";
    }

    public String getDownloadFile(String dir) {
        // The partial file sits beside the final one with a .tmp suffix, for example
        // com.a.b_3.pl.tmp.
        return getLocalFile(dir) + ".tmp";
    }

    protected String getPrefsKey() {
        // There is one prefs entry per package, so saving a newer version overwrites the older
        // one.
        return "plugin_update_" + packageName;
    }

    /**
     * Writes this item under its own key; apply also commits the editor.
     */
    public void save(SharedPreferences.Editor editor, boolean apply) {
        if (editor == null) {
            return;
        }
        try {
            editor.putString(getPrefsKey(), toJson().toString());
        } catch (JSONException e) {
            // On a JSON error nothing is written and the editor is not applied.
            return;
        }
        if (apply) {
            // With apply false the caller must apply the editor, which lets several items be saved
            // in one write.
            EditorUtils.apply(editor);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PluginItem)) {
            return false;
        }
        // Only the package name counts, so two versions of one plugin are equal; hashCode uses the
        // same field to stay consistent.
        return TextUtils.equals(packageName, ((PluginItem) o).packageName);
    }

    @Override
    public int hashCode() {
        return packageName != null ? packageName.hashCode() : 0;
    }
}
