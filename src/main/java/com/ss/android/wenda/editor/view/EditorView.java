package com.ss.android.wenda.editor.view;

import com.bytedance.frameworks.base.mvp.MvpView;
import com.ss.android.wenda.base.CancellableTask;
import com.ss.android.wenda.editor.mode.WDAnswerRawResponse;

/**
 * 界面的interaction。约束Presenter实现对UI接口的依赖，ui为它的具体实现
 */

public interface EditorView extends MvpView {

    void showLoading();

    void hideLoading();

    void onError(CancellableTask task, String message, Throwable throwable);

    void onAnswerResponse(WDAnswerRawResponse response);

    void showMessage(String msg);

    /**
     * 通用通知结果接口
     *
     * @param msg    提示的msg
     * @param result 操作结果
     */
    void showResult(String msg, String result);

    /**
     * 通用通知结果接口
     *
     * @param msg    提示的msg
     * @param result 操作结果
     * @param errorCode 错误码
     */
    void showResultWithCode(String msg, String result, int errorCode);

    /**
     * 设置某个Item的选中状态
     */
    void setItemChecked(String key, boolean value);

    void showTitle(String title);

    /**
     * 改变可点击状态
     */
    void setEnabledState(boolean enabled);

    /**
     * 设置正文的hint
     */
    void showHint(String hint);
}
