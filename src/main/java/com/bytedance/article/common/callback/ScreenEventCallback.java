package com.bytedance.article.common.callback;

import com.bytedance.frameworks.core.event.EventParams;

/**
 * Receives one screen event's parameters through screenEventCallBack.
 */
public interface ScreenEventCallback {
    void screenEventCallBack(EventParams eventParams);
}
