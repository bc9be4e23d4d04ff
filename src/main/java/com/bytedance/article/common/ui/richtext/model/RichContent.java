/*
 * Gson-mapped container for rich text: icon images, links, and a map of large images keyed by the
 * address that links reference. The constructor fills empty lists so callers can add at once, but
 * the lists are public and may be set to null, so each query treats null as empty.
 */
package com.bytedance.article.common.ui.richtext.model;

import com.bytedance.article.common.ui.richtext.spandealer.IconImageSpanDealer;
import com.bytedance.article.common.ui.richtext.spandealer.LinkSpanDealer;
import com.bytedance.common.utility.collection.CollectionUtils;
import com.bytedance.utils.commonutils.keep.SerializableCompat;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class RichContent implements SerializableCompat {

  @SpanAnnotation(parserType = IconImageSpanDealer.class)
  @SerializedName("images")
  public List<Image> iconImages;

  // 大图键值对，键与Link中image字段的地址对应
  @SerializedName("image_list")
  public Map<String, com.ss.android.image.Image> richImages;

  @SpanAnnotation(parserType = LinkSpanDealer.class)
  @SerializedName("links")
  public List<Link> links;

  public transient boolean hasBeenProcessed;


  /**
   * Only fills null lists and never replaces existing ones, so it is safe to call again.
   */
  public void tryInit() {
    if (iconImages == null) {
      iconImages = new ArrayList<>();
    }
    if (links == null) {
      links = new ArrayList<>();
    }
  }

  public RichContent() {
    tryInit();
  }

  public boolean isEmpty() {
    boolean iconEmpty = iconImages == null || iconImages.isEmpty();
    return iconEmpty && (links == null || links.isEmpty());
  }

  public void clear() {
    if (!CollectionUtils.isEmpty(iconImages)) {
      iconImages.clear();
    }
    if (!CollectionUtils.isEmpty(links)) {
      links.clear();
    }
  }

  /**
   * The lists are new, but they hold the same Image and Link objects, so shifting a copied link's
   * start also moves the original.
   */
  public RichContent copy() {
    RichContent copy = new RichContent();
    if (iconImages != null) {
      copy.iconImages.addAll(iconImages);
    }
    if (links != null) {
      copy.links.addAll(links);
    }
    return copy;
  }

  /**
   * Orders by start through each compareTo; Collections.sort is stable, so spans with equal starts
   * keep their relative order.
   */
  public void sort() {
    if (iconImages != null) {
      Collections.sort(iconImages);
    }
    if (links != null) {
      Collections.sort(links);
    }
  }

  public boolean isLinkEmpty() {
    return links == null || links.size() == 0;
  }

  /**
   * Returns true when the list is null or empty, or when every link has a non-zero flag.
   */
  public boolean isLinkShowedEmpty() {
    if (links == null) {
      return true;
    }
    for (Link linkSpan : links) {
      if (linkSpan.flag == 0) {
        return false;
      }
    }
    return true;
  }

  public int getLinkCountOfType(int linkType) {
    if (null == links) {
      return 0;
    }
    int count = 0;
    for (Link linkSpan : links) {
      if (linkSpan.type == linkType) {
        count++;
      }
    }
    return count;
  }
}
