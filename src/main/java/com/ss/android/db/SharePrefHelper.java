/*
 * Keeps typed key-value settings in one private preferences file shared by the whole process.
 * getInstance creates a single instance lazily, and every later call returns it whatever context
 * it is given. setPref picks the editor call from the runtime type of the value. getPref picks the
 * getter from the runtime type of the default, so the default decides the type that is read back.
 * Absent keys and type mismatches both yield the default.
 */
package com.ss.android.db;

import android.content.Context;
import android.content.SharedPreferences;

public class SharePrefHelper {
    private static final String PREFS_NAME = "share_pref_helper";
    /**
     * Volatile so the double-checked creation in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile SharePrefHelper sInstance;

    private final SharedPreferences mPrefs;

    private SharePrefHelper(Context context) {
        // Uses the application context so the singleton never holds on to an Activity that was
        // passed in.
        mPrefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static SharePrefHelper getInstance(Context context) {
        if (sInstance == null) {
            synchronized (SharePrefHelper.class) {
                if (sInstance == null) {
                    sInstance = new SharePrefHelper(context);
                }
            }
        }
        return sInstance;
    }

    public <T> void setPref(String key, T value) {
        SharedPreferences.Editor editor = mPrefs.edit();
        // A null value deletes the key, so a later getPref of it returns the caller's default.
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // Thrown before apply, so an unsupported type such as Double writes nothing at all.
            throw new IllegalArgumentException("unsupported preference type: " + value.getClass());
        }
        // apply commits in memory at once and writes to disk in the background; it does not wait
        // for the disk write.
        editor.apply();
    }

    @SuppressWarnings("unchecked")
    public <T> T getPref(String key, T defaultValue) {
        // An absent key returns the default untouched, including a null default.
        if (!mPrefs.contains(key)) {
            return defaultValue;
        }
        try {
            Object value;
            if (defaultValue instanceof String) {
                value = mPrefs.getString(key, (String) defaultValue);
            } else if (defaultValue instanceof Boolean) {
                value = mPrefs.getBoolean(key, (Boolean) defaultValue);
            } else if (defaultValue instanceof Integer) {
                value = mPrefs.getInt(key, (Integer) defaultValue);
            } else if (defaultValue instanceof Long) {
                value = mPrefs.getLong(key, (Long) defaultValue);
            } else if (defaultValue instanceof Float) {
                value = mPrefs.getFloat(key, (Float) defaultValue);
            } else {
                // A null default, or one of another type, falls back to the raw stored object,
                // whatever its type.
                value = mPrefs.getAll().get(key);
            }
            return (T) value;
        } catch (ClassCastException e) {
            return defaultValue;
        }
    }
}
