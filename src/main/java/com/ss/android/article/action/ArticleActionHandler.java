/*
 * Implements ActionService by passing each dislike-event and item-action call straight to the
 * WendaDatabase singleton, which does the actual work. sendItemAction also reports the item change
 * to AppData before the database call.
 */
package com.ss.android.article.action;

import com.ss.android.action.ActionService;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.feature.app.db.WendaDatabase;
import com.ss.android.model.DislikeEvent;
import com.ss.android.model.SpipeItem;

import java.util.List;

public class ArticleActionHandler implements ActionService {
    @Override // com.ss.android.action.ActionService
    public void addAction(DislikeEvent event) {
        WendaDatabase.getInstance().addAction(event);
    }

    @Override // com.ss.android.action.ActionService
    public void removeAction(DislikeEvent event) {
        WendaDatabase.getInstance().removeAction(event);
    }

    @Override // com.ss.android.action.ActionService
    public void addActions(List<DislikeEvent> events) {
        WendaDatabase.getInstance().removeActions(events);
    }

    @Override // com.ss.android.action.ActionService
    public void sendItemAction(int action, long groupId, SpipeItem item) {
        // AppData hears about the action before the database call runs; the flagged variant below
        // skips AppData entirely, so only this path updates it.
        AppData.inst().onItemUpdated(action, item);
        WendaDatabase.getInstance().sendItemAction(action, groupId, item);
    }

    @Override // com.ss.android.action.ActionService
    public void sendItemActionWithFlag(int action, long groupId, SpipeItem item, boolean needSeated) {
        WendaDatabase.getInstance().sendItemActionWithFlag(action, groupId, item, needSeated);
    }
}
