// Stand-in for the maker's multidex library: the APK checksum and whether secondary dex files
// must be extracted (never here: the app has a single class path).
package com.bytedance.components.multidex;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.CRC32;

public class DexExtractor {

    /**
     * The CRC32 of the file, or -1 when it can't be read.
     */
    public static long getZipCrc(File file) throws IOException {
        if (file == null || !file.isFile()) {
            return -1;
        }
        CRC32 crc = new CRC32();
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[64 * 1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                crc.update(buffer, 0, read);
            }
        } finally {
            in.close();
        }
        return crc.getValue();
    }

    public static boolean needsExtraction(Context context, File sourceApk, long currentCrc) {
        return false;
    }
}
