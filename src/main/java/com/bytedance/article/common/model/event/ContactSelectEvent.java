package com.bytedance.article.common.model.event;

/**
 * The result of the mention page: the user (@) or topic (#) picked, or a cancel. status is false
 * for a typed name that matched no one; selectionIndex is where the text is inserted.
 */
public class ContactSelectEvent {
    public boolean isCancel;
    public boolean isTopic;
    public String id;
    public String name;
    public String url;
    public boolean status;
    public int selectionIndex;
}
