/*
 * Exposes the base divider decoration's size and position setters under the names setDividerHeight
 * and setPosition.
 */
package com.ss.android.wenda.message;

import android.content.Context;

public class MsgItemDecoration extends DividerItemDecoration {

    public MsgItemDecoration(Context context, int orientation) {
        super(context, orientation);
    }

    public void setDividerHeight(int dividerHeight) {
        setDividerSize(dividerHeight);
    }

    public void setPosition(int position) {
        setDividerPosition(position);
    }
}
