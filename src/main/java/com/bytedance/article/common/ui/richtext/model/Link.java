/*
 * Describes one span in rich text (mention, topic, external link or image) by start and length in
 * the source text. When display text is set, it overrides that position and length. Transient
 * fields carry view-side state, such as resolved large images and the displayed span the edit
 * watcher moves; Java serialization and Gson's default rules skip them.
 */
package com.bytedance.article.common.ui.richtext.model;

import android.support.annotation.NonNull;

import com.bytedance.utils.commonutils.keep.SerializableCompat;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

public class Link implements SerializableCompat, Comparable<Link> {
  @Retention(RetentionPolicy.SOURCE)
  public @interface LinkType {
  }

  public static final int TYPE_AT = 1;
  public static final int TYPE_TOPIC = 2;
  public static final int TYPE_EXTERNAL_LINK = 3;
  public static final int TYPE_IMAGE = 5;

  public String link;
  public int length;
  public int start;
  public String text;
  public int type;
  public long id;
  public String link_id;
  public transient boolean sendClickEvent;

  public List<ImageInLink> image;
  public transient List<com.ss.android.image.Image> largeImageList;

  public int flag;
  public transient String extension;
  public transient String originText;

  /**
   * When non-null, getShowedStart and getShowedLength use showedStart and this text's length
   * instead of start and length.
   */
  public transient CharSequence showedText;
  public transient int showedStart;

  /**
   * Orders by start only; equal starts compare as equal, so a stable sort keeps their order.
   */
  @Override
  public int compareTo(@NonNull Link linkSpan) {
    return Integer.compare(this.start, linkSpan.start);
  }

  public int getShowedStart() {
    return showedText == null ? start : showedStart;
  }

  public int getShowedLength() {
    return showedText == null ? length : showedText.length();
  }

  /**
   * A flag of 0 means visible; forceShowOrHide writes 0 to show and 1 to hide.
   */
  public boolean shouldShow() {
    return flag == 0;
  }

  /**
   * Maps the type to a reporting string; any type without a case gives an empty string.
   */
  public String getLinkTypeString() {
    String typeString;
    switch (type) {
      case TYPE_AT:
        typeString = "at_function";
        break;
      case TYPE_TOPIC:
        typeString = "hashtag";
        break;
      case TYPE_EXTERNAL_LINK:
        typeString = "external";
        break;
      case TYPE_IMAGE:
        typeString = "comment_image";
        break;
      default:
        typeString = "";
        break;
    }
    return typeString;
  }
}
