// Stand-in for the maker's utility library: file helpers, under their obfuscated names.
package com.bytedance.common.utility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class b_2 {

    /**
     * Writes the bytes to the file name in dir, replacing it; the folder is created if needed.
     * Returns false when nothing could be written.
     */
    public static boolean a(byte[] data, String dir, String name) {
        if (data == null || dir == null || name == null) {
            return false;
        }
        File folder = new File(dir);
        if (!folder.exists() && !folder.mkdirs()) {
            return false;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(new File(folder, name));
            out.write(data);
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
