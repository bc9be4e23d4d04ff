/*
 * Keeps at most one comment text and RichContent for each of areas 1 and 2, in static fields
 * shared across the process. The text is stored behind a key: the MD5 hex of the comment id
 * followed by "---". Loads return a value only when the requested id produces the same key. Any
 * other area value is ignored by store and clear, and makes both loads return null.
 */
package com.ss.android.comment;

import com.bytedance.article.common.ui.richtext.model.RichContent;
import com.bytedance.common.utility.DigestUtils;
import com.bytedance.common.utility.StringUtils;

public class RichContentCache {
    private static String primaryText;
    private static String secondaryText;

    private static RichContent primaryContent;
    private static RichContent secondaryContent;

    /**
     * Ids of 0 or less are ignored and leave the previous entry in place. Any other store
     * overwrites that area's entry; for id 42, the text is saved as md5Hex("42") + "---" +
     * commentText. A null commentText becomes the four letters null through concatenation.
     */
    public static void store(int area, long commentId, String commentText, RichContent commentRichContent) {
        if (commentId <= 0) {
            return;
        }
        switch (area) {
            case 1:
                setPrimaryText(DigestUtils.md5Hex(String.valueOf(commentId)) + "---" + commentText);
                setPrimaryContent(commentRichContent);
                break;
            case 2:
                setSecondaryText(DigestUtils.md5Hex(String.valueOf(commentId)) + "---" + commentText);
                setSecondaryContent(commentRichContent);
                break;
        }
    }

    /**
     * Strips the key prefix and returns the rest. If area 1 was stored for id 42 and id 43 is
     * requested, the prefix differs and the result is null.
     */
    public static String loadText(int area, long commentId) {
        String text;
        switch (area) {
            case 1:
                text = getPrimaryText();
                if (!StringUtils.isEmpty(text)) {
                    String key = DigestUtils.md5Hex(String.valueOf(commentId));
                    if (text.startsWith(key + "---")) {
                        return text.substring((key + "---").length());
                    }
                }
                break;
            case 2:
                text = getSecondaryText();
                if (!StringUtils.isEmpty(text)) {
                    String key = DigestUtils.md5Hex(String.valueOf(commentId));
                    if (text.startsWith(key + "---")) {
                        return text.substring((key + "---").length());
                    }
                }
                break;
        }
        return null;
    }

    /**
     * Uses the same key check as loadText but returns the stored RichContent, which is null if
     * null was stored.
     */
    public static RichContent loadContent(int area, long commentId) {
        String text;
        switch (area) {
            case 1:
                text = getPrimaryText();
                if (!StringUtils.isEmpty(text)) {
                    String key = DigestUtils.md5Hex(String.valueOf(commentId));
                    if (text.startsWith(key + "---")) {
                        return getPrimaryContent();
                    }
                }
                break;
            case 2:
                text = getSecondaryText();
                if (!StringUtils.isEmpty(text)) {
                    String key = DigestUtils.md5Hex(String.valueOf(commentId));
                    if (text.startsWith(key + "---")) {
                        return getSecondaryContent();
                    }
                }
                break;
        }
        return null;
    }

    /**
     * Resets both the text and the content of the area, so later loads for any id return null.
     */
    public static void clear(int area) {
        switch (area) {
            case 1:
                setPrimaryText(null);
                setPrimaryContent(null);
                break;
            case 2:
                setSecondaryText(null);
                setSecondaryContent(null);
        }
    }

    private static void setPrimaryText(String primaryText) {
        RichContentCache.primaryText = primaryText;
    }

    private static String getPrimaryText() {
        return primaryText;
    }

    private static void setSecondaryText(String secondaryText) {
        RichContentCache.secondaryText = secondaryText;
    }

    private static String getSecondaryText() {
        return secondaryText;
    }

    private static void setPrimaryContent(RichContent primaryContent) {
        RichContentCache.primaryContent = primaryContent;
    }

    private static RichContent getPrimaryContent() {
        return primaryContent;
    }

    private static void setSecondaryContent(RichContent secondaryContent) {
        RichContentCache.secondaryContent = secondaryContent;
    }

    private static RichContent getSecondaryContent() {
        return secondaryContent;
    }

}
