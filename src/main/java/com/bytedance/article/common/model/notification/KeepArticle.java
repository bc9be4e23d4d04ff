package com.bytedance.article.common.model.notification;

/**
 * One article shown in the keep notification bar, as listed by "/notification/feeds/".
 */
public class KeepArticle {
    public String title;
    public String author;
    public int comment;
    public String imageUrl;
    public String schema;

    @Override
    public String toString() {
        return "KeepArticle{title=" + title + ", author=" + author + ", comment=" + comment
                + ", schema=" + schema + "}";
    }
}
