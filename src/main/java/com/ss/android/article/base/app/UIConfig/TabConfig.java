/*
 * Holds the tab-bar look built by TabConfigManager: a text ColorStateList, a badge offset, an
 * enabled flag and per-tab items looked up by name. The nested models are the annotated targets
 * that the server's tab JSON is parsed into.
 */
package com.ss.android.article.base.app.UIConfig;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

import com.bytedance.common.utility.StringUtils;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.HashMap;

public class TabConfig {
    public ColorStateList textColor;
    public int badgeOffset;

    /**
     * Stays false until HomePageConfigManager enables a ready config.
     */
    private boolean enabled = false;
    /**
     * Keys are the tab names plus "tab_unlogin", "stream_refresh" and "tab_background", as added
     * by TabConfigManager.
     */
    private HashMap<String, TabItemConfig> items = new HashMap<>();

    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Empty keys and null items are dropped; a repeated key replaces the earlier item.
     */
    public void putItem(String key, TabItemConfig item) {
        if (StringUtils.isEmpty(key) || item == null) {
            return;
        }
        items.put(key, item);
    }

    /**
     * Returns null for an empty key, an empty map or an unknown key, so callers must handle a
     * missing item.
     */
    public TabItemConfig getItem(String key) {
        if (StringUtils.isEmpty(key) || items.size() <= 0) {
            return null;
        }
        return items.get(key);
    }

    public int getBadgeOffset() {
        return badgeOffset;
    }

    public static class TabItemConfig {
        public boolean visible;
        public String text;
        public Drawable icon;
        public int badgeOffset;
    }

    /**
     * 远端获取的Tab 配置数据
     */
    public static class TabConfigModel implements Serializable {

        //链接
        String url;

        //版本
        int version;

        //文件校验码
        String checksum;

        //是否对 配置数据 设置生效时间
        @SerializedName("is_single_tab_valid")
        int isSingleValid;

        //生效时间
        @SerializedName("start_time")
        long startTime;

        //失效时间
        @SerializedName("end_time")
        long endTime;

        /**
         * Index 0 is the normal color and index 1 the pressed or selected color, as read by
         * buildTextColor.
         */
        @SerializedName("tab_text_color")
        String[] textColor;

        TabText text;

        /**
         * Used only when it is 1 to 4 characters long.
         */
        @SerializedName("unlogin_text")
        String unloginText;

        @SerializedName("badge_offset")
        int badgeOffset;
    }

    /**
     * getTabText maps these fields to tab names; the "tab_discovery" tab reads tabAnswerText.
     */
    public static class TabText implements Serializable {
        @SerializedName("tab_stream")
        public String tabStreamText;

        @SerializedName("tab_answer")
        public String tabAnswerText;

        @SerializedName("tab_message")
        public String tabMessageText;

        @SerializedName("tab_mine")
        public String tabMineText;

        @SerializedName("tab_ask")
        public String tabAskText;

        @SerializedName("tab_fantasy")
        public String tabFantasyText;

        @SerializedName("tab_follow")
        public String tabFollowText;
    }
}
