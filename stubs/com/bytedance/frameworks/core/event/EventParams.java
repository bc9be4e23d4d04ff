// Stand-in for the maker's event framework: a named screen event with string parameters.
package com.bytedance.frameworks.core.event;

import java.util.LinkedHashMap;
import java.util.Map;

public class EventParams {
    private final String mEventName;
    private final Map<String, String> mParams = new LinkedHashMap<>();

    private EventParams(String eventName) {
        mEventName = eventName;
    }

    public static EventParams create(String eventName) {
        return new EventParams(eventName);
    }

    /**
     * Takes key, value, key, value...; a trailing key without a value is ignored.
     */
    public EventParams addParams(String... keyValues) {
        if (keyValues != null) {
            for (int i = 0; i + 1 < keyValues.length; i += 2) {
                mParams.put(keyValues[i], keyValues[i + 1]);
            }
        }
        return this;
    }
}
