package com.ss.android.account.helper;

import android.content.Context;

import java.io.File;

/**
 * Where avatar pictures (camera shots, crops) are kept: a named folder in the app's external files,
 * or in its private files when no external storage is mounted. The folder is created if needed.
 */
public class AvatarStorage {

    public static File getDirectory(Context context, String name) {
        File base = context.getExternalFilesDir(null);
        if (base == null) {
            base = context.getFilesDir();
        }
        File dir = new File(base, name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    public static File getStorageDir(Context context, String name) {
        return getDirectory(context, name);
    }
}
