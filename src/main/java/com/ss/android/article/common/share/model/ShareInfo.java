package com.ss.android.article.common.share.model;

import com.bytedance.article.common.callback.ScreenEventCallback;

import org.json.JSONObject;

import java.lang.ref.WeakReference;

/**
 * What a share to WeChat was about, kept until its result comes back: the share type and target
 * (0 a chat, 1 the moments), the ids the result event reports, and the screen's event callback.
 */
public class ShareInfo {
    public int shareType;
    public int shareTarget;
    public int position;
    public int gtype;
    public long groupId;
    public long itemId;
    public long updateId;
    public long profileId;
    public long concernId;
    public long answerId;
    public long liveId;
    public long extraId;
    public String title;
    public String eventName;
    public JSONObject extras;
    private WeakReference<ScreenEventCallback> callback;

    public ShareInfo(int shareType) {
        this.shareType = shareType;
    }

    public ScreenEventCallback getCallback() {
        return callback != null ? callback.get() : null;
    }
}
