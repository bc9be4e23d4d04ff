/*
 * Event object that carries a Bundle to subscribers; the field is public and can be reassigned.
 */
package com.ss.android.account.bus.event;

import android.os.Bundle;
import android.support.annotation.NonNull;

/**
 * Bundle携带事件
 */
public class BundleEvent {

    public Bundle bundle;

    public BundleEvent(@NonNull Bundle bundle) {
        this.bundle = bundle;
    }
}
