/*
 * Adds a DividerDecoration to a list, building a plain coloured line when no divider drawable is
 * passed in; applyColor and setRecyclerViewColor simply call setDivider. Each call adds one more
 * item decoration to the list rather than replacing an earlier one.
 */
package com.bytedance.article.common.utils;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;

import com.ss.android.wenda.list.ui.DividerDecoration;

public class RecyclerViewUtils {

    public static void setDivider(RecyclerView recyclerView, int color, Drawable divider) {
        if (recyclerView == null) {
            return;
        }
        if (divider == null) {
            GradientDrawable line = new GradientDrawable();
            line.setColor(color);
            // The line is half the screen density tall, and never under 1px: density 3.0 gives
            // round(1.5) = 2px, while density 1.0 gives round(0.5) = 1px.
            line.setSize(0, Math.max(1, Math.round(recyclerView.getResources().getDisplayMetrics().density / 2)));
            divider = line;
        }
        DividerDecoration decoration = new DividerDecoration();
        decoration.setDivider(divider);
        recyclerView.addItemDecoration(decoration);
    }

    public static void applyColor(RecyclerView recyclerView, int color, Drawable divider) {
        setDivider(recyclerView, color, divider);
    }

    public static void setRecyclerViewColor(RecyclerView recyclerView, int color, Drawable divider) {
        setDivider(recyclerView, color, divider);
    }
}
