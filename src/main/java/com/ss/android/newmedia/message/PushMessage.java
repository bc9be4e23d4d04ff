package com.ss.android.newmedia.message;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * One push or local push: its id, texts, image and the URL it opens. The JSON keys are those of
 * the push payload: id, title, text, image_url, open_url and style {"setting": {"enabled": 1}}.
 */
public class PushMessage {
    public int msgId;
    public String title;
    public String content;
    public String imageUrl;
    public String openUrl;
    public Style style = new Style();
    public boolean autoDismissed;

    public static class Style {
        public Setting setting = new Setting();
    }

    public static class Setting {
        public boolean enabled;
    }

    /**
     * Null for bad JSON, or when the push has no id or nothing to show.
     */
    public static PushMessage fromJson(String data) {
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(data);
            PushMessage message = new PushMessage();
            message.msgId = json.optInt("id", 0);
            message.title = json.optString("title", "");
            message.content = json.optString("text", "");
            message.imageUrl = json.optString("image_url", "");
            message.openUrl = json.optString("open_url", "");
            JSONObject style = json.optJSONObject("style");
            JSONObject setting = style != null ? style.optJSONObject("setting") : null;
            message.style.setting.enabled = setting != null && setting.optInt("enabled", 0) > 0;
            if (message.msgId == 0 || (TextUtils.isEmpty(message.title) && TextUtils.isEmpty(message.content))) {
                return null;
            }
            return message;
        } catch (Exception e) {
            return null;
        }
    }
}
