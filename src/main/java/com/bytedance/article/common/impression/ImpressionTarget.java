package com.bytedance.article.common.impression;

/**
 * Something that records impressions of cells shown in views, grouped by the list they belong to.
 * T is the type of the records it keeps.
 */
public interface ImpressionTarget<T> {

    /**
     * Starts tracking how long the cell is visible in the view, under the given group.
     */
    void bindImpression(ImpressionCallback group, ImpressionCell cell, ImpressionView view);
}
