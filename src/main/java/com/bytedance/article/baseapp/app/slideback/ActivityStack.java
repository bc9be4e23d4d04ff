package com.bytedance.article.baseapp.app.slideback;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The app's live activities, oldest first, as the application's life-cycle callbacks report
 * them: an activity joins on creation, moves to the top when it resumes and leaves when it is
 * destroyed. Activities are held weakly.
 */
public class ActivityStack {
    private static final List<WeakReference<Activity>> sStack = new ArrayList<>();
    private static boolean sInitialized;

    /**
     * Starts tracking; called once by the application.
     */
    public static synchronized void init(Application application) {
        if (sInitialized || application == null) {
            return;
        }
        sInitialized = true;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                moveToTop(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                moveToTop(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                remove(activity);
            }
        });
    }

    private static synchronized void moveToTop(Activity activity) {
        remove(activity);
        sStack.add(new WeakReference<>(activity));
    }

    private static synchronized void remove(Activity activity) {
        Iterator<WeakReference<Activity>> iterator = sStack.iterator();
        while (iterator.hasNext()) {
            Activity a = iterator.next().get();
            if (a == null || a == activity) {
                iterator.remove();
            }
        }
    }

    /**
     * Oldest first; empty when no activity is alive.
     */
    public static synchronized Activity[] getActivityStack() {
        List<Activity> activities = new ArrayList<>();
        for (WeakReference<Activity> ref : sStack) {
            Activity activity = ref.get();
            if (activity != null) {
                activities.add(activity);
            }
        }
        return activities.toArray(new Activity[activities.size()]);
    }

    public static synchronized Activity getTopActivity() {
        Activity[] stack = getActivityStack();
        return stack.length > 0 ? stack[stack.length - 1] : null;
    }

    /**
     * The live activity just below the given one, skipping finishing ones; when the given one is
     * not tracked, the top activity other than it.
     */
    public static synchronized Activity getPreviousActivity(Activity activity) {
        Activity[] stack = getActivityStack();
        int index = stack.length;
        for (int i = stack.length - 1; i >= 0; i--) {
            if (stack[i] == activity) {
                index = i;
                break;
            }
        }
        for (int i = index - 1; i >= 0; i--) {
            if (stack[i] != activity && !stack[i].isFinishing()) {
                return stack[i];
            }
        }
        return null;
    }
}
