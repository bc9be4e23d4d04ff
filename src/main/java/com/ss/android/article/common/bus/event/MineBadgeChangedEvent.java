/*
 * Posts a new, field-less MineBadgeChangedEvent on the bus for receivers to react to.
 */
package com.ss.android.article.common.bus.event;

import com.ss.android.messagebus.BusProvider;

public class MineBadgeChangedEvent {
    public static void notifyMineDadgeChanged() {
        BusProvider.post(new MineBadgeChangedEvent());
    }
}
