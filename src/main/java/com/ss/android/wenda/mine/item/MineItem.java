/*
 * Base for settings rows: subclasses build their view in createView, usually keep it in view, and
 * then attach listeners in bind.
 */
package com.ss.android.wenda.mine.item;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public abstract class MineItem {
    protected String title;
    protected View view;

    public abstract View createView(Context context, ViewGroup viewGroup);

    public abstract void bind(Object... params);

    public String getTitle() {
        return title;
    }
}
