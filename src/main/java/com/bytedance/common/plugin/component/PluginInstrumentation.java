/*
 * Wraps an existing Instrumentation so that activity launches and activity creation pass through
 * plugin handling before reaching it. Each execStartActivity overload first asks ComponentHelper
 * to turn the launch Intent into a proxy Intent, then invokes the matching hidden overload on the
 * wrapped object through a Reflector, and rethrows any failure through rethrowLaunchError.
 * newActivity and callActivityOnCreate swap the Resources and the base Context of plugin
 * activities, using the resources held by PluginFramework. Every other override calls
 * tryLoadPlugin and then forwards to the wrapped instance, or to the superclass when no wrapped
 * instance exists.
 */
package com.bytedance.common.plugin.component;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.app.Instrumentation;
import android.app.UiAutomation;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.IBinder;
import android.os.UserHandle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.bytedance.common.plugin.PluginManager;
import com.bytedance.common.plugin.framework.PluginFramework;
import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.reflect.Reflector;

/**
 * 代理原始的Instrumentation：启动插件Activity时重定向到代理组件，并为插件Activity注入资源
 */
public class PluginInstrumentation extends Instrumentation {

    /**
     * The Instrumentation being wrapped. Every override forwards to it when it is non-null and to
     * the superclass implementation otherwise, so a null base makes this class behave like a plain
     * Instrumentation plus the plugin hooks.
     */
    private Instrumentation mBase;

    /**
     * Reflective handle on mBase. The execStartActivity overloads are hidden from the public SDK,
     * so they cannot be called directly through an Instrumentation reference and are reached by
     * name and parameter types instead.
     */
    private Reflector mBaseRef;

    /**
     * The reflective handle is built once here and reused by every launch overload, instead of
     * being created on each activity start.
     */
    public PluginInstrumentation(Instrumentation base) {
        super();
        mBase = base;
        mBaseRef = Reflector.on(mBase);
    }

    /**
     * Launch path for an Activity without an options Bundle. Any throwable from the Intent
     * conversion or the reflective call is passed on to the caller.
     */
    public ActivityResult execStartActivity(Context who, IBinder contextThread,
                                            IBinder token, Activity target, Intent intent, int requestCode) {
        try {
            // mBaseRef is assigned in the constructor; the code after this if block runs only when
            // that handle is null.
            if (mBaseRef != null) {
                //插件重定向到宿主和壳
                Intent[] shellIntent = ComponentHelper.tryConvertPlugin2Proxy(who, ComponentHelper.COMPONENT_TYPE.ACTIVITY, intent);

                // The converter returns an array, and only its first Intent is used. A null or
                // empty result leaves the caller's Intent unchanged, so launches it does not
                // convert reach the base exactly as given.
                if (null != shellIntent && shellIntent.length > 0) {
                    intent = shellIntent[0];
                }

                // The type array must match the hidden signature exactly, including the primitive
                // int.class for requestCode, or the reflective lookup selects no overload or the
                // wrong one.
                return (ActivityResult) mBaseRef.call("execStartActivity",
                        new Class[]{Context.class, IBinder.class, IBinder.class, Activity.class, Intent.class, int.class},
                        new Object[]{who, contextThread, token, target, intent, requestCode}).get();
            }

            // Reached only without a base handle; the same signature is then looked up on this
            // object itself, using the Intent as the caller passed it.
            return (ActivityResult) Reflector.on(this).call("execStartActivity",
                    new Class[]{Context.class, IBinder.class, IBinder.class, Activity.class, Intent.class, int.class},
                    new Object[]{who, contextThread, token, target, intent, requestCode}).get();

        } catch (Throwable e) {
            // A failure inside the reflective call arrives wrapped, so the deepest cause is thrown
            // instead. For example, a wrapper whose root cause is an ActivityNotFoundException
            // reaches the caller as that ActivityNotFoundException.
            rethrowLaunchError(e);
        }
        // Not reached in practice: the catch above always throws.
        return null;
    }

