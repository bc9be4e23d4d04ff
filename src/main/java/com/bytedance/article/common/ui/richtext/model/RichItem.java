package com.bytedance.article.common.ui.richtext.model;

/**
 * One link of a reply chain: the user mentioned as "//@user_name:" followed by content.
 */
public class RichItem {
    public String content;
    public long user_id;
    public String user_name;
}
