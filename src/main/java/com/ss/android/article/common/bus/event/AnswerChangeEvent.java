/*
 * Carries an answer change across the bus: an add, a delete, or a draft change or delete, keyed by
 * answer and question id. One constructor takes the ids directly and leaves mAnswer null. The
 * other copies the ids out of the given Answer.
 */
package com.ss.android.article.common.bus.event;

import android.support.annotation.IntDef;

import com.ss.android.wenda.api.entity.common.Answer;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class AnswerChangeEvent {

    public static final int ADD = 0;
    public static final int DELETE = 1;
    public static final int DRAFT_CHANGE = 2;
    public static final int DRAFT_DELETE = 3;

    @IntDef({ADD, DELETE, DRAFT_CHANGE, DRAFT_DELETE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Type {
    }

    public int mEventType;
    public String mAnswerId;
    public String mQuestionId;
    public Answer mAnswer;

    public AnswerChangeEvent(String answerId, String qid, @Type int type) {
        this.mAnswerId = answerId;
        this.mQuestionId = qid;
        mEventType = type;
    }

    public AnswerChangeEvent(@Type int type, Answer answer) {
        mEventType = type;
        mAnswer = answer;
        // With a null answer, both id fields stay null, so receivers get only the type.
        if (mAnswer != null) {
            mAnswerId = answer.ansid;
            mQuestionId = answer.qid;
        }
    }
}