    /**
     * Same redirection as the six-argument overload; the options Bundle is passed through
     * untouched, and only the Intent may be replaced.
     */
    public ActivityResult execStartActivity(Context who, IBinder contextThread,
                                            IBinder token, Activity target, Intent intent, int requestCode,
                                            Bundle options) {
        try {
            if (mBaseRef != null) {
                //设置实际使用的Intent
                Intent[] shellIntent = ComponentHelper.tryConvertPlugin2Proxy(who, ComponentHelper.COMPONENT_TYPE.ACTIVITY, intent);

                if (null != shellIntent && shellIntent.length > 0) {
                    intent = shellIntent[0];
                }

                // Listing Bundle.class as the seventh type selects the hidden overload that takes
                // launch options rather than the six-parameter one.
                return (ActivityResult) mBaseRef.call("execStartActivity",
                        new Class[]{Context.class, IBinder.class,
                                IBinder.class, Activity.class, Intent.class,
                                int.class, Bundle.class},
                        new Object[]{who, contextThread, token, target,
                                intent, requestCode, options}).get();
            }

            return (ActivityResult) Reflector.on(this).call("execStartActivity",
                    new Class[]{Context.class, IBinder.class, IBinder.class,
                            Activity.class, Intent.class, int.class, Bundle.class},
                    new Object[]{who, contextThread, token, target, intent,
                            requestCode, options}).get();

        } catch (Throwable e) {
            rethrowLaunchError(e);
        }
        return null;
    }

    /**
     * Launch started from a Fragment, annotated for API 11. Instead of reassigning intent, it
     * picks the argument in each branch, which sends the same Intent as the Activity overloads
     * would.
     */
    @TargetApi(11)
    public ActivityResult execStartActivity(Context who, IBinder contextThread,
                                            IBinder token, Fragment target, Intent intent, int requestCode) {
        try {
            if (mBaseRef != null) {
                //设置实际使用的Intent
                Intent[] shellIntent = ComponentHelper.tryConvertPlugin2Proxy(who, ComponentHelper.COMPONENT_TYPE.ACTIVITY, intent);

                // The converted proxy Intent goes in place of the original; the else branch
                // forwards the caller's Intent when conversion yields nothing.
                if (null != shellIntent && shellIntent.length > 0) {
                    return (ActivityResult) mBaseRef.call("execStartActivity",
                            new Class[]{Context.class, IBinder.class,
                                    IBinder.class, Fragment.class, Intent.class,
                                    int.class},
                            new Object[]{who, contextThread, token, target,
                                    shellIntent[0], requestCode}).get();
                } else {
                    return (ActivityResult) mBaseRef.call("execStartActivity",
                            new Class[]{Context.class, IBinder.class,
                                    IBinder.class, Fragment.class, Intent.class,
                                    int.class},
                            new Object[]{who, contextThread, token, target,
                                    intent, requestCode}).get();
                }

            }
            return (ActivityResult) Reflector.on(this).call("execStartActivity", new Class[]{Context.class, IBinder.class, IBinder.class, Fragment.class, Intent.class, int.class}, new Object[]{who, contextThread, token, target, intent, requestCode}).get();

        } catch (Throwable e) {
            rethrowLaunchError(e);
        }
        return null;
    }

