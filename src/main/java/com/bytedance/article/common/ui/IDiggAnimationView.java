package com.bytedance.article.common.ui;

/**
 * A view that plays the digg animation for a DiggLayout (see DiggLayout.setDiggAnimationView).
 */
public interface IDiggAnimationView {
}
