/*
 * Finds bracketed emoji codes in text. It either counts the ones the repository maps to a drawable
 * or overlays them with image spans sized from the text size. Unknown codes stay as plain text in
 * both cases.
 */
package com.ss.android.emoji.d;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;

import com.bytedance.common.utility.UIUtils;
import com.ss.android.common.app.AbsApplication;
import com.ss.android.emoji.EmojiRepository;
import com.ss.android.emoji.view.EmojiSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmojiTextUtils {
    /**
     * Matches a bracketed run of ASCII letters, digits or CJK unified ideographs, such as "[abc]";
     * empty brackets never match.
     */
    private final static Pattern emojiPattern = Pattern.compile("\\[[a-zA-Z0-9\\u4e00-\\u9fa5]+\\]");

    private static float minEmojiSize = UIUtils.dip2Px(AbsApplication.getInst(), 16);
    private static float maxEmojiSize = UIUtils.dip2Px(AbsApplication.getInst(), 23);

    /**
     * Shifts the size by the gap between the 23dp and 16dp bounds rather than clamping it: a raw
     * 16dp becomes 23dp and 20dp becomes 27dp.
     */
    public static float adjustSize(float rawSize, boolean adjustSize) {
        if (adjustSize) {
            return maxEmojiSize + (rawSize - minEmojiSize);
        }
        return  rawSize;
    }

    //emoji item has fixed height, but width depends on raw height/width, not fixed!
    public static float computeDrawableWidth(float rawHeight, Drawable emoji, boolean adjustSize) {
        // Height times the drawable's aspect ratio: a 60 by 40 drawable at height 23 comes out
        // 34.5 wide.
        return emoji.getIntrinsicWidth() / (emoji.getIntrinsicHeight() + 0f) * adjustSize(rawHeight, adjustSize);
    }

    public static SpannableString replaceEmojiSpans(Context context, CharSequence rawString, float rawSize, boolean adjustSize) {
        if (rawString == null || context == null) {
            return null;
        }
        // Remove emoji spans left over from an earlier pass
        if (rawString instanceof Spannable) {
            // This changes the caller's text. SpannableString.valueOf returns the same object when
            // it is already a SpannableString, so without this step stale spans would stay beside
            // the new ones.
            Spannable clearTarget = (Spannable) rawString;
            EmojiSpan[] emojiSpans = clearTarget.getSpans(0, rawString.length(), EmojiSpan.class);
            if (emojiSpans != null && emojiSpans.length > 0) {
                for (EmojiSpan span : emojiSpans) {
                    clearTarget.removeSpan(span);
                }
            }
        }
        SpannableString imgString = SpannableString.valueOf(rawString);
        Matcher matcher = emojiPattern.matcher(rawString);
        while (matcher.find()) {
            String code = matcher.group();
            int start = matcher.start();
            int end = matcher.end();
            int resId = EmojiRepository.getInstance(context).getDrawableId(code);
            if (resId > 0) {
                Drawable emojiDrawable = context.getResources().getDrawable(resId);
                // Adding 0.5 before truncating rounds these positive sizes to the nearest pixel.
                int dstHeight = (int)(adjustSize(rawSize, adjustSize) + 0.5f);
                int dstWidth = (int)(computeDrawableWidth(rawSize, emojiDrawable, adjustSize) + 0.5f);

                emojiDrawable.setBounds(0, 0, dstWidth, dstHeight);
                EmojiSpan emojiSpan = new EmojiSpan(emojiDrawable);
                emojiSpan.verticalAlignment = 2;
                emojiSpan.horizontalAlignment = 2;
                // Each span covers the whole code including brackets, so the characters stay in
                // the text and are drawn as the image.
                imgString.setSpan(emojiSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return imgString;
    }

    /**
     * Returns 0 for null input; EmojiInputController compares counts before and after an edit to
     * detect removed emojis.
     */
    public static int countEmojis(Context context, CharSequence rawString) {
        if (rawString == null || context == null) {
            return 0;
        }
        int count = 0;
        Matcher matcher = emojiPattern.matcher(rawString);
        while (matcher.find()) {
            String code = matcher.group();
            if (EmojiRepository.getInstance(context).getDrawableId(code) > 0) {
                count++;
            }
        }
        return count;
    }

}
