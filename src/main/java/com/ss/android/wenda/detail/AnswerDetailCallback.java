/*
 * Lets the answer detail web code reach its host screen for navigation, image loads, the current
 * answer and lifecycle state.
 */
package com.ss.android.wenda.detail;

import android.net.Uri;
import android.webkit.WebView;

import com.ss.android.wenda.api.entity.common.Answer;

public interface AnswerDetailCallback {
    void openUri(Uri uri);

    void bindWebView(WebView webView);

    void onLoadImage(String imageUri, int flags);

    Answer getAnswer();

    boolean isPaused();

    boolean isActive();
}
