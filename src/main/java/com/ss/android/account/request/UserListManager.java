/*
 * Loads a paged list of users for one user id and category, parsing each item with
 * SpipeUser.parseUser. Before items reach the list, processNewItems replaces each parsed user with
 * the object returned by userCache.a for its id, updated from the new data, whenever one is
 * returned. mergeItems then drops users whose id is already in the list.
 */
package com.ss.android.account.request;

import android.content.Context;

import com.bytedance.common.utility.collection.c;
import com.ss.android.account.model.SpipeUser;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class UserListManager extends UserListLoader {
    protected final long userId;

    @Override
    protected Object parseItem(JSONObject obj) throws JSONException {
        return parseUser(obj);
    }

    /**
     * Rejects a user id of zero or less, so appendParams always adds the user_id parameter.
     */
    public UserListManager(Context context, String category, long userId) {
        super(context, category, "users", false);
        if (userId <= 0) {
            throw new IllegalArgumentException("invalid user_id: " + userId);
        }
        this.userId = userId;
    }

    @Override
    protected void appendParams(StringBuilder sb) {
        if (userId > 0) {
            sb.append("&user_id=").append(userId);
        }
    }

    protected SpipeUser parseUser(JSONObject jo) throws JSONException {
        return SpipeUser.parseUser(jo);
    }

    @Override
    protected List mergeItems(List oldItems, List newItems) {
        // When either side is empty, the new items are returned unchanged. Otherwise new users
        // whose mUserId already appears in oldItems are dropped, so old ids 1,2 and new ids 2,3
        // give just user 3; duplicates within newItems are kept.
        if (oldItems == null || oldItems.isEmpty() || newItems == null || newItems.isEmpty()) {
            return newItems;
        }
        Set<Long> oldUserIds = new HashSet<Long>();
        for (SpipeUser user : (List<SpipeUser>) oldItems) {
            oldUserIds.add(user.mUserId);
        }
        List<SpipeUser> mergedList = new ArrayList<SpipeUser>();
        for (SpipeUser newUser : (List<SpipeUser>) newItems) {
            if (oldUserIds.contains(newUser.mUserId)) {
                continue;
            }
            mergedList.add(newUser);
        }
        return mergedList;
    }

    /**
     * Static, so every UserListManager instance uses the same object.
     */
    protected static final c<Long, SpipeUser> userCache = new c<Long, SpipeUser>();

    @Override
    protected List processNewItems(List newItems) {
        List<SpipeUser> list = new ArrayList<SpipeUser>();
        if (newItems == null || newItems.isEmpty()) {
            return list;
        }
        for (SpipeUser user : (List<SpipeUser>) newItems) {
            SpipeUser cachedUser = userCache.a(user.mUserId);
            if (cachedUser == null) {
                userCache.a(user.mUserId, user);
                list.add(user);
            } else {
                cachedUser.updateFields(user);
                list.add(cachedUser);
            }
        }
        return list;
    }

}
