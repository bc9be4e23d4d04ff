package com.ss.android.newmedia.feedback;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ss.android.common.app.AbsApplication;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * What the feedback screens keep between visits, in the "feedback" preferences: the contact the
 * user typed, the last loaded conversation per app key, when the list was last fully loaded, and
 * whether a reply is waiting unseen.
 */
public class FeedbackManager {
    private static FeedbackManager sInstance;

    private final SharedPreferences mPrefs;
    private volatile boolean mHasNewFeedback;

    private FeedbackManager(Context context) {
        mPrefs = context.getSharedPreferences("feedback", Context.MODE_PRIVATE);
    }

    public static synchronized FeedbackManager getInstance() {
        if (sInstance == null) {
            sInstance = new FeedbackManager(AbsApplication.getAppContext());
        }
        return sInstance;
    }

    public String getContact() {
        return mPrefs.getString("contact", "");
    }

    public void setContact(String contact) {
        mPrefs.edit().putString("contact", contact == null ? "" : contact).apply();
    }

    public long getLastLoadTime() {
        return mPrefs.getLong("last_load_time", 0);
    }

    public void setLastLoadTime(long time, Context context) {
        mPrefs.edit().putLong("last_load_time", time).apply();
    }

    public void setHasNewFeedback(boolean hasNewFeedback) {
        mHasNewFeedback = hasNewFeedback;
    }

    /**
     * The conversation last loaded for the app key, oldest first; empty when none was kept.
     */
    List<FeedbackItem> getCachedItems(String appKey) {
        List<FeedbackItem> items = new ArrayList<>();
        String json = mPrefs.getString("items_" + appKey, null);
        if (TextUtils.isEmpty(json)) {
            return items;
        }
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                FeedbackItem item = FeedbackItem.fromJson(array.optJSONObject(i));
                if (item != null) {
                    items.add(item);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return items;
    }

    void saveCachedItems(String appKey, List<FeedbackItem> items) {
        JSONArray array = new JSONArray();
        if (items != null) {
            for (FeedbackItem item : items) {
                array.put(item.toJson());
            }
        }
        mPrefs.edit().putString("items_" + appKey, array.toString()).apply();
    }
}
