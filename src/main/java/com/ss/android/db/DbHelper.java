/*
 * Storage operations for feed items, read items given as DislikeEvent lists, per-item actions and
 * impression records. BaseDatabase gives the feed item calls empty results or no-ops, which leaves
 * queryReadItems, deleteItems and the impression calls to subclasses.
 */
package com.ss.android.db;

import com.ss.android.action.impression.ImpressionSaveData;
import com.ss.android.model.DislikeEvent;
import com.ss.android.model.FeedItem;
import com.ss.android.model.SingleFeedItem;

import java.util.List;

public interface DbHelper {

    List<FeedItem> queryItems(long lastItemId, int count);

    List<DislikeEvent> queryReadItems(long limit, int count);

    SingleFeedItem queryItem(long id);

    void insertItem(SingleFeedItem item);

    void deleteItem(SingleFeedItem item);

    void insertItems(List<FeedItem> items);

    void deleteItems(List<DislikeEvent> items);

    void deleteItemActions(List<FeedItem> items);

    void saveImpressions(List<ImpressionSaveData> impressions, boolean replace, boolean clearSession);

    void loadImpressions(long sessionId, List<ImpressionSaveData> out);
}
