/*
 * Takes pushed commands through handleCommand and records a flags value per item in three maps,
 * and uses a WeakHandler on the main looper to pass item changes to weakly held listeners. The
 * commands "rg" and "ug" parse pairs of group and item ids and store the command serial, clamped
 * at zero, under each item key in the read or unread map. The command "ra" parses a comma list of
 * ids, stores the serial per id and posts one handler message for each id whose stored value
 * changed. Handler messages 21 and 22 merge an Article into the AppData cached detail and call
 * onItemUpdated, or drop the cached detail and call onItemRemoved. Each map is locked on itself
 * around its read, compare and write.
 */
package com.bytedance.article.common.cache;

import android.content.Context;
import android.os.Looper;
import android.os.Message;

import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.collection.WeakContainer;
import com.bytedance.common.utility.collection.WeakHandler;
import com.bytedance.article.common.model.detail.Article;
import com.ss.android.article.base.app.AppData;
import com.ss.android.common.CommandDispatcher;
import com.ss.android.model.SpipeItem;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Tracks item states pushed by commands and notifies listeners of item updates and removals.
 */
public class ItemStateManager implements WeakHandler.IHandler, CommandDispatcher.ICommandHandler {
    /**
     * Created lazily by getInstance; stays null until a call passes a non-null Context.
     */
    private static ItemStateManager sInstance;

    /**
     * Holds the application context, so the singleton keeps no Activity or other short-lived
     * context.
     */
    private final Context context;

    /**
     * Bound to the main looper, so handleMsg and every listener callback it makes run on the main
     * thread.
     */
    protected WeakHandler handler;
    /**
     * Weakly held listeners; handleMsg and dispatchItemUpdate skip null entries while iterating.
     */
    private final WeakContainer<ItemChangeListener> listeners;

    /**
     * Maps Article.getItemKey() to the last serial applied by an "rg" command.
     */
    private final LinkedHashMap<String, Long> readGroups;
    /**
     * Maps Article.getItemKey() to the last serial applied by a "ug" command.
     */
    private final LinkedHashMap<String, Long> unreadGroups;
    /**
     * Maps numeric ids from "ra" commands to the last serial applied, so a repeated id with the
     * same serial is not scheduled again.
     */
    private final LinkedHashMap<Long, Long> pendingAckIds;

    public interface ItemChangeListener {
        public void onItemUpdated(SpipeItem item);

        public void onItemRemoved(SpipeItem item);
    }

    /**
     * Private, so instances come only from getInstance.
     */
    private ItemStateManager(Context context) {
        handler = new com.bytedance.common.utility.collection.WeakHandler(Looper.getMainLooper(), this);
        this.context = context.getApplicationContext();
        listeners = new WeakContainer<>();
        readGroups = new com.bytedance.common.utility.collection.MaxSizeLinkedHashMap<>(100, 100);
        unreadGroups = new com.bytedance.common.utility.collection.MaxSizeLinkedHashMap<>(100, 100);
        pendingAckIds = new com.bytedance.common.utility.collection.MaxSizeLinkedHashMap<>(100, 100);
    }

