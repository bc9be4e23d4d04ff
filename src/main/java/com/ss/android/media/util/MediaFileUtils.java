package com.ss.android.media.util;

import android.os.Environment;

import java.io.File;
import java.io.IOException;

/**
 * File helpers of the recorder: storage state, creating, deleting and clearing files and folders.
 */
public class MediaFileUtils {

    public static boolean isSdcardAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Creates the file and its folders; false when it cannot be created.
     */
    public static boolean createFile(File file) {
        if (file == null) {
            return false;
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return false;
        }
        try {
            return file.exists() || file.createNewFile();
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Deletes a file, or a folder with everything in it.
     */
    public static boolean deleteFile(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        if (file.isDirectory()) {
            clearDirectory(file);
        }
        return file.delete();
    }

    public static void deletePath(String path) {
        if (path != null) {
            deleteFile(new File(path));
        }
    }

    /**
     * Empties a folder, keeping the folder itself.
     */
    public static void clearDirectory(File directory) {
        File[] children = directory != null ? directory.listFiles() : null;
        if (children == null) {
            return;
        }
        for (File child : children) {
            deleteFile(child);
        }
    }

    public static boolean isValidDirectory(File directory) {
        return directory != null && directory.isDirectory() && directory.canWrite();
    }
}