    /**
     * Fragment launch with options; it follows the Activity overload with options except that
     * Fragment.class sits in the fourth type slot.
     */
    @TargetApi(11)
    public ActivityResult execStartActivity(Context who, IBinder contextThread,
                                            IBinder token, Fragment target, Intent intent, int requestCode,
                                            Bundle options) {
        try {
            if (mBaseRef != null) {
                //设置实际使用的Intent
                Intent[] shellIntent = ComponentHelper.tryConvertPlugin2Proxy(who, ComponentHelper.COMPONENT_TYPE.ACTIVITY, intent);

                if (null != shellIntent && shellIntent.length > 0) {
                    intent = shellIntent[0];
                }

                return (ActivityResult) mBaseRef.call("execStartActivity",
                        new Class[]{Context.class, IBinder.class, IBinder.class, Fragment.class, Intent.class, int.class, Bundle.class},
                        new Object[]{who, contextThread, token, target, intent, requestCode, options}).get();
            }

            return (ActivityResult) Reflector.on(this).call("execStartActivity", new Class[]{Context.class, IBinder.class, IBinder.class, Fragment.class, Intent.class, int.class, Bundle.class}, new Object[]{who, contextThread, token, target, intent, requestCode, options}).get();

        } catch (Throwable e) {
            rethrowLaunchError(e);
        }
        return null;
    }

    /**
     * Per-user launch, annotated for API 17. UserHandle is appended as the eighth parameter type
     * and forwarded as given; only the Intent is subject to conversion.
     */
    @TargetApi(17)
    public ActivityResult execStartActivity(Context who, IBinder contextThread,
                                            IBinder token, Activity target, Intent intent, int requestCode,
                                            Bundle options, UserHandle user) {
        try {
            if (mBaseRef != null) {
                //设置实际使用的Intent
                Intent[] shellIntent = ComponentHelper.tryConvertPlugin2Proxy(who, ComponentHelper.COMPONENT_TYPE.ACTIVITY, intent);
                if (null != shellIntent && shellIntent.length > 0) {
                    intent = shellIntent[0];
                }

                return (ActivityResult) mBaseRef.call("execStartActivity", new Class[]{Context.class, IBinder.class, IBinder.class, Activity.class, Intent.class, int.class, Bundle.class, UserHandle.class}, new Object[]{who, contextThread, token, target, intent, requestCode, options, user}).get();
            }

            return (ActivityResult) Reflector.on(this).call("execStartActivity", new Class[]{Context.class, IBinder.class, IBinder.class, Activity.class, Intent.class, int.class, Bundle.class, UserHandle.class}, new Object[]{who, contextThread, token, target, intent, requestCode, options, user}).get();

        } catch (Throwable e) {
            rethrowLaunchError(e);
        }
        return null;
    }

    /**
     * Monitors are registered on the wrapped instance. checkMonitorHit, waitForMonitor and
     * removeMonitor also forward there, so they all operate on the same monitor list.
     */
    @Override
    public void addMonitor(ActivityMonitor monitor) {
        tryLoadPlugin();

        if (null != mBase) {
            mBase.addMonitor(monitor);
        } else {
            super.addMonitor(monitor);
        }
    }

    @Override
    public ActivityMonitor addMonitor(IntentFilter filter, ActivityResult result, boolean block) {
        tryLoadPlugin();

        if (null != mBase) {
            return mBase.addMonitor(filter, result, block);
        } else {
            return super.addMonitor(filter, result, block);
        }
    }

    @Override
    public ActivityMonitor addMonitor(String cls, ActivityResult result, boolean block) {
        tryLoadPlugin();

        if (null != mBase) {
            return mBase.addMonitor(cls, result, block);
        } else {
            return super.addMonitor(cls, result, block);
        }
    }

