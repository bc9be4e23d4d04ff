package com.ss.android.newmedia;

/**
 * How the splash asks for the user agreement: a full-screen welcome, or none at all (which counts
 * as accepted).
 */
public enum ConfirmWelcomeType {
    FULL_SCREEN_WELCOME,
    NO_WELCOME
}
