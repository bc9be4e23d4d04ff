/*
 * Describes a settings row with a label and an on/off switch whose starting state comes from the
 * constructor. SettingItemFactory builds the view, and bind passes listener parameters on once
 * that view exists.
 */
package com.ss.android.wenda.mine.item;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ss.android.wenda.mine.analytics.SettingItemFactory;

public class SwitchItem extends MineItem {
    private String label;
    private boolean checked;

    public String getLabel() {
        return label;
    }

    /**
     * Returns the value stored at construction, not the switch's live state.
     */
    public boolean isChecked() {
        return checked;
    }

    public SwitchItem(String title, String label, boolean isChecked) {
        this.title = title;
        this.label = label;
        this.checked = isChecked;
    }

    @Override
    public View createView(Context context, ViewGroup parent) {
        view = SettingItemFactory.createSwitchItem(context, parent, this);
        return view;
    }

    @Override
    public void bind(Object... params) {
        // Calling bind before createView does nothing, so it has to follow view creation.
        if (view == null) {
            return;
        }
        SettingItemFactory.bindSwitchListeners(view, params);
    }

}