    /**
     * Up to three attempts at onCreate: first as is, then with plugin resources injected, then
     * with the host's original resources injected. Each attempt that succeeds logs and returns at
     * once.
     */
    @Override
    public void callActivityOnCreate(Activity activity, Bundle icicle) {
        tryLoadPlugin();
        // First attempt leaves the activity's Resources and Context untouched; any throwable is
        // caught and dropped, and the method moves on to the resource fallbacks.
        try {
            if (null != mBase) {
                mBase.callActivityOnCreate(activity, icicle);
            } else {
                super.callActivityOnCreate(activity, icicle);
            }
            Logger.d("Plugin", activity.getLocalClassName() + " callActivityOnCreate success");
            return;
        } catch (Throwable e) {
            //ignore
        }
        Logger.d("Plugin", activity.getLocalClassName() + " callActivityOnCreate fail");

        try {
            // Called before any injection, so that if plugin resources cannot be obtained the
            // throw skips this whole attempt and control goes straight to the host-resource
            // fallback.
            PluginFramework.getInstance().getPluginResources();
            // Replaces the activity's Resources with the plugin's and wraps its base Context,
            // passing false as isFromHost.
            injectResources(activity, false);

            if (null != mBase) {
                mBase.callActivityOnCreate(activity, icicle);
            } else {
                super.callActivityOnCreate(activity, icicle);
            }

            Logger.d("Plugin", activity.getLocalClassName() + " hack plugin resources callActivityOnCreate success");
            return;
        } catch (Throwable e) {
            // Ignore this exception
        }

        Logger.d("Plugin", activity.getLocalClassName() + " hack plugin resources callActivityOnCreate fail");

        // Last attempt uses the host's original Resources. It sits outside any try, so a failure
        // here propagates to whoever asked for the activity to be created.
        injectResources(activity, true);

        if (null != mBase) {
            mBase.callActivityOnCreate(activity, icicle);
        } else {
            super.callActivityOnCreate(activity, icicle);
        }

        Logger.d("Plugin", activity.getLocalClassName() + " hack origin resources callActivityOnCreate success");

    }

    @Override
    public void callActivityOnDestroy(Activity activity) {
        tryLoadPlugin();

        if (null != mBase) {
            mBase.callActivityOnDestroy(activity);
        } else {
            super.callActivityOnDestroy(activity);
        }
    }

    @Override
    public void callActivityOnNewIntent(Activity activity, Intent intent) {
        tryLoadPlugin();
        if (null != mBase) {
            mBase.callActivityOnNewIntent(activity, intent);
        } else {
            super.callActivityOnNewIntent(activity, intent);
        }
    }

    @Override
    public void callActivityOnPause(Activity activity) {
        tryLoadPlugin();

        if (null != mBase) {
            mBase.callActivityOnPause(activity);
        } else {
            super.callActivityOnPause(activity);
        }
    }

    @Override
    public void callActivityOnPostCreate(Activity activity, Bundle icicle) {
        tryLoadPlugin();
        if (null != mBase) {
            mBase.callActivityOnPostCreate(activity, icicle);
        } else {
            super.callActivityOnPostCreate(activity, icicle);
        }
    }

    @Override
    public void callActivityOnRestart(Activity activity) {
        tryLoadPlugin();

        if (null != mBase) {
            mBase.callActivityOnRestart(activity);
        } else {
            super.callActivityOnRestart(activity);
        }
    }

    @Override
    public void callActivityOnRestoreInstanceState(Activity activity,
                                                   Bundle savedInstanceState) {
        tryLoadPlugin();

        if (null != mBase) {
            mBase.callActivityOnRestoreInstanceState(activity,
                    savedInstanceState);
        } else {
            super.callActivityOnRestoreInstanceState(activity,
                    savedInstanceState);
        }
    }

    @Override
    public void callActivityOnResume(Activity activity) {
        tryLoadPlugin();

        if (null != mBase) {
            mBase.callActivityOnResume(activity);
        } else {
            super.callActivityOnResume(activity);
        }
    }

    @Override
    public void callActivityOnSaveInstanceState(Activity activity,
                                                Bundle outState) {
        tryLoadPlugin();
        if (null != mBase) {
            mBase.callActivityOnSaveInstanceState(activity, outState);
        } else {
            super.callActivityOnSaveInstanceState(activity, outState);
        }
    }

    @Override
    public void callActivityOnStart(Activity activity) {
        tryLoadPlugin();
        if (null != mBase) {
            mBase.callActivityOnStart(activity);
        } else {
            super.callActivityOnStart(activity);
        }
    }

