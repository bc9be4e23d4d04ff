package com.ss.android.common.app;

import java.util.Map;

/**
 * A screen that sends enter events and accepts parameters for its next one.
 */
public interface UIScreenContext {
    void setEnterContext(Map<String, String> context);
}
