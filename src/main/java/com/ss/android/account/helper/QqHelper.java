/*
 * Looks up the QQ package with the package manager. A null context or a NameNotFoundException
 * gives false; any installed version gives true.
 */
package com.ss.android.account.helper;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Whether the QQ app is there to share to.
 */
public class QqHelper {
    private static final String QQ_PACKAGE = "com.tencent.mobileqq";

    public static boolean isAvailable(Context context) {
        if (context == null) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
