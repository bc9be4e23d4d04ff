/*
 * Declares the app's HTTP calls as annotated interface methods, each returning a Call whose
 * generic body type tells the converter which entity to build from the reply. Most methods share
 * one shape: the caller passes the verb, the full URL, a query map and a TypedOutput body, so one
 * declaration can reach any endpoint whose reply fits that type. Seven GET methods instead fix
 * their path and take only query parameters, and two POST methods send form fields. Methods with
 * identical parameters differ only in the response type they declare.
 */
package com.ss.android.wenda.api.network;

import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.http.Body;
import com.bytedance.retrofit2.http.FieldMap;
import com.bytedance.retrofit2.http.FormUrlEncoded;
import com.bytedance.retrofit2.http.GET;
import com.bytedance.retrofit2.http.HTTP;
import com.bytedance.retrofit2.http.MaxLength;
import com.bytedance.retrofit2.http.Method;
import com.bytedance.retrofit2.http.POST;
import com.bytedance.retrofit2.http.QueryMap;
import com.bytedance.retrofit2.http.Url;
import com.bytedance.retrofit2.mime.TypedOutput;
import com.ss.android.wenda.api.entity.Invitation.InviteUserCell;
import com.ss.android.wenda.api.entity.Invitation.InviteUserResponse;
import com.ss.android.wenda.api.entity.Invitation.MyFollowDataResponse;
import com.ss.android.wenda.api.entity.SimpleApiResponse;
import com.ss.android.wenda.api.entity.SimpleCursorResponse;
import com.ss.android.wenda.api.entity.SimpleListResponse;
import com.ss.android.wenda.api.entity.answerlist.QuestionBrowResponse;
import com.ss.android.wenda.api.entity.answerlist.RecommendFollowData;
import com.ss.android.wenda.api.entity.badges.BadgeInfoResponse;
import com.ss.android.wenda.api.entity.common.CommentData;
import com.ss.android.wenda.api.entity.common.CommitDiggData;
import com.ss.android.wenda.api.entity.common.User;
import com.ss.android.wenda.api.entity.detail.AnswerDetailData;
import com.ss.android.wenda.api.entity.detail.AnswerInfo;
import com.ss.android.wenda.api.entity.detail.NextAnswerList;
import com.ss.android.wenda.api.entity.dynamicdetail.CommentListResponse;
import com.ss.android.wenda.api.entity.dynamicdetail.CommentReplyListResponse;
import com.ss.android.wenda.api.entity.dynamicdetail.DiggData;
import com.ss.android.wenda.api.entity.dynamicdetail.DynamicDetail;
import com.ss.android.wenda.api.entity.dynamicdetail.PostDetailForwardResponse;
import com.ss.android.wenda.api.entity.feed.FeedDataResponse;
import com.ss.android.wenda.api.entity.feed.FollowResponse;
import com.ss.android.wenda.api.entity.friends.FriendUserCell;
import com.ss.android.wenda.api.entity.friends.FriendUserListResponse;
import com.ss.android.wenda.api.entity.friends.RecommendFriendListResponse;
import com.ss.android.wenda.api.entity.hottalk.HotTalkBrow;
import com.ss.android.wenda.api.entity.localpush.LocalPushData;
import com.ss.android.wenda.api.entity.main.CategoryRefreshTips;
import com.ss.android.wenda.api.entity.message.FollowerCell;
import com.ss.android.wenda.api.entity.message.MsgCell;
import com.ss.android.wenda.api.entity.message.MsgFollowerResponse;
import com.ss.android.wenda.api.entity.message.MsgInvitedCell;
import com.ss.android.wenda.api.entity.message.MsgInvitedListResponse;
import com.ss.android.wenda.api.entity.message.MsgListResponse;
import com.ss.android.wenda.api.entity.message.NotificationCell;
import com.ss.android.wenda.api.entity.message.NotificationListResponse;
import com.ss.android.wenda.api.entity.mine.AnswerListResponse;
import com.ss.android.wenda.api.entity.mine.DynamicListResponse;
import com.ss.android.wenda.api.entity.mine.QuestionListResponse;
import com.ss.android.wenda.api.entity.mine.UserBrow;
import com.ss.android.wenda.api.entity.question.QuestionCheckTitleData;
import com.ss.android.wenda.api.entity.search.NewQuestionAssociationResponse;
import com.ss.android.wenda.api.entity.search.QuestionAssociationResponse;
import com.ss.android.wenda.api.entity.search.SearchUserInfo;

