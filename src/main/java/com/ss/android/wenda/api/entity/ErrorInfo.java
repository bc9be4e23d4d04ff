/*
 * Contract for responses that report a numeric error code and a display tip.
 */
package com.ss.android.wenda.api.entity;

public interface ErrorInfo {
    int getErrorCode();
    String getErrorTips();
}