    @Override
    public void callActivityOnStop(Activity activity) {
        tryLoadPlugin();

        if (null != mBase) {
            mBase.callActivityOnStop(activity);
        } else {
            super.callActivityOnStop(activity);
        }
    }

    @Override
    public void callActivityOnUserLeaving(Activity activity) {
        tryLoadPlugin();

        if (null != mBase) {
            mBase.callActivityOnUserLeaving(activity);
        } else {
            super.callActivityOnUserLeaving(activity);
        }
    }

    /**
     * Applications are only forwarded; unlike activities, they never pass through injectResources.
     */
    @Override
    public void callApplicationOnCreate(Application app) {
        tryLoadPlugin();

        if (null != mBase) {
            mBase.callApplicationOnCreate(app);
        } else {
            super.callApplicationOnCreate(app);
        }
    }

    /**
     * Hit counting happens on whichever instance holds the monitors, which is the wrapped one
     * whenever addMonitor forwarded there.
     */
    @Override
    public boolean checkMonitorHit(ActivityMonitor monitor, int minHits) {
        tryLoadPlugin();

        if (null != mBase) {
            return mBase.checkMonitorHit(monitor, minHits);
        } else {
            return super.checkMonitorHit(monitor, minHits);
        }
    }

    @Override
    public void endPerformanceSnapshot() {
        tryLoadPlugin();

        if (null != mBase) {
            mBase.endPerformanceSnapshot();
        } else {
            super.endPerformanceSnapshot();
        }
    }

    @Override
    public void finish(int resultCode, Bundle results) {
        tryLoadPlugin();

        if (null != mBase) {
            mBase.finish(resultCode, results);
        } else {
            super.finish(resultCode, results);
        }
    }

    @Override
    public Bundle getAllocCounts() {
        tryLoadPlugin();

        if (null != mBase) {
            return mBase.getAllocCounts();
        } else {
            return super.getAllocCounts();
        }
    }

    @Override
    public Bundle getBinderCounts() {
        tryLoadPlugin();

        if (null != mBase) {
            return mBase.getBinderCounts();
        } else {
            return super.getBinderCounts();
        }
    }

    @Override
    public ComponentName getComponentName() {
        tryLoadPlugin();

        if (null != mBase) {
            return mBase.getComponentName();
        } else {
            return super.getComponentName();
        }
    }

    /**
     * Returns the wrapped instance's context rather than one of this wrapper's own, so callers see
     * the context the base was set up with.
     */
    @Override
    public Context getContext() {
        tryLoadPlugin();

        if (null != mBase) {
            return mBase.getContext();
        } else {
            return super.getContext();
        }
    }

    @Override
    public Context getTargetContext() {
        tryLoadPlugin();
        if (null != mBase) {
            return mBase.getTargetContext();
        } else {
            return super.getTargetContext();
        }
    }

    /**
     * Annotated for API 18, where UiAutomation was added. The annotation only affects lint and
     * does not check the running version.
     */
    @TargetApi(18)
    @Override
    public UiAutomation getUiAutomation() {
        tryLoadPlugin();

        if (null != mBase) {
            return mBase.getUiAutomation();
        } else {
            return super.getUiAutomation();
        }
    }

    @Override
    public boolean invokeContextMenuAction(Activity targetActivity, int id, int flag) {
        tryLoadPlugin();

        if (null != mBase) {
            return mBase.invokeContextMenuAction(targetActivity, id, flag);
        } else {
            return super.invokeContextMenuAction(targetActivity, id, flag);
        }
    }

    @Override
    public boolean invokeMenuActionSync(Activity targetActivity, int id, int flag) {
        tryLoadPlugin();

        if (null != mBase) {
            return mBase.invokeMenuActionSync(targetActivity, id, flag);
        } else {
            return super.invokeMenuActionSync(targetActivity, id, flag);
        }
    }

    @Override
    public boolean isProfiling() {
        tryLoadPlugin();

        if (null != mBase) {
            return mBase.isProfiling();
        } else {
            return super.isProfiling();
        }
    }

