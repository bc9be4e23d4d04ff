/*
 * Builds RepostModel instances from three sources: a dynamic, an answer, or a JSON string. Each
 * returns null when the repost parameters it needs are missing. All three start from
 * RepostModel(RepostParam) and then set what that constructor leaves out. The dynamic and JSON
 * paths also put the original author's name in front of the repost text and move the rich-span
 * links to match, using RetweetTextBuilder.
 */
package com.ss.android.module.exposed.publish;

import com.bytedance.article.dex.impl.JsonParser;
import com.bytedance.common.utility.StringUtils;
import com.ss.android.common.util.MiscUtils;
import com.ss.android.wenda.api.entity.common.Answer;
import com.ss.android.wenda.api.entity.common.dynamic.Dynamic;
import com.ss.android.wenda.api.entity.common.dynamic.DynamicBase;
import com.ss.android.wenda.api.entity.repost.RepostParam;

import org.json.JSONException;
import org.json.JSONObject;

public class RepostModelFactory {
    public static RepostModel fromDynamic(Dynamic dynamic) {
        if (dynamic == null
                || dynamic.base == null
                || dynamic.base.repost_param == null) {
            return null;
        }

        DynamicBase dynamicBase = dynamic.base;
        RepostParam repostParam = dynamicBase.repost_param;
        RepostModel model = new RepostModel(repostParam);
        // group_id comes from the dynamic's own id, not from the repost param.
        model.group_id = MiscUtils.parseLong(dynamic.dongtai_id, 0);
        // Without ugc content, the model keeps a null repost text and a null rich span.
        if (dynamic.ugc_content != null) {
            // Example: for uname bob and content hi, repostContent becomes //@bob:hi, and every
            // existing link start in the rich span moves right by 3 + 4 = 7.
            model.content_rich_span = RetweetTextBuilder.buildRetweetTextWithLinks(MiscUtils.parseLong(dynamic.user.user_id, 0), dynamic.user.uname, dynamic.ugc_content.content_rich_span);
            model.repostContent = RetweetTextBuilder.buildRetweetText(dynamic.user.uname, dynamic.ugc_content.content);
        }
        return model;
    }

    public static RepostModel fromAnswer(Answer answer) {
        if (answer == null || answer.repost_param == null) {
            return null;
        }

        RepostModel model = new RepostModel(answer.repost_param);
        // The answer id becomes the group id; answers get no repost text.
        model.group_id = MiscUtils.parseLong(answer.ansid, 0);
        return model;
    }

    /**
     * Expects an object with raw_repost_param, and optionally dongtai_user and ugc_content. The
     * text is built only when both of the optional objects are present.
     */
    public static RepostModel fromJson(String repostModelJson) {
        if (StringUtils.isEmpty(repostModelJson)) {
            return null;
        }

        try {
            JSONObject repostModelJsonObj = new JSONObject(repostModelJson);
            JSONObject repostParamJsonObj = repostModelJsonObj.optJSONObject("raw_repost_param");
            JSONObject originalDynamicUserInfo = repostModelJsonObj.optJSONObject("dongtai_user");
            JSONObject ugcContent = repostModelJsonObj.optJSONObject("ugc_content");
            RepostParam repostParam = null;

            if (!StringUtils.isEmpty(repostModelJson)) {
                try {
                    // Any parse failure, including one caused by a missing raw_repost_param, is
                    // caught here and leads to the null return below.
                    repostParam = JsonParser.getInstance().parse(repostParamJsonObj.toString(), RepostParam.class);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }

            if (repostParam == null) {
                return null;
            }
            RepostModel repostModel = new RepostModel(repostParam);
            if (originalDynamicUserInfo != null && ugcContent != null) {
                repostModel.content_rich_span = RetweetTextBuilder.buildRetweetTextWithLinks(MiscUtils.parseLong(originalDynamicUserInfo.optString("user_id"), 0),
                        originalDynamicUserInfo.optString("uname"), ugcContent.optString("content_rich_span"));
                repostModel.repostContent = RetweetTextBuilder.buildRetweetText(originalDynamicUserInfo.optString("uname"), ugcContent.optString("content"));
            }
            return repostModel;

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }
}
