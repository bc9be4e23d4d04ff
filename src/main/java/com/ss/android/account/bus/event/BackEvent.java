package com.ss.android.account.bus.event;

/**
 * Asks the page on top of the login drawer to go back one step.
 */
public class BackEvent {
}
