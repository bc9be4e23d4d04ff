// Stand-in for the maker's screen monitor: one event sent inside a screen, of the screen itself or of another kind.
package com.bytedance.frameworks.core.screen;

public class EventParams {
    static final String TYPE_SCREEN = "screen";
    static final String TYPE_OTHER = "other";

    final String mType;
    final String mEventName;

    private EventParams(String type, String eventName) {
        mType = type;
        mEventName = eventName;
    }

    public static EventParams screenEvent(String eventName) {
        return new EventParams(TYPE_SCREEN, eventName);
    }

    public static EventParams otherEvent(String eventName) {
        return new EventParams(TYPE_OTHER, eventName);
    }
}
