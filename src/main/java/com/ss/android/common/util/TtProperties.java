/*
 * Reads the ss.properties asset once into a process-wide Properties object and serves lookups from
 * it. inst uses double-checked locking on the volatile sInstance, so only the first caller's
 * context is used. A missing or unreadable asset is ignored, which leaves an empty set where every
 * get returns null and getString returns its default.
 */
package com.ss.android.common.util;

import android.content.Context;

import java.io.InputStream;
import java.util.Properties;

public class TtProperties {
    private static final String ASSET_NAME = "ss.properties";
    private static volatile TtProperties sInstance;

    private final Properties mProperties = new Properties();

    private TtProperties(Context context) {
        InputStream in = null;
        try {
            in = context.getApplicationContext().getAssets().open(ASSET_NAME);
            mProperties.load(in);
        } catch (Exception ignored) {
        } finally {
            MiscUtils.safeClose(in);
        }
    }

    public static TtProperties inst(Context context) {
        if (sInstance == null) {
            synchronized (TtProperties.class) {
                if (sInstance == null) {
                    sInstance = new TtProperties(context);
                }
            }
        }
        return sInstance;
    }

    public String get(String key) {
        return mProperties.getProperty(key);
    }

    public String getString(String key, String defaultValue) {
        return mProperties.getProperty(key, defaultValue);
    }
}
