/*
 * Adds vertical blank space between settings rows, sized by the size field when it is positive and
 * 6dp converted to pixels otherwise. It keeps no view, and bind does nothing.
 */
package com.ss.android.wenda.mine.item;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.common.utility.UIUtils;
import com.ss.android.wenda.mine.analytics.SettingItemFactory;

public class SpacerItem extends MineItem {
    private int size;

    @Override
    public View createView(Context context, ViewGroup parent) {
        if (size > 0) {
            return SettingItemFactory.createSpace(context, size);
        }
        return SettingItemFactory.createSpace(context, (int) UIUtils.dip2Px(context, 6f));
    }

    @Override
    public void bind(Object... params) {

    }

}
