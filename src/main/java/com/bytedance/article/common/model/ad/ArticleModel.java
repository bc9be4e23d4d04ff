package com.bytedance.article.common.model.ad;

/**
 * A third-party partner's app promoted under a video: the guide's text and link, and the app to
 * open or download.
 */
public class ArticleModel {
    public String title;
    public String label;
    public String url;
    public String packageName;
    public String openUrl;
    public String openImageUrl;
    public String downloadUrl;
    public String downloadImageUrl;
}
