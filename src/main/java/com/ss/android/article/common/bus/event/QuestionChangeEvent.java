/*
 * Reports that the question with id qId was added or deleted, as ADD or DELETE. Both fields are
 * final and are set by the only constructor.
 */
package com.ss.android.article.common.bus.event;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class QuestionChangeEvent {

    public static final int ADD = 0;
    public static final int DELETE = 1;
    @Type
    public final int eventType;
    public final String qId;
    @IntDef({ADD, DELETE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Type {
    }

    public QuestionChangeEvent(@Type int eventType, String qId) {
        this.eventType = eventType;
        this.qId = qId;
    }
}
