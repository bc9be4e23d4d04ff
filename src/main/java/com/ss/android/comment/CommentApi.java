/*
 * Declares GET endpoints for a comment's detail, its digg list and its reply list. Each endpoint
 * takes all of its query parameters as a map that the caller builds.
 */
package com.ss.android.comment;

import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.http.GET;
import com.bytedance.retrofit2.http.QueryMap;
import com.ss.android.comment.model.CommentItemWrapper;
import com.ss.android.comment.model.CommentListResponse2;
import com.ss.android.wenda.api.entity.dynamicdetail.CommentReplyListResponse;

import java.util.Map;

public interface CommentApi {

	@GET("/2/comment/v3/detail/")
	Call<CommentItemWrapper> getCommentDetail(
			@QueryMap(encode = true) Map<String, String> params);

	/**
	 * ReplyListPage calls this endpoint with count and offset parameters.
	 */
	@GET("/2/comment/v1/digg_list/")
	Call<CommentListResponse2> getDiggList(
			@QueryMap(encode = true) Map<String, String> params);

	@GET("/2/comment/v3/reply_list/")
	Call<CommentReplyListResponse> getReplyList(@QueryMap(encode = true) Map<String, String> params);
}