import java.util.ArrayList;
import java.util.Map;

/**
 * Client-server API interfaces
 */
public interface WendaApi {
    @HTTP(method = "{CUSTOM}")
    Call<SimpleListResponse<RecommendFriendListResponse, User>> sendCustomRecommendFriends(
            @Method(value = "CUSTOM") String method,
            @Url String url,
            @QueryMap(encode = true) Map<String, String> params,
            @Body TypedOutput bodyParams);

    /**
     * Same custom-verb shape as above; only the declared body type differs, so the reply is parsed
     * as a SimpleApiResponse wrapping FollowResponse.
     */
    @HTTP(method = "{CUSTOM}")
    Call<SimpleApiResponse<FollowResponse>> sendCustomFollow(
            @Method(value = "CUSTOM") String method,
            @Url String url,
            @QueryMap(encode = true) Map<String, String> params,
            @Body TypedOutput bodyParams);

    /**
     * A list envelope with two type arguments, FriendUserListResponse and FriendUserCell; both
     * must fit the reply for the converter to bind it.
     */
    @HTTP(method = "{CUSTOM}")
    Call<SimpleListResponse<FriendUserListResponse, FriendUserCell>> sendCustomFriendUsers(
            @Method(value = "CUSTOM") String method,
            @Url String url,
            @QueryMap(encode = true) Map<String, String> params,
            @Body TypedOutput bodyParams);

    /**
     * Sends the field map as an application/x-www-form-urlencoded POST body to the given URL, with
     * no query parameters. The raw SimpleApiResponse leaves its data type unbound, and the
     * MaxLength argument comes first.
     */
    @FormUrlEncoded
    @POST
    Call<SimpleApiResponse> postFormSimple(@MaxLength int maxLength,
                                           @Url String url,
                                           @FieldMap(encode = true) Map<String, String> bodyParams);

    /**
     * Takes both a query map and a form field map, and hands the reply back as a String rather
     * than a parsed envelope, so the caller does its own parsing.
     */
    @FormUrlEncoded
    @POST
    Call<String> postFormString(@MaxLength int maxLength,
                                @Url String url,
                                @QueryMap(encode = true) Map<String, String> params,
                                @FieldMap(encode = true) Map<String, String> bodyParams);

    @HTTP(method = "{CUSTOM}")
    Call<SimpleApiResponse<DynamicDetail>> sendCustomDynamicDetail(
            @Method(value = "CUSTOM") String method,
            @Url String url,
            @QueryMap(encode = true) Map<String, String> params,
            @Body TypedOutput bodyParams);

    @HTTP(method = "{CUSTOM}")
    Call<SimpleApiResponse<CommentData>> sendCustomCommentData(
            @Method(value = "CUSTOM") String method,
            @Url String url,
            @QueryMap(encode = true) Map<String, String> params,
            @Body TypedOutput bodyParams);

    /**
     * Unlike its neighbours, the declared type is PostDetailForwardResponse itself, not wrapped in
     * SimpleApiResponse, so the converter maps the whole reply body onto that class.
     */
    @HTTP(method = "{CUSTOM}")
    Call<PostDetailForwardResponse> sendCustomPostForward(
            @Method(value = "CUSTOM") String method,
            @Url String url,
            @QueryMap(encode = true) Map<String, String> params,
            @Body TypedOutput bodyParams);


    /**
     * This is the imported hottalk HotTalkBrow; compare sendCustomOldHotTalk, which names the
     * oldhottalk class in full.
     */
    @HTTP(method = "{CUSTOM}")
    Call<SimpleApiResponse<HotTalkBrow>> sendCustomHotTalk(
            @Method(value = "CUSTOM") String method,
            @Url String url,
            @QueryMap(encode = true) Map<String, String> params,
            @Body TypedOutput bodyParams);

    @HTTP(method = "{CUSTOM}")
    Call<SimpleApiResponse<LocalPushData>> sendCustomLocalPush(
            @Method(value = "CUSTOM") String method,
            @Url String url,
            @QueryMap(encode = true) Map<String, String> params,
            @Body TypedOutput bodyParams);