    /**
     * Uses double-checked creation under the class lock; with a null context it returns the
     * existing instance, or null if none exists yet.
     */
    public static ItemStateManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (ItemStateManager.class) {
                if (sInstance == null && context != null) {
                    sInstance = new ItemStateManager(context);
                }
            }
        }
        return sInstance;
    }

    @Override
    public void handleCommand(long serial, String command, JSONObject msg) {
        try {
            if (command.equals("rg")) {
                applyGroupStates(serial, msg, true);
            } else if (command.equals("ug")) {
                applyGroupStates(serial, msg, false);
            } else if (command.equals("ra")) {
                applyAckIds(serial, msg);
            }
        } catch (Exception e) {
            Logger.e("CommandHandler", "exception in handleCommand : " + e.toString());
        }
    }

    @Override
    public void handleMsg(Message msg) {
        // For message 22, an arg1 of 0 marks the item as removed and an arg2 of 1 becomes
        // shouldRefresh.
        switch (msg.what) {
            case 22:
                if ((msg.obj instanceof SpipeItem)) {
                    try {
                        dispatchItemUpdate((Article) msg.obj, msg.arg1 == 0, msg.arg2 == 1);
                    } catch (Exception e) {
                        Logger.e("CommandHandler", "exception in handlemsg : " + e.toString());
                    }
                }
                break;
            case 21:
                Article item = null;
                if (msg.obj instanceof Article) {
                    item = (Article) msg.obj;
                }
                // Items without a positive group id are ignored.
                if ((item != null) && item.mGroupId > 0) {
                    String key = item.getItemKey();
                    // When AppData has a cached detail under the same key, the incoming fields are
                    // copied into it and listeners receive that cached instance, so every holder
                    // of it sees the update.
                    Article storedItem = AppData.getInstance().getItemDetail(key);
                    if (storedItem != null) {
                        storedItem.copyFrom(item);
                        item = storedItem;
                    }

                    for (ItemChangeListener listener : listeners) {
                        if (listener != null) {
                            listener.onItemUpdated(item);
                        }
                    }
                }
                break;
        }
    }

    /**
     * Parses json "is" as an array of [groupId, itemId] pairs. Example with serial 9 and pairs
     * [12,34], [56,0], [7]: [12,34] stores 9 under the key of Article(12,34,0), [56,0] only goes
     * into itemIds, and [7] is skipped because its length is not 2.
     */
    private void applyGroupStates(long flags, JSONObject json, boolean read) {
        final Map<String, Long> stateMap;
        if (read)
            stateMap = readGroups;
        else
            stateMap = unreadGroups;

        // A negative serial is stored as 0, so stored values are never negative.
        long intFlags = flags;
        if (intFlags < 0)
            intFlags = 0;
        if (json == null)
            return;

        Set<Long> itemIds = new HashSet<Long>();
        // Keyed by item key, so duplicate pairs in one command collapse into one entry.
        Map<String, Article> detailItems = new HashMap<String, Article>();

        JSONArray infos = json.optJSONArray("is");
        if (infos != null) {
            for (int i = 0; i < infos.length(); i++) {
                JSONArray info = infos.optJSONArray(i);
                if (info == null || info.length() != 2) {
                    continue;
                }
                final long groupId = info.optLong(0);
                if (groupId <= 0) {
                    continue;
                }

                final long itemId = info.optLong(1);
                if (itemId <= 0) {
                    // group without item id
                    itemIds.add(groupId);
                    continue;
                }

                Article item = new Article(groupId, itemId, 0);
                detailItems.put(item.getItemKey(), item);
            }
        }

        for (Article item : detailItems.values()) {
            if (item == null || item.mGroupId <= 0) {
                continue;
            }

            synchronized (stateMap) {
                final Long old = stateMap.get(item.getItemKey());
                // A missing entry counts as -1, which never equals a clamped value, so the first
                // write for a key always happens.
                final long oldFlags = old != null ? old.longValue() : -1;
                if (intFlags != oldFlags) {
                    stateMap.put(item.getItemKey(), intFlags);
                }
            }
        }
    }

    /**
     * Reads "as" as comma-separated ids. Example with serial 5 and "3,0,3": id 3 is absent, so it
     * stores 5 and schedules; 0 is skipped; the second 3 finds 5 already stored and is not
     * scheduled again. An empty or non-numeric entry throws NumberFormatException, which
     * handleCommand catches, and that ends the loop.
     */
    private void applyAckIds(long flags, JSONObject json) {
        final Map<Long, Long> stateMap = pendingAckIds;

        long intFlags = flags;
        if (intFlags < 0)
            intFlags = 0;

        final String ids = json.optString("as");
        if (ids == null)
            return;

        final String[] array = ids.split(",");
        for (String idString : array) {
            final long id = Long.valueOf(idString);
            if (id <= 0)
                continue;

            boolean scheduledAlready = false;
            synchronized (stateMap) {
                Long previous = stateMap.get(id);
                if (intFlags != (previous != null ? previous.longValue() : -1)) {
                    stateMap.put(id, intFlags);
                } else {
                    scheduledAlready = true;
                }
            }

            // Scheduling happens after the synchronized block, so the map lock is held only for
            // the check and the write.
            if (!scheduledAlready) {
                scheduleAck(id);
            }
        }
    }

    /**
     * Protected, so subclasses can change how acks are scheduled. It posts message 24 with the
     * boxed id to the main-looper handler.
     */
    protected void scheduleAck(long id) {
        if (id <= 0)
            return;

        Message msg = handler.obtainMessage(24);
        msg.obj = id;
        handler.sendMessage(msg);
    }

    /**
     * Acts only when removed is set. The cached detail is removed before listeners are told, so a
     * listener that looks up the key finds no stale entry.
     */
    private void dispatchItemUpdate(Article item, boolean removed, boolean shouldRefresh) {
        if (item == null) {
            return;
        }

        AppData appData = AppData.getInstance();
        if (removed) {// need remove detail info
            appData.removeItemDetail(item.getItemKey());
            for (ItemChangeListener listener : listeners) {
                if (listener != null) {
                    listener.onItemRemoved(item);
                }
            }
        }
    }
}
