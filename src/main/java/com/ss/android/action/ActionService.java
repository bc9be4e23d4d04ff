/*
 * Contract that ActionDispatcher looks up through ServiceManager and forwards calls to: sending
 * item actions by type and group id, and adding, batch-adding or removing dislike events.
 */
package com.ss.android.action;

import com.ss.android.model.DislikeEvent;
import com.ss.android.model.SpipeItem;

import java.util.List;

public abstract interface ActionService {
  public abstract void sendItemAction(int actionType, long groupId, SpipeItem data);
  public abstract void sendItemActionWithFlag(int actionType, long groupId, SpipeItem data,
      boolean isSaveLiked);
  public abstract void addAction(DislikeEvent actionObj);
  public abstract void addActions(List<DislikeEvent> actionObjs);
  public abstract void removeAction(DislikeEvent actionObj);
}
