package com.ss.android.socialbase.downloader.depend;

/**
 * The caller's hooks for one download; a depend may also implement UrlHandler to rewrite the URL.
 */
public interface DownloadDepend {
}