    /**
     * Creates the activity through the base or the superclass, then decides by class name whether
     * to inject plugin resources. The activity is returned whether or not injection happened.
     */
    @Override
    public Activity newActivity(Class<?> clazz, Context context,
                                IBinder token, Application application, Intent intent,
                                ActivityInfo info, CharSequence title, Activity parent, String id,
                                Object lastNonConfigurationInstance) throws InstantiationException, IllegalAccessException {
        tryLoadPlugin();
        if (null != mBase) {
            Activity activity = mBase.newActivity(clazz, context, token,
                    application, intent, info, title, parent, id,
                    lastNonConfigurationInstance);
            // getCanonicalName returns null for anonymous and local classes; hookInjectResource
            // treats null as empty, so such activities are only logged and never injected.
            hookInjectResource(clazz.getCanonicalName(), activity);
            return activity;
        } else {

            Activity activity = super.newActivity(clazz, context, token,
                    application, intent, info, title, parent, id,
                    lastNonConfigurationInstance);
            hookInjectResource(clazz.getCanonicalName(), activity);
            return activity;
        }
    }

    /**
     * The name string is used exactly as given, not as a canonical name. A nested class arrives in
     * binary form, for example a.b.Outer$Inner here versus a.b.Outer.Inner from the other
     * overload, and is matched against the prefix and the map in that form.
     */
    @Override
    public Activity newActivity(ClassLoader cl, String className, Intent intent)
            throws InstantiationException, IllegalAccessException,
            ClassNotFoundException {
        tryLoadPlugin();

        if (null != mBase) {
            Activity activity = mBase.newActivity(cl, className, intent);
            hookInjectResource(className, activity);
            return activity;
        } else {
            Activity activity = super.newActivity(cl, className, intent);
            hookInjectResource(className, activity);
            return activity;
        }
    }

    /**
     * isFromHost selects the Resources to install: true takes PluginFramework's original host
     * Resources, false takes its plugin Resources. The same flag is handed to the Context wrapper.
     */
    private void injectResources(Activity activity, boolean isFromHost) {

        Resources res = null;
        if (isFromHost)
            res = PluginFramework.getInstance().getOriginResources();
        else
            res = PluginFramework.getInstance().getPluginResources();

        // 修改Activity中mResources的值
        try {
            Reflector activityThisRef = Reflector.on(activity);
            // Writes the field named mResources on the activity reflectively, so later lookups
            // through that field see res. If setting throws, control jumps to the outer catch,
            // which only logs, and the Context is not replaced.
            activityThisRef.set("mResources", res);

            // Context replacement is guarded on its own, so a failure there is swallowed and keeps
            // the Resources already set above.
            try {
                Context context = activity.getBaseContext();
                if (null != context) {
                    // The existing base context is wrapped rather than discarded, and the flag
                    // passed in here matches the Resources just installed.
                    activityThisRef.set("mBase", new PluginContextImpl(
                            activity.getBaseContext(), isFromHost));
                }
            } catch (Throwable th) {

            }

            // With a null res, res.toString() throws here, and the outer catch logs its error line
            // even though the field has already been written.
            Log.i("Plugin", String.format("Inject successfully.[Activity=%s].[res=%s]", activity.getClass().getName(), res.toString()));
        } catch (Exception e) {
            Log.i("Plugin", String.format("Inject ContextThemeWapper error."));
        }
    }

    /**
     * 注入资源的钩子
     */
    private void hookInjectResource(String hostName, Activity activity) {
        // An activity counts as a plugin activity when its name starts with a fixed package prefix
        // or is a key in PluginManager.sHostNameMap. A name under the prefix injects plugin
        // resources with no map entry; any other name injects only if it appears in the map. Empty
        // or null names are only logged.
        if (!TextUtils.isEmpty(hostName)
                && (hostName.startsWith("com.ss.android.plugin") || (PluginManager.sHostNameMap
                .containsKey(hostName))))
            injectResources(activity, false);
        else
            Log.i("Plugin",
                    String.format("The Actvity[%s] is no in HookMangager",
                            hostName));
    }

