/*
 * Contract for a crash watcher with start and stop, a dispatcher, and crash state queries.
 */
package com.ss.android.common.protector;

import android.content.Context;

public interface ICrashRecognizer {

    void start(Context context);

    void setCrashDispatcher(CrashDispatcher crashDispatcher);

    void stop(Context context);

    boolean isCrashed();

    int getCrashCount();
}
