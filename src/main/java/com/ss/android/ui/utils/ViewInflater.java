/*
 * Static wrappers around LayoutInflater that pick the inflater from the given context.
 */
package com.ss.android.ui.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class ViewInflater {

    /**
     * Inflates the layout with parent's layout params, without attaching it.
     */
    public static View inflate(ViewGroup parent, int layoutId) {
        return LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
    }

    public static View inflate(Context context, int layoutId) {
        // With no parent, the root view's layout_ attributes get no LayoutParams, and the view is
        // returned unattached.
        return LayoutInflater.from(context).inflate(layoutId, null);
    }
}
