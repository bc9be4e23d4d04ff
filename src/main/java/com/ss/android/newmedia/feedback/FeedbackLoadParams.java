/*
 * Holds one feedback list load: the request values are fixed at construction, and the result lists
 * are filled in later. sessionId and loadType let a reply be matched to the load that produced it.
 */
package com.ss.android.newmedia.feedback;

import java.util.List;

/**
 * parameters for a feedback list load
 */
public class FeedbackLoadParams {
    public final long offset;
    public final long cursor;
    public final String appKey;
    public final int sourceType;

    public List<FeedbackItem> items;
    public List<FeedbackItem> extraItems;
    public long sessionId;
    public int loadType;
    public boolean pending;

    public FeedbackLoadParams(String appKey, long offset, long cursor, int sourceType) {
        // Without a session or load type, both are set to -1.
        this(appKey, offset, cursor, sourceType, -1, -1);
    }

    public FeedbackLoadParams(String appKey, long offset, long cursor, int sourceType,
                              long sessionId, int loadType) {
        this.appKey = appKey;
        this.offset = offset;
        this.cursor = cursor;
        this.sourceType = sourceType;
        this.sessionId = sessionId;
        this.loadType = loadType;
        // Every new instance starts as pending.
        this.pending = true;
    }
}
