package com.bytedance.article.common.impression;

/**
 * Told when a tracked card has met the impression rule; isFirst is true only the first time for
 * its tracker.
 */
public interface ImpressionCallback2 {
    void onImpression(boolean isFirst);
}
