/*
 * Drives the comment detail screen. onCreate reads the comment id and log extras from the
 * arguments and sets the paging params for the reply list, whose pages come from CommentReplyPage
 * and become ReplyItemHolder rows that call back into this presenter as their CommentDetailHost.
 * fetchComment loads the main comment separately and caches it in itemWrapper, which forwarding
 * text, reporting and deletion need, so those do nothing until it has arrived. Digg, delete and
 * report actions update local state or show dialogs, send requests through CommentRequests and
 * broadcast results on the message bus. Every analytics event is built from buildLogParams, and
 * the time between onResume and onStop is summed into the stay time reported when the presenter is
 * destroyed.
 */
package com.ss.android.comment.detail.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.bytedance.article.common.helper.DialogHelper;
import com.bytedance.article.common.helper.ProfileUrlBuilder;
import com.bytedance.article.common.impression.ImpressionCallback;
import com.bytedance.article.common.ui.DiggLayout;
import com.bytedance.article.common.utils.StringParseUtils;
import com.bytedance.common.utility.JsonUtils;
import com.bytedance.common.utility.clipboard.ClipboardCompat;
import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.Callback;
import com.bytedance.retrofit2.SsResponse;
import com.ss.android.account.SpipeData;
import com.ss.android.action.comment.digg.CommentDiggRequest;
import com.ss.android.action.comment.digg.DiggCallback;
import com.ss.android.action.comment.base.dongtai.DongtaiCallback;
import com.ss.android.action.comment.base.dongtai.DongtaiCommentAction;
import com.ss.android.action.comment.base.dongtai.DongtaiCommentResponse;
import com.ss.android.action.comment.model.Comment3;
import com.ss.android.action.comment.model.CommentImpression;
import com.ss.android.action.comment.model.CommentUser;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.feature.app.impression.TTImpressionManager;
import com.ss.android.article.base.feature.report.model.ReportModel;
import com.ss.android.article.common.bus.event.CommentChangeEvent;
import com.ss.android.article.common.bus.event.DiggBuryEvent;
import com.ss.android.article.wenda.cell.AdapterItem;
import com.ss.android.article.wenda.list.presenter.ListPresenter;
import com.ss.android.comment.CardViewPool;
import com.ss.android.comment.CommentApi;
import com.ss.android.comment.CommentReplyPage;
import com.ss.android.comment.CommentRequests;
import com.ss.android.comment.R;
import com.ss.android.comment.model.CommentEntry;
import com.ss.android.comment.model.CommentItem;
import com.ss.android.comment.model.CommentItemWrapper;
import com.ss.android.comment.detail.CommentDetailHost;
import com.ss.android.comment.detail.view.CommentDetailView;
import com.ss.android.comment.digg.ReplyItemHolder;
import com.ss.android.common.dialog.AlertDialog;
import com.ss.android.common.lib.AppLogNewUtils;
import com.ss.android.common.lib.MobClickCombiner;
import com.ss.android.common.util.MiscUtils;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.ToastUtils;
import com.ss.android.messagebus.BusProvider;
import com.ss.android.newmedia.transfer.AppDownloadUtils;
import com.ss.android.wenda.api.entity.dynamicdetail.CommentReplyListResponse;
import com.ss.android.wenda.api.network.ApiServiceFactory;
import com.ss.android.wenda.api.page.PageList;
import com.ss.android.wenda.api.page.ParamsMap;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

/**
 * 评论详情页面
 */
