/*
 * Serializable image entry in rich content, placed by start and length with pixel size, URL and
 * link, ordered by start so icon images can be sorted.
 */
package com.bytedance.article.common.ui.richtext.model;

import android.support.annotation.NonNull;

import java.io.Serializable;

public class Image implements Serializable, Comparable<Image> {
  public String url;
  public String link;
  public int start;
  public int length;
  public int width;
  public int height;

  /**
   * Orders by start only; equal starts compare as equal.
   */
  @Override
  public int compareTo(@NonNull Image imageSpan) {
    if (this.start < imageSpan.start) {
      return -1;
    }
    return this.start == imageSpan.start ? 0 : 1;
  }
}
