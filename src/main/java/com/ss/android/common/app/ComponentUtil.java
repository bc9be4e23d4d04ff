package com.ss.android.common.app;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;

public class ComponentUtil {

    /**
     * False for null and for a finishing activity; an IComponent answers for itself, any other
     * context counts as active.
     */
    public static boolean isActive(Context context) {
        if (context == null) {
            return false;
        }
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return false;
        }
        if (context instanceof IComponent) {
            return ((IComponent) context).isActive();
        }
        return true;
    }

    /**
     * The fragment must be added to an active host; an IComponent fragment answers for itself,
     * another one must be resumed.
     */
    public static boolean isActive(Fragment fragment) {
        if (fragment == null || !fragment.isAdded() || !isActive(fragment.getActivity())) {
            return false;
        }
        if (fragment instanceof IComponent) {
            return ((IComponent) fragment).isActive();
        }
        return fragment.isResumed();
    }
}
