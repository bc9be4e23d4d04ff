package com.ss.android.article.common.bus.event;

import com.ss.android.messagebus.BusProvider;

/**
 * Posted when a follow relation changes. Events posted through notifyFollowStateChange carry the
 * followed id and the new state; a plain event only says that something changed.
 */
public class FollowStateChangeEvent {
    public long mId;
    public boolean mIsFollowed;

    public FollowStateChangeEvent() {
    }

    public static void notifyFollowStateChange(long id, boolean isFollowed) {
        FollowStateChangeEvent event = new FollowStateChangeEvent();
        event.mId = id;
        event.mIsFollowed = isFollowed;
        BusProvider.post(event);
    }
}
