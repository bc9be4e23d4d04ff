/*
 * Pulls user ids or topic values out of the links of rich-text content. Each link's extension is
 * read as "&"-separated key=value parts, and the matching values are joined with commas.
 */
package com.ss.android.comment;

import com.bytedance.article.common.ui.richtext.model.Link;
import com.bytedance.article.common.ui.richtext.model.RichContent;
import com.bytedance.common.utility.StringUtils;

public class CommentLinkUtils {
	
	public static String getUserIds(RichContent content){
		if(content == null || content.isLinkEmpty()){
			return "";
		}
		StringBuilder builder = new StringBuilder();
		boolean isFirst = true;
		for(Link link : content.links){
			if(StringUtils.isEmpty(link.extension)){
				continue;
			}
			String userId = extractParam("user_id", link.extension);
			if(StringUtils.isEmpty(userId)){
				continue;
			}
			// A comma goes in before every accepted value except the first, so links with no
			// extension or no value leave no empty slots.
			if(isFirst == false){
				builder.append(",");
			}
			builder.append(userId);
			isFirst = false;
		}
		return builder.toString();
	}

	public static String getTopicIds(RichContent content, boolean isTopicId){
		if(content == null || content.isLinkEmpty()){
			return "";
		}
		boolean isFirst = true;
		StringBuilder builder = new StringBuilder();
		String paramKey = isTopicId ? "topic_id" : "topic_name";
		for(Link link : content.links){
			if(StringUtils.isEmpty(link.extension)){
				continue;
			}
			String topicId = extractParam(paramKey, link.extension);
			if(StringUtils.isEmpty(topicId)){
				continue;
			}
			if(isFirst == false){
				builder.append(",");
			}
			builder.append(topicId);
			isFirst = false;
		}
		return builder.toString();
	}

	/**
	 * Takes the first part that starts with the key and is longer than the key plus one separator
	 * character, and returns the text after that separator. For key "user_id" and "user_id=42&x=1"
	 * this gives "42". A null key or content, or no match, gives null.
	 */
	public static String extractParam(String key, String content) {
		if (StringUtils.isEmpty(key) || StringUtils.isEmpty(content)) {
			return null;
		}
		String[] array = content.split("&");
		if(array != null && array.length > 0){
			for(String sub : array){
				if(StringUtils.isEmpty(sub)){
					continue;
				}
				if(sub.startsWith(key) && sub.length() > key.length() + 1){
					return sub.substring(key.length() + 1);
				}
			}
		}
		return null;
	}
}
