/*
 * Receives a feedback entry's text, raw text and thumbnail to pass onward.
 */
package com.ss.android.newmedia.feedback;

import android.graphics.Bitmap;

public interface FeedbackCallback {
    void forwardFeedback(String content, String contentRawUs, Bitmap thumb);
}
