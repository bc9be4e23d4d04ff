/*
 * Sends a repost to the "/ugc/publish/repost/v6/commit/" endpoint and turns the server reply into
 * Comment and Repost objects that are posted on the message bus. If the user is not logged in, the
 * request arguments are kept in fields, a login is started, and onAccountRefresh replays the
 * request once login succeeds. Each send calls the result callback's onSuccess before the request
 * and onFinished after it, then shows a success or failure toast. A caller can call onStarted to
 * drop its callback and stop the pending login retry.
 */
package com.ss.android.wenda.repost;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.bytedance.article.common.model.comment.CommentBase;
import com.bytedance.article.common.model.repost.CommentRepostEntity;
import com.bytedance.article.dex.impl.JsonParser;
import com.bytedance.common.utility.StringUtils;
import com.bytedance.frameworks.baselib.network.http.util.UrlBuilder;
import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.Callback;
import com.bytedance.retrofit2.SsResponse;
import com.ss.android.account.SpipeData;
import com.ss.android.account.request.AccountRefreshListener;
import com.ss.android.article.common.bus.event.JsActionEvent;
import com.ss.android.article.common.bus.event.RepostCommentEvent;
import com.ss.android.common.app.AbsApplication;
import com.ss.android.common.util.MiscUtils;
import com.ss.android.common.util.ToastUtils;
import com.ss.android.messagebus.BusProvider;
import com.ss.android.module.depend.RepostDepend;
import com.ss.android.module.exposed.publish.RepostModel;
import com.ss.android.newmedia.app.RelativeTimeFormatter;
import com.ss.android.wenda.R;
import com.ss.android.wenda.api.entity.common.ActionData;
import com.ss.android.wenda.api.entity.common.Comment;
import com.ss.android.wenda.api.entity.repost.Repost;
import com.ss.android.wenda.api.entity.ugc.user.TTUser;
import com.ss.android.wenda.api.entity.ugc.user.UserInfo;
import com.ss.android.wenda.api.network.ApiError;
import com.ss.android.wenda.api.network.ApiServiceFactory;
import com.ss.android.wenda.api.network.WendaApi;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Desc:负责实话转发逻辑
 */
public class RepostPresenter implements AccountRefreshListener, RepostDepend.RepostStartCallback {
    /**
     * The request arguments are stored here so onAccountRefresh can resend the same repost after a
     * login that ensureLoggedIn started.
     */
    private String content;
    private RepostModel model;
    private String richSpan;
    private String mentionUser;
    private String mentionConcern;
    private int repostToComment;
    /**
     * Gets onSuccess when a request is about to be sent and onFinished with the outcome; once
     * onStarted nulls it, neither is called, but toasts still appear.
     */
    private RepostDepend.RepostResultCallback callback;

    public void repost(Activity activity, String content, RepostModel model, RepostDepend.RepostResultCallback
            callback) {
        this.content = content;
        this.model = model;
        this.callback = callback;
        if (!ensureLoggedIn(activity)) {
            return;
        }
        // A plain repost sends the model's own content_rich_span, no mention fields and
        // repost_to_comment 0.
        sendRepost(content, model, model.content_rich_span, null, null, 0);
    }

    public void repostWithMention(Activity activity, String content, RepostModel model, String
            richSpan, String mentionUser, String mentionConcern, int repostToComment, RepostDepend.RepostResultCallback callback) {
        this.content = content;
        this.model = model;
        this.richSpan = richSpan;
        this.mentionUser = mentionUser;
        this.mentionConcern = mentionConcern;
        this.repostToComment = repostToComment;
        this.callback = callback;
        if (!ensureLoggedIn(activity)) {
            return;
        }
        sendRepost(content, model, richSpan, mentionUser, mentionConcern, repostToComment);
    }

    /**
     * Returns true only when already logged in. Otherwise it registers this object for account
     * refresh and opens the login flow, so the send happens later in onAccountRefresh rather than
     * now.
     */
    private boolean ensureLoggedIn(Activity activity) {
        boolean islogined = SpipeData.getInstance().isLoggedIn();
        if (!islogined) {
            SpipeData.getInstance().addAccountRefreshListener(this);
            SpipeData.getInstance().login(activity);
            return false;
        }
        return true;
    }

