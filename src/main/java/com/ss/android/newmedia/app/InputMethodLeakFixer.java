/*
 * Runs once an activity is finishing, to drop references that the shared InputMethodManager still
 * holds to that activity's views. fixLeak first confirms the activity's manager is the static
 * sInstance. Below API 23 it clears mCurRootView if that view belongs to the activity, tells the
 * manager the window was dismissed and resets window focus. It then clears mServedView and
 * mNextServedView, plus mLastSrvView on Huawei devices. clearField and isViewOfActivity decide per
 * field whether to clear, using getActivityFromView to walk a view's context chain to its
 * activity.
 */
package com.ss.android.newmedia.app;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;
import android.os.IBinder;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.bytedance.common.utility.Logger;
import com.ss.android.common.util.DeviceUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Clears the views of a finishing activity that {@link InputMethodManager} still holds,
 * using reflection on its non-public fields and methods.
 */
public class InputMethodLeakFixer {
    /**
     * Global switch; when false, both fixLeak overloads do nothing.
     */
    private static boolean enabled = true;

    public static void setEnabled(boolean enabled) {
        InputMethodLeakFixer.enabled = enabled;
    }

    /**
     * Clears the served views only when they belong to this activity.
     */
    public static void fixLeak(Activity activity) {
        fixLeak(activity, true);
    }

    /**
     * A non-finishing activity is skipped because its views are still in use. Every reflection
     * failure, including a missing field on some platform build, is caught below and logged, which
     * also ends the remaining steps.
     */
    public static void fixLeak(Activity activity, boolean checkActivity) {
        if (!enabled) {
            return;
        }
        if (activity == null) {
            return;
        }
        if (!activity.isFinishing()) {
            return;
        }
        try {
            // 仅处理全局单例的 InputMethodManager
            Object imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            Field f = InputMethodManager.class.getDeclaredField("sInstance");
            f.setAccessible(true);
            Object instance = f.get(null);
            if (imm != instance) return;
            final boolean ge23 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
            // Below API 23, if the current root view is absent or belongs to another activity, the
            // whole method returns here and the served view fields stay as they are.
            if (!ge23) {
                f = InputMethodManager.class.getDeclaredField("mCurRootView");
                f.setAccessible(true);
                Object currentView = f.get(imm);
                if (!(currentView instanceof View)) return;
                Activity attachedActivity = getActivityFromView((View) currentView);
                if (attachedActivity != activity) return;
                f.set(imm, null);
            }
            // A null token, as for a window that is not attached, skips the dismissal call.
            IBinder windowToken = activity.getWindow().getDecorView().getWindowToken();
            if (windowToken != null) {
                Method m = InputMethodManager.class.getDeclaredMethod("windowDismissed", IBinder.class);
                m.setAccessible(true);
                m.invoke(imm, windowToken);
            }
            if (!ge23) {
                Method m = InputMethodManager.class.getDeclaredMethod("startGettingWindowFocus", View.class);
                m.setAccessible(true);
                m.invoke(imm, (View) null);
            }
            f = InputMethodManager.class.getDeclaredField("mServedView");
            f.setAccessible(true);
            clearField(f, imm, activity, checkActivity);
            f = InputMethodManager.class.getDeclaredField("mNextServedView");
            f.setAccessible(true);
            clearField(f, imm, activity, checkActivity);
            // The Huawei-only field may be absent; its NoSuchFieldException is caught here so the
            // success log still runs.
            if (DeviceUtils.isHuawei()) {
                try {
                    f = InputMethodManager.class.getDeclaredField("mLastSrvView");
                    f.setAccessible(true);
                    clearField(f, imm, activity, checkActivity);
                } catch (NoSuchFieldException e) {
                    //mLastSrvView for Huawei
                }
            }
            Logger.d("InputMethodManagerUtil", "fix memeory leak done " + activity);
        } catch (Throwable e) {
            Logger.d("InputMethodManagerUtil", "fix memory leak exception: " + e);
        }
    }

    /**
     * 将InputMethodManager的对象中的view清空
     * @param check 是否比较了view的context和act是否一致 如果一致才清除
     */
    private static void clearField(Field f, Object obj,Activity activity,boolean check) throws Throwable {
        Object view;
        if(check){
            view = f.get(obj);
            // With check on, a null view, a non-View value or a view of another activity is left
            // in place.
            if(isViewOfActivity(view,activity)){
                f.set(obj, null);
            }
        }else{
            f.set(obj, null);
        }
    }

    private static boolean isViewOfActivity(Object view,Activity activity){
        if(view instanceof View && activity != null){
            return getActivityFromView((View) view) == activity;
        }
        return false;
    }

    /**
     * 从view中找出activity
     */
    private static Activity getActivityFromView(View v) {
        // Unwraps ContextWrapper layers until an Activity appears; returns null for a null view or
        // when the chain reaches a context that is neither.
        Context context = null;
        if(v != null){
            context = v.getContext();
        }

        while(context != null) {
            if(context instanceof Activity) {
                return (Activity)context;
            } else {
                if(!(context instanceof ContextWrapper)) {
                    Logger.w("InputMethodManagerUtil", "find non-ContextWrapper in view: " + context);
                    return null;
                }

                context = ((ContextWrapper)context).getBaseContext();
            }
        }

        return null;
    }
}
