/*
 * Status codes MiraStatHelper records for plugin download start, success and failure.
 */
package com.ss.android.common.helper.status;

public class DownloadStatusCode {

    public static final int START = 40000;
    public static final int SUCCESS = 41000;
    public static final int UNKNOWN_ERROR = 42000;
}
