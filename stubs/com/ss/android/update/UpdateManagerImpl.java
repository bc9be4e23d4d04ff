// Stand-in for the maker's update SDK: the update manager. The check asks the update server (the stand-in server's
// /check_version/v1/) and keeps its answer in UpdateHelper's update info; an update downloads the package and hands it
// to the system's package installer, a host not rebuilt.
package com.ss.android.update;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;

public class UpdateManagerImpl implements UpdateManager {

    @Override
    public boolean isUpdateAvailable() {
        return UpdateHelper.getUpdateInfo().isUpdateAvailable();
    }

    @Override
    public boolean isSilentUpdate() {
        return UpdateHelper.getUpdateInfo().isPreDownload();
    }

    @Override
    public boolean isUpdateForced() {
        return UpdateHelper.getUpdateInfo().isForceUpdate();
    }

    /**
     * Downloads the package in the background, then opens the installer with it; nothing happens when the download
     * fails or its md5 does not match.
     */
    @Override
    public void startUpdate(Context context, final String url, final String md5) {
        final UpdateInfo info = UpdateHelper.getUpdateInfo();
        if (context == null || url == null || url.isEmpty() || info.isDownloading()) {
            return;
        }
        final Context appContext = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final File apk = info.download(appContext, url, md5);
                if (apk == null) {
                    return;
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Intent install = new Intent(Intent.ACTION_VIEW)
                                .setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive")
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        appContext.startActivity(install);
                    }
                });
            }
        }, "UpdateDownload").start();
    }

    @Override
    public boolean isDownloading() {
        return UpdateHelper.getUpdateInfo().isDownloading();
    }

    @Override
    public boolean checkUpdate() {
        return UpdateHelper.getUpdateInfo().check(UpdateHelper.sContext);
    }

    @Override
    public boolean hasUpdate() {
        return UpdateHelper.getUpdateInfo().isNewVersion();
    }

    @Override
    public void showUpdateDialog(Context context, String source, String event) {
        UpdateHelper.getUpdateInfo().showUpdateDialog(context, false);
    }
}
