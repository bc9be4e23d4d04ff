package com.ss.android.account.bus.event;

/**
 * Posted when the user logs in or out.
 */
public class LoginStatusEvent {
}
