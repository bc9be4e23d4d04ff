/*
 * Serializable search-label data with one source label and a list of related labels, each a word
 * and a link.
 */
package com.bytedance.article.common.model.detail;

import java.io.Serializable;
import java.util.List;

public class VideoDetailSearchLabel implements Serializable {
    public SearchLabel source_tag;
    public List<SearchLabel> related_tags;

    public static class SearchLabel implements Serializable {
        public String word;
        public String link;
    }
}