    /**
     * Application creation is forwarded without any resource or Context injection.
     */
    @Override
    public Application newApplication(ClassLoader cl, String className,
                                      Context context) throws InstantiationException, IllegalAccessException, ClassNotFoundException {
        tryLoadPlugin();

        if (null != mBase) {
            return mBase.newApplication(cl, className, context);
        } else {
            return super.newApplication(cl, className, context);
        }
    }

    @Override
    public void onCreate(Bundle arguments) {
        tryLoadPlugin();

        if (null != mBase) {
            mBase.onCreate(arguments);
        } else {
            super.onCreate(arguments);
        }
    }

    @Override
    public void onDestroy() {
        tryLoadPlugin();
        if (null != mBase) {
            mBase.onDestroy();
        } else {
            super.onDestroy();
        }
    }

    /**
     * The base's return value decides the outcome: true makes the framework treat the exception as
     * handled.
     */
    @Override
    public boolean onException(Object obj, Throwable e) {
        tryLoadPlugin();

        if (null != mBase) {
            return mBase.onException(obj, e);
        } else {
            return super.onException(obj, e);
        }
    }

    @Override
    public void onStart() {
        tryLoadPlugin();

        if (null != mBase) {
            mBase.onStart();
        } else {
            super.onStart();
        }
    }

    @Override
    public void removeMonitor(ActivityMonitor monitor) {
        tryLoadPlugin();

        if (null != mBase) {
            mBase.removeMonitor(monitor);
        } else {
            super.removeMonitor(monitor);
        }
    }

    /**
     * The runnable runs on the main thread through the wrapped instance, and this call blocks
     * until it finishes.
     */
    @Override
    public void runOnMainSync(Runnable runner) {
        tryLoadPlugin();

        if (null != mBase) {
            mBase.runOnMainSync(runner);
        } else {
            super.runOnMainSync(runner);
        }
    }

    @Override
    public void sendCharacterSync(int keyCode) {
        tryLoadPlugin();

        if (null != mBase) {
            mBase.sendCharacterSync(keyCode);
        } else {
            super.sendCharacterSync(keyCode);
        }
    }

    @Override
    public void sendKeyDownUpSync(int key) {
        tryLoadPlugin();

        if (null != mBase) {
            mBase.sendKeyDownUpSync(key);
        } else {
            super.sendKeyDownUpSync(key);
        }
    }

    @Override
    public void sendKeySync(KeyEvent event) {
        tryLoadPlugin();

        if (null != mBase) {
            mBase.sendKeySync(event);
        } else {
            super.sendKeySync(event);
        }
    }

    @Override
    public void sendPointerSync(MotionEvent event) {
        tryLoadPlugin();

        if (null != mBase) {
            mBase.sendPointerSync(event);
        } else {
            super.sendPointerSync(event);
        }
    }

    @Override
    public void sendStatus(int resultCode, Bundle results) {
        tryLoadPlugin();

        if (null != mBase) {
            mBase.sendStatus(resultCode, results);
        } else {
            super.sendStatus(resultCode, results);
        }
    }

    @Override
    public void sendStringSync(String text) {
        tryLoadPlugin();

        if (null != mBase) {
            mBase.sendStringSync(text);
        } else {
            super.sendStringSync(text);
        }
    }

    @Override
    public void sendTrackballEventSync(MotionEvent event) {
        tryLoadPlugin();

        if (null != mBase) {
            mBase.sendTrackballEventSync(event);
        } else {
            super.sendTrackballEventSync(event);
        }
    }

    @Override
    public void setAutomaticPerformanceSnapshots() {
        tryLoadPlugin();

        if (null != mBase) {
            mBase.setAutomaticPerformanceSnapshots();
        } else {
            super.setAutomaticPerformanceSnapshots();
        }
    }

