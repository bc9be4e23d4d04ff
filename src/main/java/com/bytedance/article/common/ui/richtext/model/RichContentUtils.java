/*
 * Builds and merges rich-content JSON for repost chains. The generateContentRichSpan overloads
 * append "//@name:content" segments to a guide string and record a profile link for each mention.
 * The other helpers shift, merge, parse and query RichContent. Parsing goes through JsonParser
 * and, when the payload carries an image map, attaches each link's large images by matching
 * addresses. Output uses Gson with HTML escaping off. Positions are character indices into the
 * final text, so any text prepended must be matched with adjustRichContentByOffset.
 */
package com.bytedance.article.common.ui.richtext.model;

import android.support.v4.util.Pair;

import com.bytedance.article.common.model.comment.CommentBase;
import com.bytedance.article.dex.impl.JsonParser;
import com.bytedance.common.utility.StringUtils;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RichContentUtils {
    public static final String PROFILE_SCHEMA_PREFIX = "sslocal://profile?uid=";


    /**
     * 生成@用户链的富文本
     * @param relatedRichItems 需要@的用户信息
     * @param rawContent  起始文本
     * @return first是指引文本，second是富文本RichSpan对象JSON串
     */
    public static Pair<String, String> generateContentRichSpan(List<RichItem> relatedRichItems, String rawContent) {
        // Null inputs become an empty list and an empty string, so the result is never null.
        if (relatedRichItems == null) {
            relatedRichItems = new ArrayList<>();
        }
        if (rawContent == null) {
            rawContent = "";
        }
        JSONObject jsonObject = new JSONObject();
        JSONArray linkArray = new JSONArray();
        String backwardGuideString = rawContent;
        try {
            for (RichItem item : relatedRichItems) {
                JSONObject linkObj = new JSONObject();
                // The start skips the "//" so the link covers "@name"; the length counts the '@'.
                // E.g. raw "hi" and user "bob" give start 4 and length 4, covering "@bob" in
                // "hi//@bob:...".
                linkObj.put("start", backwardGuideString.length() + "//".length())
                        .put("link", PROFILE_SCHEMA_PREFIX + item.user_id)
                        .put("length", item.user_name.length() + 1);
                linkArray.put(linkObj);
                backwardGuideString += "//@" + item.user_name + ":" + item.content;
            }
            jsonObject.put("links", linkArray);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new Pair<>(backwardGuideString, jsonObject.toString());
    }

    /**
     * 根据Item创建新的RichContent指引
     * @param richItems 富文本级联
     * @param rawContent 转发指引展示文本
     * @param baseCommentBean 原评论
     * @return first: 展示文本 second: 新的富文本JSON串
     */
    public static Pair<String, String> generateContentRichSpan(List<RichItem> richItems, String rawContent,
                                                               CommentBase baseCommentBean) {
        JSONObject jsonObject = new JSONObject();
        JSONArray linkArray = new JSONArray();
        String backwardGuideString = rawContent;
        // Missing author info yields two empty strings rather than a partial chain.
        if (baseCommentBean == null || baseCommentBean.user == null ||
                baseCommentBean.user.getInfo() == null) {
            return new Pair<>("", "");
        }
        try {
            for (RichItem item : richItems) {
                JSONObject linkObj = new JSONObject();
                linkObj.put("start", backwardGuideString.length() + "//".length())
                        .put("link", PROFILE_SCHEMA_PREFIX + item.user_id)
                        .put("length", item.user_name.length() + 1);
                linkArray.put(linkObj);
                backwardGuideString = backwardGuideString + "//@" + item.user_name + ":" + item.content;
            }

            //to record the node comment guide
            JSONObject linkObj = new JSONObject();
            // The final mention is for the base comment's author; the segment ends with ":" and
            // the base content is appended only at the end.
            linkObj.put("start", backwardGuideString.length() + "//".length())
                    .put("link", PROFILE_SCHEMA_PREFIX + baseCommentBean.user.getInfo().getUserId())
                    .put("length", baseCommentBean.user.getInfo().getName().length() + 1);
            linkArray.put(linkObj);
            backwardGuideString += "//@" + baseCommentBean.user.getInfo().getName() + ":";
        } catch (Exception e) {
            e.printStackTrace();
            // On failure the caller still gets readable text, but with an empty rich span.
            return new Pair<>(backwardGuideString + baseCommentBean.content, "");
        }
        String contentRichSpan = "";
        try {
            jsonObject.put("links", linkArray);
            RichContent newContent = parseFromJsonStr(jsonObject.toString());
            if (!StringUtils.isEmpty(baseCommentBean.content_rich_span)) {
                RichContent baseRichContent = parseFromJsonStr(baseCommentBean.content_rich_span);
                if (baseRichContent != null && baseRichContent.links != null && baseRichContent.links.size() != 0) {
                    for (Link node : baseRichContent.links) {
                        // The base comment's links are relative to its own content, so they shift
                        // by the guide length to land after the final ":"; e.g. for a guide
                        // "x//@bob:" of length 8, a base link at 0 moves to 8.
                        node.start += backwardGuideString.length();
                        if (newContent != null && newContent.links != null) {
                            newContent.links.add(node);
                        }
                    }
                }
            }
            contentRichSpan = new GsonBuilder().disableHtmlEscaping().create().toJson(newContent);
        } catch (Exception e) {
            // On failure contentRichSpan stays empty while the text is still completed below.
            e.printStackTrace();
        }

        backwardGuideString += baseCommentBean.content;
        return new Pair<>(backwardGuideString, contentRichSpan);
    }

    /**
     * 添加偏移
     * @param richContent 富文本对象
     * @param offset 偏移量
     */
    public static void adjustRichContentByOffset(RichContent richContent, int offset) {
        // Mutates in place and shifts only start; showedStart is left untouched.
        if (richContent == null) {
            return;
        }
        if (richContent.links != null && richContent.links.size() > 0) {
            for (Link linkSpan : richContent.links) {
                linkSpan.start += offset;
            }
        }
        if (richContent.iconImages != null && richContent.iconImages.size() > 0) {
            for (Image imageSpan : richContent.iconImages) {
                imageSpan.start += offset;
            }
        }
    }

    /**
     *
     * @param nickName  需要@的用户名称
     * @param userId    被AT用户id
     * @param content_span 原有富文本图文混排Json串
     * @return 加入AT信息后的新富文本图文混排类
     */
    public static RichContent addUserBeforeRichContent(String nickName, long userId, String content_span) {
        // This mention's length includes the trailing ':', unlike the chain builders; e.g. "@amy:"
        // gives length 5.
        String mentionText = "@" + nickName + ":";
        RichContent linkRichContent = new RichContent();
        Link lnk = new Link();
        lnk.start = 0;
        lnk.length = mentionText.length();
        lnk.link = PROFILE_SCHEMA_PREFIX + userId;
        lnk.type = Link.TYPE_AT;
        linkRichContent.links.add(lnk);

        RichContent thisContent = linkRichContent;
        if (!StringUtils.isEmpty(content_span)) {
            RichContent oldContent = parseFromJsonStr(content_span);
            // Existing spans move right by the mention length to follow the prefix; after merging,
            // the old links come before the new mention link in the list.
            adjustRichContentByOffset(oldContent, mentionText.length());

            thisContent = mergeRichContent(oldContent, linkRichContent);
        }
        return thisContent;
    }

    /**
     * Concatenates in argument order, without sorting or removing duplicates, and shares the span
     * objects; null entries are skipped.
     */
    public static RichContent mergeRichContent(RichContent... richContents) {
        RichContent mergedContent = new RichContent();
        if (richContents != null && richContents.length > 0) {
            for (RichContent richContent : richContents) {
                if (richContent != null && richContent.links != null) {
                    mergedContent.links.addAll(richContent.links);
                }
                if (richContent != null && richContent.iconImages != null) {
                    mergedContent.iconImages.addAll(richContent.iconImages);
                }
            }
        }
        return mergedContent;
    }

    /**
     * Strings that fail to parse contribute nothing, because parseFromJsonStr falls back to empty
     * content.
     */
    public static String mergeContentRichSpan(String... richSpans) {
        RichContent mergedContent = new RichContent();
        if (richSpans != null && richSpans.length > 0) {
            for (String richSpan : richSpans) {
                RichContent richContent = parseFromJsonStr(richSpan);
                if (richContent != null && richContent.links != null) {
                    mergedContent.links.addAll(richContent.links);
                }
                if (richContent != null && richContent.iconImages != null) {
                    mergedContent.iconImages.addAll(richContent.iconImages);
                }
            }
        }
        return new GsonBuilder().disableHtmlEscaping().create().toJson(mergedContent);
    }

    /**
     * Counts only leading spaces and newlines; e.g. " \n a" gives 3, and a tab ends the count.
     */
    public static int getPrefixBlankNum(String str) {
        if (str == null) {
            return 0;
        }
        char[] charArray = str.toCharArray();
        int preNum = 0;
        for (char c : charArray) {
            if (c == ' ' || c == '\n') {
                preNum++;
            } else {
                break;
            }
        }
        return preNum;
    }

    /**
     * Expects non-null content with a non-null link list.
     */
    public static void forceShowOrHide(RichContent richContent, boolean show) {
        for (Link linkSpan : richContent.links) {
            linkSpan.flag = show ? 0 : 1;
        }
    }

    public static RichContent parseFromJsonStr(String jsonStr) {
        RichContent richContent = null;
        // Parse errors are logged and fall back to an empty RichContent, so callers never get
        // null.
        try {
            richContent = JsonParser.getInstance().fromJson(jsonStr, RichContent.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (richContent == null) {
            richContent = new RichContent();
        }

        // Each link with image entries gets a largeImageList in entry order, skipping addresses
        // absent from the map; links without entries keep a null list.
        if (richContent.richImages != null) {
            for (Link link : richContent.links) {
                if (link.image != null) {
                    link.largeImageList = new ArrayList<>();
                    for (ImageInLink image : link.image) {
                        if (richContent.richImages.containsKey(image.getU())) {
                            link.largeImageList.add(richContent.richImages.get(image.getU()));
                        }
                    }
                }
            }
        }
        return richContent;
    }

    /**
     * Parses without falling back to empty content; the result is true only when at least one link
     * has TYPE_IMAGE.
     */
    public static boolean isWithPic(String jsonStr) {
        RichContent richContent = null;
        try {
            richContent = JsonParser.getInstance().fromJson(jsonStr, RichContent.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return richContent != null && richContent.getLinkCountOfType(Link.TYPE_IMAGE) > 0;
    }
}
