/*
 * Formats comment screen titles and labels from string resources, passing each count through
 * ViewUtils.getDisplayCount.
 */
package com.ss.android.comment.detail.util;

import android.content.Context;

import com.bytedance.article.common.utils.ViewUtils;
import com.ss.android.comment.R;

/**
 * Titles and labels of the comment detail screen, with counts shown the app's short way.
 */
public class CommentStringHelper {

    public static String getCommentTitle(Context context, int count) {
        // A count above zero fills the format; zero or negative gives the plain detail title with
        // no number.
        return count > 0 ? context.getString(R.string.comment_detail_title_fmt, ViewUtils.getDisplayCount(count))
                : context.getString(R.string.detail_title);
    }

    public static String getDiggerTitle(Context context, int count) {
        // Unlike the comment title, this and the like label format any count, including zero.
        return context.getString(R.string.comment_digger_title_fmt, ViewUtils.getDisplayCount(count));
    }

    public static String getLikeCountText(Context context, int count) {
        return context.getString(R.string.comment_like_count_fmt, ViewUtils.getDisplayCount(count));
    }
}
