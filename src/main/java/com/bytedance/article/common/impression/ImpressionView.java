package com.bytedance.article.common.impression;

/**
 * A view that reports its own visibility to the tracker bound to it.
 */
public interface ImpressionView {
    void setImpressionParams(ImpressionTracker tracker);

    void startImpression();

    void stopImpression();

    void markTemporaryDetach();

    boolean isImpressionVisible();
}
