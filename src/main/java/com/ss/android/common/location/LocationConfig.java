package com.ss.android.common.location;

/**
 * How the location module behaves in this app.
 */
public interface LocationConfig {
    /**
     * Seconds between two location uploads.
     */
    int getSubmitLocationInfoInterval();
}