public class CommentDetailPresenter2 extends ListPresenter<CommentDetailView, CommentReplyListResponse, CommentImpression> implements CommentDetailHost{
    /**
     * Section codes for onDiggClick; only TYPE_RIGHT_SIDE is tested there, so any other value,
     * TYPE_DETAIL_BOTTOM included, is logged as "detail_bottom_bar".
     */
    public static int TYPE_DETAIL_BOTTOM = 0x01;
    public static int TYPE_RIGHT_SIDE = 0x02;
    /**
     * Taken from the "comment_id" argument in onCreate; used as the reply list "id" param, as the
     * detail request id and, parsed as a long, as the delete target.
     */
    private String commentId;
    /**
     * Wall-clock millis of the last onResume, or 0 while not resumed; onStop relies on 0 to avoid
     * counting the same interval twice.
     */
    private long resumeTime = 0;
    /**
     * Visible time in milliseconds summed across all resume/stop cycles, sent as "stay_time" when
     * the presenter is destroyed.
     */
    private long stayTime = 0;
    private String extraJson;
    private Bundle args;
    private String apiParam;
    /**
     * Null until fetchComment gets a non-null body; the buildForwardText fallback, reportComment
     * and confirmDelete all return without effect while it is null.
     */
    private CommentItemWrapper itemWrapper;
    /**
     * Created only when the context is an Activity; reportComment checks it for null before
     * showing its report dialog.
     */
    private DialogHelper dialogHelper;
    /**
     * Returned as the same instance by getImpressionManager, so every reply row shares one
     * impression manager.
     */
    private final TTImpressionManager impressionManager = new TTImpressionManager();
    private final ImpressionCallback impressionCallback = new ImpressionCallback() {
        @Override
        public int getImpressionType() {
            return 0;
        }

        @Override
        public String getImpressionId() {
            return null;
        }

        @Override
        public JSONObject getImpressionExtras() {
            return null;
        }

    };

    /** 卡片缓存池 */
    private final CardViewPool<View> viewPool = new CardViewPool<>();

