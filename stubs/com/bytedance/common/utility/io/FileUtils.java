// Stand-in for the maker's utility library: file copy and image-type sniffing.
package com.bytedance.common.utility.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    public enum ImageType {
        UNKNOWN,
        JPG,
        PNG,
        GIF
    }

    public static boolean isGif(File file) {
        return a(file) == ImageType.GIF;
    }

    public static boolean b(File file) {
        return isGif(file);
    }

    public static ImageType a(File file) {
        if (file == null || !file.isFile()) {
            return ImageType.UNKNOWN;
        }
        byte[] head = new byte[8];
        int n = 0;
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            n = in.read(head);
        } catch (Exception e) {
            return ImageType.UNKNOWN;
        } finally {
            close(in);
        }
        if (n >= 4 && head[0] == 'G' && head[1] == 'I' && head[2] == 'F' && head[3] == '8') {
            return ImageType.GIF;
        }
        if (n >= 3 && (head[0] & 0xff) == 0xff && (head[1] & 0xff) == 0xd8 && (head[2] & 0xff) == 0xff) {
            return ImageType.JPG;
        }
        if (n >= 8 && (head[0] & 0xff) == 0x89 && head[1] == 'P' && head[2] == 'N' && head[3] == 'G') {
            return ImageType.PNG;
        }
        return ImageType.UNKNOWN;
    }

    public static boolean copyFile(String srcPath, String dirPath, String fileName) {
        return a(srcPath, dirPath, fileName);
    }

    public static boolean a(String srcPath, String dirPath, String fileName) {
        if (srcPath == null || !new File(srcPath).isFile()) {
            return false;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(srcPath);
            return a(in, dirPath, fileName);
        } catch (Exception e) {
            return false;
        } finally {
            close(in);
        }
    }

    public static boolean a(InputStream in, String dirPath, String fileName) {
        if (in == null || dirPath == null || fileName == null) {
            return false;
        }
        File dir = new File(dirPath);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return false;
        }
        File target = new File(dir, fileName);
        File tmp = new File(dir, fileName + ".tmp");
        OutputStream out = null;
        try {
            out = new FileOutputStream(tmp);
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            out.close();
            out = null;
            if (target.exists() && !target.delete()) {
                return false;
            }
            return tmp.renameTo(target);
        } catch (Exception e) {
            tmp.delete();
            return false;
        } finally {
            close(out);
        }
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (Exception ignored) {
            }
        }
    }
}
