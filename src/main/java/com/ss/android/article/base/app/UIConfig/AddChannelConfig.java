package com.ss.android.article.base.app.UIConfig;

import android.graphics.drawable.Drawable;

/**
 * The add-channel icon and background of a top bar style, in day and night versions, plus the
 * status bar backgrounds.
 */
public class AddChannelConfig {

    public Drawable normalIcon;
    public Drawable nightIcon;
    public Drawable addBackground;
    public Drawable addNightBackground;
    public Drawable statusBarDrawable;
    public Drawable statusBarNightDrawable;
}
