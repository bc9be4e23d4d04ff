/*
 * Reads the id-value pairs of an APK signing block, the block placed just before the ZIP central
 * directory. readSigningBlockPairs locates the central directory via ApkCommentReader, checks the
 * 24-byte footer (size plus magic) before it, reads the pair area, and maps each id to a slice of
 * its value. The public methods decode those values as UTF-8 strings. A file without a valid
 * record or block yields no pairs rather than an error.
 */
package com.ss.android.usergrowth;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Map;

public class ApkUtil {
    /**
     * The two little-endian halves of the 16-byte magic that closes the block. Both must match.
     */
    private static final long APK_SIG_BLOCK_MAGIC_LO = 0x20676953204b5041L;
    private static final long APK_SIG_BLOCK_MAGIC_HI = 0x3234206b636f6c42L;

    public static Map<Integer, String> readIdValues(String apkPath) {
        Map<Integer, String> result = new HashMap<>();
        // Any exception, a missing file included, is swallowed. The all-I/O step runs before the
        // loop, so a failure there returns an empty map.
        try {
            Map<Integer, ByteBuffer> blocks = readSigningBlockPairs(apkPath);
            for (Map.Entry<Integer, ByteBuffer> entry : blocks.entrySet()) {
                result.put(entry.getKey(), toString(entry.getValue()));
            }
        } catch (Exception ignored) {
        }
        return result;
    }

    public static String readValueById(String apkPath, int id) throws IOException {
        ByteBuffer value = readSigningBlockPairs(apkPath).get(id);
        // An id that is not present returns null. I/O errors propagate to the caller here.
        return value != null ? toString(value) : null;
    }

    public static String readApkBlock(String apkPath, int id) throws IOException {
        return readValueById(apkPath, id);
    }

    private static String toString(ByteBuffer buffer) {
        byte[] bytes = new byte[buffer.remaining()];
        // Reads through a duplicate so the stored buffer's position is not moved, and repeated
        // calls give the same string.
        buffer.duplicate().get(bytes);
        try {
            return new String(bytes, "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    private static Map<Integer, ByteBuffer> readSigningBlockPairs(String apkPath) throws IOException {
        Map<Integer, ByteBuffer> pairs = new HashMap<>();
        RandomAccessFile raf = new RandomAccessFile(apkPath, "r");
        try {
            long eocd = ApkCommentReader.findEndOfCentralDirectory(raf);
            if (eocd < 0) {
                return pairs;
            }
            // Offset 16 of the record holds the central directory's start, read as unsigned 32
            // bits.
            raf.seek(eocd + 16);
            long centralDirOffset = ApkCommentReader.readInt32(raf) & 0xffffffffL;
            // At least 32 bytes must precede the central directory: a leading size (8) plus the
            // footer (24).
            if (centralDirOffset < 32) {
                return pairs;
            }
            ByteBuffer footer = ByteBuffer.allocate(24).order(ByteOrder.LITTLE_ENDIAN);
            raf.seek(centralDirOffset - 24);
            raf.readFully(footer.array());
            if (footer.getLong(8) != APK_SIG_BLOCK_MAGIC_LO || footer.getLong(16) != APK_SIG_BLOCK_MAGIC_HI) {
                return pairs;
            }
            // The size counts everything in the block except its leading 8-byte size field.
            long blockSize = footer.getLong(0);
            // Rejects sizes smaller than the footer, too large for an int buffer, or large enough
            // to put the block's start before the file's start.
            if (blockSize < 24 || blockSize > Integer.MAX_VALUE - 8 || blockSize + 8 > centralDirOffset) {
                return pairs;
            }
            // Starting past the leading size field and reading blockSize − 24 bytes takes exactly
            // the pair area, stopping before the trailing size and magic.
            ByteBuffer block = ByteBuffer.allocate((int) blockSize - 24).order(ByteOrder.LITTLE_ENDIAN);
            raf.seek(centralDirOffset - blockSize);
            raf.readFully(block.array());
            // Each pair is an 8-byte length covering a 4-byte id plus the value, so at least 12
            // bytes must remain.
            while (block.remaining() >= 12) {
                long length = block.getLong();
                // Stops at a length too small to hold the id or longer than the remaining data,
                // keeping the pairs read so far.
                if (length < 4 || length > block.remaining()) {
                    break;
                }
                int id = block.getInt();
                int valueLength = (int) length - 4;
                // Zero-copy view of the value: remaining 30 with length 10 gives a 6-byte value,
                // and the position then advances so 12 bytes remain. A repeated id overwrites the
                // earlier value.
                ByteBuffer value = block.slice();
                value.limit(valueLength);
                pairs.put(id, value);
                block.position(block.position() + valueLength);
            }
            return pairs;
        } finally {
            raf.close();
        }
    }
}
