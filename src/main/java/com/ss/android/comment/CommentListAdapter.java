/*
 * Shows a list of CommentCells, inflating one comment layout per holder and letting each
 * CommentViewHolder bind a cell and report taps through one shared CommentItemListener. That
 * listener sends taps back into the adapter. User taps open a profile URL and digg taps flip the
 * digg state at once, then post it. Reply and comment taps go to the CommentDeleteListener, long
 * presses open a copy/report menu, and delete taps open a confirm dialog. setAnswer decides
 * isOwner, which every bind passes on to the holder.
 */
package com.ss.android.comment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.article.common.helper.DialogHelper;
import com.bytedance.article.common.helper.ProfileUrlBuilder;
import com.bytedance.article.common.impression.ImpressionCallback;
import com.bytedance.article.common.impression.ImpressionView;
import com.bytedance.article.common.ui.DiggLayout;
import com.bytedance.article.common.ui.richtext.TTRichTextView;
import com.bytedance.article.common.utils.StringParseUtils;
import com.bytedance.article.common.utils.ViewUtils;
import com.bytedance.common.utility.JsonUtils;
import com.bytedance.common.utility.StringUtils;
import com.bytedance.common.utility.clipboard.ClipboardUtils;
import com.ss.android.account.SpipeData;
import com.ss.android.action.comment.digg.CommentDiggRequest;
import com.ss.android.action.comment.digg.DiggCallback;
import com.ss.android.action.comment.base.dongtai.DongtaiCallback;
import com.ss.android.action.comment.base.dongtai.DongtaiCommentAction;
import com.ss.android.action.comment.base.dongtai.DongtaiCommentResponse;
import com.ss.android.action.comment.model.Comment2;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.feature.report.model.ReportModel;
import com.ss.android.article.base.feature.app.impression.TTImpressionManager;
import com.ss.android.common.adapter.BaseListAdapter;
import com.ss.android.common.adapter.ViewHolder;
import com.ss.android.common.dialog.AlertDialog;
import com.ss.android.common.lib.AppLogNewUtils;
import com.ss.android.common.lib.MobClickCombiner;
import com.ss.android.common.util.MiscUtils;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.ToastUtils;
import com.ss.android.newmedia.app.RelativeTimeFormatter;
import com.ss.android.newmedia.transfer.AppDownloadUtils;
import com.ss.android.wenda.api.entity.common.Answer;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 评论列表adapter
 */
public class CommentListAdapter extends BaseListAdapter<CommentCell> {

	private Context context;
	private Answer answer;
	/**
	 * Parsed to a long with 0 as the fallback for digg and delete requests.
	 * CommentRequests.postDigg drops a digg whose group id is not positive.
	 */
	private String groupId;// 创建时设置
	private String enterFrom;
	private String source;
	/**
	 * Base of the event payloads. handleDigg writes into this object directly, while confirmDelete
	 * works on an object parsed from its string form.
	 */
	private JSONObject extraJson;
	private SpipeData accountManager;
	private boolean isOwner = false;
	/**
	 * Set only when the context is an Activity; without it, reportComment does nothing.
	 */
	private DialogHelper dialogHelper;
	private RelativeTimeFormatter appInstance;
	private CommentDeleteListener deleteListener;
	/**
	 * A single pool shared by every holder this adapter creates; each holder receives it in its
	 * constructor.
	 */
	private CardViewPool<View> viewPool = new CardViewPool<View>();
	private TTImpressionManager impressionManager;
	private ImpressionCallback impressionHelper;
	private ImpressionView impressionView;
	
	/**
	 * onReplyClick and onCommentClick behave the same: both forward to deleteListener.onReply, and
	 * do nothing when no listener was given.
	 */
	private CommentItemListener itemListener = new CommentItemListener(){

		@Override
		public void onUserClick(CommentCell cell, boolean isHead) {
			openUserProfile(cell, isHead);
		}

		@Override
		public void onDiggClick(DiggLayout view, CommentCell cell) {
			handleDigg(view, cell);
		}

		@Override
		public void onReplyClick(CommentCell cell) {
			if(deleteListener != null){
				deleteListener.onReply(cell);
			}
		}

		@Override
		public void onCommentClick(CommentCell cell) {
			if(deleteListener != null){
				deleteListener.onReply(cell);
			}
		}

		@Override
		public void onLongClick(TTRichTextView view, CommentCell cell) {
			showLongPressMenu(view, cell);
		}

		@Override
		public void onDeleteClick(CommentCell cell) {
			confirmDelete(cell);
		}
	};
	
