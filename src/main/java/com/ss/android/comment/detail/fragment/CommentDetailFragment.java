/*
 * Shows one comment's detail page: the comment is bound into a list header, replies fill the paged
 * list below, and a bottom toolbar offers digg and write actions. The presenter loads data and
 * calls back through the CommentDetailView methods, which refresh the header, the toolbar and the
 * hosting CommentDetailListener counters. Posting goes from a CommentDialog to onCommentPost,
 * which builds a CreateReplyRequest; on success the new reply is prepended, and a repost is also
 * sent as a share. replyComment carries the reply target from showReplyDialog into onCommentPost,
 * and showWriteCommentDialog clears it. The follow listener is registered in onCreate and removed
 * in onDestroy.
 */
package com.ss.android.comment.detail.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.util.Pair;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.bytedance.article.common.helper.ProfileUrlBuilder;
import com.bytedance.article.common.ui.DiggLayout;
import com.bytedance.article.common.ui.SSProgressDialog;
import com.bytedance.article.common.ui.richtext.model.RichContent;
import com.bytedance.article.common.ui.richtext.model.RichContentUtils;
import com.bytedance.article.common.ui.richtext.model.RichItem;
import com.bytedance.article.common.utils.ViewUtils;
import com.bytedance.common.utility.JsonUtils;
import com.bytedance.common.utility.StringUtils;
import com.bytedance.common.utility.UIUtils;
import com.bytedance.common.utility.collection.CollectionUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ss.android.account.SpipeData;
import com.ss.android.account.follow.FollowManager;
import com.ss.android.account.model.BaseUserRelation;
import com.ss.android.action.comment.digg.CommentDiggRequest;
import com.ss.android.action.comment.base.dongtai.DongtaiCallback;
import com.ss.android.action.comment.base.dongtai.DongtaiCommentAction;
import com.ss.android.action.comment.base.dongtai.DongtaiCommentResponse;
import com.ss.android.action.comment.post.CreateReplyRequest;
import com.ss.android.action.comment.post.PostMessageRequest;
import com.ss.android.action.comment.post.ReplyPublishListener;
import com.ss.android.action.comment.model.Comment3;
import com.ss.android.action.comment.model.CommentImpression;
import com.ss.android.action.comment.model.CommentRichSpanRelated;
import com.ss.android.action.comment.model.CommentUser;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.ui.AnswerDetailDiggBuryLayout;
import com.ss.android.article.base.ui.AnswerToolBar;
import com.ss.android.article.common.bus.event.CommentChangeEvent;
import com.ss.android.article.common.bus.event.CommentListViewScrollEvent;
import com.ss.android.article.wenda.cell.SimpleListAdapter;
import com.ss.android.article.wenda.list.presenter.BasePageListFragment;
import com.ss.android.comment.CommentDialog;
import com.ss.android.comment.CommentItemViewHolder;
import com.ss.android.comment.CommentLinkUtils;
import com.ss.android.comment.CommentParams;
import com.ss.android.comment.CommentRequests;
import com.ss.android.comment.R;
import com.ss.android.comment.detail.view.CommentDetailListener;
import com.ss.android.comment.detail.view.CommentDetailView;
import com.ss.android.comment.detail.presenter.CommentDetailPresenter2;
import com.ss.android.comment.digg.ReplyItemHolder;
import com.ss.android.comment.model.CommentItem;
import com.ss.android.comment.model.CommentItemWrapper;
import com.ss.android.common.dialog.AlertDialog;
import com.ss.android.common.lib.AppLogNewUtils;
import com.ss.android.common.util.MiscUtils;
import com.ss.android.common.util.ToastUtils;
import com.ss.android.messagebus.BusProvider;
import com.ss.android.newmedia.transfer.AppDownloadUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CommentDetailFragment extends BasePageListFragment implements FollowManager.UserActionListener, CommentDialog.OnCommentPostListener,
        CommentDetailView {
    private AnswerToolBar toolBar;
    private View headerView;
    /**
     * Binds the comment into the header view; created once on the first showComment call and
     * reused afterwards.
     */
    private CommentItemViewHolder headerBinder;
    /**
     * Created lazily by whichever of showReplyDialog or showWriteCommentDialog runs first, so that
     * call fixes the constructor arguments for the fragment's lifetime; later calls only change
     * the reply target or state.
     */
    private CommentDialog commentDialog;
    /**
     * Created in showSendingDialog before any reply request is sent, so the publish callback can
     * dismiss it without a null check.
     */
    private SSProgressDialog progressDialog;
    /**
     * Reply target read by onCommentPost; null means a plain comment on the detail item rather
     * than a reply to another reply.
     */
    private Comment3 replyComment;

    @NonNull
    @Override
    protected CommentDetailPresenter2 createPresenter(Context context) {
        // Routed through createListPresenter so the presenter type can be changed in one place;
        // getCommentPresenter casts back to it.
        return createListPresenter(context);
    }

    @NonNull
    protected CommentDetailPresenter2 createListPresenter(Context context) {
        return new CommentDetailPresenter2(context);
    }

    public CommentDetailPresenter2 getCommentPresenter() {
        return (CommentDetailPresenter2) getPresenter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers for follow results so onUserActionDone can update the header; the matching
        // removal is in onDestroy.
        FollowManager.getInstance(getContext()).addListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        FollowManager.getInstance(getContext()).removeListener(this);
    }

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.comment_detail_fragment;
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        super.initViews(view, savedInstanceState);
        toolBar = (AnswerToolBar) view.findViewById(R.id.tool_bar);
    }

    @Override
    protected void initActions(View view) {
        // Only the digg control is shown, which is why the view-comment, digg and bury callbacks
        // below are left empty.
        toolBar.showDiggOnly();
        toolBar.setAnswerToolBarCallback(new AnswerToolBar.AnswerToolBarCallback() {
            @Override
            public void onWriteCommentClick() {
                AppLogNewUtils.onEventV3("comment_write_button", getCommentPresenter().getExtraJson());
                showWriteCommentDialog();
            }

            @Override
            public void onDiggLayoutClick(DiggLayout diggLayout) {
                // The comment may not have loaded yet, and onDiggClick needs its item.
                if (getCommentPresenter().getItemWrapper() == null) {
                    return;
                }
                getCommentPresenter().onDiggClick(diggLayout, CommentDetailPresenter2.TYPE_DETAIL_BOTTOM, getCommentPresenter().getItemWrapper().item);
            }

            @Override
            public void onViewCommentClick() {

            }

            @Override
            public void onDiggClick(AnswerDetailDiggBuryLayout diggBuryLayout) {

            }

            @Override
            public void onBuryClick(AnswerDetailDiggBuryLayout diggBuryLayout) {

            }
        });

        // Loading starts only after the toolbar callbacks are set, so a fast response finds the
        // toolbar ready.
        getCommentPresenter().fetchComment();
    }

    @Override
    protected SimpleListAdapter onCreateAdapter() {
        return new SimpleListAdapter();
    }

    @Override
    public void showComment(CommentItemWrapper commentItemWrapper) {
        // Data can arrive after the view is gone; binding then would touch detached views.
        if (!isViewValid()) {
            return;
        }

        // The header is inflated and attached once; later calls only rebind the same holder with
        // new data.
        if (headerView == null) {
            headerView = LayoutInflater.from(getContext()).inflate(R.layout.comment_detail_header_layout, mRecyclerView, false);
            mRecyclerView.addHeaderView(headerView);

            JSONObject detailJson = new JSONObject();
            // An empty JSON object is passed as the holder's extra data.
            headerBinder = new CommentItemViewHolder(getContext(), headerView, getCommentPresenter(), detailJson);
            headerBinder.initViews(headerView);
        }
        headerBinder.bindComment(commentItemWrapper, false);

        // userDigg is an int here; any value above 0 counts as digged for the toolbar state.
        if (commentItemWrapper.item != null) {
            toolBar.getDiggLayout().setSelected(commentItemWrapper.item.userDigg > 0);
        }

        // The hosting context receives the reply and digg counts only when it implements
        // CommentDetailListener.
        if (commentItemWrapper.item != null && getContext() instanceof CommentDetailListener) {
            ((CommentDetailListener) getContext()).setCommentCount(commentItemWrapper.item.commentCount);
            ((CommentDetailListener) getContext()).setDiggerCount(commentItemWrapper.item.diggCount);
        }
    }

    /**
     * Called by the presenter after a digg on the comment; header, toolbar and host counts are all
     * refreshed from the same item.
     */
    @Override
    public void onCommentInfoChanged(int position, CommentItem commentItem) {
        if (headerBinder != null) {
            headerBinder.refreshDiggState();
        }

        if (toolBar != null) {
            toolBar.getDiggLayout().setSelected(commentItem.userDigg > 0);
        }
        if (getContext() instanceof CommentDetailListener) {
            ((CommentDetailListener) getContext()).setCommentCount(commentItem.commentCount);
            ((CommentDetailListener) getContext()).setDiggerCount(commentItem.diggCount);
            // Runs only inside the CommentDetailListener check, which updateUserState relies on
            // for its cast.
            updateUserState(commentItem.userDigg > 0);
        }
    }

    /**
     * Builds the current user as a digger entry from SpipeData when logged in; when logged out,
     * null is passed, which the host handles as an anonymous digg.
     */
    private void updateUserState(boolean like) {
        SpipeData spipeData = SpipeData.getInstance();
        CommentUser user = null;
        if (SpipeData.getInstance().isLoggedIn()) {
            user = new CommentUser(SpipeData.getInstance().getUserId());
            user.screenName = spipeData.getScreenName();
            user.description = spipeData.getDescription();
            user.avatarUrl = spipeData.getAvatarUrl();
            user.userDecoration = spipeData.getVerifiedContent();
            user.userVerified = spipeData.isVerified();
        }
        ((CommentDetailListener) getContext()).addDigger(user, like);
    }

    @Override
    public void onReplyClick(CommentImpression item) {
        showReplyDialog(item);
    }

    @Override
    public void onReplyDelete(ReplyItemHolder holder) {
        confirmDeleteComment(holder);
    }

    @Override
    public void onReplyDigg(ReplyItemHolder holder) {
        toggleCommentDigg(holder);
    }

    @Override
    public void onReplyCopy(ReplyItemHolder holder) {
        copyCommentText(holder);
    }

    @Override
    public void close() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public void onUserActionDone(int friendActionListener, int errorCode, BaseUserRelation relation) {
        if (!isViewValid()) {
            return;
        }
        if (headerBinder != null && relation != null) {
            headerBinder.onUserInfoUpdated(relation);
        }
    }

    @Override
    public void onUserLoaded(int actionListener, BaseUserRelation user) {
    }

    /**
     * The reply target comes from the tapped reply; replies without a Comment3 are ignored.
     */
    private void showReplyDialog(CommentImpression item) {
        if (item == null || item.getComment() == null) {
            return;
        }
        this.replyComment = item.getComment();
        if (commentDialog == null) {
            // Assumes the detail item is loaded, since its commentId is read without a null check.
            commentDialog = new CommentDialog(getActivity(), 3, 2, String.valueOf(getCommentPresenter().getItemWrapper().item.commentId), this);
        }

        String userId = String.valueOf(item.getComment().user.userId);
        String id = String.valueOf(item.getComment().id);
        String userName = item.getComment().user.screenName;
        commentDialog.setReplyTarget(userId, id, userName);
        commentDialog.show();
    }

    /**
     * Despite its name, this opens the reply author's profile: it builds a profile URL from the
     * user id and passes it to AppDownloadUtils.openAdsApp.
     */
    private void copyCommentText(ReplyItemHolder holder) {
        if (holder == null || holder.data == null || holder.data.getComment() == null || holder.data.getComment().user == null) {
            return;
        }

        String dongtaiUrl = ProfileUrlBuilder.buildProfileUrl(String.valueOf(
                holder.data.getComment().user.userId));
        AppDownloadUtils.openAdsApp(getContext(), dongtaiUrl);

    }

    /**
     * Flips the digg state on screen at once, then reports it to the server without waiting for
     * the response.
     */
    private void toggleCommentDigg(ReplyItemHolder holder) {
        if (holder == null || holder.data == null || getCommentPresenter().getItemWrapper() == null || getCommentPresenter().getItemWrapper().item == null) {
            return;
        }

        Comment3 reply = holder.data.getComment();

        DiggLayout diggLayout = holder.getDiggLayout();
        // The layout is toggled first and the model then follows its new state, so the two stay in
        // step. Example: diggCount 5 and not digged; after the toggle isDigg is true, the count
        // becomes 6, userDigg becomes true, and the text shows getDiggText(6).
        diggLayout.toggle();

        if (diggLayout.isDigg()) {
            reply.diggCount++;
            reply.userDigg = true;
        } else {
            reply.diggCount--;
            reply.userDigg = false;
        }

        diggLayout.setText(ViewUtils.getDiggText(reply.diggCount));

        String action = diggLayout.isDigg() ? "digg" : "cancel_digg";
        // The request identifies the reply by the detail comment's id plus the reply id; the
        // action string follows the toggled state.
        CommentDiggRequest request = new CommentDiggRequest(action, getCommentPresenter().getItemWrapper().item.commentId, holder.data.getCommentId());
        CommentRequests.postReport(getContext(), request);

        String eventTag = reply.userDigg ? "comment_reply_digg" : "comment_reply_undigg";
        AppLogNewUtils.onEventV3(eventTag, getCommentPresenter().getExtraJson());
    }

    /**
     * Asks for confirmation, then requests the server to delete the reply.
     */
    private void confirmDeleteComment(final ReplyItemHolder holder) {
        // All of these are read later inside the dialog and network callbacks, so missing data
        // ends the flow before any dialog appears.
        if (getCommentPresenter().getItemWrapper() == null || getCommentPresenter().getItemWrapper().item == null || holder == null || holder.data == null || holder.data.getComment() == null) {
            return;
        }
        final CommentImpression item = holder.data;
        AlertDialog.Builder builder = AppData.getInstance().buildAlertDialog(getContext());
        builder.setMessage(R.string.tip_delete_update);
        builder.setNegativeButton(R.string.cancel, null);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                DongtaiCommentAction action = null;

                // The action type differs depending on whether the reply's isOwner flag is set;
                // both variants carry the same comment and reply ids.
                if (item.getComment().isOwner) {
                    action = new DongtaiCommentAction(2);
                } else {
                    action = new DongtaiCommentAction(4);
                }

                if (action != null) {
                    action.setCommentId(getCommentPresenter().getItemWrapper().item.commentId);
                    action.setReplyId(item.getComment().id);
                }

                CommentRequests.deleteComment(getContext(), action, new DongtaiCallback() {
                    @Override
                    public void onResponse(DongtaiCommentResponse response) {
                        if (response == null) {
                            return;
                        }

                        if (response.isSuccess()) {
                            // On success the holder is removed from the adapter items, and the
                            // count posted on the bus is the number of items remaining.
                            mAdapter.getItems().remove(holder);
                            CommentChangeEvent commentChangeEvent
                                    = new CommentChangeEvent(String.valueOf(getCommentPresenter().getItemWrapper().item.commentId), mAdapter.getItems().size(), 2);
                            BusProvider.post(commentChangeEvent);

                            // When the last reply goes, the list switches to the empty background
                            // colour and the footer is hidden.
                            if (CollectionUtils.isEmpty(mAdapter.getItems())) {
                                setListBackground(false);
                                mFooterView.hide();
                            }

                            if (getContext() instanceof CommentDetailListener) {
                                ((CommentDetailListener) getContext()).setCommentCount(mAdapter.getItemCount());
                            }

                            mAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        });
        builder.show();
    }

    private void showWriteCommentDialog() {
        // Cleared first so a post from this dialog is not treated as a reply to an earlier target.
        replyComment = null;
        if (getActivity() == null) {
            return;
        }

        if (commentDialog == null) {
            commentDialog = new CommentDialog(getActivity(), 3, 1, getCommentPresenter().getCommentId(), this);
        }
        // Empty target strings and state 1 reset a dialog that may last have been used for a
        // reply.
        commentDialog.setReplyTarget("", "", "");
        commentDialog.setState(1);
        commentDialog.show();
    }

    @Override
    public void onCommentPost(int categoryType, int repostType, CommentParams params) {
        // Only category 3 posts are handled here; both dialogs in this class are constructed with
        // 3 as their first argument.
        if (categoryType != 3) {
            return;
        }

        showSendingDialog();

        CreateReplyRequest createReplyRequest = new CreateReplyRequest();
        // Each id is parsed from the params strings with 0 as the default value, in the pairing
        // shown.
        createReplyRequest.setGroupId(MiscUtils.parseLong(params.getReplyToId(), 0));
        createReplyRequest.setReplyUserId(MiscUtils.parseLong(params.getReplyToName(), 0));
        createReplyRequest.setReplyCommentId(MiscUtils.parseLong(params.getGroupId(), 0));
        createReplyRequest.setId(MiscUtils.parseLong(params.getItemId(), 0));
        createReplyRequest.content = params.getUserName();
        createReplyRequest.repost = params.getFlag() > 0;
        // The forward text is built from the current reply target, which may be null.
        createReplyRequest.extraInfo = getCommentPresenter().buildForwardText(replyComment);
        // When replying to a reply, its text, author name and rich span travel with the request so
        // shareComment can rebuild the quoted chain.
        if (this.replyComment != null) {
            createReplyRequest.replyText = this.replyComment.content;
            createReplyRequest.replyUserName = this.replyComment.user.screenName;
            createReplyRequest.replyRichSpan = this.replyComment.contentRichSpan;
        }

        CommentRichSpanRelated richSpanRelated = new CommentRichSpanRelated();
        if (null != params.getContent()) {
            RichContent richContent = params.getContent();
            // Rich content is stored as JSON with HTML escaping disabled, so characters such as <
            // and & stay as they are. Mentioned user and topic ids are collected from the same
            // content.
            richSpanRelated.text_rich_span = new GsonBuilder().disableHtmlEscaping().create().toJson(richContent);
            richSpanRelated.mention_user = CommentLinkUtils.getUserIds(richContent);
            richSpanRelated.mention_concern = CommentLinkUtils.getTopicIds(richContent, true);

            createReplyRequest.setRichSpan(richSpanRelated);

            // The repost rich span is set only when the repost flag is on, and shareComment reads
            // it from the request.
            if (params.getFlag() > 0) {
                createReplyRequest.repostRichSpan = richSpanRelated;
            }
        }

        CommentRequests.postReply(getContext(), createReplyRequest, new ReplyPublishListener() {
            @Override
            public void onReplyPublished(CreateReplyRequest request) {
                // The response may arrive after the view is gone; nothing is touched then,
                // including the progress dialog.
                if (!isViewValid()) {
                    return;
                }

                progressDialog.dismiss();
                JSONObject sendCommentJson = getCommentPresenter().getExtraJson();
                if (request != null && request.getResponse() != null && request.getResponse().isSuccess()) {
                    CommentImpression item = new CommentImpression(request.getResponse().comment);
                    ReplyItemHolder viewHolder = new ReplyItemHolder(item, getCommentPresenter());
                    // The new reply goes to the top of the list and is marked for highlighting.
                    viewHolder.setHighlightPending(true);

                    mAdapter.getItems().add(0, viewHolder);
                    setListBackground(true);
                    if (getContext() instanceof CommentDetailListener) {
                        ((CommentDetailListener) getContext()).setCommentCount(mAdapter.getItemCount());
                    }

                    mAdapter.notifyDataSetChanged();

                    // Unlike the delete path, the bus event is keyed by the request id.
                    CommentChangeEvent commentChangeEvent
                            = new CommentChangeEvent(String.valueOf(request.getId()), mAdapter.getItems().size(), 2);
                    BusProvider.post(commentChangeEvent);

                    // A successful post with the repost flag also shares the comment.
                    if (request.repost) {
                        shareComment(request);
                    }
                    JsonUtils.put(sendCommentJson, "status", "success");
                } else {
                    // The server's error alert is shown when present; otherwise a generic
                    // send-failed message is used.
                    if (request != null && request.getResponse() != null && request.getResponse().errorAlert != null) {
                        ToastUtils.showToast(getContext(), request.getResponse().errorAlert.errContent);
                    } else {
                        ToastUtils.showToast(getContext(), getString(R.string.write_comment_send_fail));
                    }
                    JsonUtils.put(sendCommentJson, "status", "failed");
                }
                // The event is logged on both paths with status set to success or failed.
                AppLogNewUtils.onEventV3("rt_post_comment", sendCommentJson);
            }
        });
    }

    /**
     * Builds the share text and a combined rich span for a repost. Rich items are ordered as the
     * replied-to reply (when present), the detail comment's author and text, and the detail
     * comment's own source (when present).
     */
    private void shareComment(CreateReplyRequest request) {
        CommentItem commentItem = getCommentPresenter().getItemWrapper().item;
        if (commentItem == null || commentItem.getUserModel() == null) {
            return;
        }

        List<RichItem> richItems = new ArrayList<>();

        if (!StringUtils.isEmpty(request.replyText) && request.replyCommentId != 0L) {
            RichItem reply = new RichItem();
            reply.content = request.replyText;
            reply.user_id = request.replyUserId;
            reply.user_name = request.replyUserName;
            richItems.add(reply);
        }

        RichItem user = new RichItem();
        user.content = commentItem.text;
        user.user_name = commentItem.getUserModel().screenName;
        user.user_id = commentItem.getUserModel().userId;
        richItems.add(user);

        if (commentItem.getReplyModel() != null) {
            RichItem sourceUser = new RichItem();
            sourceUser.content = commentItem.getReplyModel().text;
            sourceUser.user_name = commentItem.getReplyModel().userName;
            sourceUser.user_id = commentItem.getReplyModel().userId;
            richItems.add(sourceUser);
        }
        // info.first is used as the share content and info.second as its rich span.
        Pair<String, String> info = RichContentUtils.generateContentRichSpan(richItems, request.getResponse().comment.content);

        String content = info.second;
        // Each earlier span set is shifted by the characters placed before it, counted as new
        // content, then "//@name:" plus text for each quoted level. Example: content "abcd" (4)
        // and reply user "Bo" give 4+3+2+1=10 for the reply spans; reply text of 5 chars and
        // author "Al" give 21 for the author's spans; author text of 6 chars and source user "Cy"
        // give 33 for the source spans.
        int offset = request.getResponse().comment.content.length();
        if (!StringUtils.isEmpty(request.replyUserName)) {
            offset += "//@".length() + request.replyUserName.length() + ":".length();
        }

        RichContent replyRichContent = null;
        if (!StringUtils.isEmpty(request.replyRichSpan)) {
            replyRichContent = RichContentUtils.parseFromJsonStr(request.replyRichSpan);
            RichContentUtils.adjustRichContentByOffset(replyRichContent, offset);
        }

        if (!StringUtils.isEmpty(request.replyText)) {
            offset += request.replyText.length();
        }
        // The author's prefix is always counted, since getUserModel was checked to be non-null at
        // the start.
        offset += "//@".length() + commentItem.getUserModel().screenName.length() + ":".length();

        RichContent selfRichContent = null;
        if (!StringUtils.isEmpty(commentItem.contentRichSpan)) {
            selfRichContent = RichContentUtils.parseFromJsonStr(commentItem.contentRichSpan);
            RichContentUtils.adjustRichContentByOffset(selfRichContent, offset);
        }

        if (!StringUtils.isEmpty(commentItem.text)) {
            offset += commentItem.text.length();
        }

        if (commentItem.getReplyModel() != null) {
            offset += "//@".length() + commentItem.getReplyModel().userName.length() + ":".length();
        }

        RichContent sourceRichContent = null;
        if (commentItem.getReplyModel() != null && !StringUtils.isEmpty(commentItem.getReplyModel().richSpan)) {
            sourceRichContent = RichContentUtils.parseFromJsonStr(commentItem.getReplyModel().richSpan);
            RichContentUtils.adjustRichContentByOffset(sourceRichContent, offset);
        }

        RichContent richContent = RichContentUtils.mergeRichContent(selfRichContent, sourceRichContent, replyRichContent);
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();

        String contentRichSpan = gson.toJson(richContent);
        // When both the generated span and the repost span exist they are merged first; otherwise
        // the generated span alone is merged with the shifted spans.
        contentRichSpan = RichContentUtils.mergeContentRichSpan(contentRichSpan, info.second != null && request.repostRichSpan != null ? RichContentUtils.mergeContentRichSpan(info.second, request.repostRichSpan.text_rich_span) : content);

        PostMessageRequest commentRequest = new PostMessageRequest();
        if (commentItem.getGroupModel() != null) {
            commentRequest.setGroupId(commentItem.getGroupModel().groupId);
        }

        commentRequest.setAction("share");
        commentRequest.setCommentId(commentItem.commentId);
        commentRequest.setShare(true);
        commentRequest.setContent(info.first);
        commentRequest.setContentRichSpan(contentRichSpan);
        commentRequest.setRichSpan(request.repostRichSpan);
        // Sent with a null callback, so the share result is not reported back to this fragment.
        CommentRequests.postComment(commentRequest, null);
    }

    private void showSendingDialog() {
        if (progressDialog == null) {
            progressDialog = new SSProgressDialog();
        }

        // Reuses one dialog instance across sends; the message is set after it is shown.
        progressDialog.show(getActivity());
        progressDialog.setMessage(R.string.write_comment_sending);
    }

    /**
     * Reports on the bus, as event type 0, whether the list is scrolled to the top: true when
     * there is no child, or when the first child's top is 0 and the first visible position equals
     * the header count minus one.
     */
    @Override
    protected void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        int firstVisibleItemPosition = 0;
        final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            firstVisibleItemPosition = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
        }

        View topChildView = recyclerView.getChildAt(0);
        CommentListViewScrollEvent commentListViewScrollEvent = new CommentListViewScrollEvent(0,
                topChildView == null || (topChildView.getTop() == 0 && (firstVisibleItemPosition == mRecyclerView.getHeaderViewsCount() - 1)
                ) ? true : false);
        BusProvider.post(commentListViewScrollEvent);
    }

    @Override
    public void onStartLoading(boolean firstPage, boolean clear) {
        // Only later pages show the footer spinner; the first page is left to the base loading
        // view.
        if (!firstPage && mFooterView != null) {
            mFooterView.showLoading();
        }
    }

    @Override
    public void onFinishLoading(boolean isFirstPage, boolean hasMore, boolean isAutoHide, List data) {
        super.onFinishLoading(isFirstPage, hasMore, isAutoHide, data);

        // to show input comment dialog
        if (isFirstPage && CollectionUtils.isEmpty(data)) {
            toolBar.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showWriteCommentDialog();
                }
            }, 200);
        }

        if(isFirstPage && !CollectionUtils.isEmpty(data)) {
            setListBackground(true);
        }

        // Loads of later pages are logged for analytics.
        if(!isFirstPage) {
            AppLogNewUtils.onEventV3("comment_loadmore", getCommentPresenter().getExtraJson());
        }
    }

    @Override
    public void onCommentPostCancel(int postType, String id) {
    }

    /**
     * Colour c5 is used when there are replies and c6 when the list is empty.
     */
    private void setListBackground(boolean showBackground) {
        mRecyclerView.setBackgroundColor(getResources().getColor(showBackground ? R.color.c5 : R.color.c6));
    }

    @Override
    protected void showNoNetView(Drawable d, String message) {
        // Falls back to the default no-network image and tip when none are supplied.
        Drawable drawable = null == d ? getNoNetDrawable() : d;
        String text = TextUtils.isEmpty(message) ? getNoNetTips() : message;
        // Retrying makes the list visible again, refreshes the reply pages and reloads the comment
        // itself, since both can be missing after a network failure.
        mLoadingView.showEmptyState(drawable, text, new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                UIUtils.setViewVisibility(mPullToRefreshRecyclerView, View.VISIBLE);
                getCommentPresenter().refreshData();
                getCommentPresenter().fetchComment();
                return true;
            }
        });
    }

    @Override
    protected boolean allowPullToRefresh() {
        // Pull-to-refresh is disabled; reloading only happens through the retry in showNoNetView.
        return false;
    }

    @Override
    protected boolean isShowNoDataView() {
        return false;
    }
}
