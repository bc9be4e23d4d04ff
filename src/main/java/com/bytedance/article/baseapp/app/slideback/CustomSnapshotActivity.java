package com.bytedance.article.baseapp.app.slideback;

import android.view.View;

/**
 * 在Activity主页面中使用了自定义实现，请实现此接口，并返回需要截图的View
 */
public interface CustomSnapshotActivity {

    /**
     * 需要截图的View实例
     * @return 返回需要截图的View实例
     */
    View getSnapshotView();
}
