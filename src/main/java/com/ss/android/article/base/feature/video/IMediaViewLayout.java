/*
 * Declares CtrlFlag, control options for the media view layout.
 */
package com.ss.android.article.base.feature.video;

public interface IMediaViewLayout {

    public static enum CtrlFlag {
        hideCloseBtn,   // 隐藏关闭按钮
        alwayShowBackBtn,   // 总是显示返回按钮
        alwayShowMediaView,
        fixedSize,
        hideBackBtn,
    }

}
