package com.ralvotix.proxyserver.c;

import android.text.TextUtils;

import java.io.Closeable;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import okhttp3.Response;

/**
 * Small helpers shared by the proxy server, its tasks and the cache file wrapper.
 */
public class ProxyUtils {
    public static final Charset CHARSET = Charset.forName("UTF-8");

    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "video-proxyserver-util");
            thread.setDaemon(true);
            return thread;
        }
    });

    /**
     * The non-empty urls in order, or null when none is left.
     */
    public static List<String> toList(String... urls) {
        if (urls == null) {
            return null;
        }
        List<String> list = new ArrayList<>(urls.length);
        for (String url : urls) {
            if (!TextUtils.isEmpty(url)) {
                list.add(url);
            }
        }
        return list.isEmpty() ? null : list;
    }

    /**
     * Runs the work on a background thread, one piece after another.
     */
    public static void execute(Runnable runnable) {
        if (runnable != null) {
            EXECUTOR.execute(runnable);
        }
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Throwable ignored) {
        }
    }

    /**
     * The value of a Range header asking for [offset, rangeEnd); null when the whole resource is
     * wanted. A rangeEnd of 0 or less means no upper bound.
     */
    public static String rangeHeader(int offset, int rangeEnd) {
        if (offset <= 0 && rangeEnd <= 0) {
            return null;
        }
        StringBuilder builder = new StringBuilder("bytes=").append(Math.max(offset, 0)).append("-");
        if (rangeEnd > 0) {
            builder.append(rangeEnd - 1);
        }
        return builder.toString();
    }

    /**
     * Whether the body can be appended to the cache file at the requested offset: a request from
     * the start needs a 200 or 206 from byte 0, a request with an offset needs a 206 that starts
     * there.
     */
    public static boolean isCacheable(Response response) {
        int code = response.code();
        String range = response.request() != null ? response.request().header("Range") : null;
        long requestStart = 0;
        if (!TextUtils.isEmpty(range) && range.startsWith("bytes=")) {
            int dash = range.indexOf('-');
            requestStart = parseLong(range.substring(6, dash > 6 ? dash : range.length()), 0);
        }
        if (code == 200) {
            return requestStart == 0;
        }
        if (code == 206) {
            long[] contentRange = parseContentRange(response.header("Content-Range"));
            return contentRange != null && contentRange[0] == requestStart;
        }
        return false;
    }

    /**
     * The full length of the resource: the total of Content-Range for a 206, else Content-Length;
     * -1 when unknown.
     */
    public static int contentLength(Response response) {
        if (response.code() == 206) {
            long[] contentRange = parseContentRange(response.header("Content-Range"));
            return contentRange != null && contentRange[2] > 0 ? (int) contentRange[2] : -1;
        }
        long length = parseLong(response.header("Content-Length"), -1);
        if (length < 0 && response.body() != null) {
            length = response.body().contentLength();
        }
        return length > 0 ? (int) length : -1;
    }

    public static boolean isVideoType(String contentType) {
        return !TextUtils.isEmpty(contentType) && contentType.trim().toLowerCase(Locale.US).startsWith("video/");
    }

    /**
     * "bytes first-last/total" as {first, last, total}; total is -1 for "*". Null when malformed.
     */
    private static long[] parseContentRange(String value) {
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        value = value.trim();
        if (value.startsWith("bytes")) {
            value = value.substring(5).trim();
        }
        int dash = value.indexOf('-');
        int slash = value.indexOf('/');
        if (dash <= 0 || slash <= dash) {
            return null;
        }
        long first = parseLong(value.substring(0, dash), -1);
        long last = parseLong(value.substring(dash + 1, slash), -1);
        String total = value.substring(slash + 1).trim();
        if (first < 0 || last < first) {
            return null;
        }
        return new long[]{first, last, "*".equals(total) ? -1 : parseLong(total, -1)};
    }

    private static long parseLong(String value, long defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
