package com.bytedance.article.common.model.feed;

import com.bytedance.common.utility.StringUtils;

/**
 * A home-page category tab. articleType 4 is a native feed and 5 a web page at webUrl; the JSON key
 * "type" holds the article type.
 */
public class Category {
    public static final int ARTICLE_TYPE_FEED = 4;
    public static final int ARTICLE_TYPE_WEB = 5;
    private static final int FLAG_SUPPORT_JS = 1;

    public final String categoryId;
    public final String concernId;
    public final int articleType;
    public final String categoryName;
    public final String name;
    public final String description;
    public final String iconUrl;
    public final String webUrl;
    public String url;
    public int flags;
    public boolean tipNew;
    public boolean defaultAdd;

    public Category(String categoryName, String name, String description) {
        this("", "", ARTICLE_TYPE_FEED, categoryName, name, description, "", null);
    }

    public Category(String categoryId, String concernId, int articleType, String categoryName,
            String name, String description, String iconUrl, String webUrl) {
        this.categoryId = categoryId;
        this.concernId = concernId;
        this.articleType = articleType;
        this.categoryName = categoryName;
        this.name = name;
        this.description = description;
        this.iconUrl = iconUrl;
        this.webUrl = webUrl;
    }

    /**
     * A category needs a key and a title, and is either a feed or a web page with a URL.
     */
    public boolean isValid() {
        if (StringUtils.isEmpty(categoryName) || StringUtils.isEmpty(name)) {
            return false;
        }
        if (articleType == ARTICLE_TYPE_FEED) {
            return true;
        }
        return articleType == ARTICLE_TYPE_WEB && !StringUtils.isEmpty(webUrl);
    }

    public String getTitle() {
        return name;
    }

    public boolean isSupportJs() {
        return (flags & FLAG_SUPPORT_JS) != 0;
    }
}
