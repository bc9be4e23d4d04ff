/*
 * Bridges the editor page to an EditorWebView.EditorListener. Each executeCallback call first
 * turns its JSON argument into a map of strings through parse, then uses the callback id to pick
 * one listener method. Ids it does not know are dropped. The listener is fixed at construction and
 * may be null, in which case every call is ignored.
 */
package com.ss.android.editor;

import android.webkit.JavascriptInterface;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Added to the editor page as "nativeCallbackHandler". The page calls
 * executeCallback(callbackId, params) with a JSON object of string values.
 */
public class JsCallbackReceiver {
    private final EditorWebView.EditorListener mCallback;

    public JsCallbackReceiver(EditorWebView.EditorListener callback) {
        mCallback = callback;
    }

    /**
     * Being a JavascriptInterface method, this runs on the WebView's JavaScript bridge thread
     * rather than the main thread, so the listener is called on that thread.
     */
    @JavascriptInterface
    public void executeCallback(String callbackId, String params) {
        if (callbackId == null || mCallback == null) {
            return;
        }
        // Parsed even for ids that ignore the values, such as the dom-loaded and backspace ones.
        Map<String, String> values = parse(params);
        switch (callbackId) {
            case "callback-dom-loaded":
                mCallback.onEditorReady();
                break;
            case "callback-selection-changed":
                mCallback.onSelectionChanged(values);
                break;
            // Style values become booleans, and only "1" or "true" count as set, so
            // {"bold":"1","italic":"false"} gives bold true and italic false.
            case "callback-selection-style": {
                Map<String, Boolean> styles = new HashMap<>();
                for (Map.Entry<String, String> entry : values.entrySet()) {
                    styles.put(entry.getKey(), "1".equals(entry.getValue()) || "true".equals(entry.getValue()));
                }
                mCallback.onStylesChanged(styles);
                break;
            }
            case "callback-editor-state":
                mCallback.onEditorStateChanged(values);
                break;
            case "callback-input":
                mCallback.onInputChanged(values);
                break;
            case "callback-backspace":
                mCallback.onBackspace();
                break;
            case "callback-response-string":
                mCallback.handleCallback(values);
                break;
            case "callback-message":
                mCallback.onJsMessage(values);
                break;
            default:
                break;
        }
    }

    private static Map<String, String> parse(String params) {
        Map<String, String> values = new HashMap<>();
        if (params == null || params.isEmpty()) {
            return values;
        }
        try {
            JSONObject json = new JSONObject(params);
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // optString stores non-string JSON values as their text, so a number 3 becomes
                // "3".
                values.put(key, json.optString(key));
            }
        } catch (JSONException e) {
            // a reply that is not a JSON object carries no values
        }
        return values;
    }
}
