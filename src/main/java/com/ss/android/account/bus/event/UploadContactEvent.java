/*
 * Serializable event reporting contact upload progress: whether an upload is starting, whether it
 * succeeded, and an error code.
 */
package com.ss.android.account.bus.event;

import java.io.Serializable;

public class UploadContactEvent implements Serializable {

    /**
     * All error codes are negative, so they stay apart from any zero or positive value stored in
     * errorCode.
     */
    public static final int ERROR_CODE_UNKNOW = -1;
    public static final int ERROR_CODE_SERVER = -2;
    public static final int ERROR_CODE_PERMISSION = -3;
    public static final int ERROE_CODE_EMPTY = -4;

    public UploadContactEvent(boolean startingUpload, boolean success, int errorCode) {
        this.success = success;
        this.startingUpload = startingUpload;
        this.errorCode = errorCode;
    }

    public boolean startingUpload;
    public boolean success;
    public int errorCode;
}
