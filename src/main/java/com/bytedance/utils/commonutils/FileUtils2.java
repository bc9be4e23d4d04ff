/*
 * Reads whole files or streams into byte arrays or strings by buffered copying. The File and path
 * readers all lead into readBytes, which copies the stream into an in-memory buffer through copy.
 * A missing or unreadable file comes back as null from the File-based methods and as
 * FileNotFoundException from the path-based ones.
 */
package com.bytedance.utils.commonutils;

import com.bytedance.common.utility.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils2 {
    /**
     * Returns true only when a non-null closeable closes without an IOException; a null argument
     * and a failed close both give false.
     */
    public static boolean closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return false;
        }
        try {
            closeable.close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static InputStream toBufferedInputStream(InputStream stream) {
        // A stream that is already buffered is returned unchanged so it is not wrapped twice; any
        // other stream gets a 512 KiB buffer.
        return stream instanceof BufferedInputStream ? stream : new BufferedInputStream(stream, 524288);
    }

    public static OutputStream toBufferedOutputStream(OutputStream stream) {
        return stream instanceof BufferedOutputStream ? stream : new BufferedOutputStream(stream, 524288);
    }

    public static FileInputStream openFileInputStream(File file) {
        try {
            return new FileInputStream(file);
        } catch (FileNotFoundException e) {
            Logger.e("FileUtils", "catch", e);
            return null;
        }
    }

    public static boolean fileExists(File file) {
        return file != null ? file.exists() : false;
    }

    public static void copy(InputStream input, OutputStream output) throws IOException {
        InputStream in = input;

        try {
            // Data moves in chunks of up to 512 KiB, and each chunk is flushed to the output as
            // soon as it is written.
            byte[] buffer = new byte[524288];
            in = toBufferedInputStream(input);
            OutputStream out = toBufferedOutputStream(output);

            while (true) {
                int read = in.read(buffer);
                if (read == -1) {
                    // The flush at end of input pushes out any bytes still held by the buffered
                    // wrapper before the method returns.
                    out.flush();
                    return;
                }

                out.write(buffer, 0, read);
                out.flush();
            }
        } catch (IOException e) {
            throw e;
        } finally {
            // Only the input is closed here, along with the wrapper around it; the output stays
            // open for the caller, and readBytes closes its own buffer.
            closeQuietly(in);
        }
    }

    public static byte[] readBytes(InputStream input) {
        if (input == null) {
            return null;
        } else {
            ByteArrayOutputStream output = null;

            byte[] bytes;
            try {
                output = new ByteArrayOutputStream(524288);
                copy(input, output);
                bytes = output.toByteArray();
            } catch (IOException e) {
                Logger.e("FileUtils", "catch", e);
                // A read failure is logged and reported as null; an empty stream gives an empty
                // array, not null.
                return null;
            } finally {
                closeQuietly(output);
            }

            return bytes;
        }
    }
    public static byte[] readFileBytes(File file) {
        return readBytes(openFileInputStream(file));
    }

    public static byte[] readFileBytesFromPath(String path) throws FileNotFoundException {
        File file = new File(path);
        // A path that does not exist or that names a directory is rejected, and the exception
        // message carries the absolute path.
        if (fileExists(file) && file.isFile()) {
            return readFileBytes(file);
        } else {
            throw new FileNotFoundException(file.getAbsolutePath());
        }
    }

    public static String readFileText(File file) {
        byte[] bytes = readFileBytes(file);
        // Bytes are decoded with the platform default charset; a null from a failed read passes
        // through as null.
        return bytes != null ? new String(bytes) : null;
    }

    public static String readFileTextFromPath(String path) throws FileNotFoundException {
        byte[] bytes = readFileBytesFromPath(path);
        return bytes != null ? new String(bytes) : null;
    }
}
