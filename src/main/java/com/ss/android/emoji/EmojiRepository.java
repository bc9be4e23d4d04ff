/*
 * Builds the emoji list once from two resource arrays and serves it in the order given by a
 * comma-separated list of codes kept in EmojiPrefs. getInstance creates the single instance and,
 * on each call, may start an asynchronous fetch that stores a new sort list. getEmojis sees the
 * change on its next call and sorts again. The fetch is skipped until the configured interval has
 * passed since the last attempt.
 */
package com.ss.android.emoji;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.text.TextUtils;

import com.bytedance.frameworks.runtime.decouplingframework.ServiceManager;
import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.Callback;
import com.bytedance.retrofit2.SsResponse;
import com.bytedance.ttnet.utils.RetrofitUtils;
import com.ss.android.emoji.b.ExpressionConfig;
import com.ss.android.emoji.c.ExpressionApi;
import com.ss.android.emoji.d.EmojiPrefs;
import com.ss.android.emoji.model.EmojiModel;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The emojis the app knows: their codes, typed values and drawables, in the order the server's
 * expression config gives (stored by EmojiPrefs), the local order otherwise. The config is fetched
 * again once its interval (ExpressionConfig, seconds) has passed.
 */
public class EmojiRepository {
    private static EmojiRepository sInstance;

    private final List<EmojiModel> mLocalEmojis = new ArrayList<>();
    private final Map<String, Integer> mDrawableIds = new HashMap<>();
    private List<EmojiModel> mEmojis;
    private String mSortList;

    /**
     * The two arrays are paired by index, and each emoji's code is its 1-based position. A missing
     * drawable resolves to 0, and a value listed twice keeps the later drawable id.
     */
    private EmojiRepository(Context context) {
        Resources resources = context.getResources();
        String[] values = resources.getStringArray(R.array.emoji_values);
        TypedArray drawables = resources.obtainTypedArray(R.array.emoji_drawables);
        for (int i = 0; i < values.length; i++) {
            int drawableId = drawables.getResourceId(i, 0);
            mLocalEmojis.add(new EmojiModel(i + 1, values[i], drawableId));
            mDrawableIds.put(values[i], drawableId);
        }
        drawables.recycle();
    }

    public static synchronized EmojiRepository getInstance(Context context) {
        if (sInstance == null) {
            // The application context is kept when there is one, so the shared instance does not
            // hold on to an activity.
            sInstance = new EmojiRepository(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        sInstance.refreshConfigIfDue();
        return sInstance;
    }

    public synchronized List<EmojiModel> getEmojis() {
        String sortList = EmojiPrefs.getSortList();
        // The cached list is reused until the stored sort list differs from the one it was built
        // from; TextUtils.equals treats two nulls as equal.
        if (mEmojis == null || !TextUtils.equals(sortList, mSortList)) {
            mSortList = sortList;
            mEmojis = sort(sortList);
        }
        return mEmojis;
    }

    /**
     * 0 for a code no local emoji has.
     */
    public int getDrawableId(String value) {
        Integer id = mDrawableIds.get(value);
        return id == null ? 0 : id;
    }

    // codes named in the sort list come first in its order, the rest keep the local order
    private List<EmojiModel> sort(String sortList) {
        // Example: local codes 1 to 4 with sort list "3, 1,3" give 3, 1, 2, 4. Spaces are trimmed,
        // and repeats and unknown codes are skipped.
        List<EmojiModel> sorted = new ArrayList<>();
        if (!TextUtils.isEmpty(sortList)) {
            for (String code : sortList.split(",")) {
                for (EmojiModel model : mLocalEmojis) {
                    if (code.trim().equals(String.valueOf(model.getCode())) && !sorted.contains(model)) {
                        sorted.add(model);
                    }
                }
            }
        }
        for (EmojiModel model : mLocalEmojis) {
            if (!sorted.contains(model)) {
                sorted.add(model);
            }
        }
        return Collections.unmodifiableList(sorted);
    }

    private void refreshConfigIfDue() {
        ExpressionConfig config = ServiceManager.getService(ExpressionConfig.class);
        // The interval is in seconds and defaults to 60 when no config service is found, so 60
        // becomes 60000 ms.
        long intervalMillis = (config != null ? config.getUserExpressionConfigInterval() : 60) * 1000L;
        long now = System.currentTimeMillis();
        if (now - EmojiPrefs.getLastSortListTime() < intervalMillis) {
            return;
        }
        // The time is stamped before the request is sent, so a failed or slow fetch is not retried
        // until a full interval has passed.
        EmojiPrefs.setLastSortListTime(now);
        ExpressionApi api = RetrofitUtils.createService("", ExpressionApi.class);
        Call<String> call = api == null ? null : api.fetchConfig();
        if (call == null) {
            return;
        }
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, SsResponse<String> response) {
                try {
                    // Any exception while parsing the reply is swallowed. The stored sort list
                    // changes only when the reply's data object has a sort_list key.
                    JSONObject data = new JSONObject(response.body()).optJSONObject("data");
                    if (data != null && data.has("sort_list")) {
                        EmojiPrefs.setSortList(data.optString("sort_list"));
                    }
                } catch (Exception ignored) {
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
            }
        });
    }
}
