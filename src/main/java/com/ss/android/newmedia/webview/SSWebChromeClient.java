/*
 * Bridges a web page's file input to the hosting fragment. onShowFileChooser keeps the page's
 * callback and starts the chooser intent. onActivityResult, which the fragment must forward,
 * answers that callback with the picked URIs or null. One request is pending at a time.
 */
package com.ss.android.newmedia.webview;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Chrome client of the app's web pages: lets a page's file input pick a file through the hosting
 * fragment, which passes its activity results back through onActivityResult.
 */
public class SSWebChromeClient extends WebChromeClient {
    private static final int REQUEST_FILE_CHOOSER = 0x2F0;

    private final Fragment mFragment;
    private ValueCallback<Uri[]> mFilePathCallback;

    public SSWebChromeClient(Fragment fragment) {
        mFragment = fragment;
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                     FileChooserParams fileChooserParams) {
        if (mFragment == null || !mFragment.isAdded()) {
            return false;
        }
        // An earlier request still waiting is answered with null first, so that page's file input
        // is not left waiting forever.
        if (mFilePathCallback != null) {
            mFilePathCallback.onReceiveValue(null);
        }
        mFilePathCallback = filePathCallback;
        try {
            mFragment.startActivityForResult(fileChooserParams.createIntent(), REQUEST_FILE_CHOOSER);
        } catch (ActivityNotFoundException e) {
            mFilePathCallback = null;
            return false;
        }
        return true;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_FILE_CHOOSER || mFilePathCallback == null) {
            return;
        }
        // Any result but RESULT_OK, such as the user backing out, answers with null; the callback
        // is then cleared so a repeated result does nothing.
        Uri[] result = resultCode == Activity.RESULT_OK ? FileChooserParams.parseResult(resultCode, data) : null;
        mFilePathCallback.onReceiveValue(result);
        mFilePathCallback = null;
    }
}
