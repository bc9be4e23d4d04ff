/*
 * Plain data holder whose transient selected flag is left out of field serialization.
 */
package com.ss.android.wenda.api.entity.answerlist;

public class AnswerListExtra {
    public int count;
    public String iconUrl;
    public transient boolean selected;
    public String schema;
    public String title;
}
