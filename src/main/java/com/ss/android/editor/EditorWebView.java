package com.ss.android.editor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.webkit.WebView;

import java.util.Map;

/**
 * The web view that hosts the rich-text editor page. Scripts are run on the view's thread, and a
 * backspace typed into the page is also reported to the listener.
 */
public class EditorWebView extends WebView {
    private EditorListener mEditorListener;

    public EditorWebView(Context context) {
        super(context);
    }

    public EditorWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditorWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setEditorListener(EditorListener listener) {
        mEditorListener = listener;
    }

    public void evaluateJavascript(final String script) {
        post(new Runnable() {
            @Override
            public void run() {
                evaluateJavascript(script, null);
            }
        });
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN
                && mEditorListener != null) {
            mEditorListener.onBackspace();
        }
        return super.dispatchKeyEvent(event);
    }

    public interface EditorListener {
        void onEditorReady();

        void onSelectionChanged(Map<String, String> params);

        void onStylesChanged(Map<String, Boolean> params);

        void onEditorStateChanged(Map<String, String> params);

        void onInputChanged(Map<String, String> params);

        void onBackspace();

        /**
         * A reply to a query, with "function" (the query), "id" (the field) and "contents".
         */
        void handleCallback(Map<String, String> params);

        /**
         * A message the page sends to the app.
         */
        void onJsMessage(Map<String, String> params);
    }
}
