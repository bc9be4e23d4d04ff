// Stand-in for the maker's video player SDK (video decoding is a host not rebuilt): the player's global options, kept by key.
package com.ss.ttm.player;

import java.util.HashMap;
import java.util.Map;

public class TTPlayerConfiger {
    private static final Map<Integer, Object> sValues = new HashMap<>();

    public static synchronized void setValue(int key, boolean value) {
        sValues.put(key, value);
    }

    public static synchronized String getValue(int key, String defaultValue) {
        Object value = sValues.get(key);
        return value instanceof String ? (String) value : defaultValue;
    }
}
