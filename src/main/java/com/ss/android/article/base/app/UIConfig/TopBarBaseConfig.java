/*
 * Adds an enabled flag, state colors and normal and pressed backgrounds to AddChannelConfig for a
 * top bar.
 */
package com.ss.android.article.base.app.UIConfig;

import android.graphics.drawable.Drawable;

public class TopBarBaseConfig extends AddChannelConfig{

    public boolean enabled;
    public int[] stateColors;
    public Drawable normalBackground;
    public Drawable pressedBackground;

    public TopBarBaseConfig() {
    }
}
