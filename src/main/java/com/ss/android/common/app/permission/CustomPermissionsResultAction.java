package com.ss.android.common.app.permission;

/**
 * A permission result that also hears when the app asks for the permissions its own way (an
 * explanation first) instead of straight away.
 */
public abstract class CustomPermissionsResultAction extends PermissionsResultAction {

    public abstract void onCustomAction(String[] permissions);
}
