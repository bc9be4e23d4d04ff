package com.bytedance.article.common.ui.richtext.textwatcher.indicator;

/**
 * Posted on the bus when the @-user selection page has closed.
 */
public class AtUserEvent {
}