    private void sendRepost(final String text, RepostModel model, String richSpan, String
            mentionUser, String mentionConcern, int repostToComment) {
        notifyStart();
        // An empty or null text is replaced by the prefix_blank_forward resource string, so the
        // request always carries non-empty content.
        String defaultContent = StringUtils.isEmpty(text) ? AbsApplication.getInst().getResources().getString(R.string
                .prefix_blank_forward) : text;
        WendaApi wendaApi = ApiServiceFactory.createService("", WendaApi.class);
        // The UrlBuilder from buildParams is flattened into a map and sent as the form body.
        Call<String> call = wendaApi.postFormString(20480,
                "/ugc/publish/repost/v6/commit/", null, buildParams(defaultContent, model, richSpan,
                        mentionUser, mentionConcern, repostToComment)
                        .getParams());
        call.enqueue(new Callback<String>() {

            @Override
            public void onResponse(Call<String> call, SsResponse<String> response) {
                // A response without a body still counts as success; only onFailure reports
                // failure.
                if (null != response && null != response.body()) {
                    handleCommentResponse(response.body());
                }
                onRepostResult(true, null);
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // The Throwable is not passed on, so onRepostResult sees null and falls back to
                // the repost_fail text.
                onRepostResult(false, null);
            }
        });
    }

    /**
     * Despite the callback method's name, this runs before the request is sent.
     */
    private void notifyStart() {
        if (null != callback) {
            callback.onSuccess();
        }
    }

    /**
     * The callback is told first, then a toast is shown. The error text comes from
     * ApiError.mErrorTips only when e is an ApiError; any other value, including null, gives the
     * repost_fail string.
     */
    private void onRepostResult(boolean success, Throwable e) {
        if (null != callback) {
            callback.onFinished(success, e);
        }
        if (success) {
            ToastUtils.showToast(AbsApplication.getInst(), R.string.repost_success);
        } else {
            String defaultTips = AbsApplication.getInst().getString(R.string.repost_fail);
            String errorTips = (e instanceof ApiError) ? ((ApiError) e).mErrorTips : defaultTips;
            ToastUtils.showToast(AbsApplication.getInst(), errorTips);
        }
    }

    /**
     * The reply may hold a "comment" object, a "thread" object or both. A comment's raw_data is
     * parsed into both a Comment and a Repost; a non-empty thread then replaces that Repost. A
     * RepostCommentEvent for the model's group_id is posted only when at least one of the two
     * objects exists.
     */
    private void handleCommentResponse(String response) {
        if (StringUtils.isEmpty(response)) {
            return;
        }
        // Reads the model stored by the last repost call, whose group_id tags both bus events.
        RepostModel model = this.model;
        try {
            JSONObject result = new JSONObject(response);
            JSONObject commentObj = result.optJSONObject("comment");
            Comment comment = null;
            Repost repost = null;
            if (null != commentObj) {
                JSONObject rawData = commentObj.optJSONObject("raw_data");
                if (null != rawData) {
                    // Both conversions read the same comment_base; a null base leaves comment and
                    // repost null.
                    CommentBase base = JsonParser.getInstance().fromJson(rawData.toString(), CommentRepostEntity.class).comment_base;
                    comment = base == null ? null : toComment(base);
                    repost = base == null ? null : toRepost(base);
                }
                if (null != comment) {
                    // Only a successfully converted comment fires the "timeline_comment" action
                    // event for the group.
                    BusProvider.post(new JsActionEvent("timeline_comment",
                            String.valueOf(model.group_id), 1));
                }
            }
            JSONObject threadObj = result.optJSONObject("thread");
            // An empty thread object is ignored, so the repost built from the comment, if any, is
            // kept.
            if (null != threadObj && threadObj.length() > 0) {
                repost = threadToRepost(threadObj);
            }
            if (null == comment && null == repost) {
                return;
            }

            BusProvider.post(new RepostCommentEvent(String.valueOf(model.group_id), comment,
                    repost));
        } catch (JSONException e) {
            // A reply that is not valid JSON is only logged; no event is posted.
            e.printStackTrace();
        }
    }

    @NonNull
    private Comment toComment(CommentBase base) {
        RelativeTimeFormatter formatter = RelativeTimeFormatter.getInstance(AbsApplication.getInst());
        Comment comment = new Comment();
        comment.comment_id = String.valueOf(base.id);
        comment.content = base.content;
        // create_time is in seconds and the formatter takes milliseconds, e.g. 60 becomes 60000;
        // the L suffix keeps the product in long arithmetic.
        comment.create_time = formatter.formatTime(base.create_time * 1000L);
        comment.digg_count = base.action.digg_count;
        comment.user = base.user.forward2User();
        comment.user_digg = base.action.user_digg;
        return comment;
    }

    @NotNull
    private Repost toRepost(CommentBase base) {
        Repost repost = new Repost();
        repost.id = base.id;
        // Reposts built from a comment get id type 1; thread-based ones in threadToRepost get 2.
        repost.repost_id_type = 1;
        repost.content = base.content;
        repost.content_rich_span = base.content_rich_span;
        // The local clock in milliseconds is used instead of a time from the reply.
        repost.create_time = System.currentTimeMillis();
        repost.action = new ActionData();
        repost.detail_schema = base.detail_schema;
        repost.isAddManully = true;
        TTUser user = base.user;
        // is_author is true only when the user and its info exist and its user id equals the
        // logged-in user id.
        repost.is_author = (user != null) && user.getInfo() != null && user.getInfo()
                .getUserId() == SpipeData.getInstance().getUserId();
        repost.user = base.user;
        return repost;
    }

