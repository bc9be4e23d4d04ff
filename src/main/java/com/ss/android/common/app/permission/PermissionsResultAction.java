package com.ss.android.common.app.permission;

/**
 * The answer to one permission request: onGranted once all were granted, or onDenied with the
 * first refused permission.
 */
public abstract class PermissionsResultAction {

    public abstract void onGranted();

    public abstract void onDenied(String permission);
}
