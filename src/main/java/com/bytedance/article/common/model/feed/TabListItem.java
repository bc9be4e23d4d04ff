/*
 * Serializable holder pairing a text string with a URL string.
 */
package com.bytedance.article.common.model.feed;

import java.io.Serializable;

public class TabListItem implements Serializable{

    public String text;
    public String url;
}
