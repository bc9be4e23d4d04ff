package com.ss.android.common.businessinterface.feedback;

import android.app.Activity;

/**
 * The feedback module as other modules reach it.
 */
public interface IFeedbackService {

    interface OnCheckNewFeedbackCallback {
        void onCallback(boolean hasNewFeedback);
    }

    /**
     * Looks for replies to the user's feedback and reports whether there is a new one.
     */
    void checkNewFeedback(String feedbackAppKey, OnCheckNewFeedbackCallback callback);

    boolean isFeedbackActivity(Activity activity);
}
