package com.bytedance.article.baseapp.app.slideback;

/**
 * A screen whose content sits in a SlideFrameLayout.
 */
public interface ISlideContext {
    SlideFrameLayout getSlideFrameLayout();
}
