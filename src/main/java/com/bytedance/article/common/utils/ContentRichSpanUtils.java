/*
 * Turns the links of a RichContent into displayed text. applyRichSpans replaces each in-range type
 * 5 link with a picture label and each type 3 link with an icon label. It stores the shown text,
 * the replaced original text and the shifted start on each Link, and caches the result per
 * RichContent. restoreOriginalText reads those stored fields to put the original text back.
 * retainImageLinks prunes a content down to its type 3 links. Both icon builders prefix a
 * four-character placeholder that an ExternalLinkSpan draws over.
 */
package com.bytedance.article.common.utils;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatDrawableManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import com.bytedance.article.common.ui.ExternalLinkSpan;
import com.bytedance.article.common.ui.richtext.model.Link;
import com.bytedance.article.common.ui.richtext.model.RichContent;
import com.bytedance.common.utility.UIUtils;
import com.ss.android.article.base.R;
import com.ss.android.newmedia.NewMediaApplication;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

public abstract class ContentRichSpanUtils {
    private static final String TAG = "ContentRichSpanUtils";

    /**
     * A source-only marker on the mType parameters. It lists no values, so any int is accepted.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ExternalLinkType {
    }

    /**
     * The only key is the RichContent, so a later call with the same object returns the first
     * result whatever text, mType or smartMode is passed. Weak keys let an entry go once its
     * content is no longer referenced elsewhere.
     */
    private static final Map<RichContent, CharSequence> spanCache = new WeakHashMap<>();

    /**
     * 只保留类型为3的Link，其余Link移除
     */
    public static void retainImageLinks(RichContent content) {
        if (content == null || content.isLinkEmpty()) {
            return;
        }
        Iterator<Link> iterator = content.links.iterator();
        while (iterator.hasNext()) {
            final Link link = iterator.next();
            if (link.type == 3) {
                continue;
            } else {
                // Removing through the iterator lets the list shrink during the loop; an empty
                // list or null content returns early.
                iterator.remove();
            }
        }
    }

