package com.bytedance.article.common.event;

import com.bytedance.frameworks.core.event.EventParams;

public interface ScreenEventCallback {
    void screenEventCallBack(EventParams eventParams);
}
