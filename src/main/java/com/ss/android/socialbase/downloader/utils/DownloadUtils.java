/*
 * Static helpers for building a download request and judging the status code of its response.
 */
package com.ss.android.socialbase.downloader.utils;

import android.text.TextUtils;

import com.ss.android.socialbase.downloader.model.DownloadChunk;
import com.ss.android.socialbase.downloader.model.HttpHeader;

import java.util.ArrayList;
import java.util.List;

public class DownloadUtils {

    /**
     * The caller's headers plus If-Match for a known eTag and a Range for the chunk's remaining bytes.
     */
    public static List<HttpHeader> buildRequestHeaders(List<HttpHeader> extraHeaders, String eTag, DownloadChunk chunk) {
        // A new list, so the adds below leave the caller's list unchanged.
        List<HttpHeader> headers = new ArrayList<>();
        if (extraHeaders != null) {
            headers.addAll(extraHeaders);
        }
        if (!TextUtils.isEmpty(eTag)) {
            headers.add(new HttpHeader("If-Match", eTag));
        }
        // A Range header is sent only when resuming or when the end is bounded. currentOffset 500
        // with end -1 gives "bytes=500-", and 0 with end 99 gives "bytes=0-99". 0 with -1 sends no
        // Range at all, asking for the whole file.
        if (chunk != null && (chunk.getCurrentOffset() > 0 || chunk.getEndOffset() >= 0)) {
            String range = "bytes=" + chunk.getCurrentOffset() + "-" + (chunk.getEndOffset() >= 0 ? String.valueOf(chunk.getEndOffset()) : "");
            headers.add(new HttpHeader("Range", range));
        }
        return headers;
    }

    public static boolean isResponseCodeValid(int responseCode) {
        // Only 200, 201 and 206, the partial answer to a Range, count as valid. Any other code,
        // redirects included, fails.
        return responseCode == 200 || responseCode == 201 || responseCode == 206;
    }
}
