/*
 * Callback with one method that takes any number of arguments and returns any object.
 */
package com.ss.android.common.callback;

public interface SSCallback {
    Object onCallback(Object... params);
}
