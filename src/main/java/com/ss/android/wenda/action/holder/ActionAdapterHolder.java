package com.ss.android.wenda.action.holder;

/**
 * The lifetime of an activity card's answer list: once released, late answer pages are dropped.
 */
public class ActionAdapterHolder {
    private boolean mReleased;

    public boolean isReleased() {
        return mReleased;
    }
}
