package com.bytedance.article.common.impression;

/**
 * Told when a tracked card becomes visible or stops being visible.
 */
public interface VisibilityCallback {
    void onVisibilityChanged(boolean visibility);
}
