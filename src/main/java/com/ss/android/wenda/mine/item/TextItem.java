/*
 * Describes a plain settings row with a title and a label. SettingItemFactory builds its default
 * view in createView, and bind attaches click listeners from the given parameters once that view
 * exists.
 */
package com.ss.android.wenda.mine.item;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ss.android.wenda.mine.analytics.SettingItemFactory;

public class TextItem extends MineItem {
    private String label;

    public String getLabel() {
        return label;
    }

    public TextItem(String title, String label) {
        this.title = title;
        this.label = label;
    }

    @Override
    public View createView(Context context, ViewGroup parent) {
        view = SettingItemFactory.createDefaultItem(context, parent, this);
        return view;
    }

    @Override
    public void bind(Object... params) {
        // Calling bind before createView does nothing, since there is no view to attach listeners
        // to.
        if (view == null) {
            return;
        }
        SettingItemFactory.bindClickListeners(view, params);
    }

}
