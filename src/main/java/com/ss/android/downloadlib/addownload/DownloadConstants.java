/*
 * Declares two memberless annotation types with source retention, so they are discarded at compile
 * time.
 */
package com.ss.android.downloadlib.addownload;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class DownloadConstants {

    @Retention(RetentionPolicy.SOURCE)
    public @interface DOWNLOAD_EVENT_SOURCE {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface DOWNLOAD_STATUS {
    }
}
