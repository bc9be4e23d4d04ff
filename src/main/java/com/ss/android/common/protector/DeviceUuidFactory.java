/*
 * Returns an id for this install, computed once per process and cached in a volatile field behind
 * double-checked locking. On the first call it reads a saved id from private preferences; when
 * none exists it derives one from ANDROID_ID, or makes a random one, and saves it. Later calls
 * return the cached value without touching the context.
 */
package com.ss.android.common.protector;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * A stable id for this install: derived from ANDROID_ID when there is a usable one, else random,
 * and kept in preferences so it survives restarts.
 */
public class DeviceUuidFactory {
    private static final String PREFS_FILE = "device_id.xml";
    private static final String PREFS_DEVICE_ID = "device_id";
    /**
     * One specific ANDROID_ID value the code treats the same as a missing one, falling back to a
     * random id.
     */
    private static final String INVALID_ANDROID_ID = "9774d56d682e549c";
    private static volatile String sUuid;

    public static String getDeviceId(Context context) {
        if (sUuid == null) {
            synchronized (DeviceUuidFactory.class) {
                if (sUuid == null) {
                    SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
                    String id = prefs.getString(PREFS_DEVICE_ID, null);
                    // Null and empty saved values both lead to a new id.
                    if (TextUtils.isEmpty(id)) {
                        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                        if (!TextUtils.isEmpty(androidId) && !INVALID_ANDROID_ID.equals(androidId)) {
                            // A name-based UUID is deterministic, so the same ANDROID_ID yields
                            // the same id even after the preferences are cleared.
                            id = UUID.nameUUIDFromBytes(androidId.getBytes(StandardCharsets.UTF_8)).toString();
                        } else {
                            id = UUID.randomUUID().toString();
                        }
                        // apply writes in the background; the id is cached in memory right below,
                        // so this process doesn't depend on the write finishing.
                        prefs.edit().putString(PREFS_DEVICE_ID, id).apply();
                    }
                    sUuid = id;
                }
            }
        }
        return sUuid;
    }
}