    /**
     * The oldhottalk HotTalkBrow is written fully qualified because the hottalk HotTalkBrow is
     * already imported under the same simple name; a plain name here would bind the wrong class.
     */
    @HTTP(method = "{CUSTOM}")
    Call<SimpleApiResponse<com.ss.android.wenda.api.entity.oldhottalk.HotTalkBrow>> sendCustomOldHotTalk(
            @Method(value = "CUSTOM") String method,
            @Url String url,
            @QueryMap(encode = true) Map<String, String> params,
            @Body TypedOutput bodyParams);

    /**
     * Declares the same body type as sendCustomBadgeList further down; the two differ only by
     * name, and the URL the caller passes decides which endpoint answers.
     */
    @HTTP(method = "{CUSTOM}")
    Call<SimpleApiResponse<BadgeInfoResponse>> sendCustomBadgeInfo(
            @Method(value = "CUSTOM") String method,
            @Url String url,
            @QueryMap(encode = true) Map<String, String> params,
            @Body TypedOutput bodyParams);

    /**
     * Uses the raw SimpleApiResponse, like sendCustomCancel, sendCustomReport, sendCustomDelete,
     * sendCustomSubmit and sendCustomUpdate, which share this exact signature; the data field gets
     * no type argument, so only the envelope is typed.
     */
    @HTTP(method = "{CUSTOM}")
    Call<SimpleApiResponse> sendCustomEmptyResult(
            @Method(value = "CUSTOM") String method,
            @Url String url,
            @QueryMap(encode = true) Map<String, String> params,
            @Body TypedOutput bodyParams);

    @HTTP(method = "{CUSTOM}")
    Call<SimpleApiResponse<FeedDataResponse>> sendCustomFeed(
            @Method(value = "CUSTOM") String method,
            @Url String url,
            @QueryMap(encode = true) Map<String, String> params,
            @Body TypedOutput bodyParams);

    /**
     * Fixed GET path with the query map as the only input; the reply binds straight to
     * CommentListResponse without the SimpleApiResponse envelope.
     */
    @GET("/article/v2/tab_comments/")
    Call<CommentListResponse> getTabComments(@QueryMap(encode = true) Map<String, String> params);

    /**
     * The reply uses the cursor envelope, SimpleCursorResponse, typed by MsgListResponse and
     * MsgCell, as do sendCustomNotifications and sendCustomFollowers below.
     */
    @HTTP(method = "{CUSTOM}")
    Call<SimpleCursorResponse<MsgListResponse, MsgCell>> sendCustomMsgList(
            @Method(value = "CUSTOM") String method,
            @Url String url,
            @QueryMap(encode = true) Map<String, String> params,
            @Body TypedOutput bodyParams);

    /**
     * Like getTabComments, a fixed path whose reply binds directly to its own response class
     * rather than to a SimpleApiResponse.
     */
    @GET("/2/comment/v3/reply_list/")
    Call<CommentReplyListResponse> getReplyList(@QueryMap(encode = true) Map<String, String> params);

    @HTTP(method = "{CUSTOM}")
    Call<SimpleCursorResponse<NotificationListResponse, NotificationCell>> sendCustomNotifications(
            @Method(value = "CUSTOM") String method,
            @Url String url,
            @QueryMap(encode = true) Map<String, String> params,
            @Body TypedOutput bodyParams);

    /**
     * This query map omits encode = true, unlike every other query and field map in the interface,
     * so its entries get the annotation's default encoding handling.
     */
    @GET("/wendaapp/v3/user/brow/")
    Call<SimpleApiResponse<UserBrow>> getUserBrow(@QueryMap Map<String, String> params);

    @HTTP(method = "{CUSTOM}")
    Call<SimpleCursorResponse<MsgFollowerResponse, FollowerCell>> sendCustomFollowers(
            @Method(value = "CUSTOM") String method,
            @Url String url,
            @QueryMap(encode = true) Map<String, String> params,
            @Body TypedOutput bodyParams);

    /**
     * Fixed GET path under v3, while getQuestionBrow and getMyAnswerBrow use v2 paths; the version
     * is part of the path string, so changing it means editing the annotation.
     */
    @GET("/wendaapp/v3/dongtai/brow/")
    Call<SimpleApiResponse<DynamicListResponse>> getDynamicBrow(@QueryMap(encode = true) Map<String, String> params);

    /**
     * List envelope rather than the cursor one, typed by MsgInvitedListResponse and
     * MsgInvitedCell, though it sits among the cursor-based message calls.
     */
    @HTTP(method = "{CUSTOM}")
    Call<SimpleListResponse<MsgInvitedListResponse, MsgInvitedCell>> sendCustomMsgInvited(
            @Method(value = "CUSTOM") String method,
            @Url String url,
            @QueryMap(encode = true) Map<String, String> params,
            @Body TypedOutput bodyParams);

