package com.ss.android.tablayout.listener;

public interface OnTabSelectListener {

    /**
     * Called on a tap of a tab before anything changes; false ignores the tap.
     */
    default boolean onTabClick(int position) {
        return onTabPreSelect(position);
    }

    default boolean onTabPreSelect(int position) {
        return true;
    }

    void onTabSelect(int position);

    void onTabReselect(int position);
}