    public static CharSequence buildLinkIconText(String text, @ExternalLinkType final int mType) {
        final NewMediaApplication application = NewMediaApplication.getInst();
        // For the text "abc" this builds "iconabc", and the span set below covers indices 0 to 4,
        // the placeholder.
        SpannableString ss = new SpannableString("icon" + text);
        int drawableRes;
        try {
            // Type 1 picks the white icon, type 3 the black one, and any other value the blue one.
            switch (mType) {
                case 1:
                    drawableRes = R.drawable.ic_link_white;
                    break;
                case 3:
                    drawableRes = R.drawable.ic_link_black;
                    break;
                default:
                    drawableRes = R.drawable.ic_link_blue;
            }
            final Drawable drawable = AppCompatDrawableManager.get().getDrawable(application, drawableRes);
            final int width = drawable.getIntrinsicWidth();
            final int height = drawable.getIntrinsicHeight();
            drawable.setBounds(0, 0, width, height);
            ExternalLinkSpan linkSpan = new ExternalLinkSpan(drawable);
            linkSpan.marginLeft = (int) UIUtils.dip2Px(application, 4.0f);
            linkSpan.marginRight = (int) UIUtils.dip2Px(application, 1.0f);
            // 用图标替换开头的"icon"占位文字
            ss.setSpan(linkSpan, 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (Exception ignored) {
        }

        // If the drawable lookup throws, the string is returned with no span, so "icon" shows as
        // plain text.
        return ss;
    }

    public static CharSequence buildPictureLinkText(String text) {
        if (TextUtils.isEmpty(text)) {
            // An empty or null label falls back to a fixed default label.
            text = "查看图片";
        }
        final NewMediaApplication application = NewMediaApplication.getInst();
        SpannableString ss = new SpannableString("icon" + text);
        try {
            final Drawable drawable = AppCompatDrawableManager.get().getDrawable(application,
                    R.drawable.icon_picture_link_blue);
            final int width = drawable.getIntrinsicWidth();
            final int height = drawable.getIntrinsicHeight();
            drawable.setBounds(0, 0, width, height);
            ExternalLinkSpan linkSpan = new ExternalLinkSpan(drawable);
            linkSpan.marginLeft = (int) UIUtils.dip2Px(application, 2.0f);
            linkSpan.marginRight = (int) UIUtils.dip2Px(application, 2.0f);
            ss.setSpan(linkSpan, 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (Exception ignored) {
        }

        return ss;
    }

    /**
     * 将rich content中类型为3、5的链接转化为带图标的CharSequence
     * 如果内容为空则返回原始内容
     *
     * @param text     text
     * @param richContent 富文本
     * @return CharSequence
     */
    public static CharSequence applyRichSpans(CharSequence text, RichContent richContent, @ExternalLinkType final int
            mType) {
        // Delegates with smartMode false, so each link's own shouldShow() is checked.
        return applyRichSpans(text, richContent, mType, false);
    }

    /**
     * 将rich content中类型为3、5的链接转化为带图标的CharSequence，结果按richContent缓存
     * 如果内容为空则返回原始内容
     *
     * @param text     text
     * @param richContent 富文本
     * @param smartMode 为true时不判断Link是否满足可以显示的条件
     * @return CharSequence
     */
    public static CharSequence applyRichSpans(CharSequence text, RichContent richContent, @ExternalLinkType final int
            mType, boolean smartMode) {
        if (richContent == null || richContent.isEmpty()) {
            return text;
        }
        // Found only when this same RichContent was processed before; an exception path never
        // stores anything.
        final CharSequence cache = spanCache.get(richContent);
        if (cache != null) {
            return cache;
        }
        SpannableStringBuilder spannableString = new SpannableStringBuilder(text);

        try {
            // Links are walked from the last index back, so each replace shifts only the text
            // after its own range. Earlier links keep valid start offsets as long as they lie
            // before it.
            richContent.sort();
            // may modify link.showedText
            // note: 这里显示对象为倒序
            for (int i = richContent.links.size() - 1; i >= 0; --i) {
                final Link link = richContent.links.get(i);
                // A link that is out of range or not shown gets an empty showedText, and its text
                // is left in the builder.
                boolean shouldShow = smartMode || link.shouldShow();
                boolean replaceTextNeeded = false;
                // 如果Link指定的start、length不在范围内，则不显示任何文字
                if (link.start < 0 || link.start + link.length > spannableString.length() || !shouldShow) {
                    link.showedText = "";
                } else {
                    if (link.type == 5) {
                        link.showedText = buildPictureLinkText(link.text);
                        replaceTextNeeded = true;
                    } else if (link.type != 3) {
                        // Other types keep their text unchanged, so their showedText has exactly
                        // link.length characters and adds no offset below.
                        link.showedText = text.subSequence(link.start, link.start + link.length);
                    } else {
                        link.showedText = buildLinkIconText(link.text, mType);
                        replaceTextNeeded = true;
                    }
                    // 存原始文本便于还原
                    link.originText = spannableString.subSequence(link.start, link.start + link.length).toString();
                    if (replaceTextNeeded) {
                        // Only types 3 and 5 change the builder, and originText has already saved
                        // the characters they replace.
                        spannableString.replace(link.start, link.start + link.length, link.showedText);
                    }
                }
            }
            // Example: a type 3 link at 0 with length 10 whose icon label "iconabc" has 7
            // characters adds -3 to the offset. A later link at 20 then gets showedStart 17.
            int offset = 0;
            for (int i = 0; i < richContent.links.size(); i++) {
                final Link link = richContent.links.get(i);
                link.showedStart = link.start + offset;
                // Hidden links (empty showedText) keep their text in the builder, so they do not shift.
                if (link.showedText.length() > 0) {
                    offset += (link.showedText.length() - link.length);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Links processed before the failure keep their changed fields, but the caller gets
            // the untouched text and nothing is cached.
            return text;
        }

        spanCache.put(richContent, spannableString);
        return spannableString;
    }

    /**
     * 将内容内类型为3、5的已替换Link恢复为原始文本
     *
     * @param text     原始文本
     * @param richContent content
     * @return CharSequence
     */
    public static CharSequence restoreOriginalText(CharSequence text, RichContent richContent) {
        if (richContent == null || richContent.isEmpty()) {
            return text;
        }
        SpannableStringBuilder ss = new SpannableStringBuilder(text);
        richContent.sort();
        // Walking backwards again means that restoring one link does not move the shown ranges of
        // links before it.
        for (int i = richContent.links.size() - 1; i >= 0; i--) {
            Link link = richContent.links.get(i);
            if (link.type == 3 || link.type == 5) {
                // Each type 3 or 5 link's shown range is swapped back for its saved originText. A
                // missing originText deletes the range instead.
                ss.replace(link.getShowedStart(),
                        link.getShowedStart() + link.getShowedLength(),
                        // 原始文本缺失时替换为空
                        link.originText != null ? link.originText : "");
            }
        }

        return ss;
    }
}