    @GET("/wendaapp/v2/my/questionbrow/")
    Call<SimpleApiResponse<QuestionListResponse>> getQuestionBrow(@QueryMap(encode = true) Map<String, String> params);

    /**
     * QuestionAssociationResponse here and NewQuestionAssociationResponse below are separate reply
     * types behind the same signature; choosing the method picks the parser.
     */
    @HTTP(method = "{CUSTOM}")
    Call<SimpleApiResponse<QuestionAssociationResponse>> sendCustomQuestionAssociation(
            @Method(value = "CUSTOM") String method,
            @Url String url,
            @QueryMap(encode = true) Map<String, String> params,
            @Body TypedOutput bodyParams);

    @GET("/wendaapp/v2/my/brow/")
    Call<SimpleApiResponse<AnswerListResponse>> getMyAnswerBrow(@QueryMap(encode = true) Map<String, String> params);

    @HTTP(method = "{CUSTOM}")
    Call<SimpleApiResponse<NewQuestionAssociationResponse>> sendCustomNewQuestionAssociation(
            @Method(value = "CUSTOM") String method,
            @Url String url,
            @QueryMap(encode = true) Map<String, String> params,
            @Body TypedOutput bodyParams);

    /**
     * A GET whose reply is SimpleApiResponse<Void>, so no data payload is bound; the path is
     * written without the trailing slash that the other fixed paths end with.
     */
    @GET("/wendaapp/v1/commit/canceldongtai")
    Call<SimpleApiResponse<Void>> cancelDynamic(@QueryMap(encode = true) Map<String, String> params);

    /**
     * Answer detail, answer info and next answers, the two methods below, share this signature and
     * differ only in body type, so the method chosen decides which entity the reply is parsed
     * into.
     */
    @HTTP(method = "{CUSTOM}")
    Call<SimpleApiResponse<AnswerDetailData>> sendCustomAnswerDetail(
            @Method(value = "CUSTOM") String method,
            @Url String url,
            @QueryMap(encode = true) Map<String, String> params,
            @Body TypedOutput bodyParams);

    @HTTP(method = "{CUSTOM}")
    Call<SimpleApiResponse<AnswerInfo>> sendCustomAnswerInfo(
            @Method(value = "CUSTOM") String method,
            @Url String url,
            @QueryMap(encode = true) Map<String, String> params,
            @Body TypedOutput bodyParams);

    @HTTP(method = "{CUSTOM}")
    Call<SimpleApiResponse<NextAnswerList>> sendCustomNextAnswers(
            @Method(value = "CUSTOM") String method,
            @Url String url,
            @QueryMap(encode = true) Map<String, String> params,
            @Body TypedOutput bodyParams);

    @HTTP(method = "{CUSTOM}")
    Call<SimpleApiResponse> sendCustomCancel(
            @Method(value = "CUSTOM") String method,
            @Url String url,
            @QueryMap(encode = true) Map<String, String> params,
            @Body TypedOutput bodyParams);

    @HTTP(method = "{CUSTOM}")
    Call<SimpleApiResponse> sendCustomReport(
            @Method(value = "CUSTOM") String method,
            @Url String url,
            @QueryMap(encode = true) Map<String, String> params,
            @Body TypedOutput bodyParams);

    @HTTP(method = "{CUSTOM}")
    Call<SimpleApiResponse<QuestionBrowResponse>> sendCustomQuestionBrow(
            @Method(value = "CUSTOM") String method,
            @Url String url,
            @QueryMap(encode = true) Map<String, String> params,
            @Body TypedOutput bodyParams);

    /**
     * Typed SimpleApiResponse<Void>, unlike the raw-envelope calls, so the data type is fixed as
     * Void and nothing is bound to it.
     */
    @HTTP(method = "{CUSTOM}")
    Call<SimpleApiResponse<Void>> sendCustomVoid(
            @Method(value = "CUSTOM") String method,
            @Url String url,
            @QueryMap(encode = true) Map<String, String> params,
            @Body TypedOutput bodyParams);