	public CommentListAdapter(Context context, String mGroupId, CommentDeleteListener listener, String source, String enterFrom, JSONObject extraJson, TTImpressionManager impressionManager, ImpressionCallback helper) {
		this.context = context;
		this.groupId = mGroupId;
		this.source = source;
		this.enterFrom = enterFrom;
		this.extraJson = extraJson;
		this.impressionManager = impressionManager;
		// impressionManager must be non-null, because the adapter binds itself to it here.
		this.impressionManager.bindAdapter(this);
		this.impressionHelper = helper;
		this.deleteListener = listener;
		accountManager = SpipeData.getInstance();
		appInstance = RelativeTimeFormatter.getInstance(context);
		if (context instanceof Activity) {
			dialogHelper = new DialogHelper((Activity) context);
		}
	}

	/**
	 * A null answer, or one without a user, is ignored, and the previous answer and isOwner stay.
	 * Otherwise isOwner is true when the signed-in user's id, as a string, equals the author's
	 * user_id. Holders created earlier keep the answer value they were given at creation.
	 */
	public void setAnswer(Answer answer) {// 后置对象
		if (answer == null || answer.user == null) {
			return;
		}
		this.answer = answer;
		isOwner = StringUtils.equal(String.valueOf(SpipeData.getInstance()
				.getUserId()), this.answer.user.user_id);
	}

	@Override
	protected ViewHolder onCreateViewHolder(int viewType, ViewGroup parent) {
		// Every view type inflates the same layout, and its root is cast to ImpressionView, so
		// that root must implement it.
		View view = LayoutInflater.from(context).inflate(
				R.layout.new_comment_item_support_richspan, parent, false);
		impressionView = (ImpressionView) view;
		CommentViewHolder holder = new CommentViewHolder(answer, context, view, viewPool, impressionManager, impressionHelper, extraJson);
		holder.initView(view);
		holder.setActionCallback(itemListener);
		return holder;
	}

	@Override
	protected void onBindViewHolder(final int position, ViewHolder holder) {
		if (holder == null || !(holder instanceof CommentViewHolder)) {
			return;
		}
		CommentCell cell = getItem(position);
		CommentViewHolder viewHolder = (CommentViewHolder) holder;
		viewHolder.bindData(cell, isOwner);
	}
	
	private void openUserProfile(CommentCell cell, boolean isHead){
		String url = ProfileUrlBuilder.buildProfileUrl(String.valueOf(cell.comment.userId));
		AppDownloadUtils.openAdsApp(context, url);
	}

	/**
	 * With no network a toast is shown and nothing changes. Otherwise the state flips before the
	 * request: a comment at 5 diggs that the user had not dug becomes dug at 6, and a second tap
	 * brings it back to 5. The action name follows the new state.
	 */
	private void handleDigg(DiggLayout layout, CommentCell cell){
		final Comment2 comment = cell.comment;
		if (!NetworkUtils.isNetworkAvailable(context)) {
			ToastUtils.showToast(context, R.string.error_no_network);
			return;
		}
		
		comment.userDigg = !comment.userDigg;
		if (comment.userDigg) {
			comment.diggCount++;
		} else {
			comment.diggCount--;
		}
		layout.toggleDigg();
		layout.setText(ViewUtils.getDiggText(comment.diggCount));
		
		String action = comment.userDigg ? "digg" : "cancel_digg";
		CommentDiggRequest request = new CommentDiggRequest(action, cell.comment.commentId);
		request.setGroupId(MiscUtils.parseLong(groupId, 0));
		// The callback reads comment.userDigg when it runs. Its json is the adapter's own
		// extraJson, so comment_id is written into that shared object.
		CommentRequests.postDigg(context, request, new DiggCallback(){

			@Override
			public void onDigg(CommentDiggRequest digg) {
				JSONObject json = extraJson;
				JsonUtils.put(json, "comment_id", comment.commentId);
				AppLogNewUtils.onEventV3(comment.userDigg ? "comment_digg_button" : "comment_digg_button_cancel", json);
			}
			
		});
	}
	
