/*
 * Keeps a user's relation flags (following, followed, blocking, blocked, parsed, friend) in a
 * RelationStatus shared per user id, so every relation object built for the same id reads and
 * writes one set of flags. The extract methods copy flags from server JSON only when a key is
 * present, updateFields copies them from another relation, and toJson writes them back out.
 * Message user id and media id are stored per instance, not in the shared status.
 */
package com.ss.android.account.model;

import com.ss.android.common.AbsApiThread;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseUserRelation {
    public final long mUserId;
    public long mMediaId;
    /**
     * Decimal text of a non-negative user id; all negative ids share the empty key. getItemKey
     * returns it.
     */
    private final String mKey;
    /**
     * 0 means unknown; updateFields replaces it only with a positive value.
     */
    public long mMessageUserId = 0L;
    public boolean mIsLoading;
    public String mNewSource;
    public String mNewReason;

    public int mReasonType = 0;

    public String mFailReason;

    protected final RelationStatus mStatus;

    /**
     * 按 userId 共享的关系状态
     */
    public static final class RelationStatus {
        /**
         * Never cleared, so it grows by one entry per distinct user id for the life of the
         * process. Only obtain is synchronized; the flag setters are not.
         */
        protected static HashMap<Long, RelationStatus> cache = new HashMap<>();

        boolean following;
        boolean followed;
        boolean blocking;
        boolean blocked;
        boolean parsed;
        boolean friend;

        final long userId;

        /**
         * Returns the cached status for the id, creating and storing one on the first request, so
         * obtain(42) twice gives the same object.
         */
        public static synchronized RelationStatus obtain(long userId) {
            RelationStatus result = cache.get(userId);
            if (result == null) {
                result = new RelationStatus(userId);
                cache.put(userId, result);
            }
            return result;
        }

        private RelationStatus(long userId) {
            this.userId = userId;
        }

        public void setFollowing(boolean following) {
            this.following = following;
        }

        public boolean isFollowing() {
            return following;
        }

        public void setFollowed(boolean followed) {
            this.followed = followed;
        }

        public boolean isFollowed() {
            return followed;
        }

        public void setBlocking(boolean blocking) {
            this.blocking = blocking;
        }

        public boolean isBlocking() {
            return blocking;
        }

        public void setBlocked(boolean blocked) {
            this.blocked = blocked;
        }

        public boolean isBlocked() {
            return blocked;
        }

        public boolean isParsed() {
            return parsed;
        }

        public void setParsed(boolean parsed) {
            this.parsed = parsed;
        }

        public boolean isFriend() {
            return friend;
        }

        public void setIsFriend(boolean friend) {
            this.friend = friend;
        }
    }

    public BaseUserRelation(long userId) {
        super();
        this.mUserId = userId;
        if (userId >= 0) {
            this.mKey = String.valueOf(userId);
        } else {
            this.mKey = "";
        }
        mIsLoading = false;
        // Because the status is shared, setIsFollowing on this object changes isFollowing on every
        // other relation for the same id.
        mStatus = RelationStatus.obtain(userId);
    }

    public boolean skipDedup() { // 代表不能跳过Dedup检测
        return false;
    }

    public void extractIsFollowing(JSONObject json) {
        // A missing key leaves the shared flag as it was instead of resetting it to false; the
        // other extract methods follow the same rule.
        if (json != null && json.has("is_following")) {
            setIsFollowing(AbsApiThread.optBoolean(json, "is_following", false));
        }
    }

    public void setIsFollowing(boolean isFollowing) {
        mStatus.setFollowing(isFollowing);
    }

    public boolean isFollowing() {
        return mStatus.isFollowing();
    }

    public void extractIsFollowed(JSONObject json) {
        if (json != null && json.has("is_followed")) {
            setIsFollowed(AbsApiThread.optBoolean(json, "is_followed", false));
        }
    }

    public void extractMediaId(JSONObject json) {
        if (json != null && json.has("media_id")) {
            try {
                // optLong yields 0 when the value is not numeric.
                mMediaId = json.optLong("media_id", 0);
            } catch (Exception e) {
                //ignore
            }
        }
    }

    public void setIsFollowed(boolean isFollowed) {
        mStatus.setFollowed(isFollowed);
    }

    public boolean isFollowed() {
        return mStatus.isFollowed();
    }

    public void extractIsBlocking(JSONObject json) {
        if (json != null && json.has("is_blocking")) {
            setIsBlocking(AbsApiThread.optBoolean(json, "is_blocking", false));
        }
    }

    public void setIsBlocking(boolean isBlocking) {
        mStatus.setBlocking(isBlocking);
    }

    public boolean isBlocking() {
        return mStatus.isBlocking();
    }

    public void extractIsBlocked(JSONObject json) {
        if (json != null && json.has("is_blocked")) {
            setIsBlocked(AbsApiThread.optBoolean(json, "is_blocked", false));
        }
    }

    public void setIsBlocked(boolean isBlocked) {
        mStatus.setBlocked(isBlocked);
    }

    public boolean isBlocked() {
        return mStatus.isBlocked();
    }

    /**
     * True when either side has blocked the other.
     */
    public boolean hasBlockRelation() {
        return mStatus.isBlocked() || mStatus.isBlocking();
    }

    public void extractMessageUserId(JSONObject json) {
        if (json != null && json.has("message_user_id")) {
            mMessageUserId = json.optLong("message_user_id");
        }
    }

    public String getItemKey() {
        return mKey;
    }

    /**
     * Copies the four follow and block flags but not parsed or friend. When newRelation has the
     * same user id it shares this status, so these copies leave the flags unchanged.
     */
    public void updateFields(BaseUserRelation newRelation) {
        if (newRelation == null) {
            return;
        }

        setIsBlocked(newRelation.isBlocked());
        setIsBlocking(newRelation.isBlocking());
        setIsFollowed(newRelation.isFollowed());
        setIsFollowing(newRelation.isFollowing());

        // A zero or negative id in newRelation means it has none, so the current one is kept.
        if (newRelation.mMessageUserId > 0) {
            this.mMessageUserId = newRelation.mMessageUserId;
        }
    }

    /**
     * Writes the same keys that extractFields reads, so a round trip keeps the four flags and
     * message_user_id; media id is not written.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("is_following", isFollowing());
        json.put("is_followed", isFollowed());
        json.put("is_blocking", isBlocking());
        json.put("is_blocked", isBlocked());
        json.put("message_user_id", mMessageUserId);
        return json;
    }

    /**
     * Returns false only for null json and true even when no key is present. It neither reads
     * media_id nor marks the status parsed.
     */
    public boolean extractFields(JSONObject json) {
        if (json == null) {
            return false;
        }

        extractIsFollowed(json);
        extractIsBlocking(json);
        extractIsFollowing(json);
        extractIsBlocked(json);

        extractMessageUserId(json);
        return true;
    }

    public boolean isParsed() {
        return mStatus.isParsed();
    }

    public void setIsParsed(boolean isParsed) {
        mStatus.setParsed(isParsed);
    }
}
