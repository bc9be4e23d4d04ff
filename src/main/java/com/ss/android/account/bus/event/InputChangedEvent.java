package com.ss.android.account.bus.event;

/**
 * Whether the user has typed into a login page, so that closing it asks for confirmation.
 */
public class InputChangedEvent {

    public final boolean inputting;

    public InputChangedEvent(boolean inputting) {
        this.inputting = inputting;
    }
}