	private void confirmDelete(final CommentCell cell) {

		// extraJson must be non-null here. One payload serves the delete, cancel and confirm
		// events.
		final JSONObject json = StringParseUtils.parseJsonObject(extraJson.toString());
		JsonUtils.put(json, "comment_position", "detail");
		JsonUtils.put(json, "comment_id", cell.commentId);
		AppLogNewUtils.onEventV3("comment_delete", json);
		
		AlertDialog.Builder builder = AppData.getInstance().buildAlertDialog(context);
		builder.setMessage(R.string.tip_delete_update);
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				AppLogNewUtils.onEventV3("comment_delete_cancel", json);
			}
		});
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				AppLogNewUtils.onEventV3("comment_delete_confirm", json);
				Comment2 comment = cell.comment;

				// A comment whose index is 1 is deleted with action type 1, and any other with
				// type 3. CommentRequests.deleteComment then picks the delete thread from the
				// action.
				int type = 1;
				boolean isMy = (cell.comment.index == 1);
				if(isMy == false){
					type = 3;
				}
				DongtaiCommentAction action = new DongtaiCommentAction(type);
				action.setGroupId(MiscUtils.parseLong(groupId, 0));
				action.setCommentId(comment.commentId);
				
				CommentRequests.deleteComment(context, action, new DongtaiCallback(){

					@Override
					public void onResponse(DongtaiCommentResponse response) {
						if(response == null){
							return;
						}
						if (response.isSuccess()) {
							// Removal goes through CommentCell.equals, so the first cell with the
							// same cellType and commentId is removed.
							getList().remove(cell);
							notifyDataSetChanged();
							if(deleteListener != null){
								deleteListener.onDeleted();
							}
						} else {
							if (!TextUtils.isEmpty(response.getErrTips())) {
								ToastUtils.showToast(context, response.getErrTips());
							} else {
								ToastUtils.showToast(context, R.string.delete_fail);
							}
						}
					}
					
				});
			}
		});
		builder.show();
	}
	
	private void showLongPressMenu(final TTRichTextView view, final CommentCell cell){
		MobClickCombiner.onEvent(context, "comment", "longpress");
		AlertDialog.Builder builder = AppData.getInstance()
				.buildAlertDialog(context);
		builder.setTitle(R.string.comment_dlg_op_title);
		ArrayList<String> titles = new ArrayList<String>();
		titles.add(context.getString(R.string.comment_dlg_op_cppy));//copy content
		// Copy is always item 0. Report is added as item 1 unless the author id matches the
		// signed-in user, and the switch below relies on that order. An unknown author still gets
		// Report.
		boolean isMine = cell != null && cell.comment != null && cell.comment.user != null && cell.comment.user.mUserId == SpipeData.getInstance().getUserId();
		if (!isMine) {
			titles.add(context.getString(R.string.action_report));
		}
		
		builder.setItems(titles.toArray(new String[titles.size()]),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0: {
								if (view != null) {
									MobClickCombiner.onEvent(context, "comment","longpress_copy");
									ClipboardUtils.copyText(context,"",view.getOriginContent());
								}
							}
							break;// copy content
						case 1: 
							reportComment(cell.comment);
							break;
						}
					}
				});
		builder.setCancelable(true);
		builder.show();
	}
	
	private void reportComment(Comment2 comment){
		if (comment == null) {
			return;
		}
		// Reporting needs positive user, group and comment ids and a dialog helper; otherwise
		// nothing is shown.
		if (comment.userId <= 0 || comment.groupId <= 0 || comment.commentId <= 0 || dialogHelper == null) {
			return;
		}
		ReportModel model = new ReportModel();
		model.setUserId(comment.userId);
		model.setGroupId(comment.groupId);
		model.setCommentId(comment.commentId);
		model.setReportType(1);
		model.setReportFrom(1);
		dialogHelper.showDialog(model);
	}
	
	/**
	 * Callbacks a CommentViewHolder fires for taps on one cell; this adapter routes each one to a
	 * private handler or to the delete listener.
	 */
	public static interface CommentItemListener{
		
		/**
		 * open profile
		 */
		public void onUserClick(CommentCell comment, boolean isHead);
		
		/**
		 * handle digg
		 */
		public void onDiggClick(DiggLayout view, CommentCell comment);

		/**
		 * reply comment
		 */
		public void onReplyClick(CommentCell cell);
		
		/**
		 * reply comment
		 */
		public void onCommentClick(CommentCell cell);
		
		/**
		 * show long press menu
		 */
		public void onLongClick(TTRichTextView view, CommentCell cell);
		
		/**
		 * 删除评论确认
		 */
		public void onDeleteClick(CommentCell cell);
	}
	
	/**
	 * Supplied by whoever creates the adapter. onDeleted runs after a successful delete has
	 * removed the cell, and onReply runs on reply or comment taps.
	 */
	public static interface CommentDeleteListener {
		
		public void onDeleted();
		
		public void onReply(CommentCell cell);
	}
}
