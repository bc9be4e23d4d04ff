/*
 * Lets answer list items query the screen that hosts them: list type, lifecycle state, video
 * context, question id, logging extras, impression tracking, API params and a shared flag for
 * whether the recommend layout has been shown.
 */
package com.ss.android.wenda.list.ui;

import com.bytedance.article.common.impression.ImpressionCallback;
import com.ss.android.article.base.feature.app.impression.TTImpressionManager;
import com.ss.android.article.base.feature.video.IVideoControllerContext;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface IAnswerListController {

    /**
     * FoldAnswerListFragment returns 1 here.
     */
    int getAnswerListType();

    boolean isFinishingOrInValid();

    IVideoControllerContext getVideoControllerContext();

    String getQuestionId();

    String getGdExtJson();

    TTImpressionManager getImpressionManager();

    ImpressionCallback getImpressionGroup();

    String getApiParams();

    /**
     * Shared with setHasShownRecommendLayout, so items in one list can see whether another item
     * has already shown the recommend layout.
     */
    boolean hasShownRecommendLayout();

    void setHasShownRecommendLayout(boolean value);

    @Retention(RetentionPolicy.SOURCE)
    @interface AnswerListType {
    }
}
