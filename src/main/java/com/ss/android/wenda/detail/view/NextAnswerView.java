/*
 * Screen contract for the next-answer list: it receives the answers, or null with false on
 * failure.
 */
package com.ss.android.wenda.detail.view;

import com.bytedance.frameworks.base.mvp.MvpView;
import com.ss.android.wenda.api.entity.detail.NextAnswerDetail;

import java.util.List;

public interface NextAnswerView extends MvpView {
    void showAnswers(List<NextAnswerDetail> answers, boolean isSuccess);
}
