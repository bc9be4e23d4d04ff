/*
 * Keeps, per page Type, a list of weak references to open activities in a static map keyed by the
 * enum ordinal, and finishes the oldest ones once a type holds more than its limit. addActivity
 * appends an activity once and then trims through checkAndFinishActivity. removeActivity drops one
 * entry and discards the list once it is empty, and finishLastActivity pops and finishes the
 * newest entry. A cleared weak reference still takes a slot until it is trimmed or popped. All
 * state is static and shared by every caller.
 */
package com.ss.android.wenda.detail;

import android.app.Activity;
import android.support.v4.util.SparseArrayCompat;

import com.bytedance.common.utility.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ActivityStackManager {

    /**
     * Each constant carries the most activities of its kind allowed to stay open. Its ordinal is
     * the key into activityStacks, so reordering constants changes which list each type uses.
     */
    public enum Type {
        WENDA_ACTIVITY(5);

        int maxActivityNum;

        Type(int maxActivityNum) {
            this.maxActivityNum = maxActivityNum;
        }

        public int getMaxActivityNum() {
            return maxActivityNum;
        }
    }

    /**
     * Lists are ordered oldest first: additions go to the end, trimming removes from the front,
     * and finishLastActivity takes from the end.
     */
    private static SparseArrayCompat<List<WeakReference<Activity>>> activityStacks = new SparseArrayCompat<List<WeakReference<Activity>>>();

    public static void finishLastActivity(Type type) {
        if (type == null) {
            return;
        }
        int index = type.ordinal();
        List<WeakReference<Activity>> activityRefList = activityStacks.get(index);
        if (activityRefList != null && !activityRefList.isEmpty()) {
            // The entry is removed even when its referent was already collected, so each call
            // shrinks the list by one. An emptied list stays in the map, unlike in removeActivity.
            WeakReference<Activity> activeRef = activityRefList.remove(activityRefList.size() - 1);
            Activity activity = null;
            if (activeRef != null) {
                activity = activeRef.get();
                if (activity != null) {
                    activity.finish();
                }
            }
        }
    }

    /**
     * 将activity加入列表中
     *
     * @param type     当前页面的具体类型，参见{@link Type}
     * @param activity 加入列表中的activity
     */
    public static void addActivity(Type type, Activity activity) {
        if (type == null || activity == null) {
            return;
        }
        Logger.d("ActivityStackManager", "addActivity, activity.hashCode() = " + activity.hashCode());
        int index = type.ordinal();
        List<WeakReference<Activity>> activityRefList = activityStacks.get(index);
        // Lists are created lazily on the first add for a type.
        if (activityRefList == null) {
            activityRefList = new ArrayList<WeakReference<Activity>>();
            activityStacks.put(index, activityRefList);
        }

        // 检查activityRefList中是否已经包含activity
        if (!containsActivity(activityRefList, activity)) {
            // 如果没有包含，则加入到activityRefList
            activityRefList.add(new WeakReference<Activity>(activity));
        }

        // 将activity加入列表后，检查是否需要根据Limit Policy关闭页面
        checkAndFinishActivity(type);
        Logger.d("ActivityStackManager", "afetr " + "checkAndFinishActivity" + ", activity List for type " + type + " is as follows: ");
        logActivityList(type);
    }

    /**
     * 将activity从列表中删除
     *
     * @param type     当前页面的具体类型，参见{@link Type}
     * @param activity 从列表中需要删除的activity
     */
    public static void removeActivity(Type type, Activity activity) {
        if (type == null || activity == null) {
            return;
        }
        int index = type.ordinal();
        List<WeakReference<Activity>> activityRefList = activityStacks.get(index);
        if (activityRefList == null || activityRefList.size() == 0) {
            return;
        }
        Logger.d("ActivityStackManager", "removeActivity, activity.hashCode() = " + activity.hashCode());
        Iterator<WeakReference<Activity>> iter = activityRefList.iterator();
        while (iter.hasNext()) {
            WeakReference<Activity> refItem = iter.next();
            Activity item = refItem.get();
            // Matches by reference identity and stops at the first hit. Cleared references never
            // match and are left in place.
            if (activity == item) {
                Logger.d("ActivityStackManager", "removeActivity, activityRefList contains Activity " + activity);
                iter.remove();
                break;
            }
        }
        // Discarding the emptied list keeps the map from holding empty lists for types with no
        // activities.
        if (activityRefList.size() == 0) {
            activityStacks.remove(index);
        }

        logActivityList(type);
    }

    /**
     * 判断activityRefList是否包含activity
     *
     * @param activityRefList List<WeakReference<Activity> >类型，页面为同type的类型的页面弱引用
     * @param activity        当前需要判断的意图页面
     * @return 是否包含在列表中
     */
    private static boolean containsActivity(List<WeakReference<Activity>> activityRefList, Activity activity) {
        if (activityRefList == null || activity == null) {
            return false;
        }
        Logger.d("ActivityStackManager", "containsActivity, activity.hashCode() = " + activity.hashCode());
        // Compares by identity, so a cleared reference never counts as the activity, and a
        // distinct but equal activity is still added.
        for (WeakReference<Activity> item : activityRefList) {
            if (activity == item.get()) {
                Logger.d("ActivityStackManager", "containsActivity, activityRefList contains Activity " + activity);
                return true;
            }
        }
        return false;
    }


    /**
     * 检查是否需要根据Limit Policy关闭页面
     *
     * @param type 当前页面的具体类型，参见{@link Type}
     */
    public static void checkAndFinishActivity(Type type) {
        if (type == null) {
            return;
        }
        int index = type.ordinal();
        List<WeakReference<Activity>> activityRefList = activityStacks.get(index);
        int limit = type.getMaxActivityNum();
        if (activityRefList == null) {
            return;
        }
        Logger.d("ActivityStackManager", "checkAndFinishActivity, activityRefList.size() = " + activityRefList.size());
        if (activityRefList.size() <= limit) {
            return;
        }
        // Removes from the front, so the oldest entries go first. With limit 5 and six entries,
        // countToRemove is 1 and only the first-added activity is finished.
        int countToRemove = activityRefList.size() - limit;
        Iterator<WeakReference<Activity>> iter = activityRefList.iterator();
        int count = 0;
        while (iter.hasNext() && count < countToRemove) {
            count++;
            WeakReference<Activity> refItem = iter.next();
            // A cleared reference is still removed and still counts toward countToRemove; it just
            // has nothing to finish.
            Activity activityItem = refItem.get();
            if (activityItem != null) {
                activityItem.finish();
            }
            iter.remove();
        }
    }

    private static void logActivityList(Type type) {
        // Walking the list only for logging is skipped unless debug logging is on.
        if (!Logger.debug()) {
            return;
        }
        if (type == null) {
            return;
        }
        int index = type.ordinal();
        List<WeakReference<Activity>> activityRefList = activityStacks.get(index);
        if (activityRefList == null) {
            return;
        }


        Iterator<WeakReference<Activity>> iter = activityRefList.iterator();
        // The counter advances for cleared references too, so each logged i is the 1-based
        // position of that activity in the list.
        int i = 0;
        while (iter.hasNext()) {
            WeakReference<Activity> refItem = iter.next();
            Activity activityItem = refItem.get();
            i++;
            if (activityItem != null) {
                Logger.d("ActivityStackManager", "i = " + i + ", activity.hashCode() = " + activityItem.hashCode());
            }
        }
    }

}