    @NotNull
    private Repost threadToRepost(JSONObject threadObj) {
        Repost repost = new Repost();
        // Missing or unparsable thread_id and create_time become 0.
        repost.id = MiscUtils.parseLong(threadObj.optString("thread_id"), 0);
        repost.repost_id_type = 2;
        repost.content = threadObj.optString("content");
        repost.content_rich_span = threadObj.optString("content_rich_span");
        // A fresh TTUser is always attached; its info is set only when the thread carries a "user"
        // object.
        repost.user = new TTUser();
        repost.detail_schema = threadObj.optString("schema");
        repost.action = new ActionData();
        repost.create_time = MiscUtils.parseLong(threadObj.optString("create_time"), 0);
        repost.isAddManully = true;
        JSONObject userObj = threadObj.optJSONObject("user");
        if (null != userObj) {
            UserInfo userInfo = JsonParser.getInstance().fromJson(userObj.toString(), UserInfo.class);
            repost.user.setInfo(userInfo);
        }
        return repost;
    }

    /**
     * Always adds content and repost_to_comment, adds each mention field only when non-empty, then
     * appends the model map. The richSpan argument is used only when that map is empty, e.g. for a
     * null model; otherwise any rich span comes from the model.
     */
    private static UrlBuilder buildParams(String content, RepostModel model, String richSpan, String mentionUser, String mentionConcern, int repostToComment) {
        UrlBuilder urlBuilder = new UrlBuilder();
        urlBuilder.addParam("content", content);
        if (!StringUtils.isEmpty(mentionUser)) {
            urlBuilder.addParam("mention_user", mentionUser);
        }
        if (!StringUtils.isEmpty(mentionConcern)) {
            urlBuilder.addParam("mention_concern", mentionConcern);
        }
        urlBuilder.addParam("repost_to_comment", repostToComment);
        // clipContent is false here, so the map never adds a second "content" entry alongside the
        // one above.
        HashMap<String, String> params = buildParamMap(model, false);
        if (null != params && params.size() > 0) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                urlBuilder.addParam(entry.getKey(), entry.getValue());
            }
        } else if (!StringUtils.isEmpty(richSpan)) {
            urlBuilder.addParam("content_rich_span", richSpan);
        }
        return urlBuilder;

    }

    /**
     * Returns an empty map, not null, for a null model. Each numeric id is added only when it is
     * zero or more, so a negative value means leave it out: fw_id -1 is skipped, 0 is sent. With
     * clipContent true, the model's repostContent is put under "content".
     */
    public static HashMap<String, String> buildParamMap(RepostModel model, boolean clipContent) {
        HashMap<String, String> params = new HashMap<>();
        if (model == null) {
            return params;
        }

        if (model.fw_id >= 0) {
            params.put("fw_id", String.valueOf(model.fw_id));
        }

        if (model.fw_id_type >= 0) {
            params.put("fw_id_type", String.valueOf(model.fw_id_type));
        }

        if (model.opt_id >= 0) {
            params.put("opt_id", String.valueOf(model.opt_id));
        }

        if (model.opt_id_type >= 0) {
            params.put("opt_id_type", String.valueOf(model.opt_id_type));
        }

        if (model.repost_type >= 0) {
            params.put("repost_type", String.valueOf(model.repost_type));
        }

        if (model.fw_user_id >= 0) {
            params.put("fw_user_id", String.valueOf(model.fw_user_id));
        }

        if (!TextUtils.isEmpty(model.content_rich_span)) {
            params.put("content_rich_span", model.content_rich_span);
        }

        // A cover URL is sent only when it is non-empty and does not come from a user avatar.
        if (model.data != null && !TextUtils.isEmpty(model.data.mUrl) && !model.data
                .isUserAvatar) {
            params.put("cover_url", model.data.mUrl);
        }

        // title and schema are sent whenever they are non-null, even if empty.
        if (model.title != null) {
            params.put("title", model.title);
        }

        if (model.schema != null) {
            params.put("schema", model.schema);
        }

        if (clipContent) {
            params.put("content", model.repostContent);
        }
        return params;
    }

    //登录成功后进行转发重试
    @Override
    public void onAccountRefresh(boolean success, int platform) {
        // Only a successful login unregisters this listener and resends with the stored arguments;
        // a failed login leaves it registered.
        if (success) {
            SpipeData.getInstance().removeAccountRefreshListener(this);
            sendRepost(this.content, this.model, this.richSpan, mentionUser,
                    mentionConcern, repostToComment);
        }
    }

    @Override
    public void onStarted() {
        this.callback = null;
        SpipeData.getInstance().removeAccountRefreshListener(this);
    }

}
