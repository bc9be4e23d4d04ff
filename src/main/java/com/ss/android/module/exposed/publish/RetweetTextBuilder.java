/*
 * Builds the //@name:content repost prefix and the rich-span JSON whose links array marks
 * positions in that text. When a prefix is put in front of existing text, appendLinks moves every
 * existing link start right by the prefix length. It then adds a profile link over @name at offset
 * 2. Errors while building JSON are printed and give an empty string or an empty object instead of
 * an exception.
 */
package com.ss.android.module.exposed.publish;

import com.bytedance.common.utility.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RetweetTextBuilder {

    /**
     * 传入用户信息和文本内容，生成该用户的主页链接json
     */
    public static String buildProfileLinksJson(long userId, String uname) {
        String json = "";
        try {
            JSONObject contentRichSpan = new JSONObject();
            JSONArray links = new JSONArray();
            JSONObject link = new JSONObject();
            // start 2 skips the leading //, and a length of uname + 1 spans the @ plus the name;
            // for bob that is start 2, length 4.
            link.put("start", 2).put("link", "sslocal://profile?uid=" + userId).put("length", uname.length() + 1);
            links.put(link);
            contentRichSpan.put("links", links);
            json = contentRichSpan.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * 传入用户信息和文本内容，生成该用户的主页链接
     */
    public static JSONObject buildProfileLinkObject(long userId, String uname) {
        JSONObject link = new JSONObject();

        try {
            link.put("start", 2).put("link", "sslocal://profile?uid=" + userId).put("length", uname.length() + 1);
        } catch (JSONException e) {
            e.printStackTrace();
            return new JSONObject();
        }

        return link;
    }

    /**
     * 传入原始用户昵称以及转发的评论，生成规范的转发信息。
     */
    public static String buildRetweetText(String unameRaw, String repostContentRaw) {
        // For bob and hi this gives //@bob:hi.
        return "//@" + unameRaw + ":" + repostContentRaw;
    }

    /**
     * Passes empty content, so existing links shift only by the name length plus 4.
     */
    public static String buildRetweetTextWithLinks(long userId, String uname, String repostContentSpan) {
        return appendLinks(userId, uname, "", repostContentSpan);
    }

    /**
     * 在已有的 links 基础上追加链接
     */
    public static String appendLinks(long userId, String uname, String content, String repostContentSpan) {
        JSONObject json = null;
        // With no existing span, the result holds only the profile link.
        if (StringUtils.isEmpty(repostContentSpan)) {
            return buildProfileLinksJson(userId, uname);
        }
        try {
            json = new JSONObject(repostContentSpan);
            JSONObject link = buildProfileLinkObject(userId, uname);
            // Example: for uname bob and empty content the shift is 7, so a link that started at 0
            // now starts right after //@bob:.
            int userNameLength = uname.length() + content.length() + 4; // "//@" 与 ":" 共占4位

            JSONArray links = json.optJSONArray("links");
            if (links != null) {
                for (int i = 0; i < links.length(); i++) {
                    JSONObject jsonItem = links.optJSONObject(i);
                    if (jsonItem == null) {
                        // Stops at the first entry that is not an object, so links after it keep
                        // their old start.
                        break;
                    }
                    int startPos = jsonItem.optInt("start");
                    jsonItem.put("start", startPos + userNameLength);
                }
                // The profile link goes after the shifted links, not before them.
                links.put(link);
            } else {
                JSONArray linksJason = new JSONArray();
                linksJason.put(link);
                json.put("links", linksJason);
            }
        } catch (Exception e) {
            // Invalid span JSON, or a null uname that fails inside buildProfileLinkObject, ends
            // here and gives an empty string.
            e.printStackTrace();
            return "";
        }
        return json.toString();
    }
}
