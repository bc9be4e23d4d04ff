/*
 * Writes a code-coverage file and uploads it, but only in a local test channel build where a
 * coverage class can be loaded by reflection. The result of that class check is cached in a static
 * field after the first qualifying call. The writing and uploading run on a new background thread
 * on each call. The output path sits under the external storage's Android/data/<package>/cache/
 * folder, which the private helpers resolve and create if it is absent. They reuse the storage
 * state lookup for up to five seconds.
 */
package com.bytedance.article.common.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.bytedance.common.utility.reflect.ReflectInvoker;
import com.ss.android.common.app.AbsApplication;
import com.ss.android.common.util.TtProperties;
import com.ss.android.newmedia.NewMediaApplication;

import java.io.File;

public class CoverageUploader {
    /**
     * Holds the time in milliseconds of the last external storage state lookup, which
     * getStorageStateCached compares against the current time.
     */
    private static volatile long coverageEnabled = -1L;
    private static volatile String cachedStorageState;
    /**
     * Stays null until the first call that passes the channel check. After that it is true only if
     * debug mode is on and the coverage class loads.
     */
    private static Boolean coverageChecked;
    public static void uploadCodeCoverage() {
        if (!TestEnvUtils.isLocalTestChannel(NewMediaApplication.getInst())) {
            return;
        }
        if (coverageChecked == null) {
            if (!TestEnvUtils.isDebugMode(AbsApplication.getInst())) {
                coverageChecked = false;
            } else {
                try {
                    Class.forName("com.bytedance.test.codecoverage.codeCoverage");
                    coverageChecked = true;
                } catch (ClassNotFoundException e) {
                    coverageChecked = false;
                }
            }
        }
        if (!coverageChecked) {
            return;
        }
        // Each qualifying call starts a fresh thread. Every failure inside, such as a missing
        // reflective method or a malformed build string, is caught and only printed.
        Thread uploadCodeCoverage = new Thread("upload_coverage_data") {
            public void run() {
                try {
                    Object codeCoverage = Class.forName("com.bytedance.test.codecoverage.codeCoverage").newInstance();
                    String buildInfo = TtProperties.inst(AbsApplication.getInst()).getString(
                            "release_build", "");
                    // A missing build string, or one shorter than 17 characters, is replaced by a
                    // fixed default so the splits below have fields to read.
                    if (buildInfo == null || buildInfo.length() < 17) {
                        buildInfo = "ecf00a5_20141205_origin/test_jacoco-TT_Android";
                    }
                    String version = String.valueOf(AbsApplication.getInst().getVersionCode());
                    // The build string is read as "<time>_<commit>/<branch>". For "abc_123/x_y-z"
                    // the branch is "x_y-z", package_name is "x-y", time is "abc" and commit is
                    // "123". A string lacking '/', or lacking '_' before it, throws
                    // ArrayIndexOutOfBoundsException, which the catch absorbs.
                    String branch = buildInfo.split("/")[1];
                    String package_name = branch.split("-")[0].replaceAll("_", "-");
                    String time = buildInfo.split("/")[0].split("_")[0];
                    String commit = buildInfo.split("/")[0].split("_")[1];
                    String filepath = getCacheDirectory(AbsApplication.getInst()) + "ttwenda_" + version + "_" + package_name + "_" + time + "_" + commit + ".ec";
                    ReflectInvoker.of(codeCoverage).invoke("writeCoverageFile", new Class[]{String.class}, new Object[]{filepath});
                    File file = new File(filepath);
                    // Uploads only when the write actually produced the file.
                    if (file.exists()) {
                        ReflectInvoker.of(codeCoverage).invoke("uploadCovFile", new Class[]{String.class}, new Object[]{filepath});
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        };
        uploadCodeCoverage.start();
    }

    private static boolean isStorageMounted() {
        String state = getStorageStateCached();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    /**
     * Returns the cached state if it is non-empty and under 5000 ms old; otherwise it queries
     * again and records the time. A failing query returns an empty string, which isStorageMounted
     * treats as not mounted.
     */
    private static String getStorageStateCached() {
        if (!TextUtils.isEmpty(cachedStorageState) && (System.currentTimeMillis() - coverageEnabled < 5000)) {
            return cachedStorageState;
        }
        try {
            coverageEnabled = System.currentTimeMillis();
            cachedStorageState = Environment.getExternalStorageState();
        } catch (Throwable e) {
            return "";
        }
        return cachedStorageState;
    }

    private static String getExternalPath() {
        return getExternalDirectory().getAbsolutePath();
    }


    /**
     * Falls back to /sdcard/ when storage is not mounted or the lookup fails or gives null, so
     * callers always get a non-null directory.
     */
    private static File getExternalDirectory() {
        File externalDir = null;
        if (isStorageMounted()) {
            try {
                externalDir = Environment.getExternalStorageDirectory();
            } catch (Throwable e) {
            }
        }
        if (externalDir == null) {
            externalDir = new File("/sdcard/");
        }
        return externalDir;
    }

    private static String getCacheDirectory(Context context) {
        String cacheDir = getExternalPath() + "/Android/data/" + context.getPackageName() + "/cache/";
        ensureDirectory(cacheDir);
        return cacheDir;
    }

    private static void ensureDirectory(String dir) {
        if (TextUtils.isEmpty(dir)) {
            return;
        }
        createDirectory(new File(dir));
    }

    /**
     * A mkdirs failure, whether a false return or an exception, is ignored here.
     */
    private static void createDirectory(File dir) {
        if (dir == null) {
            return;
        }
        if (!dir.exists()) {
            try {
                dir.mkdirs();
            } catch (Throwable e) {
            }
        }
    }
}
