/*
 * Turns the editor page's message maps into JsBridgeCallback calls, one call for each known "func"
 * name, and reads "value" and "flag" from the same map. Messages with a null map, no callback or
 * no func name are dropped, and so are unknown names.
 */
package com.ss.android.wenda.editor;

import com.ss.android.editor.EditorWebView;
import com.ss.android.editor.JsBridgeCallback;

import java.util.Map;

/**
 * Reads the editor page's messages ("func" names what happened) and hands them to the callback.
 */
public class EditorBridge {
    private final JsBridgeCallback mCallback;

    public EditorBridge(JsBridgeCallback callback, EditorWebView webView) {
        mCallback = callback;
    }

    public void handleMessage(Map<String, String> params) {
        if (params == null || mCallback == null) {
            return;
        }
        String func = params.get("func");
        if (func == null) {
            return;
        }
        String value = params.get("value");
        switch (func) {
            case "editor_loaded":
                mCallback.onEditorLoaded();
                break;
            case "load_started":
                // Only the string "1" gives true; any other flag value, or a missing flag, gives
                // false.
                mCallback.onLoadStarted(value, "1".equals(params.get("flag")));
                break;
            case "load_finished":
                mCallback.onLoadFinished(value);
                break;
            case "answer_changed":
                mCallback.onAnswerChanged(value);
                break;
            case "editor_status":
                // The status and cursor handlers receive the whole map rather than a single value.
                mCallback.onEditorStatusChanged(params);
                break;
            case "cursor_position":
                mCallback.onCursorPositionChanged(params);
                break;
            default:
                break;
        }
    }
}
