// Stand-in for the maker's update SDK: the update check's answer (filled by UpdateManagerImpl.checkUpdate from the
// server's reply), the package download and the dialog offering the new version.
package com.ss.android.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import com.ss.android.common.util.CommonConstants;
import com.ss.android.common.util.NetworkUtils;

import org.json.JSONObject;

import java.io.File;

public class UpdateInfo {
    private volatile int mVersionCode;
    private volatile String mVersionName;
    private volatile String mWhatsNew;
    private volatile String mDownloadUrl;
    private volatile String mMd5;
    private volatile boolean mForceUpdate;
    private volatile boolean mPreDownload;
    private volatile boolean mTipsEnabled;
    private volatile boolean mDownloading;
    private volatile File mDownloadedFile;
    private volatile Context mContext;

    /**
     * Asks the update server whether a version newer than the running one (the request's version_code) exists; its
     * reply names one only then. False when the server could not be asked.
     */
    boolean check(Context context) {
        try {
            String response = NetworkUtils.executeGet(-1, CommonConstants.i("/check_version/v1/"));
            JSONObject json = new JSONObject(response);
            if (!"success".equals(json.optString("message"))) {
                return false;
            }
            JSONObject data = json.optJSONObject("data");
            if (data == null) {
                data = new JSONObject();
            }
            if (context != null) {
                mContext = context.getApplicationContext();
            }
            int versionCode = data.optInt("version_code", 0);
            if (versionCode != mVersionCode) {
                mDownloadedFile = null;
            }
            mVersionCode = versionCode;
            mVersionName = data.optString("version_name", null);
            mWhatsNew = data.optString("whats_new", "");
            mDownloadUrl = data.optString("download_url", null);
            mMd5 = data.optString("md5", null);
            mForceUpdate = data.optInt("force_update", 0) == 1;
            mPreDownload = data.optInt("pre_download", 0) == 1;
            mTipsEnabled = data.optInt("tips", 0) == 1;
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Downloads the package into the cache, checked against its md5; null when that failed.
     */
    File download(Context context, String url, String md5) {
        mDownloading = true;
        try {
            File dir = new File(context.getCacheDir(), "update");
            String name = "update_" + mVersionCode + ".apk";
            if (NetworkUtils.downloadFile(-1, url, dir.getPath(), null, name, null, md5, null, null, null, null)) {
                mDownloadedFile = new File(dir, name);
                return mDownloadedFile;
            }
        } catch (Exception e) {
            // the download failed: nothing to install
        } finally {
            mDownloading = false;
        }
        return null;
    }

    boolean isDownloading() {
        return mDownloading;
    }

    String getDownloadUrl() {
        return mDownloadUrl;
    }

    String getMd5() {
        return mMd5;
    }

    public boolean isUpdateAvailable() {
        return mVersionCode > 0 && mDownloadUrl != null && !mDownloadUrl.isEmpty();
    }

    public boolean isNewVersion() {
        return isUpdateAvailable();
    }

    public boolean isForceUpdate() {
        return isUpdateAvailable() && mForceUpdate;
    }

    public boolean isTipsEnabled() {
        return mTipsEnabled;
    }

    public int getVersionCode() {
        return mVersionCode;
    }

    public String getVersionName() {
        return mVersionName;
    }

    public int getCheckDelaySeconds() {
        return 0;
    }

    public boolean isPreDownload() {
        return isUpdateAvailable() && mPreDownload;
    }

    public int getPreDownloadDelayDays() {
        return 0;
    }

    /**
     * -1 when the delay is given in days.
     */
    public long getPreDownloadDelaySecond() {
        return -1;
    }

    public File getDownloadedFile() {
        File file = mDownloadedFile;
        return file != null && file.exists() ? file : null;
    }

    /**
     * Downloads the offered package in the background without installing it.
     */
    public void startPreDownload() {
        final Context context = mContext;
        if (!isUpdateAvailable() || context == null || mDownloading) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                download(context, mDownloadUrl, mMd5);
            }
        }, "UpdatePreDownload").start();
    }

    /**
     * Offers the new version; "Update" downloads and installs it. A forced update cannot be put off.
     */
    public void showUpdateDialog(final Context context, boolean auto) {
        if (!isUpdateAvailable() || context == null) {
            return;
        }
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    showUpdateDialog(context, false);
                }
            });
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle("New version " + mVersionName)
                .setMessage(mWhatsNew)
                .setCancelable(!mForceUpdate)
                .setPositiveButton("Update", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        UpdateManager.getInstance().startUpdate(context, mDownloadUrl, mMd5);
                    }
                });
        if (!mForceUpdate) {
            builder.setNegativeButton("Later", null);
        }
        builder.show();
    }
}
