/*
 * Event object handing a Fragment reference to subscribers; the constructor expects it non-null.
 */
package com.ss.android.account.bus.event;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

/**
 * Fragment 事件
 */
public class FragmentEvent {

    public Fragment fragment;

    public FragmentEvent(@NonNull Fragment fragment) {
        this.fragment = fragment;
    }
}
