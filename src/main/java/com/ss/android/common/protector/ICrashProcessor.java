/*
 * Contract for handling a crash stack trace, with an acceptance check.
 */
package com.ss.android.common.protector;

import android.content.Context;

public interface ICrashProcessor {

    void process(Context context, String stackTrace);

    boolean canProcess(String stackTrace);
}
