/*
 * Gives list cells access to an impression manager and the impression group their impressions are
 * recorded under.
 */
package com.ss.android.wenda.message;

import com.bytedance.article.common.impression.ImpressionCallback;
import com.ss.android.article.base.feature.app.impression.TTImpressionManager;

public interface ImpressionHost {
    TTImpressionManager getImpressionManager();

    ImpressionCallback getImpressionGroup();
}
