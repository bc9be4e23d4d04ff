/*
 * Groups the style, search and normal top-bar configs, and declares the annotated models the
 * server's top bar JSON is parsed into.
 */
package com.ss.android.article.base.app.UIConfig;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TopBarConfig {
    /**
     * Package-private, so only classes in this package read or fill these three configs.
     */
    TopBarStyleConfig styleConfig;
    TopBarSearchConfig searchConfig;
    TopBarBaseConfig normalConfig;

    public static class TopbarConfigModel implements Serializable{
        String url;
        int version;
        String checksum;

        /**
         * Uses the same key as the root flag that HomePageConfigManager reads, but here as a
         * boolean.
         */
        @SerializedName("is_single_valid")
        boolean isSingleValid;

        @SerializedName("start_time")
        long startTime;

        @SerializedName("end_time")
        long endTime;

        //normal top bar config
        @SerializedName("top_bar_ui_normal")
        TopbarNormalUIConfigModel normalUIConfigModel;

        //search top bar config
        @SerializedName("top_bar_ui_search")
        TopbarSearchUIConfigModel searchUIConfigModel;

        //是否使用文字图标换颜色的效果
        @SerializedName("status_use_color")
        boolean useColor;
        //顶部的渐变颜色
        @SerializedName("status_bar_color")
        String[] statusBarColor;
    }

    /**
     * Has the same fields as the search model: a light or dark status bar flag and text colors.
     */
    public static class TopbarNormalUIConfigModel implements Serializable{
        //顶部状态栏字体的颜色，深色还是浅色
        @SerializedName("status_bar_light")
        boolean statusBarLight;

        //顶bar上文字的种类和样式
        @SerializedName("text_color")
        String[] textColor;
    }

    /**
     * Kept as its own type so search and normal bars are read from separate keys.
     */
    public static class TopbarSearchUIConfigModel implements Serializable {
        //顶部状态栏字体的颜色，深色还是浅色
        @SerializedName("status_bar_light")
        boolean statusBarLight;

        //顶bar上文字的种类和样式
        @SerializedName("text_color")
        String[] textColor;
    }
}
