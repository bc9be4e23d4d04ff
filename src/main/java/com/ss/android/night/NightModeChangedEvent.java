package com.ss.android.night;

/**
 * Posted on the message bus when the app switches between day and night mode.
 */
public class NightModeChangedEvent {
    public final boolean nightMode;

    public NightModeChangedEvent(boolean nightMode) {
        this.nightMode = nightMode;
    }
}
