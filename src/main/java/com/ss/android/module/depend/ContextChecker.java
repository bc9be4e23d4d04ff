/*
 * Single check of whether something is available for a given context.
 */
package com.ss.android.module.depend;

import android.content.Context;

public interface ContextChecker {
    boolean isAvailable(Context context);
}
