// Stand-in for the maker's plugin/patch update SDK: the download event kinds and states it reports.
package com.ss.android.saveu;

public class DownloadConstants {
    public static final int TYPE_START = 1;
    public static final int TYPE_FINISH = 2;

    public static final int STATUS_START = 0;
    public static final int STATUS_SUCCESS = 1;
    public static final int STATUS_FAILED = 2;
}
