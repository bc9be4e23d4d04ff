/*
 * Describes a media account parsed from a JSON object, paired with an EntryItem obtained for the
 * same media id. parseMediaInfo fills the text fields first and then, when a subcribed key is
 * present, copies subscription state and the non-empty text fields into that entry. Equality and
 * hashing use only the media id, while ordering uses rank with higher ranks first.
 */
package com.bytedance.article.common.model.detail;

import com.bytedance.common.utility.StringUtils;
import com.ss.android.common.AbsApiThread;

import org.json.JSONObject;

public class MediaInfo2 implements Comparable {
    public long mediaId;
    public String name;
    public String avatarUrl;
    public String description;
    public boolean verified;
    /**
     * Obtained through EntryItem.obtain in the constructor; parseMediaInfo only writes to it when
     * it is not null.
     */
    public final EntryItem entryItem;
    /**
     * Not read from JSON here; compareRank orders by it.
     */
    public long rank;
    public String openUrl;

    @Override
    public int compareTo(Object o) {
        // Casts without a check, so comparing with any other type throws ClassCastException.
        return compareRank((MediaInfo2) o);
    }

    public MediaInfo2(long mediaId) {
        this.mediaId = mediaId;
        entryItem = EntryItem.obtain(mediaId);
    }

    public static MediaInfo2 parseMediaInfo(JSONObject mediaObj) {
        if (mediaObj == null)
            return null;
        long mediaId = mediaObj.optLong("media_id");
        // A missing or non-positive media_id yields null, and Article then leaves mediaInfoJson
        // unchanged.
        if (mediaId <= 0)
            return null;
        MediaInfo2 miObj = new MediaInfo2(mediaId);
        miObj.avatarUrl = mediaObj.optString("avatar_url");
        miObj.name = mediaObj.optString("name");
        miObj.openUrl = mediaObj.optString("open_url");
        miObj.description = mediaObj.optString("description");
        miObj.verified = mediaObj.optBoolean("user_verified");
        // The key is checked with the spelling "subcribed"; subscription state is only applied
        // after name, avatar and description are set, because applySubscribedState copies them.
        if (mediaObj.has("subcribed") && miObj.entryItem != null) {
            boolean subscribed = AbsApiThread.optBoolean(mediaObj, "subcribed", false);
            miObj.applySubscribedState(subscribed);
        }
        return miObj;
    }

    /**
     * Only non-empty values overwrite the entry's name, icon and description, so existing entry
     * data is not blanked by sparse JSON.
     */
    private void applySubscribedState(boolean subscribed) {
        entryItem.setSubscribed(subscribed);
        entryItem.mType = 1;
        if (!StringUtils.isEmpty(name)) {
            entryItem.mName = name;
        }
        if (!StringUtils.isEmpty(avatarUrl)) {
            entryItem.mIconUrl = avatarUrl;
        }
        if (!StringUtils.isEmpty(description)) {
            entryItem.mDescription = description;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MediaInfo2 that = (MediaInfo2) o;
        // Two objects are equal when their media ids match, whatever their names or ranks.
        return mediaId == that.mediaId;
    }

    @Override
    public int hashCode() {
        // Folds the high and low 32 bits of the id together, consistent with the id-only equals.
        return (int) (mediaId ^ (mediaId >>> 32));
    }

    @Override
    public String toString() {
        return "id:" + mediaId + ";" + "name: " + name;
    }

    /**
     * Orders by descending rank: rank 5 against rank 3 gives -1, so 5 sorts first; a null other
     * also gives -1, placing null after this one.
     */
    public int compareRank(MediaInfo2 other) {
        int result;
        if (other == null) {
            result = -1;
        } else {
            if (this.rank > other.rank) {
                result = -1;
            } else if (this.rank == other.rank) {
                result = 0;
            } else {
                result = 1;
            }
        }
        return result;
    }
}
