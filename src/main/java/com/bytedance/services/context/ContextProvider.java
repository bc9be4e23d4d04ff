/*
 * Contract supplying an Android Context to code that lacks one.
 */
package com.bytedance.services.context;

import android.content.Context;

public interface ContextProvider {
    Context getContext();
}
