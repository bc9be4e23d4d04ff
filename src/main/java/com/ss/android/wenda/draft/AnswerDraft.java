/*
 * Holds an answer draft as public fields that JsonParser maps to and from JSON. toJson turns a
 * null draft into an empty string, and fromJson turns empty or unparsable text back into null, so
 * a null draft survives the round trip as null.
 */
package com.ss.android.wenda.draft;

import android.text.TextUtils;

import com.bytedance.article.dex.impl.JsonParser;
import com.bytedance.utils.commonutils.keep.SerializableCompat;

import java.util.List;

public class AnswerDraft implements SerializableCompat {
    public String qid;
    public String question_title;
    public String content_rich_span;
    public String draft;
    public List<DraftImage> image_list;
    public int answer_type;
    public long modify_time;
    public String schema;

    public AnswerDraft() {

    }

    public static String toJson(AnswerDraft draft) {
        if (draft == null) {
            return "";
        }
        return JsonParser.getInstance().toJson(draft);
    }

    public static AnswerDraft fromJson(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        AnswerDraft draft = null;
        // Any parse error is swallowed, and the caller gets null just as for empty input.
        try {
            draft = JsonParser.getInstance().fromJson(json, AnswerDraft.class);

        } catch (Throwable e) {
            //ignore
        }
        return draft;
    }
}
