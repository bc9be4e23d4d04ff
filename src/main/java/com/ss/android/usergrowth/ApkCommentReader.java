/*
 * Reads the comment at the end of a ZIP-format file such as an APK. It finds the
 * end-of-central-directory record by scanning backward for its signature, then reads the
 * little-endian comment length at offset 20 and decodes the bytes after it as UTF-8. ApkUtil
 * reuses the record search and both integer readers.
 */
package com.ss.android.usergrowth;

import java.io.IOException;
import java.io.RandomAccessFile;

public class ApkCommentReader {
    private static final int EOCD_SIGNATURE = 0x06054b50;
    private static final int EOCD_MIN_SIZE = 22;
    private static final int MAX_COMMENT_SIZE = 0xffff;

    public static String readComment(String apkPath) throws IOException {
        RandomAccessFile raf = new RandomAccessFile(apkPath, "r");
        try {
            long eocd = findEndOfCentralDirectory(raf);
            if (eocd < 0) {
                return null;
            }
            // Reading the two-byte length leaves the file pointer at eocd + 22, exactly where the
            // comment bytes begin.
            raf.seek(eocd + 20);
            int commentLength = readUInt16(raf);
            // Both "no record found" and "empty comment" return null.
            if (commentLength == 0) {
                return null;
            }
            byte[] comment = new byte[commentLength];
            raf.readFully(comment);
            return new String(comment, "UTF-8");
        } finally {
            raf.close();
        }
    }

    public static String read(String apkPath) throws IOException {
        return readComment(apkPath);
    }

    static long findEndOfCentralDirectory(RandomAccessFile raf) throws IOException {
        long length = raf.length();
        if (length < EOCD_MIN_SIZE) {
            return -1;
        }
        // The record is at least 22 bytes, and its comment at most 65535 bytes, so the record can
        // only start within this window before the end. Short files scan from 0.
        long stop = Math.max(0, length - EOCD_MIN_SIZE - MAX_COMMENT_SIZE);
        for (long pos = length - EOCD_MIN_SIZE; pos >= stop; pos--) {
            raf.seek(pos);
            if (readInt32(raf) == EOCD_SIGNATURE) {
                raf.seek(pos + 20);
                // A signature match counts only if the record ends exactly at end of file. With
                // length 1000 and a 10-byte comment, the record is at 968, because 968 + 22 + 10 =
                // 1000. This rejects signature bytes that happen to appear inside a comment.
                if (pos + EOCD_MIN_SIZE + readUInt16(raf) == length) {
                    return pos;
                }
            }
        }
        return -1;
    }

    static int readUInt16(RandomAccessFile raf) throws IOException {
        int b0 = raf.read();
        int b1 = raf.read();
        // read() returns -1 at end of file, which makes the OR negative. Bytes 0x34, 0x12 give
        // 0x1234.
        if ((b0 | b1) < 0) {
            throw new IOException("unexpected end of file");
        }
        return b0 | (b1 << 8);
    }

    static int readInt32(RandomAccessFile raf) throws IOException {
        // Low half first, because Java evaluates left to right. A set top bit yields a negative
        // int, so callers needing an offset mask it to unsigned.
        return readUInt16(raf) | (readUInt16(raf) << 16);
    }
}
