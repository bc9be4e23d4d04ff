/*
 * Receives the privacy dialog's events: state codes, the user's agree or decline answer, and the
 * dialog closing.
 */
package com.ss.android.permission;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface BeforeLaunchDialogCallback {

    void onStateChanged(@DIALOG_STATE int newState);

    void onAgreementResult(boolean agree);

    void onDialogDismissed();

    @Retention(RetentionPolicy.SOURCE)
    @interface DIALOG_STATE {

    }
}
