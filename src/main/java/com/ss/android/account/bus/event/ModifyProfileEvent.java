package com.ss.android.account.bus.event;

/**
 * Asks the login drawer to show the profile page, after a new account was created.
 */
public class ModifyProfileEvent {
}
