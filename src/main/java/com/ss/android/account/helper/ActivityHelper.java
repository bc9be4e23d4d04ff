/*
 * Launches Android activities through a fluent builder and closes them with optional relaunch or
 * slide transitions. ActivityStarter is created from a Fragment or Context, takes a target class,
 * extras and an optional request code through its setters, and does all its work in start().
 * start() resolves a live Context, builds an explicit Intent, picks the first live launcher
 * (Activity, then Fragment, then plain Context), and then applies the slide transition if asked.
 * finishActivity is independent of the builder and finishes one Activity, optionally relaunching
 * the app's launch Intent when that Activity is the task root.
 */
package com.ss.android.account.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.bytedance.common.utility.Logger;
import com.ss.android.account.R;
import com.ss.android.common.util.ToolUtils;

import java.lang.ref.WeakReference;

public final class ActivityHelper {

    /**
     * One-shot builder for an explicit Intent. It holds only weak references, so keeping a starter
     * around does not keep the Activity, Fragment or Context from being collected. Call the
     * setters first, then start() or startWithAnimation().
     */
    public static final class ActivityStarter {
        private String className;
        private Bundle extras = new Bundle();
        /**
         * 1 means start() plays the slide-in transition after launching. Only startWithAnimation()
         * sets it.
         */
        private int animated;
        /**
         * 0 means launch with plain startActivity. setRequestCode refuses 0, so any nonzero value
         * means the launch is for a result.
         */
        private int requestCode;
        private WeakReference<Activity> activityRef;
        private WeakReference<Fragment> fragmentRef;
        private WeakReference<Context> contextRef;

        public static ActivityStarter from(Fragment fragment) {
            return new ActivityStarter(fragment);
        }

        public static ActivityStarter from(Context context) {
            return new ActivityStarter(context);
        }

        /**
         * An Activity context is stored in both activityRef and contextRef, so the Activity
         * branches in start() win over the plain-context fallback. Any other Context is stored
         * only in contextRef.
         */
        private ActivityStarter(Context context) {
            this.contextRef = new WeakReference<Context>(context);
            if (context instanceof Activity) {
                this.activityRef = new WeakReference<>((Activity) context);
            }
        }

        /**
         * The Context is not taken here. start() reads it from the Fragment's getActivity() at
         * launch time, so a Fragment that is detached by then starts nothing.
         */
        private ActivityStarter(Fragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        public ActivityStarter setClass(Class<? extends Activity> activity) {
            className = activity.getName();
            return this;
        }

        public ActivityStarter setClassName(String string) {
            className = string;
            return this;
        }

        public ActivityStarter setRequestCode(int requestCode) {
            // 0 is reserved to mean "no result wanted", so it cannot be used as a real request
            // code.
            if (requestCode == 0) {
                throw new IllegalArgumentException("not support 0 as requestCode");
            }

            this.requestCode = requestCode;
            return this;
        }

        public ActivityStarter putExtra(String key, int value) {
            extras.putInt(key, value);
            return this;
        }

        public void startWithAnimation() {
            animated = 1;
            start();
        }

        /**
         * Steps run in a fixed order: resolve the Context, build the Intent, launch, then animate.
         * The transition override has to come after the launch so that it applies to this
         * transition.
         */
        public void start() {
            Context context = resolveContext();

            // The Context is null when the referent was collected or the Fragment has no Activity.
            // In that case nothing is launched and no error is thrown.
            if (context == null) {
                Logger.w("Starter", "Context is null, could not start");
                return;
            }

            // build intent
            Intent intent = new Intent();
            boolean hasKey = false;

            // The class name is the only target the Intent can get, so without it start() logs a
            // warning and returns.
            if (!TextUtils.isEmpty(className)) {
                intent.setClassName(context, className);
                hasKey = true;
            }

            if (!hasKey) {
                Logger.w("Starter", "lack parameter, could not construct intent");
                return;
            }

            if (!extras.isEmpty()) {
                intent.putExtras(extras);
            }

            // then start
            if (requestCode == 0) {
                if (activityRef != null && activityRef.get() != null) {
                    activityRef.get().startActivity(intent);
                } else if (fragmentRef != null && fragmentRef.get() != null) {
                    fragmentRef.get().startActivity(intent);
                } else if (contextRef != null && contextRef.get() != null) {
                    // Starting an activity from a non-Activity Context requires
                    // FLAG_ACTIVITY_NEW_TASK on Android.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    contextRef.get().startActivity(intent);
                }
            } else {
                if (activityRef != null && activityRef.get() != null) {
                    activityRef.get().startActivityForResult(intent, requestCode);
                } else if (fragmentRef != null && fragmentRef.get() != null) {
                    fragmentRef.get().startActivityForResult(intent, requestCode);
                } else if (contextRef != null && contextRef.get() != null) {
                    // A plain Context cannot receive results, so the request code is dropped and
                    // the target is started as a normal new-task launch.
                    Logger.w("Starter", "Context does not support startActivityForResult");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    contextRef.get().startActivity(intent);
                }
            }

            // deal with animation
            if (animated == 1) {
                if (activityRef != null && activityRef.get() != null) {
                    activityRef.get()
                            .overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                } else if (fragmentRef != null && fragmentRef.get() != null && fragmentRef.get()
                        .getActivity() != null) {
                    fragmentRef.get()
                            .getActivity()
                            .overridePendingTransition(R.anim.slide_in_right,
                                    R.anim.slide_out_left);
                } else {
                    // Only an Activity can override the pending transition, so a plain Context
                    // launch skips the animation and logs a warning.
                    Logger.w("Starter", "Do not support transition animation.");
                }
            }
        }

        /**
         * Checks sources in the order Activity, Fragment, Context. If activityRef is set but its
         * Activity was collected, this returns null without trying contextRef.
         */
        private Context resolveContext() {
            if (activityRef != null) {
                return activityRef.get();
            } else if (fragmentRef != null && fragmentRef.get() != null) {
                return fragmentRef.get().getActivity();
            } else if (contextRef != null) {
                return contextRef.get();
            }

            return null;
        }

    }

    /**
     * Does nothing for a null Activity or one that is already finishing. The reverse slide
     * (slide_in_left/slide_out_right) plays only when no restart happens, because the restart path
     * starts a new activity instead.
     */
    public static void finishActivity(Activity activity, boolean needAnim, boolean isRestartAfterFinish) {
        if ((activity == null) || activity.isFinishing()) {
            return;
        }

        Intent restartIntent = null;

        if (isRestartAfterFinish) {
            // Only the task root is relaunched, since finishing a non-root Activity still leaves
            // other activities in the task below it.
            if (activity.isTaskRoot()) {
                restartIntent =
                        ToolUtils.getLaunchIntentForPackage(activity, activity.getPackageName());
            }
        }

        activity.finish();
        if (null != restartIntent) {
            activity.startActivity(restartIntent);
        } else {
            if (needAnim) {
                activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            }
        }
    }
}
