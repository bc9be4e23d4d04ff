/*
 * View contract that receives repost outcomes from RepostPresenter's listener.
 */
package com.ss.android.wenda.repost.view;

import com.bytedance.frameworks.base.mvp.MvpView;

public interface RepostView extends MvpView {

    void onRepostResult(boolean success, Throwable exception);

    void onRepostSuccess();
}
