/*
 * Returns the URL string to request, given whether this is a retry.
 */
package com.ss.android.socialbase.downloader.handler;

public interface UrlHandler {

    String handleUrl(String url, boolean isRetry);
}
