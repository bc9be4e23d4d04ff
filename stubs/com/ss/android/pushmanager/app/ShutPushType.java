// Stand-in for the maker's push SDK: what happens to the push service when push is switched off.
package com.ss.android.pushmanager.app;

public enum ShutPushType {
    BACK_CONTROL,
    CLOSE_SERVICE
}
