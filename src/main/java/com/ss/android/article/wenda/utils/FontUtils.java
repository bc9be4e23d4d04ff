/*
 * Loads one font from the app assets, caches it in a static field and applies it to text views on
 * request.
 */
package com.ss.android.article.wenda.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

public class FontUtils {
    public static Typeface typeface;
    public static Typeface getTypeface(Context context) {
        // A failed load leaves the cache null, so each later call tries again.
        if (typeface == null) {
            typeface = loadTypeface(context, "fonts/DIN_Alternate.ttf");
        }

        return typeface;


    }

    public static void applyTypeface(TextView... views) {
        if (views == null || views.length == 0) {
            return;
        }

        // The first view's context is used to load the font. If loading fails, no view is changed.
        Context context = views[0].getContext();
        Typeface tf = getTypeface(context);

        if (tf == null) {
            return;
        }

        for (TextView view : views) {
            view.setTypeface(tf);
        }
    }

    /**
     * Any exception while reading the asset yields null instead.
     */
    public static Typeface loadTypeface(Context context, String tfPath) {
        try {
            return Typeface.createFromAsset(context.getAssets(), tfPath);
        } catch (Exception ignored) {
            return null;
        }
    }

}
