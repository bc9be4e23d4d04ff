package com.ss.android.editor;

import java.util.Map;

/**
 * The page's messages to the app, as the editor bridge reads them.
 */
public interface JsBridgeCallback {
    void onEditorLoaded();

    void onLoadStarted(String value, boolean flag);

    void onLoadFinished(String value);

    void onAnswerChanged(String value);

    void onEditorStatusChanged(Map params);

    void onCursorPositionChanged(Map params);
}
