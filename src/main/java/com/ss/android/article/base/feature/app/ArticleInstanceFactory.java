package com.ss.android.article.base.feature.app;

/**
 * Makes the model objects the JSON helpers fill, by their class.
 */
public class ArticleInstanceFactory {
    private static final ArticleInstanceFactory sInstance = new ArticleInstanceFactory();

    public static ArticleInstanceFactory getInstance() {
        return sInstance;
    }

    public <T> T newInstance(Class<T> clazz) {
        try {
            return clazz.newInstance();
        } catch (Exception e) {
            return null;
        }
    }
}
