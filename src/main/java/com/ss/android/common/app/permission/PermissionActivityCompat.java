package com.ss.android.common.app.permission;

/**
 * Permission results delivered to an activity.
 */
public class PermissionActivityCompat {
    public interface OnRequestPermissionsResultCallback {
        void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    }
}
