package com.ss.android.account.bus.event;

/**
 * Asks the account screens to close; animateClose slides the drawer shut instead of finishing at
 * once.
 */
public class FinishEvent {
    public final boolean animateClose;

    public FinishEvent(boolean animateClose) {
        this.animateClose = animateClose;
    }
}
