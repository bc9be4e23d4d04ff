// Stand-in for the maker's router library: reads route arguments whatever type they were put as.
package com.bytedance.router;

import android.os.Bundle;

/**
 * Reads and writes the wrapped bundle itself, so a value put here is seen by everyone holding
 * that bundle. Values that came from a url query are strings; the getters convert them, so
 * "uid=12" reads as 12 through getLong. A missing or unconvertible value gives the default.
 */
public class RouterBundle {
    private final Bundle mBundle;

    RouterBundle(Bundle bundle) {
        mBundle = bundle != null ? bundle : new Bundle();
    }

    public String getString(String key) {
        return getString(key, null);
    }

    public String getString(String key, String defaultValue) {
        Object value = mBundle.get(key);
        return value != null ? String.valueOf(value) : defaultValue;
    }

    /**
     * "" when missing.
     */
    public String optString(String key) {
        return getString(key, "");
    }

    public void putString(String key, String value) {
        mBundle.putString(key, value);
    }

    public int getInt(String key) {
        return getInt(key, 0);
    }

    public int getInt(String key, int defaultValue) {
        Long value = SmartRouter.toLong(mBundle.get(key));
        return value != null ? value.intValue() : defaultValue;
    }

    public long getLong(String key) {
        return getLong(key, 0L);
    }

    public long getLong(String key, long defaultValue) {
        Long value = SmartRouter.toLong(mBundle.get(key));
        return value != null ? value : defaultValue;
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        Boolean value = SmartRouter.toBoolean(mBundle.get(key));
        return value != null ? value : defaultValue;
    }
}
