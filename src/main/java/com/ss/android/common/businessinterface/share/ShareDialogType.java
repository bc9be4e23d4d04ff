/*
 * Dialog layouts a caller picks through withShareDialogType; DEFAULT is the builder's starting
 * value.
 */
package com.ss.android.common.businessinterface.share;

public enum ShareDialogType
{
    DEFAULT, DETAIL_ACTION, QUESTION_STATUS, ANSWER_LIST, PROFILE, ANSWER_DETAIL;

    private ShareDialogType()
    {
    }
}
