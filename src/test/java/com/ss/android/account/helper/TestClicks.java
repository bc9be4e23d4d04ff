package com.ss.android.account.helper;

import android.view.View;

// Throttled clicks are blocked process-wide for a while after a tap; a reset an earlier test left queued never runs.
public final class TestClicks {
    private TestClicks() {
    }

    public static void allow() {
        ThrottledClickListener.enabled = true;
    }

    public static void tap(View view) {
        allow();
        view.performClick();
    }
}
