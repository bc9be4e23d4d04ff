/*
 * Adds an enabled flag plus normal and pressed colors and icons to AddChannelConfig for a top bar
 * style.
 */
package com.ss.android.article.base.app.UIConfig;

import android.graphics.drawable.Drawable;

public class TopBarStyleConfig extends AddChannelConfig {

    public boolean enabled;

    public int normalColor;
    public int pressedColor;

    public Drawable normalIcon;
    public Drawable pressedIcon;
}