    @Override
    public void setInTouchMode(boolean inTouch) {
        tryLoadPlugin();

        if (null != mBase) {
            mBase.setInTouchMode(inTouch);
        } else {
            super.setInTouchMode(inTouch);
        }
    }

    @Override
    public void start() {
        tryLoadPlugin();

        if (null != mBase) {
            mBase.start();
        } else {
            super.start();
        }
    }

    /**
     * This public launch path does not apply the proxy conversion that execStartActivity does; the
     * Intent reaches the base unchanged here.
     */
    @Override
    public Activity startActivitySync(Intent intent) {
        tryLoadPlugin();

        if (null != mBase) {
            return mBase.startActivitySync(intent);
        } else {
            return super.startActivitySync(intent);
        }
    }

    @Override
    public void startAllocCounting() {
        tryLoadPlugin();

        if (null != mBase) {
            mBase.startAllocCounting();
        } else {
            super.startAllocCounting();
        }
    }

    @Override
    public void startPerformanceSnapshot() {
        tryLoadPlugin();
        if (null != mBase) {
            mBase.startPerformanceSnapshot();
        } else {
            super.startPerformanceSnapshot();
        }
    }

    @Override
    public void startProfiling() {
        tryLoadPlugin();

        if (null != mBase) {
            mBase.startProfiling();
        } else {
            super.startProfiling();
        }
    }

    @Override
    public void stopAllocCounting() {
        tryLoadPlugin();
        if (null != mBase) {
            mBase.stopAllocCounting();
        } else {
            super.stopAllocCounting();
        }
    }

    @Override
    public void stopProfiling() {
        tryLoadPlugin();

        if (null != mBase) {
            mBase.stopProfiling();
        } else {
            super.stopProfiling();
        }
    }

    @Override
    public void waitForIdle(Runnable recipient) {
        tryLoadPlugin();

        if (null != mBase) {
            mBase.waitForIdle(recipient);
        } else {
            super.waitForIdle(recipient);
        }
    }

    @Override
    public void waitForIdleSync() {
        tryLoadPlugin();

        if (null != mBase) {
            mBase.waitForIdleSync();
        } else {
            super.waitForIdleSync();
        }
    }

    /**
     * Blocks until the monitor registered through addMonitor on the same instance records a hit.
     */
    @Override
    public Activity waitForMonitor(ActivityMonitor monitor) {
        tryLoadPlugin();

        if (null != mBase) {
            return mBase.waitForMonitor(monitor);
        } else {
            return super.waitForMonitor(monitor);
        }
    }

    /**
     * Waits on the wrapped instance, which holds the monitors added through addMonitor. timeOut is
     * in milliseconds, and the result is null if no hit arrives in time.
     */
    @Override
    public Activity waitForMonitorWithTimeout(ActivityMonitor monitor, long timeOut) {
        tryLoadPlugin();
        if (null != mBase) {
            return mBase.waitForMonitorWithTimeout(monitor, timeOut);
        } else {
            return super.waitForMonitorWithTimeout(monitor, timeOut);
        }
    }

    private void tryLoadPlugin() {
    }

    /**
     * Walks the cause chain to its deepest throwable and throws that one when it is unchecked. For
     * example, a wrapper caused by an IllegalStateException throws the IllegalStateException
     * itself.
     */
    private static void rethrowLaunchError(Throwable e) {
        Throwable cause = e;
        // The second test stops the walk when a throwable names itself as its own cause.
        while (cause.getCause() != null && cause.getCause() != cause) {
            cause = cause.getCause();
        }
        if (cause instanceof RuntimeException) {
            throw (RuntimeException) cause;
        }
        if (cause instanceof Error) {
            throw (Error) cause;
        }
        // A checked root cause cannot be thrown from this method, so the outermost throwable e is
        // wrapped instead, which keeps the full chain available to the caller.
        throw new RuntimeException(e);
    }
}
