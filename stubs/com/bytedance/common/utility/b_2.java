// Stand-in for the maker's utility library: file helpers, under their obfuscated names.
package com.bytedance.common.utility;

public class b_2 {

    /**
     * Writes the bytes to the file name in dir, replacing it; the folder is created if needed.
     * Returns false when nothing could be written.
     */
    public static boolean a(byte[] data, String dir, String name) {
        return BitmapUtils.saveToFile(data, dir, name);
    }
}
