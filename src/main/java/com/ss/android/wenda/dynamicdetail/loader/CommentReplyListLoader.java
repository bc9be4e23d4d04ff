/*
 * Pages the replies to one comment through WendaApi.getReplyList, reading its list from the
 * response's data wrapper. createCall and mergeData share isDataStale: a refresh sends offset 0
 * and clears the list, while later pages send replyOffset, which counts the parsed replies. Hot
 * comments are placed ahead of regular replies, and each raw JSON entry is converted into a
 * Comment with a nested User. More pages are reported while either has_more or stick_has_more is
 * set.
 */
package com.ss.android.wenda.dynamicdetail.loader;

import com.bytedance.article.common.helper.ProfileUrlBuilder;
import com.bytedance.common.utility.collection.CollectionUtils;
import com.bytedance.retrofit2.Call;
import com.google.gson.JsonObject;
import com.ss.android.common.app.AbsApplication;
import com.ss.android.newmedia.app.RelativeTimeFormatter;
import com.ss.android.wenda.api.entity.common.Comment;
import com.ss.android.wenda.api.entity.common.User;
import com.ss.android.wenda.api.entity.dynamicdetail.CommentReplyListResponse;
import com.ss.android.wenda.api.network.ApiServiceFactory;
import com.ss.android.wenda.api.network.WendaApi;
import com.ss.android.wenda.api.page.PageList;
import com.ss.android.wenda.api.page.ParamsMap;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 动态详情页 讨论评论的回复列表
 */
public class CommentReplyListLoader extends PageList<CommentReplyListResponse, Comment> {
    /**
     * total_count from the latest response's data block.
     */
    private int totalCount;

    /**
     * Number of parsed replies, hot ones included. For example, 3 hot and 10 regular replies make
     * it 13 for the next request.
     */
    private int replyOffset;//评论的回复的offset

    @Override
    protected void mergeData(CommentReplyListResponse response, List<Comment> outData) {
        // A response without a data block leaves the list, the total and the offset unchanged.
        if (response == null || response.data == null || outData == null) {
            return;
        }
        totalCount = response.data.total_count;
        // On a refresh, the old rows are cleared and counting restarts at zero.
        if (isDataStale()) {
            outData.clear();
            replyOffset = 0;
        }
        List<Comment> comments = new ArrayList<>();
        // Hot comments come first within each page.
        if (!CollectionUtils.isEmpty(response.data.hot_comments)) {
            comments.addAll(parseComments(response.data.hot_comments));
        }
        if (!CollectionUtils.isEmpty(response.data.data)) {
            comments.addAll(parseComments(response.data.data));
        }
        // Entries that failed to parse do not advance the offset.
        replyOffset += comments.size();
        outData.addAll(comments);
    }

    @Override
    protected boolean checkHasNextPage(CommentReplyListResponse response) {
        // Either flag being true is enough to ask for another page.
        return response != null && response.data != null && (response.data.has_more || response.data.stick_has_more);
    }

    @Override
    protected Call<CommentReplyListResponse> createCall() {
        // Creates params only when absent, so caller-set keys are kept while msg_id, count and
        // offset are overwritten on each call.
        if (params == null) {
            params = new ParamsMap();
        }
        params.put("msg_id", "0");
        params.put("count", String.valueOf(10));
        params.put("offset", String.valueOf(isDataStale() ? 0 : replyOffset));

        WendaApi wendaApi = ApiServiceFactory.createService("", WendaApi.class);
        // A null service yields a null call.
        if (wendaApi != null) {
            return wendaApi.getReplyList(params);
        }
        return null;
    }

    public int getTotalCount() {
        return totalCount;
    }

    /**
     * Unlike the comment list parser, fields are read from the top-level object, the text comes
     * from "content", and the author comes from a nested "user" object with its own key names.
     */
    public static List<Comment> parseComments(List<JsonObject> jsonComments) {
        List<Comment> comments = new ArrayList<>();
        if (jsonComments == null || jsonComments.size() <= 0) {
            return comments;
        }
        int size = jsonComments.size();
        for (int i = 0; i < size; i++) {
            try {
                JSONObject jsonObject = new JSONObject(jsonComments.get(i).toString());
                Comment comment = new Comment();
                comment.comment_id = String.valueOf(jsonObject.optLong("id"));
                comment.content = jsonObject.optString("content");
                comment.create_time = RelativeTimeFormatter.getInstance(AbsApplication.getInst()).formatTime(jsonObject.optLong("create_time") * 1000);
                comment.digg_count = jsonObject.optInt("digg_count");
                comment.user_digg = jsonObject.optInt("user_digg");

                // If "user" is missing, the next line throws. The catch then drops that reply.
                JSONObject userJsonObject = jsonObject.optJSONObject("user");
                // A missing user_id reads as 0, giving the id "0".
                User user = new User(String.valueOf(userJsonObject.optLong("user_id")));
                user.avatar_url = userJsonObject.optString("avatar_url");
                user.uname = userJsonObject.optString("name");
                user.is_verify = userJsonObject.optBoolean("user_verified") ? 1:0;
                user.user_auth_info = userJsonObject.optString("user_auth_info");
                // The profile link is built by ProfileUrlBuilder rather than by hand.
                user.user_schema = ProfileUrlBuilder.buildProfileUrl(user.user_id);

                comment.user = user;
                comments.add(comment);
            } catch (Exception e) {
                continue;
            }
        }
        return comments;
    }
}
