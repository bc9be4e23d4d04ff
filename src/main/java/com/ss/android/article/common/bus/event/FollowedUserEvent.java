/*
 * Posts a new, field-less FollowedUserEvent on the bus for receivers to react to.
 */
package com.ss.android.article.common.bus.event;

import com.ss.android.messagebus.BusProvider;

public class FollowedUserEvent {
    public static void sendFollowedUserEvent() {
        BusProvider.post(new FollowedUserEvent());
    }
}
