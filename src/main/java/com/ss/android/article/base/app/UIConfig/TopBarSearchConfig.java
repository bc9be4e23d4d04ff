/*
 * Adds normal and pressed search icons to the top bar base fields.
 */
package com.ss.android.article.base.app.UIConfig;

import android.graphics.drawable.Drawable;

public class TopBarSearchConfig extends TopBarBaseConfig {

    public Drawable searchNormalIcon;
    public Drawable searchPressedIcon;

}
