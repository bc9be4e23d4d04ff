/*
 * View contract for question suggestions. The presenter calls isCanUpdateQuestionAssociation
 * before it delivers a list with its query title.
 */
package com.ss.android.wenda.search.ui;

import com.bytedance.frameworks.base.mvp.MvpView;

import java.util.List;

public interface SearchAssociationView extends MvpView {

    void notifyQuestionAssociationUpdate(List<QuestionSearchCell> cells, String query);

    boolean isCanUpdateQuestionAssociation();

}
