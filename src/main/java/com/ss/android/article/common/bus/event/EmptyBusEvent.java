/*
 * Receivers tell notifications apart by mEventType alone. The constructor sets it once, and
 * EventType limits it at lint time to the five constants from 0 to 4.
 */
package com.ss.android.article.common.bus.event;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * EmptyBusEvent 在指定类型，只通知，不携带任何数据
 */
public class EmptyBusEvent {
    public static final int EVENT_SYNC_CONTACT_DELETE = 0;
    public static final int EVENT_ENTER_FOLLOW_CATEGORY = 1;
    public static final int EVENT_FOLLOW_CATEGORY_REFRESHED = 2;
    public static final int EVENT_DISCOVERY_ACTIVITY_REFRESHED = 3;
    public static final int EVENT_ACTIVITY_CARD_REFRESHED = 4; // 活动卡片刷新
    public final int mEventType; // 事件类型


    /**
     * A new notification needs its constant listed here as well as declared above, or lint flags
     * it at the constructor.
     */
    @IntDef({
            EVENT_SYNC_CONTACT_DELETE,
            EVENT_ENTER_FOLLOW_CATEGORY,
            EVENT_FOLLOW_CATEGORY_REFRESHED,
            EVENT_DISCOVERY_ACTIVITY_REFRESHED,
            EVENT_ACTIVITY_CARD_REFRESHED
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface EventType {}

    public EmptyBusEvent(@EventType int eventType) {
        mEventType = eventType;
    }
}
