/*
 * Immutable pair of a user id and whether that user is checked, for bus receivers.
 */
package com.ss.android.article.common.bus.event;

public class UserCheckEvent {
    public final String mUserId;
    public final boolean mIsChecked;

    public UserCheckEvent(final String userId, final boolean isChecked) {
        mUserId = userId;
        mIsChecked = isChecked;
    }
}
