/*
 * Wraps a comment model as a list cell that the impression system can track, using its commentId
 * as the impression id. Cells come from JSON through fromJson or straight from a Comment2 through
 * fromModel. Both paths set cellType 1 and copy commentId out of the model. equals treats two
 * cells as the same when their cellType and commentId match, and removing a cell from a list
 * relies on that.
 */
package com.ss.android.comment;

import com.bytedance.article.common.impression.ImpressionCell;
import com.ss.android.action.comment.model.Comment2;
import com.bytedance.common.utility.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentCell implements ImpressionCell{
	public int cellType;
	public Comment2 comment;
	public int impressionPosition = 0;
	public boolean isPinned;
	public boolean isHot;
	public long commentId;
	public boolean isExpanded;
	
	private ReplyFlags replyFlags = new ReplyFlags();

	/**
	 * Returns null for a null object or for a cell_type outside 1 to 3. Types 2 and 3 pass the
	 * check but build nothing, so they also yield null. A missing "comment" object also yields
	 * null, because its JSONException is caught.
	 */
	public static CommentCell fromJson(JSONObject object) {
		CommentCell cell = null;
		if (object == null) {
			Logger.alertErrorInfo("object is null");
			return null;
		}
		int cellType = object.optInt("cell_type", 0);
		if (cellType <= 0 || cellType > 3) {
			Logger.alertErrorInfo("error cellType:" + cellType + ";"
					+ object.toString());
			return null;
		}
		try {
			if (cellType == 1) {
				JSONObject comment = object.getJSONObject("comment");
				CommentCell commentCell = new CommentCell();
				final Comment2 commentModel = new Comment2();
				commentModel.parseFromJson(comment);
				commentCell.cellType = cellType;
				commentCell.comment = commentModel;
				commentCell.commentId = commentCell.comment.commentId;
				cell = commentCell;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return cell;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		CommentCell cell = (CommentCell) obj;
		if (this.cellType != cell.cellType
				|| this.commentId != cell.commentId) {
			return false;
		}
		return true;
	}

	public static CommentCell fromModel(Comment2 comment) {
		if (comment == null) {
			return null;
		}
		CommentCell cell = new CommentCell();
		cell.cellType = 1;
		cell.comment = comment;
		cell.commentId = comment.commentId;
		return cell;
	}

	@Override
	public String getImpressionId() {
		return String.valueOf(commentId);
	}
	
	@Override
	public int getImpressionType() {
		return 20;
	}

	@Override
	public JSONObject getImpressionExtras() {
		// Reports reply_number and, when replyList is present, reply_id as the reply ids joined by
		// commas: two replies with ids 11 and 12 give "11,12". A null comment, or any exception
		// while building, yields null.
		JSONObject extraJson = null;
		if(comment != null) {
			extraJson = new JSONObject();
			try {
				if(comment.replyList !=null){
					int replyNum = comment.replyList.size();
					extraJson.put("reply_number", replyNum);
					StringBuilder ids = new StringBuilder();
					for(int i=0; i<replyNum; i++){
						ids.append(comment.replyList.get(i).commentId);
						if(i != replyNum -1){
							ids.append(",");
						}
					}
					extraJson.put("reply_id",ids.toString());
				}else {
					extraJson.put("reply_number" , 0);
				}
			} catch (Exception e) {
				extraJson = null;
			}
		}
		return extraJson;
	}

	@Override
	public long getMinViewablityDuration() {
		return 0;
	}

	@Override
	public float getMinViewabilityPercentage() {
		return 0;
	}

	@Override
	public long getMinValidDuration() {
		return 0;
	}
}