    public CommentDetailPresenter2(Context context) {
        super(context);
        if (context instanceof Activity) {
            dialogHelper = new DialogHelper((Activity) context);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        resumeTime = System.currentTimeMillis();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Guards against onStop without a preceding onResume. For example, resumed at 1000 and
        // stopped at 4000 adds 3000 ms; resumeTime then returns to 0, so a repeated onStop adds
        // nothing.
        if (resumeTime != 0) {
            stayTime += System.currentTimeMillis() - resumeTime;
            resumeTime = 0;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Reports the stay time summed so far; an interval still open because onStop was not
        // reached is not included.
        sendCloseEvent();
    }

    private void sendCloseEvent() {
        JSONObject object = buildLogParams();
        JsonUtils.put(object, "stay_time", stayTime);
        // stay_time is the millisecond total built up by onStop, added on top of the shared log
        // params.
        AppLogNewUtils.onEventV3("comment_detail_close", object);
    }

    public String getCommentId() {
        return commentId;
    }

    /**
     * 加载详情数据
     */
    public void fetchComment() {
        CommentApi api = ApiServiceFactory.createService("", CommentApi.class);
        if (api != null) {
            ParamsMap map = new ParamsMap();
            map.put("comment_id", commentId);
            map.put("source", String.valueOf(5));
            // The call is asynchronous. Only when a view is still attached and the body is
            // non-null is the comment shown and then cached, so a response arriving after detach
            // leaves itemWrapper null.
            api.getCommentDetail(map).enqueue(new Callback<CommentItemWrapper>() {
                @Override
                public void onResponse(Call<CommentItemWrapper> call, SsResponse<CommentItemWrapper> response) {
                    if (hasMvpView() && response != null && response.body() != null) {
                        getMvpView().showComment(response.body());
                        itemWrapper = response.body();
                    }
                }

                @Override
                public void onFailure(Call<CommentItemWrapper> call, Throwable t) {
                }
            });
        }
    }

    public String buildForwardText(Comment3 forwardComment) {
        StringBuilder sb = new StringBuilder();
        if (forwardComment != null && forwardComment.user != null) {
            sb.append("//@").append(forwardComment.user.screenName).append(": ").append(forwardComment.content);
            if (forwardComment.replyUser != null) {
            }
        } else if (itemWrapper != null && itemWrapper.item != null && itemWrapper.item.getUserModel() != null){
            sb.append("//@");
            sb.append(itemWrapper.item.getUserModel().screenName);
            sb.append(": ");
            sb.append(itemWrapper.item.text);
        }
        return sb.toString();
    }

    public CommentItemWrapper getItemWrapper() {
        return itemWrapper;
    }

    public void openUserProfile(CommentUser user, boolean fromHeader) {
        // The profile URL is built from the numeric user id only; fromHeader does not affect what
        // is opened.
        String url = ProfileUrlBuilder.buildProfileUrl(String.valueOf(user.userId));
        AppDownloadUtils.openAdsApp(getContext(), url);
    }

    public void onDiggClick(DiggLayout view, int type, CommentItem data) {
        // Checked first so that offline taps change neither the local counts nor the view, and no
        // request or log event is sent.
        if (!NetworkUtils.isNetworkAvailable(getContext())) {
            ToastUtils.showToast(getContext(), R.string.error_no_network);
            return;
        }
        // Toggles optimistically before the request. With userDigg 0 and diggCount 10 the item
        // becomes userDigg 1 and diggCount 11; a second tap restores 0 and 10. This arithmetic
        // expects userDigg to hold 0 or 1.
        data.userDigg = 1 - data.userDigg;
        if (data.userDigg > 0) {
            data.diggCount++;
        } else {
            data.diggCount--;
        }
        view.toggleDigg();
        if (hasMvpView()) {
            getMvpView().onCommentInfoChanged(type, data);
        }
        // The action comes from the state after the toggle, so the server is asked for what the
        // user now sees.
        String action = data.userDigg > 0 ? "digg" : "cancel_digg";
        CommentDiggRequest request = new CommentDiggRequest(action, data.commentId);
        if (data.getGroupModel() != null) {
            request.setGroupId(data.getGroupModel().groupId);
        }
        // Only a successful response is broadcast, as a DiggBuryEvent carrying the comment id and
        // whether the action was "digg"; a null request or response is dropped.
        CommentRequests.postDigg(getContext(), request, new DiggCallback() {
            @Override
            public void onDigg(CommentDiggRequest request) {
                if (request == null || request.getResponse() == null) {
                    return;
                }
                if (request.getResponse().isSuccess()) {
                    BusProvider.post(new DiggBuryEvent(0,
                            5,
                            String.valueOf(request.getCommentId()),
                            0,
                            0, "digg".equals(request.getAction()), false));
                }
            }
        });
        JSONObject object = buildLogParams();
        // The section tells the two entry points apart using the type passed in by the caller.
        JsonUtils.put(object, "section", type == TYPE_RIGHT_SIDE ? "right_side" : "detail_bottom_bar");
        String eventName = "comment_digg";
        // The event name also follows the post-toggle state: "comment_digg" when now digged,
        // "comment_undigg" otherwise.
        if (data.userDigg > 0) {
            eventName = "comment_digg";
        } else {
            eventName = "comment_undigg";
        }
        AppLogNewUtils.onEventV3(eventName, object);
    }

    /**
     * owner picks the branch: the comment's author gets a logged delete confirmation, and anyone
     * else gets the report dialog.
     */
    public void onMoreClick(CommentItem data, boolean owner) {
        if (owner) {
            //点击了删除
            AppLogNewUtils.onEventV3("comment_delete", buildLogParams());
            confirmDelete();
        } else {
            //点击了举报
            reportFromCommentItem(data);
        }

    }

    @Override
    public void onCreate(Bundle arguments, Bundle savedState) {
        super.onCreate(arguments, savedState);
        if (arguments != null) {
            commentId = arguments.getString("comment_id");
        }
        // args must be stored before sendEnterEvent, because buildLogParams reads the ids from it.
        this.args = arguments;
        this.extraJson = args.getString("", "");
        sendEnterEvent();

        // These params drive the paged reply list: the comment id goes in as "id" and repost is
        // set to 1; api_param is added only when non-empty.
        ParamsMap map = new ParamsMap();
        map.put("id", commentId);
        map.put("repost", String.valueOf(1));
        if (!TextUtils.isEmpty(apiParam)) {
            map.put("api_param", apiParam);
        }
        setParams(map);
    }

    private void sendEnterEvent() {
        JSONObject object = buildLogParams();
        AppLogNewUtils.onEventV3("comment_detail_enter", object);
    }

    /**
     * Each call returns a fresh object parsed from extraJson, so callers can add keys such as
     * stay_time or section without affecting other events. The ids and follow flag are read from
     * the arguments on every call.
     */
    public JSONObject buildLogParams() {
        JSONObject object = StringParseUtils.parseJsonObject(extraJson);
        JsonUtils.put(object, "comment_id", args.getString("comment_id"));
        JsonUtils.put(object, "to_user_id", args.getString("to_user_id"));
        JsonUtils.put(object, "is_follow", args.getString("is_follow"));
        JsonUtils.put(object, "comment_position", "comment_detail");

        return object;
    }

    @Override
    protected List<AdapterItem> createItems(boolean isRefresh, List<CommentImpression> datas) {
        List<AdapterItem> items = new ArrayList<>();
        for(CommentImpression data : datas) {
            AdapterItem item = new ReplyItemHolder(data, this);
            items.add(item);
        }
        return items;
    }

    @Override
    protected PageList<CommentReplyListResponse, CommentImpression> createPageModel() {
        // The page model yields CommentImpression lists, the type that createItems turns into
        // rows.
        return new CommentReplyPage();
    }

    @Override
    public @NotNull Context getContext() {
        return super.getContext();
    }

    @Override
    public @NotNull
    TTImpressionManager getImpressionManager() {
        return impressionManager;
    }

    @Override
    public @NotNull
    ImpressionCallback getImpressionTracker() {
        return impressionCallback;
    }

    @Override
    public @NotNull CardViewPool<View> getViewPool() {
        // The same pool is handed to every row that asks, so card views can be reused across reply
        // items.
        return viewPool;
    }

    @Override
    public @NotNull JSONObject getExtraJson() {
        // Builds a new log object on each call, so each caller gets its own copy of the log
        // params.
        return buildLogParams();
    }

    @Override
    public boolean isCommentDigged(@NotNull CommentImpression comment) {
        showCommentActions(comment);
        return true;
    }

    private void showCommentActions(CommentImpression comment) {
        MobClickCombiner.onEvent(getContext(), "comment", "longpress");
        AlertDialog.Builder builder = AppData.getInstance().buildAlertDialog(getContext());
        builder.setTitle(R.string.comment_dlg_op_title);
        List<String> opList = new ArrayList<>();
        opList.add(getContext().getString(R.string.comment_dlg_op_cppy));
        // The report option is added only for comments by someone other than the logged-in user,
        // compared by user id; when the comment or its user is null, the option is shown.
        boolean commentUserIsSelf = comment != null && comment.getComment() != null &&
                (comment.getComment().user != null && comment.getComment().user.mUserId == SpipeData.getInstance().getUserId());
        if (!commentUserIsSelf) {//不是自己的评论才有举报两个字.
            opList.add(getContext().getString(R.string.action_report));
        }

        String[] options = opList.toArray(new String[opList.size()]);
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the position in opList: 0 is always copy, and 1 is report, which exists
                // only when the comment is not the user's own.
                switch (which) {
                    case 0: {
                        if (comment != null) {
                            MobClickCombiner.onEvent(getContext(), "comment", "longpress_copy");
                            ClipboardCompat.setText(getContext(), "", comment.getContent());
                        }
                        break;
                    }
                    case 1: {
                        reportComment(comment.getComment());
                        break;
                    }
                }
            }
        });
        builder.setCancelable(true);
        builder.show();
    }

    /**
     * 举报评论
     */
    private void reportComment(Comment3 reportComment) {
        // The group id comes from the main comment loaded by fetchComment; without it nothing
        // happens.
        if (reportComment != null
                && reportComment.user != null
                && itemWrapper != null
                && itemWrapper.item != null
                && itemWrapper.item.getGroupModel() != null) {
            // All ids must be positive and dialogHelper must exist, which needs an Activity
            // context; if any check fails, no dialog is shown.
            if (reportComment.user.userId > 0
                    && itemWrapper.item.getGroupModel().groupId > 0
                    && reportComment.id > 0
                    && dialogHelper != null) {
                ReportModel mReportModel = new ReportModel();
                mReportModel.setUserId(reportComment.user.userId);
                mReportModel.setGroupId(itemWrapper.item.getGroupModel().groupId);
                mReportModel.setCommentId(reportComment.id);
                mReportModel.setReportType(1);
                mReportModel.setReportSource(3);
                dialogHelper.showDialog(mReportModel);
            }
        }
    }


    /**
     * 确认删除
     */
    private void confirmDelete() {
        // Without the loaded main comment there is no group id, so no dialog is shown.
        if (itemWrapper != null && itemWrapper.item != null && itemWrapper.item.getGroupModel() != null) {
            AlertDialog.Builder builder = AppData.getInstance().buildAlertDialog(getContext());
            builder.setMessage(R.string.tip_delete_update);
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AppLogNewUtils.onEventV3("comment_delete_cancel", buildLogParams());
                }
            });
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AppLogNewUtils.onEventV3("comment_delete_confirm", buildLogParams());
                    // commentId is parsed when the user confirms; a missing or non-numeric id
                    // becomes 0.
                    final long id = MiscUtils.parseLong(commentId, 0);
                    DongtaiCommentAction deleteRequest = new DongtaiCommentAction(1);
                    deleteRequest.setGroupId(itemWrapper.item.getGroupModel().groupId);
                    deleteRequest.setCommentId(id);
                    // On success a CommentChangeEvent for the id is broadcast and the view is
                    // closed if attached. Otherwise the server's error tip is shown, or a generic
                    // failure message when the tip is empty. A null response does nothing.
                    CommentRequests.deleteComment(getContext(), deleteRequest, new DongtaiCallback() {
                        @Override
                        public void onResponse(DongtaiCommentResponse req) {
                            if(req == null) {
                                return;
                            }
                            if (req.isSuccess()) {
                                BusProvider.post(new CommentChangeEvent(String.valueOf(id), 0, 1));
                                if (hasMvpView()) {
                                    getMvpView().close();
                                }
                            } else if (!TextUtils.isEmpty(req.getErrTips())) {
                                ToastUtils.showToast(getContext(), req.getErrTips());
                            } else {
                                ToastUtils.showToast(getContext(),R.string.delete_fail);
                            }
                        }
                    });
                }
            });
            builder.show();
        }
    }

    private void reportFromCommentItem(CommentItem data) {
        // The report needs both the author and the group; without either, nothing is logged or
        // shown.
        if (data != null && data.getUserModel() != null && data.getGroupModel() != null) {
            AppLogNewUtils.onEventV3("comment_report", buildLogParams());
            final CommentUser user = data.getUserModel();
            final CommentEntry group = data.getGroupModel();
            // Creates its own DialogHelper from getContext(), which must be an Activity here,
            // since the cast throws ClassCastException otherwise.
            final DialogHelper helper = new DialogHelper((Activity) getContext());
            final ReportModel reportModel = new ReportModel();
            reportModel.setUserId(user.userId);
            reportModel.setGroupId(group.groupId);
            reportModel.setCommentId(data.commentId);
            reportModel.setReportType(1);
            reportModel.setReportSource(2);
            // Unlike reportComment, this report carries the log params as extra data and uses
            // report source 2 instead of 3.
            reportModel.setExtraParams(buildLogParams());
            helper.showDialog(reportModel);
        }
    }

    /**
     * The CommentDetailHost callbacks from reply rows are relayed to the view only while one is
     * attached: setCommentDigged goes to onReplyClick, onCommentShown to onReplyDelete,
     * onCommentHidden to onReplyDigg and onCommentBound to onReplyCopy.
     */
    @Override
    public void setCommentDigged(@NotNull CommentImpression comment) {
        if(hasMvpView()) {
            getMvpView().onReplyClick(comment);
        }
    }

    @Override
    public void onCommentShown(@NotNull ReplyItemHolder holder) {
        if(hasMvpView()) {
            getMvpView().onReplyDelete(holder);
        }
    }

    @Override
    public void onCommentHidden(@NotNull ReplyItemHolder holder) {
        if(hasMvpView()) {
            getMvpView().onReplyDigg(holder);
        }
    }

    @Override
    public void onCommentBound(@NotNull ReplyItemHolder holder) {
        if(hasMvpView()) {
            getMvpView().onReplyCopy(holder);
        }
    }


}
