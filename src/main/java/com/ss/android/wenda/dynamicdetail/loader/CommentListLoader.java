/*
 * Pages the comment list of a dynamic detail page through WendaApi.getTabComments and turns each
 * raw comment JSON into a Comment with its author. createCall builds each request and mergeData
 * folds its response into the list. Both methods read isDataStale: a refresh requests offset 0 and
 * clears the list, while a load-more continues from commentOffset. Because commentOffset counts
 * the comments this class parsed, the next request's offset depends on mergeData having run for
 * the previous page.
 */
package com.ss.android.wenda.dynamicdetail.loader;

import android.net.Uri;

import com.bytedance.common.utility.collection.CollectionUtils;
import com.bytedance.retrofit2.Call;
import com.google.gson.JsonObject;
import com.ss.android.common.app.AbsApplication;
import com.ss.android.newmedia.app.RelativeTimeFormatter;
import com.ss.android.wenda.api.entity.common.Comment;
import com.ss.android.wenda.api.entity.common.User;
import com.ss.android.wenda.api.entity.dynamicdetail.CommentListResponse;
import com.ss.android.wenda.api.network.ApiServiceFactory;
import com.ss.android.wenda.api.network.WendaApi;
import com.ss.android.wenda.api.page.PageList;
import com.ss.android.wenda.api.page.ParamsMap;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CommentListLoader extends PageList<CommentListResponse, Comment>
{
    /**
     * Number of comments parsed so far, including stick comments. For example, after a first page
     * of 2 stick and 10 regular comments it is 12, and the next request asks for offset 12.
     */
    private int commentOffset;
    /**
     * total_number from the most recent response, with no checks on its value.
     */
    private int totalCount;

    @Override
    protected void mergeData(CommentListResponse response, List<Comment> outData) {
        if (response == null || outData == null) {
            return;
        }
        // The total is taken before the stale check, so a refresh updates it too.
        this.totalCount = response.total_number;
        // On a refresh, old rows and the offset are dropped before the new page is added.
        if (isDataStale()) {
            outData.clear();
            commentOffset = 0;
        }

        // Stick comments are placed before regular ones within each page.
        List<Comment> comments = new ArrayList<>();

        if (!CollectionUtils.isEmpty(response.stick_comments)) {
            comments.addAll(parseComments(response.stick_comments));
        }

        if (!CollectionUtils.isEmpty(response.data)) {
            comments.addAll(parseComments(response.data));
        }
        // Entries that failed to parse are not counted, so they also do not advance the offset.
        commentOffset += comments.size();
        outData.addAll(comments);
    }

    @Override
    protected boolean checkHasNextPage(CommentListResponse response) {
        return response != null && response.has_more;
    }

    @Override
    protected Call<CommentListResponse> createCall() {
        // Creates params only if none exist, so keys set earlier by the caller are kept; the keys
        // below are overwritten on every call.
        if (params == null) {
            params = new ParamsMap();
        }
        params.put("msg_id", "0");
        params.put("count", String.valueOf(10));
        // Matches the reset in mergeData, which also treats stale data as starting from zero.
        params.put("offset", String.valueOf(isDataStale() ? 0 : commentOffset));

        WendaApi wendaApi = ApiServiceFactory.createService("", WendaApi.class);
        // Returns a null call when no service could be created.
        if (wendaApi != null) {
            return wendaApi.getTabComments(params);
        }
        return null;
    }

    public int getTotalCount() {
        return totalCount;
    }

    /**
     * Each element is serialized with toString and re-parsed with org.json. Fields are read from
     * its nested "comment" object. An empty or null input gives an empty list.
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
                // If "comment" is absent, this yields null and the next optLong throws. The catch
                // below then skips only that entry.
                jsonObject = jsonObject.optJSONObject("comment");
                Comment comment = new Comment();
                // A missing id reads as 0, giving the string "0".
                comment.comment_id = String.valueOf(jsonObject.optLong("id"));
                comment.content = jsonObject.optString("text");
                // create_time is multiplied by 1000, treating it as seconds. For example, 1500
                // becomes 1500000 milliseconds before it is formatted as relative time.
                comment.create_time = RelativeTimeFormatter.getInstance(AbsApplication.getInst()).formatTime(jsonObject.optLong("create_time") * 1000);
                comment.digg_count = jsonObject.optInt("digg_count");
                comment.user_digg = jsonObject.optInt("user_digg");

                User user = new User(String.valueOf(jsonObject.optLong("user_id")));
                user.avatar_url = jsonObject.optString("user_profile_image_url");
                user.uname = jsonObject.optString("user_name");
                // Maps the JSON boolean to the integer flag 1 or 0.
                user.is_verify = jsonObject.optBoolean("user_verified") ? 1 : 0;
                user.user_auth_info = jsonObject.optString("user_auth_info");

                Uri.Builder uriBuilder = new Uri.Builder();
                uriBuilder.scheme("sslocal");
                uriBuilder.authority("profile");
                uriBuilder.appendQueryParameter("uid", user.user_id);
                user.user_schema =  uriBuilder.toString();

                comment.user = user;
                comments.add(comment);
            } catch (Exception e) {
                continue;
            }
        }
        return comments;
    }
}
