package com.bytedance.common.plugin.framework.update;

/**
 * Where a plugin download stands; the type value is what is stored.
 */
public enum DownloadStatus {
    STATUS_PENDING(1),
    STATUS_RUNNING(2),
    STATUS_SUCCESSFUL(8),
    STATUS_FAILED(16);

    private final int mTypeValue;

    DownloadStatus(int typeValue) {
        mTypeValue = typeValue;
    }

    public int getTypeValue() {
        return mTypeValue;
    }

    /**
     * An unknown value counts as pending.
     */
    public static DownloadStatus valueOf(int typeValue) {
        for (DownloadStatus status : values()) {
            if (status.mTypeValue == typeValue) {
                return status;
            }
        }
        return STATUS_PENDING;
    }
}
