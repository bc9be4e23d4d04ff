package com.ss.android.common.util;

import org.json.JSONArray;

import java.io.Closeable;

public class MiscUtils {

    public static int parseInt(String s, int defaultValue) {
        if (s == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static long parseLong(String s, long defaultValue) {
        if (s == null) {
            return defaultValue;
        }
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static void safeClose(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }

    public static int[] extractIntArrayFromJsonStr(String json) {
        if (json == null || json.trim().length() == 0) {
            return null;
        }
        try {
            JSONArray array = new JSONArray(json);
            int[] result = new int[array.length()];
            for (int i = 0; i < array.length(); i++) {
                result[i] = array.getInt(i);
            }
            return result;
        } catch (Exception e) {
            return null;
        }
    }
}