    /**
     * List envelope typed by DiggData and User; it shares its item type User with
     * sendCustomRecommendFriends.
     */
    @HTTP(method = "{CUSTOM}")
    Call<SimpleListResponse<DiggData, User>> sendCustomDiggUsers(
            @Method(value = "CUSTOM") String method,
            @Url String url,
            @QueryMap(encode = true) Map<String, String> params,
            @Body TypedOutput bodyParams);

    /**
     * The reply carries CommitDiggData; the verb and URL still come from the caller, so this one
     * declaration can serve whatever method the endpoint needs.
     */
    @HTTP(method = "{CUSTOM}")
    Call<SimpleApiResponse<CommitDiggData>> sendCustomCommitDigg(
            @Method(value = "CUSTOM") String method,
            @Url String url,
            @QueryMap(encode = true) Map<String, String> params,
            @Body TypedOutput bodyParams);

    /**
     * The reply wraps InviteUserResponse, while sendCustomMyFollowData below uses a list envelope
     * whose item type is InviteUserCell; both types come from the Invitation entity package.
     */
    @HTTP(method = "{CUSTOM}")
    Call<SimpleApiResponse<InviteUserResponse>> sendCustomInviteUser(
            @Method(value = "CUSTOM") String method,
            @Url String url,
            @QueryMap(encode = true) Map<String, String> params,
            @Body TypedOutput bodyParams);

    /**
     * The data type is itself generic, ArrayList<SearchUserInfo>, so the full parameterized return
     * type is what tells the converter the element type of the list.
     */
    @HTTP(method = "{CUSTOM}")
    Call<SimpleApiResponse<ArrayList<SearchUserInfo>>> sendCustomSearchUsers(
            @Method(value = "CUSTOM") String method,
            @Url String url,
            @QueryMap(encode = true) Map<String, String> params,
            @Body TypedOutput bodyParams);

    /**
     * Raw envelope again; delete, submit and update below take identical parameters, so only the
     * caller's verb and URL tell them apart on the wire.
     */
    @HTTP(method = "{CUSTOM}")
    Call<SimpleApiResponse> sendCustomDelete(
            @Method(value = "CUSTOM") String method,
            @Url String url,
            @QueryMap(encode = true) Map<String, String> params,
            @Body TypedOutput bodyParams);

    @HTTP(method = "{CUSTOM}")
    Call<SimpleListResponse<MyFollowDataResponse, InviteUserCell>> sendCustomMyFollowData(
            @Method(value = "CUSTOM") String method,
            @Url String url,
            @QueryMap(encode = true) Map<String, String> params,
            @Body TypedOutput bodyParams);

    @HTTP(method = "{CUSTOM}")
    Call<SimpleApiResponse> sendCustomSubmit(
            @Method(value = "CUSTOM") String method,
            @Url String url,
            @QueryMap(encode = true) Map<String, String> params,
            @Body TypedOutput bodyParams);

    @HTTP(method = "{CUSTOM}")
    Call<SimpleApiResponse<RecommendFollowData>> sendCustomRecommendFollow(
            @Method(value = "CUSTOM") String method,
            @Url String url,
            @QueryMap(encode = true) Map<String, String> params,
            @Body TypedOutput bodyParams);

    @HTTP(method = "{CUSTOM}")
    Call<SimpleApiResponse<BadgeInfoResponse>> sendCustomBadgeList(
            @Method(value = "CUSTOM") String method,
            @Url String url,
            @QueryMap(encode = true) Map<String, String> params,
            @Body TypedOutput bodyParams);

    @HTTP(method = "{CUSTOM}")
    Call<SimpleApiResponse<CategoryRefreshTips>> sendCustomCategoryTips(
            @Method(value = "CUSTOM") String method,
            @Url String url,
            @QueryMap(encode = true) Map<String, String> params,
            @Body TypedOutput bodyParams);

    @HTTP(method = "{CUSTOM}")
    Call<SimpleApiResponse<QuestionCheckTitleData>> sendCustomCheckTitle(
            @Method(value = "CUSTOM") String method,
            @Url String url,
            @QueryMap(encode = true) Map<String, String> params,
            @Body TypedOutput bodyParams);

    /**
     * Last of the raw-envelope calls sharing the custom signature described at
     * sendCustomEmptyResult.
     */
    @HTTP(method = "{CUSTOM}")
    Call<SimpleApiResponse> sendCustomUpdate(
            @Method(value = "CUSTOM") String method,
            @Url String url,
            @QueryMap(encode = true) Map<String, String> params,
            @Body TypedOutput bodyParams);
}
