package com.ss.android.wenda.draft;

/**
 * The server's copy of an answer draft; err_no 0 is success.
 */
public class WDFetchAnswerDraftResponse {
    public int err_no;
    public String err_tips;
    public AnswerDraft answer;
}
