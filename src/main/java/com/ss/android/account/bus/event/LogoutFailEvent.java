package com.ss.android.account.bus.event;

/**
 * A logout request that failed: the error code and the text to show.
 */
public class LogoutFailEvent {

    public boolean success;
    public int errorCode;
    public String errorMsg;
}
