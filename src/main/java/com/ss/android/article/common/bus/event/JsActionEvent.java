/*
 * Carries the result of an action named by a string type and id, as STATUS_ERROR or
 * STATUS_SUCCESS. All three fields are fixed at construction.
 */
package com.ss.android.article.common.bus.event;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class JsActionEvent {
    public static final int STATUS_ERROR = 0;
    public static final int STATUS_SUCCESS = 1;

    @IntDef({STATUS_ERROR, STATUS_SUCCESS})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Status {
    }

    public final String mType; // 事件类型
    public final String mId; // 事件ID
    public final int mStatus; // 事件结果

    public JsActionEvent(String type, String id, @Status int status) {
        mType = type;
        mId = id;
        mStatus = status;
    }
}
