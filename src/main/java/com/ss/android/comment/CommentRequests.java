/*
 * Entry points that start one background thread per comment operation: posting a comment or a
 * reply, digging a comment, the reply digg in postReport, and deleting. The digg, report and
 * delete entries first drop a request silently if it is null or lacks required ids. Digg and
 * report are also dropped when no network is available. In debug builds, a missing id shows a
 * toast. Each method returns right after starting its thread.
 */
package com.ss.android.comment;

import android.content.Context;

import com.bytedance.common.utility.Logger;
import com.ss.android.action.comment.digg.CommentDiggRequest;
import com.ss.android.action.comment.digg.DiggCallback;
import com.ss.android.action.comment.base.dongtai.DongtaiCallback;
import com.ss.android.action.comment.base.dongtai.DongtaiCommentAction;
import com.ss.android.action.comment.post.CreateReplyRequest;
import com.ss.android.action.comment.post.PostMessageCallback;
import com.ss.android.action.comment.post.PostMessageRequest;
import com.ss.android.action.comment.post.ReplyPublishListener;
import com.ss.android.action.comment.delete.DeleteCommentThread;
import com.ss.android.action.comment.delete.DeleteOthersCommentThread;
import com.ss.android.action.comment.digg2.CommentDiggThread;
import com.ss.android.action.comment.digg2.ReplyDiggThread;
import com.ss.android.action.comment.publish.CommentPublishThread;
import com.ss.android.action.comment.publish.ReplyPublishThread;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.ToastUtils;

/**
 * 评论相关的请求的入口方法
 */
public final class CommentRequests {
    
    /**
     * Comment and reply posts start their threads without any checks.
     */
    public static void postComment(PostMessageRequest request, PostMessageCallback callback) {
        new CommentPublishThread(request, callback).start();
    }
    
    public static void postReply(Context context, CreateReplyRequest request, ReplyPublishListener listener){
    	new ReplyPublishThread(context, request, listener).start();
    }
    
    public static void postDigg(Context context, CommentDiggRequest request, DiggCallback callback){
    	if(request == null){
    		return;
    	}
    	if (!NetworkUtils.isNetworkAvailable(context)) {
    		return;
    	}
    	// Both the comment id and the group id must be positive; CommentListAdapter sends 0 when
    	// its groupId does not parse.
    	if (request.commentId <= 0 || request.getGroupId() <= 0) {
			if(Logger.debug()){
				ToastUtils.showToast(context, "");
			}
    		return;
    	}
    	new CommentDiggThread(context, request, callback).start();
	}
    
    public static void postReport(Context context, CommentDiggRequest request){
    	if(request == null){
    		return;
    	}
    	if (!NetworkUtils.isNetworkAvailable(context)) {
    		return;
    	}
    	// Requires a positive comment id and a positive reply id before the reply digg thread
    	// starts.
    	if (request.commentId <= 0 || request.replyId <= 0) {
			if(Logger.debug()){
				ToastUtils.showToast(context, "");
			}
    		return;
    	}
    	new ReplyDiggThread(context, request).start();
	}
	
    
    public static void deleteComment(Context context, DongtaiCommentAction request, DongtaiCallback callback){
		if(request == null){
			return;
		}
		if(!request.hasRequiredIds()){
			if(Logger.debug()){
				ToastUtils.showToast(context, "");
			}
			return;
		}
		// isCommentAction selects DeleteOthersCommentThread; otherwise DeleteCommentThread runs.
		if(request.isCommentAction()){
			new DeleteOthersCommentThread(context, request, callback).start();
		} else {
			new DeleteCommentThread(context, request, callback).start();
		}
	}
}
