// Stand-in for the maker's utility library: reads <meta-data> values of the application.
package com.bytedance.common.utility.meta;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class MetaDataUtils {

    private static Bundle getMetaData(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData;
        } catch (Exception e) {
            return null;
        }
    }

    public static int getInt(Context context, String name) {
        Bundle data = getMetaData(context);
        if (data == null || !data.containsKey(name)) {
            return 0;
        }
        Object value = data.get(name);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        try {
            return Integer.parseInt(String.valueOf(value).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static String getString(Context context, String name) {
        Bundle data = getMetaData(context);
        if (data == null) {
            return null;
        }
        Object value = data.get(name);
        return value != null ? String.valueOf(value) : null;
    }
}
