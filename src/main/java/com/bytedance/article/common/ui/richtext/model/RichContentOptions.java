/*
 * Display options for rich text: color resource ids that default to -1, plus bold and click
 * switches.
 */
package com.bytedance.article.common.ui.richtext.model;

import android.support.annotation.ColorRes;

public class RichContentOptions {
  @ColorRes
  public int normalColor = -1;
  @ColorRes
  public int pressColor = -1;
  public boolean fakeBoldText = false;
  public boolean enableClick = false;
}
