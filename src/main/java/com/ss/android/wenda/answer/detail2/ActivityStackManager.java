/*
 * Keeps a static, per-Type stack of weakly referenced activities and caps how many of each Type
 * stay alive. addActivity appends an activity once and then finishes the oldest entries beyond the
 * Type's limit. removeActivity drops an activity when it goes away, and finishTopActivity finishes
 * the newest. Lists are keyed by enum ordinal in a shared static map, and none of the methods
 * synchronize, so callers are expected to stay on one thread.
 */
package com.ss.android.wenda.answer.detail2;

import android.app.Activity;
import android.support.v4.util.SparseArrayCompat;

import com.bytedance.common.utility.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ActivityStackManager {

    /**
     * Weak references let finished activities be collected even if removeActivity is never called.
     * Cleared entries still count toward the limit until trimmed.
     */
    private static SparseArrayCompat<List<WeakReference<Activity>>> activityStacks = new SparseArrayCompat<List<WeakReference<Activity>>>();

    public static void finishTopActivity(Type type) {
        if (type != null) {
            // Keys are ordinals, so reordering the enum constants changes which list each Type
            // uses.
            int key = type.ordinal();
            List<WeakReference<Activity>> activityRefList = activityStacks.get(key);
            if (activityRefList != null && !activityRefList.isEmpty()) {
                // Pops the newest entry. If its activity was already collected, the entry is
                // dropped and nothing is finished.
                WeakReference<Activity> ref = activityRefList.remove(activityRefList.size() - 1);
                if (ref != null) {
                    Activity topActivity = ref.get();
                    if (topActivity != null) {
                        topActivity.finish();
                    }
                }
            }
        }
    }
    
    public static void addActivity(Type type, Activity activity) {
        if (type != null && activity != null) {
            Logger.d("ActivityStackManager", "addActivity, activity.hashCode() = " + activity.hashCode());
            int key = type.ordinal();
            List<WeakReference<Activity>> activityRefList = activityStacks.get(key);
            if (activityRefList == null) {
                activityRefList = new ArrayList<WeakReference<Activity>>();
                activityStacks.put(key, activityRefList);
            }
            
            // If there's no reference for this same activity, add it to the list
            if (!containsActivity(activityRefList, activity)) {
                activityRefList.add(new WeakReference<Activity>(activity));
            }
            
            // Check if oldest activities need to be finished manually
            checkAndFinishActivity(type);
            
            Logger.d("ActivityStackManager", "afetr checkAndFinishActivity, activity List for type " + type + " is as follows: ");
            dumpActivities(type);
        }
    }

    public static void removeActivity(Type type, Activity activity) {
        if (type != null && activity != null) {
            int key = type.ordinal();
            List<WeakReference<Activity>> activityRefList = activityStacks.get(key);
            if (activityRefList == null || activityRefList.size() == 0) {
                return;
            }
            
            Logger.d("ActivityStackManager", "removeActivity, activity.hashCode() = " + activity.hashCode());
            
            Iterator<WeakReference<Activity>> iterator = activityRefList.iterator();
            while (iterator.hasNext()) {
                WeakReference<Activity> ref = iterator.next();
                Activity savedActivity = ref.get();
                // Removes only the first matching entry; cleared references found along the way
                // are left in place.
                if (activity == savedActivity) {
                    Logger.d("ActivityStackManager", "removeActivity, activityRefList contains Activity " + activity);
                    iterator.remove();
                    break;
                }
            }
            
            // Empty lists are removed from the map so the next add creates a fresh one.
            if (activityRefList.size() == 0) {
                activityStacks.remove(key);
            }
            
            dumpActivities(type);
        }
    }
    
    private static boolean containsActivity(List<WeakReference<Activity>> activityRefList, Activity activity) {
        if (activityRefList == null || activity == null) {
            return false;
        }
        Logger.d("ActivityStackManager", "containsActivity, activity.hashCode() = " + activity.hashCode());
        
        for (WeakReference<Activity> ref : activityRefList) {
            Activity savedActivity = ref.get();
            if (activity == savedActivity) {
                Logger.d("ActivityStackManager", "containsActivity, activityRefList contains Activity " + activity);
                return true;
            }
        }
        
        return false;
    }
    
    public static void checkAndFinishActivity(Type type) {
        if (type != null) {
            int key = type.ordinal();
            List<WeakReference<Activity>> activityRefList = activityStacks.get(key);
            
            int max = type.getMaxActivityNum();
            Logger.d("ActivityStackManager", "checkAndFinishActivity, activityRefList.size() = " + (activityRefList == null ? 0 : activityRefList.size()));
            
            // A Type with no list, or one at or under its limit, needs no trimming.
            if (activityRefList == null || activityRefList.size() <= max) {
                return;
            }
            
            // For example, WENDA_ACTIVITY allows 5; a sixth add gives size 6, so numToFinish is 1
            // and only the oldest entry at index 0 is finished.
            int numToFinish = activityRefList.size() - max;
            Iterator<WeakReference<Activity>> iterator = activityRefList.iterator();
            int index = 0;
            // Walks from the front, where the oldest entries sit, because adds append to the end.
            while (iterator.hasNext() && index < numToFinish) {
                Activity savedActivity = iterator.next().get();
                if (savedActivity != null) {
                    savedActivity.finish();
                }
                // Entries are removed even when their activity was already collected, so cleared
                // references still use up numToFinish.
                iterator.remove();
                index++;
            }
        }
    }
    
    private static void dumpActivities(Type type) {
        // Logging only; it returns at once unless debug logging is on.
        if (!Logger.debug() || type == null) {
            return;
        }
        int key = type.ordinal();
        List<WeakReference<Activity>> activityRefList = activityStacks.get(key);
        if (activityRefList == null) {
            return;
        }
        
        // Counts from 1 and still advances past cleared references, so the printed indexes match
        // list positions plus one.
        int i = 0;
        for (WeakReference<Activity> ref : activityRefList) {
            i++;
            Activity activity = ref.get();
            if (activity != null) {
                Logger.d("ActivityStackManager", "i = " + i + ", activity.hashCode() = " + activity.hashCode());
            }
        }
    }

    /**
     * Each constant carries the most activities of that kind allowed at once: detail 4, wenda 5,
     * concern 3, article detail 2.
     */
    public static enum Type {
        DETAIL_ACTIVITY(4),
        WENDA_ACTIVITY(5),
        CONCERN_ACTIVITY(3),
        ARTICLE_DETAIL_ACTIVITY(2);

        int maxActivityNum;

        Type(int maxActivityNum) {
            this.maxActivityNum = maxActivityNum;
        }

        public int getMaxActivityNum() {
            return maxActivityNum;
        }
    }
}
