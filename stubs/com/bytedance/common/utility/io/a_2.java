// Stand-in for the maker's utility library: deleting a file or a whole directory, under its obfuscated name.
package com.bytedance.common.utility.io;

import java.io.File;

public class a_2 {

    /**
     * Deletes the file or directory at path, with everything inside a directory. Returns whether it is gone.
     */
    public static boolean b(String path) {
        if (path == null) {
            return false;
        }
        return delete(new File(path));
    }

    private static boolean delete(File file) {
        File[] children = file.isDirectory() ? file.listFiles() : null;
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return !file.exists() || file.delete();
    }
}
