/*
 * Screen contract for answer detail: it receives the full detail or the answer info, and gets null
 * with false on failure.
 */
package com.ss.android.wenda.detail.view;

import com.bytedance.frameworks.base.mvp.MvpView;
import com.ss.android.wenda.api.entity.detail.AnswerDetailData;
import com.ss.android.wenda.api.entity.detail.AnswerInfo;

public interface AnswerDetailView extends MvpView {
    void showAnswerDetail(AnswerDetailData data, boolean isSuccess);

    void showAnswerInfo(AnswerInfo info, boolean isSuccess);
}
