/*
 * Lays out draft files in the app cache: cacheDir/wenda/, then uid/dirName/, with the MD5 of the
 * key as the file name. getDraftFile builds the folder and creates the empty file on demand. It
 * returns null when the cache path is unknown or the file cannot be created.
 */
package com.ss.android.wenda.draft;

import com.bytedance.common.utility.DigestUtils;
import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.StringUtils;
import com.ss.android.common.app.AbsApplication;
import com.ss.android.common.util.ToolUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;

public class AnswerDraftHelper {

    /**
     * Stays null when the app's cache path is empty, and then every getDraftFile call returns
     * null.
     */
    private String cacheDir;
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");

    public AnswerDraftHelper() {
        String dir = ToolUtils.getCacheDirPath(AbsApplication.getInst());
        if (!StringUtils.isEmpty(dir)) {
            // getDraftDir adds another separator after this trailing slash; java.io.File collapses
            // the doubled separator.
            cacheDir = dir + "/wenda/";
        }
    }

    public String getCacheDir() {
        return cacheDir;
    }

    /**
     * Returns the draft file named by the MD5 of the key, creating it if needed.
     */
    public File getDraftFile(String dirName, long uid, String key) {
        File parentDir = getDraftDir(cacheDir, dirName, uid);
        if (parentDir == null) {
            return null;
        }
        // The same key always maps to the same file, and the hex digest keeps the name
        // fixed-length whatever characters the key holds.
        String maskKey = DigestUtils.md5Hex(key);

        // 获取文件
        File draftFile = new File(parentDir, maskKey);
        // An existing file is returned as is. Only a missing one is created, and it starts empty.
        if (!draftFile.exists()) {
            try {
                draftFile.createNewFile();
            } catch (IOException e) {
                return null;
            }
        }
        return draftFile;
    }


    /**
     * ${cacheDir}/uid/dirName/
     */
    public static File getDraftDir(String cacheDir, String dirName, long uid) {
        if (StringUtils.isEmpty(cacheDir)) {
            Logger.d("AnswerDraftHelper", "cache dir path is empty");
            return null;
        }

        // 构建父目录
        String parentPath = new StringBuilder(cacheDir).append(File.separator)
                .append(uid).append(File.separator)
                .append(dirName).append(File.separator).toString();
        File parentDir = new File(parentPath);

        // 创建目录
        if (!parentDir.exists()) {
            // The folder is returned whether or not mkdirs succeeds. If the folder is missing, the
            // createNewFile call in getDraftFile then fails with IOException and returns null.
            parentDir.mkdirs();
        }

        return parentDir;
    }

    /**
     * Only builds the path; it neither checks nor creates the file.
     */
    public static File getChildFile(File parentDir, String fileName) {
        return new File(parentDir, fileName);
    }
}
