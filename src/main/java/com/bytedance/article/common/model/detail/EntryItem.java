package com.bytedance.article.common.model.detail;

import com.ss.android.common.AbsApiThread;

import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * A media entry (a source one can subscribe to). There is one shared instance per id while it is
 * in use, so every holder sees the same state.
 */
public class EntryItem {
    private static final Map<Long, WeakReference<EntryItem>> sItems = new HashMap<>();

    public final long mId;
    public int mType;
    public String mName;
    public String mDescription;
    public String mIconUrl;
    public String mShareUrl;
    public boolean mIsSubscribed;

    private EntryItem(long id) {
        mId = id;
    }

    public static EntryItem obtain(long id) {
        synchronized (sItems) {
            EntryItem item = optObtain(id);
            if (item == null) {
                item = new EntryItem(id);
                sItems.put(id, new WeakReference<>(item));
            }
            return item;
        }
    }

    /**
     * The shared instance for the id, or null when none is in use.
     */
    public static EntryItem optObtain(long id) {
        synchronized (sItems) {
            WeakReference<EntryItem> ref = sItems.get(id);
            return ref == null ? null : ref.get();
        }
    }

    public void setSubscribed(boolean subscribed) {
        mIsSubscribed = subscribed;
    }

    /**
     * Reads an entry profile; keys that are missing leave the current values.
     */
    public void extractFields(JSONObject json) {
        if (json == null) {
            return;
        }
        mType = json.optInt("type", mType);
        mName = json.optString("name", mName);
        mDescription = json.optString("description", mDescription);
        mIconUrl = json.optString("icon", mIconUrl);
        mShareUrl = json.optString("share_url", mShareUrl);
        if (json.has("is_subscribed")) {
            setSubscribed(AbsApiThread.optBoolean(json, "is_subscribed", false));
        }
    }
}
