// Stand-in for the maker's plugin framework: lists the apk paths an AssetManager has loaded (for error reports).
package com.bytedance.frameworks.plugin.util;

import android.content.res.AssetManager;

import java.lang.reflect.Method;

public class AssetManagerUtils {

    /**
     * The loaded asset paths joined by ",". Uses the hidden getApkPaths() where it exists, else the
     * cookie names (cookies start at 1); an empty string when neither can be read.
     */
    public static String getAssetPaths(AssetManager assetManager) {
        if (assetManager == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        try {
            Method m = AssetManager.class.getDeclaredMethod("getApkPaths");
            m.setAccessible(true);
            Object paths = m.invoke(assetManager);
            if (paths instanceof String[]) {
                for (String p : (String[]) paths) {
                    if (sb.length() > 0) sb.append(',');
                    sb.append(p);
                }
                return sb.toString();
            }
        } catch (Throwable ignored) {
        }
        try {
            Method m = AssetManager.class.getDeclaredMethod("getCookieName", int.class);
            m.setAccessible(true);
            for (int cookie = 1; cookie < 64; cookie++) {
                Object name;
                try {
                    name = m.invoke(assetManager, cookie);
                } catch (Throwable e) {
                    break;
                }
                if (name == null) {
                    break;
                }
                if (sb.length() > 0) sb.append(',');
                sb.append(name);
            }
        } catch (Throwable ignored) {
        }
        return sb.toString();
    }
}
