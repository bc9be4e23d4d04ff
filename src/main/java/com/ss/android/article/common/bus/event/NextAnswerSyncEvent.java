/*
 * Immutable pair of an answer id and a question id, posted for receivers to sync on.
 */
package com.ss.android.article.common.bus.event;

public class NextAnswerSyncEvent {

    public final String mAnswerId;
    public final String mQid;

    public NextAnswerSyncEvent(String aid, String qid) {
        mAnswerId = aid;
        mQid = qid;
    }
}
