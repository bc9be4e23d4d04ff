// Stand-in for the maker's network library: closing streams without caring whether it fails.
package com.bytedance.frameworks.baselib.network.http.parser;

import java.io.Closeable;

public class StreamUtils {

    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception ignored) {
        }
    }
}
