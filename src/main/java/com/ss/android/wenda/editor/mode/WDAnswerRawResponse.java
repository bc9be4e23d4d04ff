package com.ss.android.wenda.editor.mode;

/**
 * The stored text of an answer being edited, and whether its comments are closed.
 */
public class WDAnswerRawResponse {
    public int err_no;
    public String err_tips;
    public String content;
    public int is_ban_comment;
}
