/*
 * Each bound view gets a Binding that listens to its attach, layout and scroll changes and, under
 * the manager's lock, calls update, which starts a showing timer or ends it. Ending or packing
 * passes the elapsed time to record, which adds it to an ItemRecord (keyed by impression type and
 * id) inside a GroupRecord (keyed by list type and key name). Bindings live in a weak map keyed by
 * view, so a view that is no longer referenced drops out without unbind. mResumed gates every
 * start, and Binding.recorded lets pack count a running showing early without counting it twice
 * when it later ends.
 */
package com.ss.android.article.base.feature.app.impression;

import android.database.DataSetObserver;
import android.graphics.Rect;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;

import com.bytedance.article.common.impression.ImpressionCallback;
import com.bytedance.article.common.impression.ImpressionCell;
import com.bytedance.article.common.impression.ImpressionTarget;
import com.bytedance.article.common.impression.ImpressionView;
import com.ss.android.action.impression.ImpressionSaveData;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Records how long the cells of a list are on screen. A cell is bound to its view together with the
 * list (group) it belongs to; while the manager is resumed, a showing runs from the moment the view
 * is attached, laid out, shown and visible enough (the cell's minimum viewable percentage) until it is
 * scrolled away, detached, rebound to another cell or the manager is paused. Showings shorter than
 * the cell's minimum duration do not count. Packing turns the counted showings into one
 * ImpressionSaveData per group.
 */
public class TTImpressionManager implements ImpressionTarget<ImpressionSaveData> {
    /**
     * Weak keys let a collected view's binding disappear; otherwise entries are removed only by
     * unbind.
     */
    private final Map<View, Binding> mBindings = new WeakHashMap<>();
    /**
     * Keyed by list type and key name, in the order the groups first recorded time, which is also
     * the order pack returns them in.
     */
    private final Map<String, GroupRecord> mGroups = new LinkedHashMap<>();
    /**
     * While false, update never starts a showing; it starts true, so bindings count before any
     * resume call.
     */
    private boolean mResumed = true;

    /**
     * Binds cell, shown in view, to the list group. Rebinding a view to another cell ends the
     * showing of the previous one.
     */
    public synchronized void bindImpression(ImpressionCallback group, ImpressionCell cell, ImpressionView view) {
        // A view that is not an Android View cannot carry the listeners, so such binds are
        // ignored, as are binds with a null group or cell.
        if (group == null || cell == null || !(view instanceof View)) {
            return;
        }
        View itemView = (View) view;
        Binding binding = mBindings.get(itemView);
        if (binding == null) {
            binding = new Binding(itemView);
            mBindings.put(itemView, binding);
            itemView.addOnAttachStateChangeListener(binding);
            itemView.addOnLayoutChangeListener(binding);
            // A view already in a window gets no onViewAttachedToWindow for that attach, so it is
            // called here to hook the scroll listener and check visibility at once.
            if (itemView.getWindowToken() != null) {
                binding.onViewAttachedToWindow(itemView);
            }
        } else if (binding.group == group && sameCell(binding.cell, cell)) {
            binding.cell = cell;
            update(binding);
            return;
        } else {
            // Ends the old showing while group and cell still name the old impression, so its time
            // goes to the old item.
            end(binding);
        }
        binding.group = group;
        binding.cell = cell;
        update(binding);
    }

    public synchronized void resumeImpressions() {
        mResumed = true;
        // Each binding whose view is visible now starts a new showing from this moment.
        for (Binding binding : new ArrayList<>(mBindings.values())) {
            update(binding);
        }
    }

    public synchronized void pauseImpressions() {
        mResumed = false;
        // Records each running showing up to now; none restarts until resumeImpressions, because
        // update checks mResumed.
        for (Binding binding : new ArrayList<>(mBindings.values())) {
            end(binding);
        }
    }

    /**
     * Checks every bound view again, for when the list comes back into sight ("return",
     * "change_channel") or its content changed.
     */
    public synchronized void updateVisibleEntries(String reason) {
        // Starts showings for views that became visible and ends those that no longer are.
        for (Binding binding : new ArrayList<>(mBindings.values())) {
            update(binding);
        }
    }

    public void bindAdapter(RecyclerView.Adapter adapter) {
        if (adapter != null) {
            // Only onChanged is overridden, so only whole-data-set notifications re-check the
            // views.
            adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    updateVisibleEntries("data_changed");
                }
            });
        }
    }

    public void bindAdapter(BaseAdapter adapter) {
        if (adapter != null) {
            adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    updateVisibleEntries("data_changed");
                }
            });
        }
    }

    /**
     * The showings counted so far, running ones included up to now; they are kept.
     */
    public synchronized List<ImpressionSaveData> packImpressions() {
        return pack(false);
    }

    /**
     * Like packImpressions, and then forgets what was packed; running showings go on from now.
     */
    public synchronized List<ImpressionSaveData> packAndClearImpressions() {
        return pack(true);
    }

    /**
     * Forgets the view's binding, ending its showing first.
     */
    protected synchronized void unbind(View view) {
        // end needs the binding's cell and group, so it runs before the listeners are dropped;
        // detachTree takes the scroll listener off the view tree.
        Binding binding = mBindings.remove(view);
        if (binding != null) {
            end(binding);
            binding.detachTree();
            view.removeOnAttachStateChangeListener(binding);
            view.removeOnLayoutChangeListener(binding);
        }
    }

    private List<ImpressionSaveData> pack(boolean clear) {
        long now = SystemClock.elapsedRealtime();
        // Running showings are recorded up to now, but visibleSince is left as is, so they keep
        // running, and binding.recorded stops the counted part from being added again. Example:
        // start at 1000, a pack at 4000 adds 3000 and sets recorded to 3000; ending at 6000 then
        // adds only 5000 - 3000 = 2000.
        for (Binding binding : mBindings.values()) {
            if (binding.visibleSince > 0) {
                record(binding, now - binding.visibleSince);
            }
        }
        List<ImpressionSaveData> result = new ArrayList<>();
        for (GroupRecord group : mGroups.values()) {
            JSONArray array = group.toJson();
            // A group whose items all failed to convert gives an empty array and is left out.
            if (array.length() == 0) {
                continue;
            }
            ImpressionSaveData data = new ImpressionSaveData();
            data.key_name = group.keyName;
            data.list_type = group.listType;
            data.extraJson = group.extraJson;
            data.impression_array = array;
            result.add(data);
        }
        // Bindings keep their recorded values, so after clearing, only time past the last pack
        // reaches the new records.
        if (clear) {
            mGroups.clear();
        }
        return result;
    }

    private void update(Binding binding) {
        View view = binding.viewRef.get();
        // Visible means resumed, the view still alive, a cell bound and isVisible passing.
        boolean visible = mResumed && view != null && binding.cell != null && isVisible(view, binding.cell);
        // A showing already running keeps its first start time; 0 marks none running, and
        // elapsedRealtime counts from boot, so a real start is above 0.
        if (visible && binding.visibleSince == 0) {
            binding.visibleSince = SystemClock.elapsedRealtime();
        } else if (!visible) {
            end(binding);
        }
    }

    private void end(Binding binding) {
        if (binding.visibleSince > 0) {
            record(binding, SystemClock.elapsedRealtime() - binding.visibleSince);
            binding.visibleSince = 0;
            // Reset so the next showing counts from zero.
            binding.recorded = 0;
        }
    }

    private void record(Binding binding, long duration) {
        ImpressionCell cell = binding.cell;
        ImpressionCallback group = binding.group;
        if (cell == null || group == null) {
            return;
        }
        // The larger of the two minimums applies: with 500 and 1000, an 800 ms showing is dropped.
        // A dropped record leaves recorded unchanged, so a later end still counts the whole
        // showing.
        long minDuration = Math.max(cell.getMinValidDuration(), cell.getMinViewablityDuration());
        if (duration <= 0 || duration < minDuration) {
            return;
        }
        String keyName = group.getKeyName() != null ? group.getKeyName() : "";
        // Example: list type 1 and key name "news" give "1_news"; a null key name counts as empty.
        String groupKey = group.getListType() + "_" + keyName;
        GroupRecord groupRecord = mGroups.get(groupKey);
        if (groupRecord == null) {
            // The group's extras are copied as a string only when the group is first created;
            // later changes are not seen until the groups are cleared.
            JSONObject extra = group.getExtra();
            groupRecord = new GroupRecord(group.getListType(), keyName, extra != null ? extra.toString() : null);
            mGroups.put(groupKey, groupRecord);
        }
        // Adds only the part not yet recorded, while the whole showing so far sets the item's
        // longest showing.
        groupRecord.add(cell, duration - binding.recorded, duration);
        binding.recorded = duration;
    }

    private static boolean isVisible(View view, ImpressionCell cell) {
        // A view that is out of a window, hidden through an ancestor or not yet laid out never
        // counts.
        if (view.getWindowToken() == null || !view.isShown() || view.getWidth() <= 0 || view.getHeight() <= 0) {
            return false;
        }
        Rect rect = new Rect();
        // False when no part of the view is on screen.
        if (!view.getGlobalVisibleRect(rect)) {
            return false;
        }
        // At or below 0, any visible pixel is enough.
        float minRatio = cell.getMinViewabilityPercentage();
        if (minRatio <= 0) {
            return true;
        }
        // Example: a 100 x 200 view with a 100 x 150 visible rect gives 15000 / 20000 = 0.75,
        // which passes a minimum of 0.5.
        float ratio = (float) (rect.width() * rect.height()) / (view.getWidth() * view.getHeight());
        return ratio >= minRatio;
    }

    private static boolean sameCell(ImpressionCell a, ImpressionCell b) {
        if (a == b) {
            return true;
        }
        // Different types never match. Two cells with the same type and an equal non-null id do
        // match, even as different objects, and a null id matches only the very same object.
        if (a == null || b == null || a.getImpressionType() != b.getImpressionType()) {
            return false;
        }
        return a.getImpressionId() != null && a.getImpressionId().equals(b.getImpressionId());
    }

    /**
     * Per-view state and listener; each callback takes the manager's lock, since views call it
     * from outside the manager's synchronized methods.
     */
    private class Binding implements View.OnAttachStateChangeListener, View.OnLayoutChangeListener,
            ViewTreeObserver.OnScrollChangedListener {
        /**
         * Weak, because the bindings map holds its views weakly.
         */
        final WeakReference<View> viewRef;
        ImpressionCallback group;
        ImpressionCell cell;
        /**
         * When the running showing started (elapsedRealtime), 0 while not showing.
         */
        long visibleSince;
        /**
         * How much of the running showing has been recorded already.
         */
        long recorded;
        /**
         * The view tree the scroll listener was added to, kept so it can be removed from that same
         * tree later.
         */
        private ViewTreeObserver observer;

        Binding(View view) {
            this.viewRef = new WeakReference<>(view);
        }

        @Override
        public void onViewAttachedToWindow(View v) {
            // The guard keeps a repeated attach call from adding the scroll listener twice.
            if (observer == null) {
                observer = v.getViewTreeObserver();
                observer.addOnScrollChangedListener(this);
            }
            synchronized (TTImpressionManager.this) {
                update(this);
            }
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
            // Dropping the observer lets the next attach fetch the new window's tree.
            detachTree();
            synchronized (TTImpressionManager.this) {
                end(this);
            }
        }

        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                   int oldLeft, int oldTop, int oldRight, int oldBottom) {
            synchronized (TTImpressionManager.this) {
                update(this);
            }
        }

        @Override
        public void onScrollChanged() {
            synchronized (TTImpressionManager.this) {
                update(this);
            }
        }

        void detachTree() {
            // A ViewTreeObserver that is no longer alive throws on removal, so it is only touched
            // while alive.
            if (observer != null && observer.isAlive()) {
                observer.removeOnScrollChangedListener(this);
            }
            observer = null;
        }
    }

    /**
     * One list's counted items; pack turns each one into a single ImpressionSaveData.
     */
    private static class GroupRecord {
        final int listType;
        final String keyName;
        final String extraJson;
        /**
         * Keyed type_id, kept in first-recorded order.
         */
        final Map<String, ItemRecord> items = new LinkedHashMap<>();

        GroupRecord(int listType, String keyName, String extraJson) {
            this.listType = listType;
            this.keyName = keyName;
            this.extraJson = extraJson;
        }

        /**
         * duration is newly counted time, added to the total; showing is the whole running showing
         * so far, which only raises maxDuration.
         */
        void add(ImpressionCell cell, long duration, long showing) {
            String key = cell.getImpressionType() + "_" + cell.getImpressionId();
            ItemRecord item = items.get(key);
            // A new item's start time is wall-clock now minus the time being added.
            if (item == null) {
                item = new ItemRecord(cell.getImpressionId(), cell.getImpressionType(), cell.getImpressionExtras(),
                        System.currentTimeMillis() - duration);
                items.put(key, item);
            }
            item.duration += duration;
            item.maxDuration = Math.max(item.maxDuration, showing);
        }

        JSONArray toJson() {
            JSONArray array = new JSONArray();
            for (ItemRecord item : items.values()) {
                try {
                    // The extras are copied through their string form, so the keys below go into a
                    // new object, not the cell's; a key of the same name in the extras is
                    // overwritten.
                    JSONObject json = item.extras != null ? new JSONObject(item.extras.toString()) : new JSONObject();
                    json.put("id", item.id);
                    json.put("type", item.type);
                    // Kept in milliseconds, written in seconds.
                    json.put("time", item.startTime / 1000);
                    json.put("duration", item.duration);
                    json.put("max_duration", item.maxDuration);
                    array.put(json);
                } catch (JSONException e) {
                    // an item whose extras cannot be copied is left out
                }
            }
            return array;
        }
    }

    /**
     * duration is the total counted time; maxDuration is the longest single showing seen.
     */
    private static class ItemRecord {
        final String id;
        final int type;
        final JSONObject extras;
        final long startTime;
        long duration;
        long maxDuration;

        ItemRecord(String id, int type, JSONObject extras, long startTime) {
            this.id = id;
            this.type = type;
            this.extras = extras;
            this.startTime = startTime;
        }
    }
}
