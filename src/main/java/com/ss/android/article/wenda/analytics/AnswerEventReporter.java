/*
 * Builds and logs digg and bury events. A caller fills a DiggEvent or BuryEvent through its
 * setters, then passes it to reportDigg or reportBury with whether the action was made or undone.
 * toJson merges the event's fields over its parsed extra JSON, and AppLogNewUtils.onEventV3
 * receives the result under one of four event names.
 */
package com.ss.android.article.wenda.analytics;

import android.text.TextUtils;

import com.bytedance.article.common.utils.StringParseUtils;
import com.ss.android.common.lib.AppLogNewUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logs digg and bury actions on answers and activity cards. An event's fields go on top of its
 * extra JSON (the page's common params); fields that were not set are left out.
 */
public class AnswerEventReporter {

    /**
     * digg picks the name: true logs rt_like and false logs rt_unlike. A null event logs nothing.
     */
    public static void reportDigg(DiggEvent event, boolean digg) {
        if (event == null) {
            return;
        }
        AppLogNewUtils.onEventV3(digg ? "rt_like" : "rt_unlike", event.toJson());
    }

    /**
     * Works like reportDigg, with rt_bury for true and rt_unbury for false.
     */
    public static void reportBury(BuryEvent event, boolean bury) {
        if (event == null) {
            return;
        }
        AppLogNewUtils.onEventV3(bury ? "rt_bury" : "rt_unbury", event.toJson());
    }

    /**
     * DiggEvent and BuryEvent add nothing; their types only tie each report method to its own kind
     * of event.
     */
    public static class DiggEvent extends Event {
    }

    public static class BuryEvent extends Event {
    }

    /**
     * Every field is an optional string, and put skips a field that is null or empty, so it is not
     * written.
     */
    public abstract static class Event {
        private String mExtra;
        private String mCategoryName;
        private String mQuestionId;
        private String mAnswerId;
        private String mGroupId;
        private String mPosition;
        private String mSource;
        private String mProfileId;
        private String mIsRanking;

        public String getExtra() {
            return mExtra;
        }

        public void setExtra(String extra) {
            mExtra = extra;
        }

        public String getCategoryName() {
            return mCategoryName;
        }

        public void setCategoryName(String categoryName) {
            mCategoryName = categoryName;
        }

        public String getQuestionId() {
            return mQuestionId;
        }

        public void setQuestionId(String questionId) {
            mQuestionId = questionId;
        }

        public String getAnswerId() {
            return mAnswerId;
        }

        public void setAnswerId(String answerId) {
            mAnswerId = answerId;
        }

        public String getGroupId() {
            return mGroupId;
        }

        public void setGroupId(String groupId) {
            mGroupId = groupId;
        }

        public String getPosition() {
            return mPosition;
        }

        public void setPosition(String position) {
            mPosition = position;
        }

        public String getSource() {
            return mSource;
        }

        public void setSource(String source) {
            mSource = source;
        }

        public String getProfileId() {
            return mProfileId;
        }

        public void setProfileId(String profileId) {
            mProfileId = profileId;
        }

        public String getIsRanking() {
            return mIsRanking;
        }

        public void setIsRanking(String isRanking) {
            mIsRanking = isRanking;
        }

        JSONObject toJson() {
            // The parsed extra is the base the fields are added onto, so a set field replaces a
            // key of the same name. For example, extra {"a":"1","source":"x"} with source "feed"
            // gives {"a":"1","source":"feed"}.
            JSONObject json = StringParseUtils.parseJsonObject(mExtra);
            put(json, "category_name", mCategoryName);
            put(json, "question_id", mQuestionId);
            put(json, "answer_id", mAnswerId);
            put(json, "group_id", mGroupId);
            put(json, "position", mPosition);
            put(json, "source", mSource);
            put(json, "profile_id", mProfileId);
            put(json, "is_ranking", mIsRanking);
            return json;
        }

        private static void put(JSONObject json, String key, String value) {
            // Because empty values are skipped, an unset field never wipes a key that extra
            // already holds.
            if (TextUtils.isEmpty(value)) {
                return;
            }
            try {
                json.put(key, value);
            } catch (JSONException e) {
                // keys are never null, so this cannot happen
            }
        }
    }
}
