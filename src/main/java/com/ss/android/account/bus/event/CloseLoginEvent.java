package com.ss.android.account.bus.event;

/**
 * Posted when the login screen or dialog is closed without logging in.
 */
public class CloseLoginEvent {
}
